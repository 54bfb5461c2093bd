/*
 * Stores newspapers, countries, recent papers, category lists and app settings in MIDP record
 * stores. It also keeps in-memory tables from keys to record ids, so a single record can be read
 * or replaced without scanning its store. Every record written through addRecord or setRecord
 * carries a one-byte checksum prefix; readRecord strips and checks it and deletes records that
 * fail. The static id tables and the recent-order list are filled by runStoreOp(2), and every save
 * and delete here must keep them in step with the stores. Settings-style data lives in one-record
 * stores written by writeSingleRecord, and each writer must use the same field order as its
 * reader.
 */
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

/**
 * Implements RecordComparator so that the single instance can be handed to enumerateRecords;
 * compare ranks records by the paper order field.
 */
public final class RecordStorage implements RecordComparator {

    /**
     * Guards raw record access in addRecord, setRecord and readRecord. The synchronized static
     * methods lock the class object instead, so holding one of the two locks does not hold the
     * other.
     */
    public static Object lock = new Object();
    /**
     * Set by getInstance and passed as the comparator in loadCountries and loadPapers; while it is
     * still null those enumerations run without a comparator.
     */
    private static RecordStorage instance = null;
    /**
     * Maps a paper key to its record id in NH_IFL. The id is kept as a decimal String and parsed
     * back with Integer.parseInt, so an entry like "toi" → "4" yields record 4.
     */
    private static final Hashtable iflIds = new Hashtable(1);
    /**
     * Maps a paper key to its record id in NH_NFL. savePaper removes a key from the other table
     * before writing, so a key sits in at most one of iflIds and nflIds after a save.
     */
    private static final Hashtable nflIds = new Hashtable(1);
    /**
     * Maps a country id to its record id in NH_CL.
     */
    private static final Hashtable clIds = new Hashtable(1);
    /**
     * Maps a paper's full key to its record id in NH_RPL, the store of recent-paper copies.
     */
    private static final Hashtable rplIds = new Hashtable(1);
    /**
     * Maps a full key to the id of its NH_RPO record. loadIdList and touchRecent fill it, and
     * deleteOrderRecord reads it to find which record to delete.
     */
    private static final Hashtable rpoIds = new Hashtable(1);
    /**
     * Full keys of recent papers, oldest first. touchRecent appends new keys and moves reused keys
     * to the end, and eviction removes element 0.
     */
    private static final Vector recentOrder = new Vector(1, 1);
    /**
     * The categories of each paper live in their own store, named by the paper's full key followed
     * by this suffix.
     */
    private static String categoriesSuffix = "_categories";

    private RecordStorage() {
    }

    /**
     * Lazy creation without synchronization; two threads racing on the first call could each build
     * an instance.
     */
    public static RecordStorage getInstance() {
        if (instance == null) {
            instance = new RecordStorage();
        }
        return instance;
    }

