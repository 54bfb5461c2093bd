package unnamed;

import java.util.Vector;

// A newspaper, as stored by RecordStorage (NH_IFL / NH_NFL / NH_RPL); its categories are stored apart.
public class FileEntry {
	public int order;
	public String title = "";
	public String unicodeName = "";
	public String key = "";
	public String language = "";
	public String displayLanguage = "";
	public String familyKey = "";
	public boolean inFamily;
	public String logoUrl = "";
	public boolean phoneFont;
	public String categoryListVersion = "";
	public String group = "";
	public boolean naviPhoneFont;
	public boolean categoriesChosen;
	public boolean isNew;
	public byte[] logo;
	// not stored in the record
	public Vector categories = new Vector(1, 1);
	public boolean featured;
	public boolean loaded;

	// The key, prefixed by the family's key when the paper is not of the client's family.
	public String getFullKey() {
		if (StringUtils.isNotBlank(familyKey) && !familyKey.equals(AppCanvas.clientFKey))
			return familyKey + "_" + key;
		return key;
	}

	public boolean equals(Object obj) {
		if (obj instanceof FileEntry)
			return key.equals(((FileEntry) obj).key);
		return false;
	}
}
