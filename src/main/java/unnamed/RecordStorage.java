package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStorage implements RecordComparator {

    public static Object lock = new Object();
    private static RecordStorage instance = null;
    private static final Hashtable iflIds = new Hashtable(1);
    private static final Hashtable nflIds = new Hashtable(1);
    private static final Hashtable clIds = new Hashtable(1);
    private static final Hashtable rplIds = new Hashtable(1);
    private static final Hashtable rpoIds = new Hashtable(1);
    private static final Vector recentOrder = new Vector(1, 1);
    private static String clParts = "_categories";

    private RecordStorage() {
    }

    public static RecordStorage getInstance() {
        if (instance == null) {
            instance = new RecordStorage();
        }
        return instance;
    }

    public static void closeStore(RecordStore recordStore) {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception exception) {
        }
    }

    public static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception exception) {
        }
    }

    public static Hashtable getInstalledFiles() {
        return iflIds;
    }

    private static void loadFileIndex(String storeName, Hashtable target) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
            while (recordEnum.hasNextElement()) {
                int recordId = recordEnum.nextRecordId();
                byte recordData[] = readRecord(recordStore, recordId);
                FileEntry file = deserializeFile(recordData);
                target.put(file.key, "" + recordId);
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    private static void loadCategoryIndex(String storeName, Hashtable target) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
            while (recordEnum.hasNextElement()) {
                int recordId = recordEnum.nextRecordId();
                byte recordData[] = readRecord(recordStore, recordId);
                CountryEntry category = deserializeCategory(recordData);
                target.put(category.id, "" + recordId);
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    public static void saveSplash(byte splashData[]) {
        if (splashData == null || splashData.length <= 0) {
            return;
        }
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("NH_SPLASH", true);
            writeSingleRecord(recordStore, splashData);
        } catch (Exception e) {
            return;
        } finally {
            closeStore(recordStore);
        }
    }

    public static byte[] loadSplash() {
        byte splashData[] = null;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("NH_SPLASH", false);
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
            if (recordEnum.hasNextElement()) {
                splashData = readRecord(recordStore, recordEnum.nextRecordId());
            }
        } catch (Exception e) {
            splashData = null;
        } finally {
            closeStore(recordStore);
        }
        return splashData;
    }

    private static int findInstalledId(String fileKey) {
        int id = -1;
        if (iflIds.containsKey(fileKey)) {
            id = Integer.parseInt((String) iflIds.get(fileKey));
        } else if (nflIds.containsKey(fileKey)) {
            id = Integer.parseInt((String) nflIds.get(fileKey));
        }
        return id;
    }

    private static int findCategoryId(String categoryId) {
        int id = -1;
        if (clIds.containsKey(categoryId)) {
            id = Integer.parseInt((String) clIds.get(categoryId));
        }
        return id;
    }

    public synchronized static void saveFile(FileEntry file, boolean saveResources, boolean resetOrder) {
        RecordStore recordStore = null;
        try {
            FileEntry existing = loadFile(file.key);
            mergeFile(file, existing, resetOrder);
            String storeName = file.installed ? "NH_IFL" : "NH_NFL";
            Hashtable otherIndex = file.installed ? nflIds : iflIds;
            if (otherIndex.containsKey(file.key)) {
                recordStore = RecordStore.openRecordStore(file.installed ? "NH_NFL" : "NH_IFL", false);
                recordStore.deleteRecord(Integer.parseInt((String) otherIndex.remove(file.key)));
                closeStore(recordStore);
            }
            recordStore = RecordStore.openRecordStore(storeName, true);
            int id = findInstalledId(file.key);
            if (id != -1) {
                setRecord(recordStore, id, serializeFile(file));
            } else {
                int rplId = findRplId(file.getFileId());
                if (rplId != -1) {
                    FileEntry relatedFile = loadFile(file.getFileId());
                    if (relatedFile != null) {
                        file.parent = relatedFile.parent;
                        removeFile(file.getFileId(), false, false);
                    }
                }
                id = addRecord(recordStore, serializeFile(file));
            }
            Hashtable idIndex = file.installed ? iflIds : nflIds;
            idIndex.put(file.key, "" + id);
            if (saveResources && file.resources.size() > 0) {
                saveFileParts(file);
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    public static Vector loadCategories() {
        Vector categories = new Vector(1, 1);
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("NH_CL", false);
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, instance, false);
            int ids[] = new int[recordEnum.numRecords()];
            int idx = 0;
            while (recordEnum.hasNextElement()) {
                ids[idx++] = recordEnum.nextRecordId();
            }
            sortIds(ids);
            for (int i = 0; i < ids.length; i++) {
                byte catData[] = readRecord(recordStore, ids[i]);
                CountryEntry category = deserializeCategory(catData);
                if (category != null) {
                    categories.addElement(category);
                }
            }
        } catch (Exception e) {
            return categories;
        } finally {
            closeStore(recordStore);
        }
        return categories;
    }

    public synchronized static CountryEntry loadCategory(String categoryId) {
        CountryEntry category = null;
        RecordStore recordStore = null;
        try {
            int id = findCategoryId(categoryId);
            if (id == -1) {
                return null;
            }
            recordStore = RecordStore.openRecordStore("NH_CL", false);
            byte recordData[] = readRecord(recordStore, id);
            category = deserializeCategory(recordData);
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
        return category;
    }

    public static void deleteCategory(CountryEntry category, boolean deleteFiles) {
        RecordStore recordStore = null;
        try {
            int id = findCategoryId(category.id);
            recordStore = RecordStore.openRecordStore("NH_CL", false);
            recordStore.deleteRecord(id);
            clIds.remove(category.id);
            if (deleteFiles) {
                purgeFiles(true);
            }
            deleteByPrefix(category.id);
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    public static void updateCategory(CountryEntry category, boolean preserveFlags) {
        if (category == null) {
            return;
        }
        CountryEntry existing = loadCategory(category.id);
        if (existing != null && preserveFlags) {
            category.priority = existing.priority;
            category.reportLink = existing.reportLink;
            category.adUrl = existing.adUrl;
            category.keyName = existing.keyName;
            category.saveKey = existing.saveKey;
            category.sharePopupLink = existing.sharePopupLink;
            category.feedbackLink = existing.feedbackLink;
            category.selected = existing.selected;
            category.friendSms = existing.friendSms;
            category.npListUrl = existing.npListUrl;
            category.shareReplaceText = existing.shareReplaceText;
            category.subscribed = existing.subscribed;
        }
        writeCategory(category);
    }

    public static void saveCategory(CountryEntry category) {
        if (category == null) {
            return;
        }
        writeCategory(category);
    }

    private static void writeCategory(CountryEntry category) {
        RecordStore recordStore = null;
        try {
            byte catData[] = serializeCategory(category);
            recordStore = RecordStore.openRecordStore("NH_CL", true);
            int id = findCategoryId(category.id);
            if (id != -1) {
                setRecord(recordStore, id, catData);
            } else {
                id = addRecord(recordStore, catData);
                if (id != -1) {
                    clIds.put(category.id, "" + id);
                }
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    public synchronized static FileEntry loadFile(String fileKey) {
        FileEntry file = null;
        RecordStore recordStore = null;
        try {
            int id = findInstalledId(fileKey);
            String storeName;
            if (iflIds.containsKey(fileKey)) {
                storeName = "NH_IFL";
            } else if (nflIds.containsKey(fileKey)) {
                storeName = "NH_NFL";
            } else if (rplIds.containsKey(fileKey)) {
                id = findRplId(fileKey);
                storeName = "NH_RPL";
            } else {
                return null;
            }
            recordStore = RecordStore.openRecordStore(storeName, false);
            byte recordData[] = readRecord(recordStore, id);
            file = deserializeFile(recordData);
            file.resources = loadParts(file.getFileId());
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
        return file;
    }

    private static FileEntry loadRplFile(String fileId) {
        FileEntry file = null;
        RecordStore recordStore = null;
        try {
            int id = findOrderId(fileId);
            if (id != -1) {
                recordStore = RecordStore.openRecordStore("NH_RPL", false);
                byte recordData[] = readRecord(recordStore, id);
                file = deserializeFile(recordData);
                if (file != null) {
                    file.resources = loadParts(file.getFileId());
                }
            }
        } catch (Exception exception) {
        } finally {
            closeStore(recordStore);
        }
        return file;
    }

    public synchronized static Vector loadFiles(String storeName) {
        Vector files = new Vector(1, 1);
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, instance, false);
            int ids[] = new int[recordEnum.numRecords()];
            int idx = 0;
            while (recordEnum.hasNextElement()) {
                ids[idx++] = recordEnum.nextRecordId();
            }
            sortIds(ids);
            for (int i = 0; i < ids.length; i++) {
                byte recordData[] = readRecord(recordStore, ids[i]);
                FileEntry file = deserializeFile(recordData);
                if (file != null) {
                    files.addElement(file);
                }
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
        return files;
    }

    public int compare(byte record1[], byte record2[]) {
        record1 = stripChecksum(record1);
        record2 = stripChecksum(record2);
        FileEntry file1 = deserializeFile(record1);
        FileEntry file2 = deserializeFile(record2);
        if (file2 == null || file1 == null) {
            return 1;
        }
        long order1 = file1.order;
        long order2 = file2.order;
        if (order1 < order2) {
            return -1;
        }
        if (order1 == order2) {
            return 0;
        }
        return 1;
    }

    public synchronized static void deleteFile(FileEntry file) {
        RecordStore recordStore = null;
        try {
            int id = findInstalledId(file.key);
            String storeName = iflIds.containsKey(file.key) ? "NH_IFL" : "NH_NFL";
            recordStore = RecordStore.openRecordStore(storeName, false);
            recordStore.deleteRecord(id);
            iflIds.remove(file.key);
            nflIds.remove(file.key);
            deleteStore(file.getFileId() + clParts);
            removeFile(file.getFileId(), true, true);
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    public synchronized static void purgeFiles(boolean force) {
        RecordStore recordStore = null;
        try {
            if (iflIds.size() > 0) {
                recordStore = RecordStore.openRecordStore("NH_IFL", false);
                Enumeration iflKeys = iflIds.keys();
                while (iflKeys.hasMoreElements()) {
                    String key = (String) iflKeys.nextElement();
                    String idValue = (String) iflIds.get(key);
                    int id = Integer.parseInt(idValue);
                    if (id != -1) {
                        byte recordData[] = readRecord(recordStore, id);
                        FileEntry file = deserializeFile(recordData);
                        String fileId = file.getFileId();
                        recordStore.deleteRecord(id);
                        iflIds.remove(key);
                        int orderId = findOrderId(file.key);
                        if (orderId != -1 && !force) {
                            saveFileAll(file, false, false);
                        } else {
                            deleteStore(file.getFileId() + clParts);
                        }
                    }
                }
            }
        } catch (Exception exception) {
        } finally {
            closeStore(recordStore);
        }
        try {
            if (nflIds.size() > 0) {
                recordStore = RecordStore.openRecordStore("NH_NFL", false);
                Enumeration nflKeys = nflIds.keys();
                while (nflKeys.hasMoreElements()) {
                    String key = (String) nflKeys.nextElement();
                    String idValue = (String) nflIds.get(key);
                    int id = Integer.parseInt(idValue);
                    if (id != -1) {
                        byte recordData[] = readRecord(recordStore, id);
                        FileEntry file = deserializeFile(recordData);
                        recordStore.deleteRecord(id);
                        nflIds.remove(file.key);
                        int orderId = findOrderId(file.key);
                        if (orderId != -1 && !force) {
                            saveFileAll(file, false, false);
                        } else {
                            deleteStore(file.getFileId() + clParts);
                        }
                    }
                }
            }
            loadIdList("NH_RPO", recentOrder);
        } catch (Exception exception) {
            return;
        } finally {
            closeStore(recordStore);
        }
    }

    private static byte[] serializeCategory(CountryEntry category) {
        byte catData[] = null;
        if (category == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(category.id);
            dos.writeBoolean(category.phoneFont);
            dos.writeUTF(category.name);
            dos.writeUTF(category.isoCode);
            dos.writeUTF(category.code);
            dos.writeUTF(category.reportLink);
            dos.writeBoolean(category.subscribed);
            dos.writeUTF(category.npListUrl);
            dos.writeUTF(category.friendSms);
            dos.writeUTF(category.sharePopupLink);
            dos.writeUTF(category.feedbackLink);
            dos.writeUTF(category.npListVer);
            dos.writeUTF(category.newsBaseUrl);
            dos.writeUTF(category.shareMsg);
            dos.writeUTF(category.shareReplaceText);
            dos.writeInt(category.priority);
            dos.writeUTF(category.adUrl);
            dos.writeUTF(category.keyName);
            dos.writeBoolean(category.selected);
            catData = bos.toByteArray();
            dos.close();
            bos.close();
        } catch (Exception e) {
        }
        return catData;
    }

    private static CountryEntry deserializeCategory(byte catData[]) {
        if (catData == null) {
            return null;
        }
        CountryEntry category = new CountryEntry();
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(catData);
            DataInputStream dis = new DataInputStream(bis);
            category.id = dis.readUTF();
            category.phoneFont = dis.readBoolean();
            category.name = dis.readUTF();
            category.isoCode = dis.readUTF();
            category.code = dis.readUTF();
            category.reportLink = dis.readUTF();
            category.subscribed = dis.readBoolean();
            category.npListUrl = dis.readUTF();
            category.friendSms = dis.readUTF();
            category.sharePopupLink = dis.readUTF();
            category.feedbackLink = dis.readUTF();
            category.npListVer = dis.readUTF();
            category.newsBaseUrl = dis.readUTF();
            category.shareMsg = dis.readUTF();
            category.shareReplaceText = dis.readUTF();
            category.priority = dis.readInt();
            category.adUrl = dis.readUTF();
            category.keyName = dis.readUTF();
            category.selected = dis.readBoolean();
            dis.close();
        } catch (Exception e) {
        }
        return category;
    }

    private static byte[] serializeFile(FileEntry file) {
        byte recordData[] = null;
        if (file == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(file.order);
            dos.writeUTF(file.title);
            dos.writeUTF(file.section);
            dos.writeUTF(file.key);
            dos.writeUTF(file.fileName);
            dos.writeUTF(file.fileType);
            dos.writeUTF(file.parent);
            dos.writeBoolean(file.installed);
            dos.writeUTF(file.contentType);
            dos.writeBoolean(file.locked);
            dos.writeUTF(file.version);
            dos.writeUTF(file.checksum);
            dos.writeBoolean(file.hidden);
            dos.writeBoolean(file.pinned);
            dos.writeBoolean(file.needsSync);
            if (file.extra != null) {
                dos.write(file.extra);
            }
            recordData = bos.toByteArray();
            dos.close();
            bos.close();
        } catch (Exception e) {
        }
        return recordData;
    }

    private static FileEntry deserializeFile(byte recordData[]) {
        if (recordData == null) {
            return null;
        }
        FileEntry file = new FileEntry();
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(recordData);
            DataInputStream dis = new DataInputStream(bis);
            file.order = dis.readInt();
            file.title = dis.readUTF();
            file.section = dis.readUTF();
            file.key = dis.readUTF();
            file.fileName = dis.readUTF();
            file.fileType = dis.readUTF();
            file.parent = dis.readUTF();
            file.installed = dis.readBoolean();
            file.contentType = dis.readUTF();
            file.locked = dis.readBoolean();
            file.version = dis.readUTF();
            file.checksum = dis.readUTF();
            file.hidden = dis.readBoolean();
            file.pinned = dis.readBoolean();
            file.needsSync = dis.readBoolean();
            if (dis.available() > 0) {
                byte temp[] = new byte[dis.available()];
                int read = dis.read(temp);
                byte extra[] = new byte[read];
                System.arraycopy(temp, 0, extra, 0, temp.length);
                file.extra = extra;
            }
            dis.close();
        } catch (Exception e) {
        }
        return file;
    }

    public synchronized static void saveFileParts(FileEntry file) {
        if (file == null || file.resources.size() <= 0) {
            return;
        }
        Vector resources = file.resources;
        deleteStore(file.getFileId() + clParts);
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(file.getFileId() + clParts, true);
            for (int i = 0; i < resources.size(); i++) {
                Resource resource = (Resource) resources.elementAt(i);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                dos.writeInt(resource.priority);
                dos.writeUTF(resource.key);
                dos.writeUTF(file.key);
                dos.writeUTF(resource.label);
                dos.writeUTF(resource.localName);
                dos.writeUTF(resource.link);
                dos.writeBoolean(resource.optional);
                if (resource.data != null) {
                    dos.write(resource.data);
                }
                byte recordData[] = bos.toByteArray();
                dos.close();
                bos.close();
                addRecord(recordStore, recordData);
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    private static void mergeFile(FileEntry newFile, FileEntry oldFile, boolean resetOrder) {
        if (oldFile == null || newFile == null) {
            return;
        }
        if (resetOrder) {
            newFile.order = oldFile.order;
        }
        for (int i = 0; i < newFile.resources.size(); i++) {
            Resource resource = (Resource) newFile.resources.elementAt(i);
            if (oldFile.resources.contains(resource)) {
                int idx = oldFile.resources.indexOf(resource);
                Resource cacheResource = (Resource) oldFile.resources.elementAt(idx);
                resource.optional = cacheResource.optional;
            }
        }
    }

    public synchronized static Vector loadParts(String fileId) {
        Vector resources = new Vector(1, 1);
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(fileId + clParts, false);
            Resource orderedResources[] = new Resource[recordStore.getNumRecords()];
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
            while (recordEnum.hasNextElement()) {
                Resource resource = new Resource();
                int recordId = recordEnum.nextRecordId();
                byte recordData[] = readRecord(recordStore, recordId);
                if (recordData == null) {
                    closeStore(recordStore);
                    deleteStore(fileId + clParts);
                    return resources;
                }
                ByteArrayInputStream bais = new ByteArrayInputStream(recordData);
                DataInputStream dis = new DataInputStream(bais);
                int priority = dis.readInt();
                resource.priority = priority;
                resource.key = dis.readUTF();
                // owning file key, not kept on the resource
                dis.readUTF();
                resource.label = dis.readUTF();
                resource.localName = dis.readUTF();
                String contentType = dis.readUTF();
                resource.link = contentType;
                resource.savedLink = contentType;
                resource.optional = dis.readBoolean();
                byte temp[] = new byte[dis.available()];
                int read = dis.read(temp);
                byte data[] = null;
                if (read > 0) {
                    data = new byte[read];
                    System.arraycopy(temp, 0, data, 0, temp.length);
                }
                resource.data = data;
                orderedResources[priority] = resource;
                dis.close();
            }
            for (int i = 0; i < orderedResources.length; i++) {
                resources.addElement(orderedResources[i]);
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
        return resources;
    }

    private static byte[] stripChecksum(byte recordData[]) {
        try {
            if (!verifyChecksum(recordData)) {
                return null;
            }
            byte data[] = new byte[recordData.length - 1];
            System.arraycopy(recordData, 1, data, 0, data.length);
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    // Prefixes the data with a one-byte additive checksum.
    private static byte[] addChecksum(byte data[]) {
        int checksum = 0;
        for (int i = 0; i < data.length; i++) {
            checksum += data[i];
        }
        byte recordData[] = new byte[data.length + 1];
        recordData[0] = (byte) checksum;
        System.arraycopy(data, 0, recordData, 1, data.length);
        return recordData;
    }

    private static boolean verifyChecksum(byte recordData[]) {
        if (recordData == null) {
            return false;
        }
        byte expected = recordData[0];
        int actual = 0;
        for (int i = 1; i < recordData.length; i++) {
            actual += recordData[i];
        }
        if (expected == (byte) actual) {
            return true;
        }
        return false;
    }

    private static int addRecord(RecordStore recordStore, byte data[]) {
        int id = -1;
        synchronized (lock) {
            try {
                byte recordData[] = addChecksum(data);
                id = recordStore.addRecord(recordData, 0, recordData.length);
            } catch (Exception exception) {
            }
            return id;
        }
    }

    private static void setRecord(RecordStore recordStore, int id, byte data[]) {
        synchronized (lock) {
            try {
                byte recordData[] = addChecksum(data);
                recordStore.setRecord(id, recordData, 0, recordData.length);
            } catch (Exception exception) {
            }
        }
    }

    // Records whose checksum does not match are deleted.
    public static byte[] readRecord(RecordStore recordStore, int id) {
        byte data[] = null;
        synchronized (lock) {
            try {
                byte recordData[] = recordStore.getRecord(id);
                data = stripChecksum(recordData);
                if (data == null) {
                    recordStore.deleteRecord(id);
                }
                return data;
            } catch (Exception e) {
            }
            return data;
        }
    }

    public final byte[] readResource(String resourceName) {
        byte data[] = null;
        try {
            InputStream is = getClass().getResourceAsStream(resourceName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            int read;
            while ((read = is.read(buffer, 0, buffer.length)) != -1) {
                bos.write(buffer, 0, read);
            }
            data = bos.toByteArray();
            is.close();
        } catch (Exception exception) {
        }
        return data;
    }

    public static void migrateStore(int version) {
        RecordStore recordStore = null;
        String storeName = null;
        DataOutputStream dos = null;
        ByteArrayOutputStream bos = null;
        DataInputStream dis = null;
        ByteArrayInputStream bis = null;
        try {
            switch (version) {
                case 1:
                    storeName = "NH_FAMILY";
                    recordStore = RecordStore.openRecordStore(storeName, true);
                    bos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(bos);
                    dos.writeUTF(AppCanvas.lastMessage);
                    dos.writeUTF(AppCanvas.savedCity);
                    dos.writeBoolean(AppCanvas.adsEnabled);
                    dos.writeBoolean(AppCanvas.showAds);
                    byte familyData[] = bos.toByteArray();
                    writeSingleRecord(recordStore, familyData);
                    dos.close();
                    bos.close();
                    closeStore(recordStore);
                    break;

                case 2:
                    loadCategoryIndex("NH_CL", clIds);
                    loadFileIndex("NH_IFL", iflIds);
                    loadFileIndex("NH_NFL", nflIds);
                    storeName = "NH_FAMILY";
                    recordStore = RecordStore.openRecordStore(storeName, false);
                    RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
                    if (recordEnum.hasNextElement()) {
                        byte recordData[] = readRecord(recordStore, recordEnum.nextRecordId());
                        if (recordData != null) {
                            if (recordData != null) {
                                dis = new DataInputStream(new ByteArrayInputStream(recordData));
                            }
                            AppCanvas.lastMessage = dis.readUTF();
                            AppCanvas.savedCity = dis.readUTF();
                            AppCanvas.adsEnabled = dis.readBoolean();
                            AppCanvas.showAds = dis.readBoolean();
                            dis.close();
                        } else {
                            closeStore(recordStore);
                        }
                    }
                    closeStore(recordStore);
                    loadIdList("NH_RPO", recentOrder);
                    loadFileIndexById("NH_RPL", rplIds);
                    migrateStore(13);
                    break;

                case 3:
                    storeName = "NH_STATE";
                    recordStore = RecordStore.openRecordStore(storeName, true);
                    bos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(bos);
                    dos.writeUTF(AppCanvas.pinnedKey);
                    dos.writeUTF(AppCanvas.activeName);
                    dos.writeUTF(AppCanvas.activeKey);
                    dos.writeUTF(AppCanvas.countryVer);
                    dos.writeUTF(AppCanvas.savedKey);
                    byte stateData[] = bos.toByteArray();
                    writeSingleRecord(recordStore, stateData);
                    bos.close();
                    dos.close();
                    closeStore(recordStore);
                    break;

                case 4:
                    storeName = "NH_STATE";
                    recordStore = RecordStore.openRecordStore(storeName, false);
                    recordEnum = recordStore.enumerateRecords(null, null, false);
                    if (recordEnum.hasNextElement()) {
                        byte recordData[] = readRecord(recordStore, recordEnum.nextRecordId());
                        if (recordData != null) {
                            dis = new DataInputStream(new ByteArrayInputStream(recordData));
                            AppCanvas.activeFKey = dis.readUTF();
                            AppCanvas.activeName = dis.readUTF();
                            String activeKey = dis.readUTF();
                            AppCanvas.activeKey = activeKey;
                            AppCanvas.countryVer = dis.readUTF();
                            AppCanvas.savedKey = dis.readUTF();
                            dis.close();
                        } else {
                            closeStore(recordStore);
                            AppCanvas.resetAppState();
                        }
                    }
                    closeStore(recordStore);
                    AppCanvas.selectFile(AppCanvas.activeName);
                    break;

                case 5:
                    storeName = "NH_IFL";
                    recordStore = RecordStore.openRecordStore(storeName, false);
                    recordEnum = recordStore.enumerateRecords(null, null, false);
                    while (recordEnum.hasNextElement()) {
                        byte recordData[] = recordEnum.nextRecord();
                        FileEntry file = deserializeFile(stripChecksum(recordData));
                        if (file.needsSync) {
                            file.needsSync = false;
                            saveFile(file, false, true);
                        }
                    }
                    closeStore(recordStore);
                    break;

                case 6:
                    storeName = "NH_SETTINGS";
                    recordStore = RecordStore.openRecordStore(storeName, true);
                    bos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(bos);
                    dos.writeBoolean(AppCanvas.firstRun);
                    dos.writeUTF(AppCanvas.clientFKey);
                    dos.writeUTF(AppCanvas.pendingFKey);
                    dos.writeUTF(AppCanvas.appVersion);
                    dos.writeBoolean(AppCanvas.showIntro);
                    dos.writeUTF(AppCanvas.savedLanguageCode);
                    dos.writeBoolean(AppCanvas.isSetupDone);
                    dos.writeBoolean(AppCanvas.pendingFlag);
                    dos.writeBoolean(AppCanvas.isReg);
                    dos.writeUTF(ContentFetcher.baseUrl);
                    dos.writeUTF(ContentFetcher.appId);
                    dos.writeInt(ContentFetcher.p1Index);
                    dos.writeInt(ContentFetcher.p2Index);
                    dos.writeBoolean(AppCanvas.needsRefresh);
                    dos.writeUTF(AppCanvas.savedType);
                    dos.writeInt(AppCanvas.screenType);
                    dos.writeUTF(AppCanvas.cfgName);
                    dos.writeUTF(AppCanvas.cfgValue);
                    dos.writeInt(AppCanvas.lastResult);
                    dos.writeBoolean(PhotoGalleryScreen.ioFailed);
                    byte settingsData[] = bos.toByteArray();
                    writeSingleRecord(recordStore, settingsData);
                    dos.close();
                    bos.close();
                    closeStore(recordStore);
                    break;

                case 7:
                    storeName = "NH_SETTINGS";
                    recordStore = RecordStore.openRecordStore(storeName, false);
                    recordEnum = recordStore.enumerateRecords(null, null, false);
                    if (recordEnum.hasNextElement()) {
                        byte recordData[] = readRecord(recordStore, recordEnum.nextRecordId());
                        if (recordData != null) {
                            bis = new ByteArrayInputStream(recordData);
                            dis = new DataInputStream(bis);
                            AppCanvas.firstRun = dis.readBoolean();
                            AppCanvas.clientFKey = dis.readUTF();
                            AppCanvas.pendingFKey = dis.readUTF();
                            AppCanvas.appVersion = dis.readUTF();
                            AppCanvas.showIntro = dis.readBoolean();
                            AppCanvas.savedLanguageCode = dis.readUTF();
                            AppCanvas.isSetupDone = dis.readBoolean();
                            AppCanvas.pendingFlag = dis.readBoolean();
                            AppCanvas.isReg = dis.readBoolean();
                            ContentFetcher.baseUrl = dis.readUTF();
                            ContentFetcher.appId = dis.readUTF();
                            ContentFetcher.p1Index = dis.readInt();
                            ContentFetcher.p2Index = dis.readInt();
                            AppCanvas.needsRefresh = dis.readBoolean();
                            AppCanvas.savedType = dis.readUTF();
                            AppCanvas.screenType = dis.readInt();
                            AppCanvas.cfgName = dis.readUTF();
                            AppCanvas.cfgValue = dis.readUTF();
                            AppCanvas.lastResult = dis.readInt();
                            PhotoGalleryScreen.ioFailed = dis.readBoolean();
                            bis.close();
                            dis.close();
                        }
                    }
                    closeStore(recordStore);
                    migrateStore(9);
                    break;

                case 8:
                    storeName = "NH_APPCRED";
                    recordStore = RecordStore.openRecordStore(storeName, true);
                    bos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(bos);
                    dos.writeUTF(AppCanvas.clientId);
                    dos.writeUTF(AppCanvas.defaultUrl);
                    dos.writeUTF(RequestQueue.extraParams);
                    dos.writeUTF(AppCanvas.savedRegionCode);
                    dos.writeUTF(AppCanvas.udid);
                    byte credsData[] = bos.toByteArray();
                    writeSingleRecord(recordStore, credsData);
                    dos.close();
                    bos.close();
                    closeStore(recordStore);
                    break;

                case 9:
                    if (AppCanvas.firstRun) {
                        migrateCredentials();
                    }
                    storeName = "NH_APPCRED";
                    recordStore = RecordStore.openRecordStore(storeName, false);
                    recordEnum = recordStore.enumerateRecords(null, null, false);
                    if (recordEnum.hasNextElement()) {
                        byte recordData[] = readRecord(recordStore, recordEnum.nextRecordId());
                        if (recordData != null) {
                            bis = new ByteArrayInputStream(recordData);
                            dis = new DataInputStream(bis);
                            AppCanvas.clientId = dis.readUTF();
                            AppCanvas.baseUrl = dis.readUTF();
                            RequestQueue.extraParams = dis.readUTF();
                            AppCanvas.savedRegionCode = dis.readUTF();
                            AppCanvas.udid = dis.readUTF();
                            dis.close();
                            bis.close();
                        }
                    }
                    closeStore(recordStore);
                    break;

                case 10:
                    if (AppCanvas.buffer.toString().length() > 0 && !"".equals(AppCanvas.activeFKey)) {
                        storeName = "NH_USAGE";
                        recordStore = RecordStore.openRecordStore(storeName, true);
                        String npData = "<np>" + "<npKey>" + AppCanvas.activeFKey + "</npKey>" + AppCanvas.buffer.toString() + "</np>";
                        AppCanvas.buffer = new StringBuffer("");
                        addRecord(recordStore, npData.getBytes());
                        closeStore(recordStore);
                    }
                    break;

                case 12:
                    if (!AppCanvas.pendingMap.isEmpty()) {
                        storeName = "NH_CLCT_UIDS";
                        deleteStore(storeName);
                        recordStore = RecordStore.openRecordStore(storeName, true);
                        Enumeration keys = AppCanvas.pendingMap.keys();
                        ByteArrayOutputStream bytearrayoutputstream = null;
                        DataOutputStream outputs = null;
                        while (keys.hasMoreElements()) {
                            String key = (String) keys.nextElement();
                            String value = (String) AppCanvas.pendingMap.get(key);
                            String mapData = key + "###" + value;
                            bytearrayoutputstream = new ByteArrayOutputStream();
                            outputs = new DataOutputStream(bytearrayoutputstream);
                            outputs.writeUTF(mapData);
                            byte record[] = bytearrayoutputstream.toByteArray();
                            addRecord(recordStore, record);
                            outputs.close();
                            bytearrayoutputstream.close();
                        }
                        closeStore(recordStore);
                    }
                    break;

                case 13:
                    storeName = "NH_CLCT_UIDS";
                    recordStore = RecordStore.openRecordStore(storeName, false);
                    recordEnum = recordStore.enumerateRecords(null, null, false);
                    ByteArrayInputStream bytearrayinputstream = null;
                    DataInputStream inputs = null;
                    while (recordEnum.hasNextElement()) {
                        byte recordData[] = readRecord(recordStore, recordEnum.nextRecordId());
                        if (recordData != null) {
                            bytearrayinputstream = new ByteArrayInputStream(recordData);
                            inputs = new DataInputStream(bytearrayinputstream);
                            String mapEntry = inputs.readUTF();
                            int separator = mapEntry.indexOf("###");
                            String key = mapEntry.substring(0, separator);
                            String value = mapEntry.substring(separator + 3);
                            AppCanvas.pendingMap.put(key, value);
                            inputs.close();
                            bytearrayinputstream.close();
                        }
                    }
                    closeStore(recordStore);
                    break;
            }
        } catch (RecordStoreNotFoundException e) {
            switch (version) {
                case 7:
                    AppCanvas.pendingFKey = "";
                    migrateStore(9);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            switch (version) {
                case 2:
                    closeStore(recordStore);
                    AppCanvas.resetAppState();
                    break;

                case 7:
                    AppCanvas.pendingFKey = "";
                    migrateStore(9);
                    break;

                case 9:
                    closeStore(recordStore);
                    deleteStore("NH_APPCRED");
                    AppCanvas.resetAppState();
                    break;

                default:
                    break;
            }
        } finally {
            closeStore(recordStore);
        }
    }

    private static void writeSingleRecord(RecordStore recordStore, byte data[]) {
        try {
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
            if (recordEnum.hasNextElement()) {
                setRecord(recordStore, recordEnum.nextRecordId(), data);
            } else {
                addRecord(recordStore, data);
            }
        } catch (Exception exception) {
        }
    }

    private static void migrateCredentials() {
        RecordStore oldStore = null;
        RecordStore newStore = null;
        boolean copied = false;
        try {
            oldStore = RecordStore.openRecordStore("APP_CREDENTIALS", false);
            newStore = RecordStore.openRecordStore("NH_APPCRED", true);
            RecordEnumeration recordEnum = oldStore.enumerateRecords(null, null, false);
            while (recordEnum.hasNextElement()) {
                byte recordData[] = recordEnum.nextRecord();
                newStore.addRecord(recordData, 0, recordData.length);
            }
            copied = true;
        } catch (Exception e) {
        } finally {
            closeStore(oldStore);
            closeStore(newStore);
            if (copied) {
                deleteStore("APP_CREDENTIALS");
            }
        }
    }

    public synchronized static void saveFileAll(FileEntry file, boolean saveResources, boolean resetOrder) {
        FileEntry existing = loadRplFile(file.getFileId());
        mergeFile(file, existing, resetOrder);
        touchRecent(file.getFileId());
        RecordStore recordStore = null;
        try {
            byte recordData[] = serializeFile(file);
            recordStore = RecordStore.openRecordStore("NH_RPL", true);
            int id = findRplId(file.getFileId());
            if (id != -1) {
                setRecord(recordStore, id, recordData);
            } else {
                id = addRecord(recordStore, recordData);
                rplIds.put(file.getFileId(), "" + id);
            }
            if (saveResources && file.resources.size() > 0) {
                saveFileParts(file);
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    private static void loadIdList(String storeName, Vector target) {
        RecordStore recordStore = null;
        try {
            target.removeAllElements();
            recordStore = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
            int count = recordEnum.numRecords();
            if (count > 0) {
                int ids[] = new int[count];
                int idx = 0;
                while (recordEnum.hasNextElement()) {
                    ids[idx++] = recordEnum.nextRecordId();
                }
                sortIds(ids);
                for (int i = 0; i < ids.length; i++) {
                    int recordId = ids[i];
                    byte recordData[] = readRecord(recordStore, recordId);
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(recordData));
                    String fileId = dis.readUTF();
                    dis.close();
                    target.addElement(fileId);
                    rpoIds.put(fileId, recordId + "");
                }
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    private static void loadFileIndexById(String storeName, Hashtable target) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
            while (recordEnum.hasNextElement()) {
                int recordId = recordEnum.nextRecordId();
                byte recordData[] = readRecord(recordStore, recordId);
                FileEntry file = deserializeFile(recordData);
                target.put(file.getFileId(), "" + recordId);
            }
        } catch (Exception exception) {
        } finally {
            closeStore(recordStore);
        }
    }

    private static int findRplId(String fileId) {
        int id = -1;
        if (rplIds.containsKey(fileId)) {
            id = Integer.parseInt((String) rplIds.get(fileId));
        }
        return id;
    }

    private static int findOrderId(String fileId) {
        int id = -1;
        if (rpoIds.containsKey(fileId)) {
            id = Integer.parseInt((String) rpoIds.get(fileId));
        }
        return id;
    }

    public static boolean touchRecent(String fileId) {
        if (recentOrder.contains(fileId)) {
            recentOrder.removeElement(fileId);
            recentOrder.addElement(fileId);
            return false;
        }
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("NH_RPO", true);
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
            int count = recordEnum.numRecords();
            if (count >= 3) {
                int ids[] = new int[count];
                int idx = 0;
                while (recordEnum.hasNextElement()) {
                    ids[idx++] = recordEnum.nextRecordId();
                }
                sortIds(ids);
                String oldestFileId = (String) recentOrder.elementAt(0);
                recentOrder.removeElementAt(0);
                rpoIds.remove(oldestFileId);
                recordStore.deleteRecord(ids[0]);
                deleteStore(oldestFileId + clParts);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(fileId);
            byte data[] = bos.toByteArray();
            dos.close();
            bos.close();
            int id = addRecord(recordStore, data);
            recentOrder.addElement(fileId);
            rpoIds.put(fileId, id + "");
            return true;
        } catch (RecordStoreException recordstoreexception) {
            return true;
        } catch (Exception exception) {
        } finally {
            closeStore(recordStore);
        }
        return true;
    }

    private static synchronized void deleteByPrefix(String prefix) {
        if (rpoIds.size() <= 0) {
            return;
        }
        Enumeration keys = rpoIds.keys();
        while (keys.hasMoreElements()) {
            String fileId = (String) keys.nextElement();
            if (fileId.startsWith(prefix)) {
                removeFile(fileId, true, true);
            }
        }
    }

    public synchronized static void removeFile(String fileId, boolean updateRecent, boolean deleteParts) {
        RecordStore recordStore = null;
        try {
            int id = findRplId(fileId);
            if (id != -1) {
                recordStore = RecordStore.openRecordStore("NH_RPL", false);
                recordStore.deleteRecord(id);
                rplIds.remove(fileId);
                if (deleteParts) {
                    deleteStore(fileId + clParts);
                }
            }
            if (updateRecent) {
                recentOrder.removeElement(fileId);
                deleteOrderRecord(fileId);
                rpoIds.remove(fileId);
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    private synchronized static void deleteOrderRecord(String fileId) {
        if (!rpoIds.containsKey(fileId)) {
            return;
        }
        int id = Integer.parseInt((String) rpoIds.get(fileId));
        if (id == -1) {
            return;
        }
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("NH_RPO", false);
            recordStore.deleteRecord(id);
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    private synchronized static FileEntry loadFileByName(String fileName) {
        FileEntry file = null;
        RecordStore recordStore = null;
        try {
            int id = findRplId(fileName);
            if (id != -1) {
                recordStore = RecordStore.openRecordStore("NH_RPL", false);
                byte recordData[] = readRecord(recordStore, id);
                file = deserializeFile(recordData);
                if (file != null) {
                    file.resources = loadParts(file.getFileId());
                }
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
        return file;
    }

    public synchronized static Vector findFilesWithPrefix(String prefix) {
        Vector files = new Vector(1, 1);
        for (int i = 0; i < recentOrder.size(); i++) {
            String fileId = (String) recentOrder.elementAt(i);
            if (fileId.startsWith(prefix)) {
                FileEntry file = loadFileByName(fileId);
                if (file != null) {
                    files.addElement(file);
                }
            }
        }
        return files;
    }

    public synchronized static Vector findChildFiles(String parentId) {
        Vector files = new Vector(1, 1);
        for (int i = 0; i < recentOrder.size(); i++) {
            String fileId = (String) recentOrder.elementAt(i);
            FileEntry file;
            if (rplIds.containsKey(fileId)) {
                file = loadFileByName(fileId);
                if (file != null) {
                    files.addElement(file);
                }
            } else if (fileId.startsWith(parentId + "_")) {
                String customId = fileId.substring(fileId.indexOf("_") + 1, fileId.length());
                file = loadFile(customId);
                if (file != null) {
                    files.addElement(file);
                }
            }
        }
        return files;
    }

    private static void sortIds(int ids[]) {
        boolean swapped = true;
        int i = 0;
        while (swapped) {
            swapped = false;
            i++;
            for (int j = 0; j < ids.length - i; j++) {
                if (ids[j] > ids[j + 1]) {
                    int temp = ids[j];
                    ids[j] = ids[j + 1];
                    ids[j + 1] = temp;
                    swapped = true;
                }
            }
        }
    }
}