    /**
     * Null is ignored and any close failure is swallowed, so the finally blocks can call this even
     * when the store never opened or is already closed.
     */
    public static void closeStore(RecordStore recordStore) {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Swallows every failure, so callers use it to clear a store that may not exist.
     */
    public static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception exception) {
        }
    }

    /**
     * Returns the live table rather than a copy, so callers see later index changes and any change
     * they make alters the index.
     */
    public static Hashtable getInstalledPapers() {
        return iflIds;
    }

    /**
     * Rebuilds a key → record-id table by decoding each record and taking its paper key. Any
     * exception, a missing store included, ends the scan and keeps the entries added so far.
     */
    private static void loadPaperIndex(String storeName, Hashtable target) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
            while (recordEnum.hasNextElement()) {
                int recordId = recordEnum.nextRecordId();
                byte recordData[] = readRecord(recordStore, recordId);
                FileEntry paper = deserializePaper(recordData);
                // Ids are stored as Strings so that the lookup helpers can parse them back.
                target.put(paper.key, "" + recordId);
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    /**
     * Same scan as loadPaperIndex, but it decodes country records and keys the table by country
     * id.
     */
    private static void loadCountryIndex(String storeName, Hashtable target) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
            while (recordEnum.hasNextElement()) {
                int recordId = recordEnum.nextRecordId();
                byte recordData[] = readRecord(recordStore, recordId);
                CacheEntry country = deserializeCountry(recordData);
                target.put(country.id, "" + recordId);
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    /**
     * Null or empty data is ignored. The splash image is kept as the only record of NH_SPLASH, and
     * a later save replaces it in place.
     */
    public static void saveSplash(byte splashData[]) {
        if (splashData == null || splashData.length <= 0) {
            return;
        }
        RecordStore recordStore = null;
        try {
            // Opens with create set to true, so the first save creates the store.
            recordStore = RecordStore.openRecordStore("NH_SPLASH", true);
            writeSingleRecord(recordStore, splashData);
        } catch (Exception e) {
            return;
        } finally {
            closeStore(recordStore);
        }
    }

    /**
     * Returns the first record's payload. It returns null when the store is missing, has no
     * records, or the record fails its checksum.
     */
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

    /**
     * Checks iflIds before nflIds. A result of -1 means the key is in neither table.
     */
    private static int findPaperRecordId(String paperKey) {
        int id = -1;
        if (iflIds.containsKey(paperKey)) {
            id = Integer.parseInt((String) iflIds.get(paperKey));
        } else if (nflIds.containsKey(paperKey)) {
            id = Integer.parseInt((String) nflIds.get(paperKey));
        }
        return id;
    }

    private static int findCountryRecordId(String countryId) {
        int id = -1;
        if (clIds.containsKey(countryId)) {
            id = Integer.parseInt((String) clIds.get(countryId));
        }
        return id;
    }

    /**
     * Writes a paper into NH_IFL when inFamily is set, otherwise into NH_NFL. It keeps category
     * optional flags and, with keepOrder, the stored order from any existing copy. withCategories
     * also rewrites the category store. Every failure is swallowed, so a partial save can leave
     * the indexes and stores out of step.
     */
    public synchronized static void savePaper(FileEntry paper, boolean withCategories, boolean keepOrder) {
        RecordStore recordStore = null;
        try {
            // The existing copy has to be loaded while the old indexes still point at it, before
            // any deletion below.
            FileEntry existing = loadPaper(paper.key);
            mergePaper(paper, existing, keepOrder);
            String storeName = paper.inFamily ? "NH_IFL" : "NH_NFL";
            // The table for the store the paper is not going into. If it still holds the key, the
            // paper has moved between the two stores.
            Hashtable otherIndex = paper.inFamily ? nflIds : iflIds;
            // The stale record must go before findPaperRecordId runs. That lookup checks iflIds
            // first, so a leftover entry there could return an NH_IFL id that setRecord would then
            // apply to NH_NFL.
            if (otherIndex.containsKey(paper.key)) {
                recordStore = RecordStore.openRecordStore(paper.inFamily ? "NH_NFL" : "NH_IFL", false);
                recordStore.deleteRecord(Integer.parseInt((String) otherIndex.remove(paper.key)));
                closeStore(recordStore);
            }
            recordStore = RecordStore.openRecordStore(storeName, true);
            int id = findPaperRecordId(paper.key);
            if (id != -1) {
                setRecord(recordStore, id, serializePaper(paper));
            } else {
                // A paper that is new to both stores may have a recent copy under its full key.
                // That copy's familyKey is carried over, and the copy is then dropped from NH_RPL.
                int rplId = findRplId(paper.getFullKey());
                if (rplId != -1) {
                    FileEntry recentPaper = loadPaper(paper.getFullKey());
                    if (recentPaper != null) {
                        paper.familyKey = recentPaper.familyKey;
                        // false, false leaves the recent-order entry and the category store alone.
                        // loadPaper reads categories by the same full key, so the paper keeps
                        // them.
                        removeRecentPaper(paper.getFullKey(), false, false);
                    }
                }
                id = addRecord(recordStore, serializePaper(paper));
            }
            Hashtable idIndex = paper.inFamily ? iflIds : nflIds;
            idIndex.put(paper.key, "" + id);
            // Categories are rewritten only when asked for and non-empty; an empty list leaves any
            // earlier category store as it was.
            if (withCategories && paper.categories.size() > 0) {
                saveCategories(paper);
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    /**
     * Returns every decodable country in NH_CL. A missing store, or any failure, returns whatever
     * was collected so far, possibly an empty Vector.
     */
    public static Vector loadCountries() {
        Vector countries = new Vector(1, 1);
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("NH_CL", false);
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, instance, false);
            // The enumeration is used only to collect ids; the array is sized by numRecords, so
            // every id fits.
            int ids[] = new int[recordEnum.numRecords()];
            int idx = 0;
            while (recordEnum.hasNextElement()) {
                ids[idx++] = recordEnum.nextRecordId();
            }
            // The ids are re-sorted ascending, so countries are read in record-id order whatever
            // order the comparator gave.
            sortIds(ids);
            for (int i = 0; i < ids.length; i++) {
                byte countryData[] = readRecord(recordStore, ids[i]);
                CacheEntry country = deserializeCountry(countryData);
                if (country != null) {
                    countries.addElement(country);
                }
            }
        } catch (Exception e) {
            return countries;
        } finally {
            closeStore(recordStore);
        }
        return countries;
    }

    /**
     * Looks the country up through clIds only. It returns null when the id was never indexed or
     * the record cannot be read.
     */
    public synchronized static CacheEntry loadCountry(String countryId) {
        CacheEntry country = null;
        RecordStore recordStore = null;
        try {
            int id = findCountryRecordId(countryId);
            // Returning inside the try still runs the finally; recordStore is null at that point,
            // so closeStore does nothing.
            if (id == -1) {
                return null;
            }
            recordStore = RecordStore.openRecordStore("NH_CL", false);
            byte recordData[] = readRecord(recordStore, id);
            country = deserializeCountry(recordData);
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
        return country;
    }

    /**
     * Removes a country record and its clIds entry, and drops recent papers whose full key starts
     * with the country id. If the country is not indexed, the id is -1, the delete throws, and the
     * catch skips every later step.
     */
    public static void deleteCountry(CacheEntry country, boolean deletePapers) {
        RecordStore recordStore = null;
        try {
            int id = findCountryRecordId(country.id);
            recordStore = RecordStore.openRecordStore("NH_CL", false);
            recordStore.deleteRecord(id);
            clIds.remove(country.id);
            if (deletePapers) {
                // purgePapers(true) clears every installed and other paper, not only this
                // country's, and deletes all their category stores.
                purgePapers(true);
            }
            removeRecentByPrefix(country.id);
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    /**
     * With preserveFlags and a stored copy, the listed fields are taken from the stored entry and
     * the rest come from the incoming entry. A null entry does nothing.
     */
    public static void updateCountry(CacheEntry country, boolean preserveFlags) {
        if (country == null) {
            return;
        }
        CacheEntry existing = loadCountry(country.id);
        if (existing != null && preserveFlags) {
            country.priority = existing.priority;
            country.reportLink = existing.reportLink;
            country.adUrl = existing.adUrl;
            country.keyName = existing.keyName;
            country.saveKey = existing.saveKey;
            country.sharePopupLink = existing.sharePopupLink;
            country.feedbackLink = existing.feedbackLink;
            country.selected = existing.selected;
            country.friendSms = existing.friendSms;
            country.npListUrl = existing.npListUrl;
            country.shareReplaceText = existing.shareReplaceText;
            country.subscribed = existing.subscribed;
        }
        // Both update paths end in writeCountry, which replaces the stored record or adds a new
        // one.
        writeCountry(country);
    }

    /**
     * Writes the entry as given; unlike updateCountry, it keeps no stored fields.
     */
    public static void saveCountry(CacheEntry country) {
        if (country == null) {
            return;
        }
        writeCountry(country);
    }

    /**
     * Replaces the country's record when clIds knows its id, otherwise adds a record. A
     * serialization failure gives null data; addRecord then returns -1 and nothing is indexed.
     */
    private static void writeCountry(CacheEntry country) {
        RecordStore recordStore = null;
        try {
            byte countryData[] = serializeCountry(country);
            recordStore = RecordStore.openRecordStore("NH_CL", true);
            int id = findCountryRecordId(country.id);
            if (id != -1) {
                setRecord(recordStore, id, countryData);
            } else {
                id = addRecord(recordStore, countryData);
                // clIds is updated only when the add succeeded, because addRecord returns -1 on
                // failure.
                if (id != -1) {
                    clIds.put(country.id, "" + id);
                }
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    /**
     * Picks the store from whichever table holds the key: NH_IFL, then NH_NFL, then NH_RPL. For
     * the NH_RPL branch the argument is treated as a full key. An unknown key returns null.
     */
    public synchronized static FileEntry loadPaper(String paperKey) {
        FileEntry paper = null;
        RecordStore recordStore = null;
        try {
            int id = findPaperRecordId(paperKey);
            String storeName;
            if (iflIds.containsKey(paperKey)) {
                storeName = "NH_IFL";
            } else if (nflIds.containsKey(paperKey)) {
                storeName = "NH_NFL";
            } else if (rplIds.containsKey(paperKey)) {
                // rplIds is keyed by full key, so this branch replaces the id that
                // findPaperRecordId found (-1 here) with the NH_RPL id.
                id = findRplId(paperKey);
                storeName = "NH_RPL";
            } else {
                return null;
            }
            recordStore = RecordStore.openRecordStore(storeName, false);
            byte recordData[] = readRecord(recordStore, id);
            paper = deserializePaper(recordData);
            // Categories are not in the paper record; they come from the paper's own category
            // store, and a missing store gives an empty Vector.
            paper.categories = loadCategories(paper.getFullKey());
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
        return paper;
    }

    /**
     * Finds an id through rpoIds (findOrderId) and reads that id from NH_RPL. It returns null when
     * the key has no order entry or the read fails.
     */
    private static FileEntry loadRplPaper(String fullKey) {
        FileEntry paper = null;
        RecordStore recordStore = null;
        try {
            int id = findOrderId(fullKey);
            if (id != -1) {
                recordStore = RecordStore.openRecordStore("NH_RPL", false);
                byte recordData[] = readRecord(recordStore, id);
                paper = deserializePaper(recordData);
                if (paper != null) {
                    paper.categories = loadCategories(paper.getFullKey());
                }
            }
        } catch (Exception exception) {
        } finally {
            closeStore(recordStore);
        }
        return paper;
    }

    /**
     * Reads every paper in the named store, in ascending record-id order, and skips records that
     * do not decode. A missing store yields an empty Vector.
     */
    public synchronized static Vector loadPapers(String storeName) {
        Vector papers = new Vector(1, 1);
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, instance, false);
            int ids[] = new int[recordEnum.numRecords()];
            int idx = 0;
            while (recordEnum.hasNextElement()) {
                ids[idx++] = recordEnum.nextRecordId();
            }
            // As in loadCountries, the id sort replaces the comparator's order.
            sortIds(ids);
            for (int i = 0; i < ids.length; i++) {
                byte recordData[] = readRecord(recordStore, ids[i]);
                FileEntry paper = deserializePaper(recordData);
                if (paper != null) {
                    papers.addElement(paper);
                }
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
        return papers;
    }

    /**
     * Records handed to a comparator by enumerateRecords still carry the checksum byte, so it is
     * stripped before decoding.
     */
    public int compare(byte record1[], byte record2[]) {
        record1 = stripChecksum(record1);
        record2 = stripChecksum(record2);
        FileEntry paper1 = deserializePaper(record1);
        FileEntry paper2 = deserializePaper(record2);
        // If either record fails its checksum the result is 1, which ranks the first record after
        // the second.
        if (paper2 == null || paper1 == null) {
            return 1;
        }
        // Ascending by order: orders 2 and 5 give -1, and 5 and 5 give 0.
        long order1 = paper1.order;
        long order2 = paper2.order;
        if (order1 < order2) {
            return -1;
        }
        if (order1 == order2) {
            return 0;
        }
        return 1;
    }

    /**
     * Deletes the paper's record and both index entries, its category store, and any recent copy
     * and order entry. The store is NH_IFL when iflIds has the key, otherwise NH_NFL.
     */
    public synchronized static void deletePaper(FileEntry paper) {
        RecordStore recordStore = null;
        try {
            int id = findPaperRecordId(paper.key);
            String storeName = iflIds.containsKey(paper.key) ? "NH_IFL" : "NH_NFL";
            recordStore = RecordStore.openRecordStore(storeName, false);
            // An unindexed key gives id -1 here; the failed delete jumps to the catch, so the
            // index and recent entries stay unchanged.
            recordStore.deleteRecord(id);
            iflIds.remove(paper.key);
            nflIds.remove(paper.key);
            deleteStore(paper.getFullKey() + categoriesSuffix);
            // true, true drops the NH_RPL copy, the recent-order entry and NH_RPO record, and the
            // category store.
            removeRecentPaper(paper.getFullKey(), true, true);
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    /**
     * Deletes every paper in NH_IFL and then in NH_NFL, clearing each table. Without force, a
     * paper still listed in rpoIds under its key is saved as a recent copy; otherwise its category
     * store is deleted. Each store runs in its own try, so a failure in the first does not stop
     * the second.
     */
    public synchronized static void purgePapers(boolean force) {
        RecordStore recordStore = null;
        try {
            if (iflIds.size() > 0) {
                recordStore = RecordStore.openRecordStore("NH_IFL", false);
                Enumeration iflKeys = iflIds.keys();
                while (iflKeys.hasMoreElements()) {
                    String key = (String) iflKeys.nextElement();
                    // Entries hold the record id as a String; -1 is skipped without touching the
                    // store.
                    String idValue = (String) iflIds.get(key);
                    int id = Integer.parseInt(idValue);
                    if (id != -1) {
                        byte recordData[] = readRecord(recordStore, id);
                        FileEntry paper = deserializePaper(recordData);
                        recordStore.deleteRecord(id);
                        iflIds.remove(key);
                        int orderId = findOrderId(paper.key);
                        if (orderId != -1 && !force) {
                            // saveRecentPaper goes through touchRecent, which can evict the oldest
                            // recent paper and delete that paper's category store.
                            saveRecentPaper(paper, false, false);
                        } else {
                            deleteStore(paper.getFullKey() + categoriesSuffix);
                        }
                    }
                }
            }
        } catch (Exception exception) {
        } finally {
            // Closes NH_IFL before the variable is reused for NH_NFL.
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
                        FileEntry paper = deserializePaper(recordData);
                        recordStore.deleteRecord(id);
                        nflIds.remove(paper.key);
                        int orderId = findOrderId(paper.key);
                        if (orderId != -1 && !force) {
                            saveRecentPaper(paper, false, false);
                        } else {
                            deleteStore(paper.getFullKey() + categoriesSuffix);
                        }
                    }
                }
            }
            // saveRecentPaper and touchRecent change NH_RPO during the purge, so recentOrder and
            // rpoIds are rebuilt from the store afterwards.
            loadIdList("NH_RPO", recentOrder);
        } catch (Exception exception) {
            return;
        } finally {
            closeStore(recordStore);
        }
    }

    /**
     * Writes the entry as a fixed sequence of primitives. deserializeCountry must read exactly the
     * same fields in the same order, so a new field has to be added at the same place in both. A
     * null String field makes writeUTF throw, so the method returns null.
     */
    private static byte[] serializeCountry(CacheEntry country) {
        byte countryData[] = null;
        if (country == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(country.id);
            dos.writeBoolean(country.phoneFont);
            dos.writeUTF(country.name);
            dos.writeUTF(country.isoCode);
            dos.writeUTF(country.code);
            dos.writeUTF(country.reportLink);
            dos.writeBoolean(country.subscribed);
            dos.writeUTF(country.npListUrl);
            dos.writeUTF(country.friendSms);
            dos.writeUTF(country.sharePopupLink);
            dos.writeUTF(country.feedbackLink);
            dos.writeUTF(country.npListVer);
            dos.writeUTF(country.newsBaseUrl);
            dos.writeUTF(country.shareMsg);
            dos.writeUTF(country.shareReplaceText);
            dos.writeInt(country.priority);
            dos.writeUTF(country.adUrl);
            dos.writeUTF(country.keyName);
            dos.writeBoolean(country.selected);
            // The bytes are taken before the streams close; closing a ByteArrayOutputStream leaves
            // them readable either way.
            countryData = bos.toByteArray();
            dos.close();
            bos.close();
        } catch (Exception e) {
        }
        return countryData;
    }

    /**
     * Reads the fields in writing order. Truncated or corrupt data stops at the first failing
     * read, and the entry is returned with the remaining fields at their defaults.
     */
    private static CacheEntry deserializeCountry(byte countryData[]) {
        if (countryData == null) {
            return null;
        }
        CacheEntry country = new CacheEntry();
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(countryData);
            DataInputStream dis = new DataInputStream(bis);
            country.id = dis.readUTF();
            country.phoneFont = dis.readBoolean();
            country.name = dis.readUTF();
            country.isoCode = dis.readUTF();
            country.code = dis.readUTF();
            country.reportLink = dis.readUTF();
            country.subscribed = dis.readBoolean();
            country.npListUrl = dis.readUTF();
            country.friendSms = dis.readUTF();
            country.sharePopupLink = dis.readUTF();
            country.feedbackLink = dis.readUTF();
            country.npListVer = dis.readUTF();
            country.newsBaseUrl = dis.readUTF();
            country.shareMsg = dis.readUTF();
            country.shareReplaceText = dis.readUTF();
            country.priority = dis.readInt();
            country.adUrl = dis.readUTF();
            country.keyName = dis.readUTF();
            country.selected = dis.readBoolean();
            dis.close();
        } catch (Exception e) {
        }
        return country;
    }

    /**
     * Same fixed-order layout as the country record. The logo bytes go last with no length prefix,
     * so the reader takes all trailing bytes as the logo, and no field may follow it.
     */
    private static byte[] serializePaper(FileEntry paper) {
        byte recordData[] = null;
        if (paper == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // writeInt keeps only 32 bits, and paper.order is read back with readInt.
            dos.writeInt(paper.order);
            dos.writeUTF(paper.title);
            dos.writeUTF(paper.unicodeName);
            dos.writeUTF(paper.key);
            dos.writeUTF(paper.language);
            dos.writeUTF(paper.displayLanguage);
            dos.writeUTF(paper.familyKey);
            dos.writeBoolean(paper.inFamily);
            dos.writeUTF(paper.logoUrl);
            dos.writeBoolean(paper.phoneFont);
            dos.writeUTF(paper.categoryListVersion);
            dos.writeUTF(paper.group);
            dos.writeBoolean(paper.naviPhoneFont);
            dos.writeBoolean(paper.categoriesChosen);
            dos.writeBoolean(paper.isNew);
            if (paper.logo != null) {
                dos.write(paper.logo);
            }
            recordData = bos.toByteArray();
            dos.close();
            bos.close();
        } catch (Exception e) {
        }
        return recordData;
    }

    /**
     * Returns a FileEntry even on corrupt data, filled up to the first failing read; only a null
     * array gives null.
     */
    private static FileEntry deserializePaper(byte recordData[]) {
        if (recordData == null) {
            return null;
        }
        FileEntry paper = new FileEntry();
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(recordData);
            DataInputStream dis = new DataInputStream(bis);
            paper.order = dis.readInt();
            paper.title = dis.readUTF();
            paper.unicodeName = dis.readUTF();
            paper.key = dis.readUTF();
            paper.language = dis.readUTF();
            paper.displayLanguage = dis.readUTF();
            paper.familyKey = dis.readUTF();
            paper.inFamily = dis.readBoolean();
            paper.logoUrl = dis.readUTF();
            paper.phoneFont = dis.readBoolean();
            paper.categoryListVersion = dis.readUTF();
            paper.group = dis.readUTF();
            paper.naviPhoneFont = dis.readBoolean();
            paper.categoriesChosen = dis.readBoolean();
            paper.isNew = dis.readBoolean();
            // Whatever remains after isNew is the logo. With no trailing bytes, logo keeps
            // whatever default FileEntry sets.
            if (dis.available() > 0) {
                byte temp[] = new byte[dis.available()];
                int read = dis.read(temp);
                byte logo[] = new byte[read];
                System.arraycopy(temp, 0, logo, 0, temp.length);
                paper.logo = logo;
            }
            dis.close();
        } catch (Exception e) {
        }
        return paper;
    }

    /**
     * Replaces the whole category store for the paper's full key with one record per category, in
     * Vector order. A null paper or an empty list does nothing.
     */
    public synchronized static void saveCategories(FileEntry paper) {
        if (paper == null || paper.categories.size() <= 0) {
            return;
        }
        Vector categories = paper.categories;
        // The old store is deleted first, so categories left out of the new list do not survive in
        // it.
        deleteStore(paper.getFullKey() + categoriesSuffix);
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(paper.getFullKey() + categoriesSuffix, true);
            for (int i = 0; i < categories.size(); i++) {
                Resource category = (Resource) categories.elementAt(i);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                // The priority is written first because loadCategories uses it as the array slot
                // for the category.
                dos.writeInt(category.priority);
                dos.writeUTF(category.key);
                // The owning paper's key is stored in each record; loadCategories reads past it
                // without keeping it.
                dos.writeUTF(paper.key);
                dos.writeUTF(category.label);
                dos.writeUTF(category.localName);
                dos.writeUTF(category.link);
                dos.writeBoolean(category.optional);
                // The category data is appended raw with no length prefix; the reader takes all
                // remaining bytes, so it must be the last item.
                if (category.data != null) {
                    dos.write(category.data);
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

    /**
     * Copies from the stored paper only what the incoming one must not lose: the order when
     * keepOrder is set, and each matching category's optional flag. Nothing happens if either
     * paper is null.
     */
    private static void mergePaper(FileEntry newPaper, FileEntry oldPaper, boolean keepOrder) {
        if (oldPaper == null || newPaper == null) {
            return;
        }
        if (keepOrder) {
            newPaper.order = oldPaper.order;
        }
        for (int i = 0; i < newPaper.categories.size(); i++) {
            Resource category = (Resource) newPaper.categories.elementAt(i);
            // Matching uses Vector.contains and indexOf, so it depends on Resource.equals.
            if (oldPaper.categories.contains(category)) {
                int idx = oldPaper.categories.indexOf(category);
                Resource storedCategory = (Resource) oldPaper.categories.elementAt(idx);
                category.optional = storedCategory.optional;
            }
        }
    }

    /**
     * Rebuilds the category list of a paper, ordered by the stored priority. A missing store or
     * any read failure returns an empty Vector.
     */
    public synchronized static Vector loadCategories(String fullKey) {
        Vector categories = new Vector(1, 1);
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(fullKey + categoriesSuffix, false);
            // Sized by the record count, so stored priorities must be exactly 0 to count-1. For
            // example, three records with priorities 2, 0, 1 fill slots 0, 1 and 2 in that order.
            Resource orderedCategories[] = new Resource[recordStore.getNumRecords()];
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
            while (recordEnum.hasNextElement()) {
                Resource category = new Resource();
                int recordId = recordEnum.nextRecordId();
                byte recordData[] = readRecord(recordStore, recordId);
                // A record that fails its checksum makes the whole category store be deleted, and
                // an empty list is returned.
                if (recordData == null) {
                    closeStore(recordStore);
                    deleteStore(fullKey + categoriesSuffix);
                    return categories;
                }
                ByteArrayInputStream bais = new ByteArrayInputStream(recordData);
                DataInputStream dis = new DataInputStream(bais);
                int priority = dis.readInt();
                category.priority = priority;
                category.key = dis.readUTF();
                // the paper's key, not kept on the category
                dis.readUTF();
                category.label = dis.readUTF();
                category.localName = dis.readUTF();
                String contentType = dis.readUTF();
                // link and savedLink both start from the stored link.
                category.link = contentType;
                category.savedLink = contentType;
                category.optional = dis.readBoolean();
                // All bytes left after the optional flag are the category data. The data stays
                // null when none remain.
                byte temp[] = new byte[dis.available()];
                int read = dis.read(temp);
                byte data[] = null;
                if (read > 0) {
                    data = new byte[read];
                    System.arraycopy(temp, 0, data, 0, temp.length);
                }
                category.data = data;
                // A priority outside 0 to count-1 throws here. The catch then returns the
                // still-empty Vector, because categories are only added after the loop.
                orderedCategories[priority] = category;
                dis.close();
            }
            // Slots that no record filled stay null, for example when two records share a
            // priority, and are added to the list as null.
            for (int i = 0; i < orderedCategories.length; i++) {
                categories.addElement(orderedCategories[i]);
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
        return categories;
    }

    /**
     * Returns the payload without its first byte. It returns null on a checksum mismatch, a null
     * array, or a zero-length array, where reading byte 0 throws inside the try.
     */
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
        // The sum of signed byte values is kept in an int and cut to its low 8 bits at the store.
        // Example: data {1, 2, 3} sums to 6 and gives the record {6, 1, 2, 3}. Data {100, 100}
        // sums to 200, which is stored as (byte)200 = -56. Empty data gives the one-byte record
        // {0}.
        int checksum = 0;
        for (int i = 0; i < data.length; i++) {
            checksum += data[i];
        }
        byte recordData[] = new byte[data.length + 1];
        recordData[0] = (byte) checksum;
        System.arraycopy(data, 0, recordData, 1, data.length);
        return recordData;
    }

    /**
     * Recomputes the sum over bytes 1 onward and compares its low 8 bits with byte 0. {6, 1, 2, 3}
     * passes, and {0} passes with an empty payload. A zero-length array throws when byte 0 is
     * read.
     */
    private static boolean verifyChecksum(byte recordData[]) {
        if (recordData == null) {
            return false;
        }
        byte expected = recordData[0];
        int actual = 0;
        for (int i = 1; i < recordData.length; i++) {
            actual += recordData[i];
        }
        // Both sides are compared as bytes. A sum of 200 against a stored -56 matches, because
        // (byte)200 is -56.
        if (expected == (byte) actual) {
            return true;
        }
        return false;
    }

    /**
     * Returns the new record id, or -1 when anything fails, including null data, which makes
     * addChecksum throw.
     */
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

    /**
     * Replaces record id with the checksummed data. Any failure, including an unknown id or null
     * data, is swallowed.
     */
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
        // Returns null when the id cannot be read; such records are left alone. Only a record that
        // reads but fails its checksum is deleted.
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

    /**
     * Reads a resource bundled with the application, in 1 KB chunks, into one array. A missing
     * resource gives a null stream, the read throws, and the method returns null.
     */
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

    /**
     * Carries out one numbered storage job on the shared fields of AppCanvas and other classes.
     * Odd numbers from 1 to 7 pair with their load jobs: 1 saves the family and 2 loads it, 3 and
     * 4 handle state, 6 and 7 settings, 8 and 9 credentials, and 12 and 13 collection uids. 5
     * clears new flags and 10 appends usage. Any other value, 11 included, does nothing. The
     * failure handling per job is in the catch blocks.
     */
    public static void runStoreOp(int op) {
        RecordStore recordStore = null;
        String storeName = null;
        DataOutputStream dos = null;
        ByteArrayOutputStream bos = null;
        DataInputStream dis = null;
        ByteArrayInputStream bis = null;
        try {
            switch (op) {
                case 1:
                    storeName = "NH_FAMILY";
                    recordStore = RecordStore.openRecordStore(storeName, true);
                    bos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(bos);
                    dos.writeUTF(AppCanvas.familyName);
                    dos.writeUTF(AppCanvas.newspaperListVersion);
                    dos.writeBoolean(AppCanvas.groupByLanguage);
                    dos.writeBoolean(AppCanvas.downloadLogos);
                    byte familyData[] = bos.toByteArray();
                    // The family data replaces the first record of NH_FAMILY, or becomes it when
                    // the store is empty.
                    writeSingleRecord(recordStore, familyData);
                    dos.close();
                    bos.close();
                    closeStore(recordStore);
                    break;

                case 2:
                    // All three id tables are built before anything else reads papers or
                    // countries. They do not depend on NH_FAMILY, so they still load when that
                    // store is missing.
                    loadCountryIndex("NH_CL", clIds);
                    loadPaperIndex("NH_IFL", iflIds);
                    loadPaperIndex("NH_NFL", nflIds);
                    storeName = "NH_FAMILY";
                    recordStore = RecordStore.openRecordStore(storeName, false);
                    RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
                    if (recordEnum.hasNextElement()) {
                        byte recordData[] = readRecord(recordStore, recordEnum.nextRecordId());
                        if (recordData != null) {
                            dis = new DataInputStream(new ByteArrayInputStream(recordData));
                            AppCanvas.familyName = dis.readUTF();
                            AppCanvas.newspaperListVersion = dis.readUTF();
                            AppCanvas.groupByLanguage = dis.readBoolean();
                            AppCanvas.downloadLogos = dis.readBoolean();
                            dis.close();
                        } else {
                            // A family record that fails its checksum has already been deleted by
                            // readRecord; the family fields keep their current values.
                            closeStore(recordStore);
                        }
                    }
                    closeStore(recordStore);
                    // recentOrder and rpoIds are loaded before rplIds, and collection uids last
                    // through op 13. A failure inside op 13 is handled in that nested call and
                    // does not reach this one.
                    loadIdList("NH_RPO", recentOrder);
                    loadPaperIndexByFullKey("NH_RPL", rplIds);
                    runStoreOp(13);
                    break;

                case 3:
                    storeName = "NH_STATE";
                    recordStore = RecordStore.openRecordStore(storeName, true);
                    bos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(bos);
                    // Five strings in this order; case 4 reads them back by position.
                    dos.writeUTF(AppCanvas.pinnedKey);
                    dos.writeUTF(AppCanvas.activePaperId);
                    dos.writeUTF(AppCanvas.activeKey);
                    dos.writeUTF(AppCanvas.countryVer);
                    dos.writeUTF(AppCanvas.familyKey);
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
                            // The first string read back lands in activePaperKey, in the position
                            // where case 3 writes pinnedKey.
                            AppCanvas.activePaperKey = dis.readUTF();
                            AppCanvas.activePaperId = dis.readUTF();
                            String activeKey = dis.readUTF();
                            AppCanvas.activeKey = activeKey;
                            AppCanvas.countryVer = dis.readUTF();
                            AppCanvas.familyKey = dis.readUTF();
                            dis.close();
                        } else {
                            closeStore(recordStore);
                            // A record that fails its checksum resets the app state instead of
                            // keeping partial values.
                            AppCanvas.resetAppState();
                        }
                    }
                    closeStore(recordStore);
                    // Runs after a good read, after a reset, and when the store is empty, but not
                    // when NH_STATE is missing, since that exception skips it.
                    AppCanvas.selectPaper(AppCanvas.activePaperId);
                    break;

                case 5:
                    storeName = "NH_IFL";
                    recordStore = RecordStore.openRecordStore(storeName, false);
                    recordEnum = recordStore.enumerateRecords(null, null, false);
                    while (recordEnum.hasNextElement()) {
                        // nextRecord returns the raw stored bytes, so the checksum is stripped
                        // here rather than through readRecord.
                        byte recordData[] = recordEnum.nextRecord();
                        FileEntry paper = deserializePaper(stripChecksum(recordData));
                        if (paper.isNew) {
                            paper.isNew = false;
                            // Saves the paper with its new flag cleared, keeping its stored order
                            // and leaving the category store alone.
                            savePaper(paper, false, true);
                        }
                    }
                    closeStore(recordStore);
                    break;

                case 6:
                    storeName = "NH_SETTINGS";
                    recordStore = RecordStore.openRecordStore(storeName, true);
                    bos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(bos);
                    // Twenty values in a fixed order; case 7 must read the same types in the same
                    // order.
                    dos.writeBoolean(AppCanvas.firstRun);
                    dos.writeUTF(AppCanvas.clientFKey);
                    dos.writeUTF(AppCanvas.splashId);
                    dos.writeUTF(AppCanvas.appVersion);
                    dos.writeBoolean(AppCanvas.offerUpgrade);
                    dos.writeUTF(AppCanvas.newspaperListUrl);
                    dos.writeBoolean(AppCanvas.termsAccepted);
                    dos.writeBoolean(AppCanvas.showImages);
                    dos.writeBoolean(AppCanvas.isReg);
                    dos.writeUTF(ContentFetcher.baseUrl);
                    dos.writeUTF(ContentFetcher.appId);
                    dos.writeInt(ContentFetcher.p1Index);
                    dos.writeInt(ContentFetcher.p2Index);
                    dos.writeBoolean(AppCanvas.needsRefresh);
                    dos.writeUTF(AppCanvas.countryName);
                    dos.writeInt(AppCanvas.paperCount);
                    dos.writeUTF(AppCanvas.newsBaseUrl);
                    dos.writeUTF(AppCanvas.triggerUrl);
                    dos.writeInt(AppCanvas.pushState);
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
                            AppCanvas.splashId = dis.readUTF();
                            AppCanvas.appVersion = dis.readUTF();
                            AppCanvas.offerUpgrade = dis.readBoolean();
                            AppCanvas.newspaperListUrl = dis.readUTF();
                            AppCanvas.termsAccepted = dis.readBoolean();
                            AppCanvas.showImages = dis.readBoolean();
                            AppCanvas.isReg = dis.readBoolean();
                            ContentFetcher.baseUrl = dis.readUTF();
                            ContentFetcher.appId = dis.readUTF();
                            ContentFetcher.p1Index = dis.readInt();
                            ContentFetcher.p2Index = dis.readInt();
                            AppCanvas.needsRefresh = dis.readBoolean();
                            AppCanvas.countryName = dis.readUTF();
                            AppCanvas.paperCount = dis.readInt();
                            AppCanvas.newsBaseUrl = dis.readUTF();
                            AppCanvas.triggerUrl = dis.readUTF();
                            AppCanvas.pushState = dis.readInt();
                            PhotoGalleryScreen.ioFailed = dis.readBoolean();
                            bis.close();
                            dis.close();
                        }
                    }
                    closeStore(recordStore);
                    // The credentials load (op 9) always follows the settings load. When the store
                    // is missing or unreadable, the catch blocks also clear splashId and then run
                    // op 9.
                    runStoreOp(9);
                    break;

                case 8:
                    storeName = "NH_APPCRED";
                    recordStore = RecordStore.openRecordStore(storeName, true);
                    bos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(bos);
                    // Five strings; case 9 reads them back by position.
                    dos.writeUTF(AppCanvas.clientId);
                    dos.writeUTF(AppCanvas.defaultUrl);
                    dos.writeUTF(RequestQueue.extraParams);
                    dos.writeUTF(AppCanvas.friendSmsText);
                    dos.writeUTF(AppCanvas.udid);
                    byte credsData[] = bos.toByteArray();
                    writeSingleRecord(recordStore, credsData);
                    dos.close();
                    bos.close();
                    closeStore(recordStore);
                    break;

                case 9:
                    // firstRun comes from the settings read by op 7. On a first run, records from
                    // the APP_CREDENTIALS store are copied into NH_APPCRED before it is read.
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
                            // The second string read back lands in baseUrl, in the position where
                            // case 8 writes defaultUrl.
                            AppCanvas.baseUrl = dis.readUTF();
                            RequestQueue.extraParams = dis.readUTF();
                            AppCanvas.friendSmsText = dis.readUTF();
                            AppCanvas.udid = dis.readUTF();
                            dis.close();
                            bis.close();
                        }
                    }
                    closeStore(recordStore);
                    break;

                case 10:
                    // Runs only when the usage log has content and an active paper key is set;
                    // otherwise nothing is written.
                    if (AppCanvas.usageLog.toString().length() > 0 && !"".equals(AppCanvas.activePaperKey)) {
                        storeName = "NH_USAGE";
                        recordStore = RecordStore.openRecordStore(storeName, true);
                        // The log is wrapped with the active paper key into one text record and
                        // appended as a new record; earlier usage records are kept.
                        String npData = "<np>" + "<npKey>" + AppCanvas.activePaperKey + "</npKey>" + AppCanvas.usageLog.toString() + "</np>";
                        // The buffer is replaced before the record is added, so a failed write
                        // loses those entries.
                        AppCanvas.usageLog = new StringBuffer("");
                        // Stored with String.getBytes, which uses the platform default encoding,
                        // without the UTF length prefix the other stores use.
                        addRecord(recordStore, npData.getBytes());
                        closeStore(recordStore);
                    }
                    break;

                case 12:
                    // An empty map writes nothing and leaves the existing NH_CLCT_UIDS store in
                    // place.
                    if (!AppCanvas.collectionUids.isEmpty()) {
                        storeName = "NH_CLCT_UIDS";
                        // The store is deleted and rebuilt, so keys removed from the map do not
                        // come back on the next load.
                        deleteStore(storeName);
                        recordStore = RecordStore.openRecordStore(storeName, true);
                        Enumeration keys = AppCanvas.collectionUids.keys();
                        ByteArrayOutputStream entryBytes = null;
                        DataOutputStream entryOut = null;
                        while (keys.hasMoreElements()) {
                            String key = (String) keys.nextElement();
                            String value = (String) AppCanvas.collectionUids.get(key);
                            // Each entry is one UTF string, key and value joined by "###", which
                            // case 13 splits apart again.
                            String mapData = key + "###" + value;
                            entryBytes = new ByteArrayOutputStream();
                            entryOut = new DataOutputStream(entryBytes);
                            entryOut.writeUTF(mapData);
                            byte record[] = entryBytes.toByteArray();
                            addRecord(recordStore, record);
                            entryOut.close();
                            entryBytes.close();
                        }
                        closeStore(recordStore);
                    }
                    break;

                case 13:
                    // Adds stored entries to collectionUids without clearing it first, so stored
                    // values overwrite matching keys.
                    storeName = "NH_CLCT_UIDS";
                    recordStore = RecordStore.openRecordStore(storeName, false);
                    recordEnum = recordStore.enumerateRecords(null, null, false);
                    ByteArrayInputStream entryBytes = null;
                    DataInputStream entryIn = null;
                    while (recordEnum.hasNextElement()) {
                        byte recordData[] = readRecord(recordStore, recordEnum.nextRecordId());
                        if (recordData != null) {
                            entryBytes = new ByteArrayInputStream(recordData);
                            entryIn = new DataInputStream(entryBytes);
                            String mapEntry = entryIn.readUTF();
                            // Splits at the first "###": "a###b###c" gives key "a" and value
                            // "b###c". A record without the separator makes substring throw, and
                            // the catch ends the load.
                            int separator = mapEntry.indexOf("###");
                            String key = mapEntry.substring(0, separator);
                            String value = mapEntry.substring(separator + 3);
                            AppCanvas.collectionUids.put(key, value);
                            entryIn.close();
                            entryBytes.close();
                        }
                    }
                    closeStore(recordStore);
                    break;
            }
        } catch (RecordStoreNotFoundException e) {
            switch (op) {
                case 7:
                    // Missing settings clear splashId, and credentials are still loaded.
                    AppCanvas.splashId = "";
                    runStoreOp(9);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            switch (op) {
                case 2:
                    // Any other failure while loading indexes or family data resets the app state;
                    // entries already added to the tables stay.
                    closeStore(recordStore);
                    AppCanvas.resetAppState();
                    break;

                case 7:
                    AppCanvas.splashId = "";
                    runStoreOp(9);
                    break;

                case 9:
                    closeStore(recordStore);
                    // Unreadable credentials are discarded by deleting their store before the
                    // reset.
                    deleteStore("NH_APPCRED");
                    AppCanvas.resetAppState();
                    break;

                default:
                    break;
            }
        } finally {
            // Runs after each case has already closed its store; closeStore swallows any error
            // from the repeated close.
            closeStore(recordStore);
        }
    }

    /**
     * Keeps a store to one logical record: it replaces the first enumerated record, or adds one
     * when the store is empty. Failures are swallowed.
     */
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

    /**
     * Copies every record from APP_CREDENTIALS into NH_APPCRED, then deletes the old store. If the
     * old store is missing or any copy fails, nothing is deleted.
     */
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
                // Records are copied byte for byte, bypassing addChecksum, so the new store holds
                // exactly the bytes of the old one.
                newStore.addRecord(recordData, 0, recordData.length);
            }
            copied = true;
        } catch (Exception e) {
        } finally {
            closeStore(oldStore);
            closeStore(newStore);
            // copied is set only after the whole loop finishes, so a partial copy keeps the source
            // store for another attempt.
            if (copied) {
                deleteStore("APP_CREDENTIALS");
            }
        }
    }

    /**
     * Writes a paper into NH_RPL under its full key and marks it most recent in recentOrder. With
     * keepOrder, the stored order from an earlier recent copy is kept, and its category optional
     * flags are always carried over.
     */
    public synchronized static void saveRecentPaper(FileEntry paper, boolean withCategories, boolean keepOrder) {
        FileEntry existing = loadRplPaper(paper.getFullKey());
        mergePaper(paper, existing, keepOrder);
        // touchRecent runs before the record is written. When a new key exceeds the limit, it
        // evicts the oldest recent entry first.
        touchRecent(paper.getFullKey());
        RecordStore recordStore = null;
        try {
            byte recordData[] = serializePaper(paper);
            recordStore = RecordStore.openRecordStore("NH_RPL", true);
            int id = findRplId(paper.getFullKey());
            if (id != -1) {
                setRecord(recordStore, id, recordData);
            } else {
                id = addRecord(recordStore, recordData);
                // New copies are indexed by full key so that findRplId and loadPaper can locate
                // them.
                rplIds.put(paper.getFullKey(), "" + id);
            }
            if (withCategories && paper.categories.size() > 0) {
                saveCategories(paper);
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    /**
     * Reloads a list of full keys from a store of one-UTF-string records, oldest record id first,
     * and records each key's id in rpoIds.
     */
    private static void loadIdList(String storeName, Vector target) {
        RecordStore recordStore = null;
        try {
            // The list is cleared before the open, so a missing store leaves it empty.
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
                // Ascending record ids follow the order records were added, which gives the
                // oldest-first order that touchRecent relies on when it evicts element 0.
                sortIds(ids);
                for (int i = 0; i < ids.length; i++) {
                    int recordId = ids[i];
                    byte recordData[] = readRecord(recordStore, recordId);
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(recordData));
                    String fullKey = dis.readUTF();
                    dis.close();
                    target.addElement(fullKey);
                    // rpoIds is added to but never cleared here, so entries for keys no longer
                    // stored stay until removed elsewhere.
                    rpoIds.put(fullKey, recordId + "");
                }
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    /**
     * Same scan as loadPaperIndex, but keyed by full key, as rplIds needs.
     */
    private static void loadPaperIndexByFullKey(String storeName, Hashtable target) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
            while (recordEnum.hasNextElement()) {
                int recordId = recordEnum.nextRecordId();
                byte recordData[] = readRecord(recordStore, recordId);
                FileEntry paper = deserializePaper(recordData);
                target.put(paper.getFullKey(), "" + recordId);
            }
        } catch (Exception exception) {
        } finally {
            closeStore(recordStore);
        }
    }

    /**
     * Returns the NH_RPL record id for a full key, or -1 when none is indexed.
     */
    private static int findRplId(String fullKey) {
        int id = -1;
        if (rplIds.containsKey(fullKey)) {
            id = Integer.parseInt((String) rplIds.get(fullKey));
        }
        return id;
    }

    /**
     * Returns the NH_RPO record id for a full key, or -1 when none is indexed.
     */
    private static int findOrderId(String fullKey) {
        int id = -1;
        if (rpoIds.containsKey(fullKey)) {
            id = Integer.parseInt((String) rpoIds.get(fullKey));
        }
        return id;
    }

    /**
     * Marks a full key as most recent. A key already in recentOrder just moves to the end in
     * memory and returns false without touching NH_RPO. A new key gets an NH_RPO record and
     * returns true, and so does any failure.
     */
    public static boolean touchRecent(String fullKey) {
        if (recentOrder.contains(fullKey)) {
            recentOrder.removeElement(fullKey);
            recentOrder.addElement(fullKey);
            return false;
        }
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("NH_RPO", true);
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
            int count = recordEnum.numRecords();
            // When three or more order records exist, the oldest is evicted first. For example,
            // with [A, B, C] touching D drops A, the record with the lowest id, and A's category
            // store, giving [B, C, D].
            if (count >= 3) {
                int ids[] = new int[count];
                int idx = 0;
                while (recordEnum.hasNextElement()) {
                    ids[idx++] = recordEnum.nextRecordId();
                }
                sortIds(ids);
                String oldestKey = (String) recentOrder.elementAt(0);
                recentOrder.removeElementAt(0);
                rpoIds.remove(oldestKey);
                recordStore.deleteRecord(ids[0]);
                deleteStore(oldestKey + categoriesSuffix);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(fullKey);
            byte data[] = bos.toByteArray();
            dos.close();
            bos.close();
            int id = addRecord(recordStore, data);
            recentOrder.addElement(fullKey);
            rpoIds.put(fullKey, id + "");
            return true;
        } catch (RecordStoreException recordstoreexception) {
            return true;
        } catch (Exception exception) {
        } finally {
            closeStore(recordStore);
        }
        return true;
    }

    /**
     * Drops every recent entry whose full key starts with the prefix, along with its recent copy,
     * order record and category store.
     */
    private static synchronized void removeRecentByPrefix(String prefix) {
        if (rpoIds.size() <= 0) {
            return;
        }
        Enumeration keys = rpoIds.keys();
        while (keys.hasMoreElements()) {
            String fullKey = (String) keys.nextElement();
            if (fullKey.startsWith(prefix)) {
                removeRecentPaper(fullKey, true, true);
            }
        }
    }

    /**
     * Deletes the NH_RPL copy and its rplIds entry. deleteCategories also drops the category
     * store, and updateRecent also removes the key from recentOrder, NH_RPO and rpoIds.
     */
    public synchronized static void removeRecentPaper(String fullKey, boolean updateRecent, boolean deleteCategories) {
        RecordStore recordStore = null;
        try {
            int id = findRplId(fullKey);
            if (id != -1) {
                recordStore = RecordStore.openRecordStore("NH_RPL", false);
                recordStore.deleteRecord(id);
                rplIds.remove(fullKey);
                if (deleteCategories) {
                    deleteStore(fullKey + categoriesSuffix);
                }
            }
            if (updateRecent) {
                recentOrder.removeElement(fullKey);
                // Must run before rpoIds.remove, because deleteOrderRecord finds the record id in
                // rpoIds.
                deleteOrderRecord(fullKey);
                rpoIds.remove(fullKey);
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    /**
     * Deletes the NH_RPO record for a full key. It does nothing when rpoIds has no entry or holds
     * -1.
     */
    private synchronized static void deleteOrderRecord(String fullKey) {
        if (!rpoIds.containsKey(fullKey)) {
            return;
        }
        int id = Integer.parseInt((String) rpoIds.get(fullKey));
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

    /**
     * Reads the NH_RPL copy through rplIds and attaches its categories. It returns null when the
     * key is not indexed or the record is unreadable.
     */
    private synchronized static FileEntry loadRecentPaper(String fullKey) {
        FileEntry paper = null;
        RecordStore recordStore = null;
        try {
            int id = findRplId(fullKey);
            if (id != -1) {
                recordStore = RecordStore.openRecordStore("NH_RPL", false);
                byte recordData[] = readRecord(recordStore, id);
                paper = deserializePaper(recordData);
                if (paper != null) {
                    paper.categories = loadCategories(paper.getFullKey());
                }
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
        return paper;
    }

    /**
     * Loads the recent copies whose full key starts with the prefix, oldest first. Keys without an
     * NH_RPL copy are skipped.
     */
    public synchronized static Vector findRecentPapersWithPrefix(String prefix) {
        Vector papers = new Vector(1, 1);
        for (int i = 0; i < recentOrder.size(); i++) {
            String fullKey = (String) recentOrder.elementAt(i);
            if (fullKey.startsWith(prefix)) {
                FileEntry paper = loadRecentPaper(fullKey);
                if (paper != null) {
                    papers.addElement(paper);
                }
            }
        }
        return papers;
    }

    /**
     * Walks recentOrder oldest first. It loads the NH_RPL copy when one exists. Otherwise, for
     * keys belonging to familyKey, it loads the installed or other copy through its paper key.
     */
    public synchronized static Vector findRecentPapers(String familyKey) {
        Vector papers = new Vector(1, 1);
        for (int i = 0; i < recentOrder.size(); i++) {
            String fullKey = (String) recentOrder.elementAt(i);
            FileEntry paper;
            if (rplIds.containsKey(fullKey)) {
                paper = loadRecentPaper(fullKey);
                if (paper != null) {
                    papers.addElement(paper);
                }
            } else if (fullKey.startsWith(familyKey + "_")) {
                // The paper key is everything after the first underscore: full key "in_abc" with
                // familyKey "in" gives "abc".
                String paperKey = fullKey.substring(fullKey.indexOf("_") + 1, fullKey.length());
                paper = loadPaper(paperKey);
                if (paper != null) {
                    papers.addElement(paper);
                }
            }
        }
        return papers;
    }

    /**
     * Sorts the ids ascending in place with a bubble sort. Each pass stops one slot earlier, and
     * the loop ends after a pass with no swaps. Example: {5, 2, 9} becomes {2, 5, 9} on the first
     * pass, and the second pass makes no swap. An empty or one-element array exits after one pass.
     */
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
