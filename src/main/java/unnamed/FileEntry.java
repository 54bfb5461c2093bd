package unnamed;

import java.util.Vector;

// A newspaper, as stored by RecordStorage (NH_IFL / NH_NFL / NH_RPL). Names used elsewhere:
// order: also index | title: nameEng, name | section: nameUni | key: id | fileName: language | fileType: dispLang
// parent: family key (paperId, ownerKey, code, accountId, cacheKey) | installed: inFamily | contentType: imgLink, url
// locked: isPhoneFont (useSystemBodyFont, enabled, systemFont, ghost, compactMode) | version: ctListVer (status, sortKey)
// checksum: groupDisp | hidden: isNaviPhoneFont (useSystemHeaderFont, compact, largeText)
// pinned: categories chosen (opened, enabled, locked2) | needsSync: new mark (isNew, updated, dirty)
// extra: logo image bytes (data, image, imageData) | resources: categories (items, children, parts)
public class FileEntry {
	public int order;
	public String title = "";
	public String section = "";
	public String key = "";
	public String fileName = "";
	public String fileType = "";
	public String parent = "";
	public boolean installed;
	public String contentType = "";
	public boolean locked;
	public String version = "";
	public String checksum = "";
	public boolean hidden;
	public boolean pinned;
	public boolean needsSync;
	public byte[] extra;
	// not stored in the record
	public Vector resources = new Vector(1, 1);
	public boolean featured;
	public boolean loaded;

	public String getFileId() {
		if (StringUtils.isNotBlank(parent) && !parent.equals(AppCanvas.clientFKey))
			return parent + "_" + key;
		return key;
	}

	public boolean equals(Object obj) {
		if (obj instanceof FileEntry)
			return key.equals(((FileEntry) obj).key);
		return false;
	}
}
