package unnamed;

// A country (family) of papers: a <country> of the country list, with the links and settings the
// config reply gives for it (NH_CL record).
public class CacheEntry {
	public String id = "";
	public boolean phoneFont;
	public String name = "";
	public String isoCode = "";
	public String code = "";
	public String reportLink = "";
	public boolean subscribed;
	public String npListUrl = "";
	public String friendSms = "";
	public String sharePopupLink = "";
	public String feedbackLink = "";
	public String npListVer = "";
	public String newsBaseUrl = "";
	public String shareMsg = "";
	public String shareReplaceText = "";
	public int priority;
	public String adUrl = "";
	public String keyName = "";
	public boolean selected;
	// not stored in the record
	public String saveKey = "";
	public String triggerUrl = "";
	public boolean isNew;
	public boolean changed;

	public boolean equals(Object obj) {
		if (obj instanceof CacheEntry)
			return id.equals(((CacheEntry) obj).id);
		return false;
	}
}
