package unnamed;

// A country / family (NH_CL record). Names used elsewhere:
// id: fKey, key | enabled: isPhoneFont | name: country text, type | label: iso_code, isoCode | icon: code
// url: clReportLink | hidden: subscribed | sortKey: nfNpListUrl (languageCode, npListUrl) | group: friendSMS (regionCode, friendSms)
// style: sharePopupLink (tagCode) | badge: feedBackLink (serviceId) | note: npListVer (city) | tag: newsBaseUrl (cfgName)
// region: shareMsg | language: replaceText | priority: index | startDate: ad url (baseUrl) | endDate: keyName
// active: isSelected (selected) | userState: saveKey (not stored) | triggerUrl (not stored)
public class CountryEntry {
	public String id = "";
	public boolean enabled;
	public String name = "";
	public String label = "";
	public String icon = "";
	public String url = "";
	public boolean hidden;
	public String sortKey = "";
	public String group = "";
	public String style = "";
	public String badge = "";
	public String note = "";
	public String tag = "";
	public String region = "";
	public String language = "";
	public int priority;
	public String startDate = "";
	public String endDate = "";
	public boolean active;
	// not stored in the record
	public String userState = "";
	public String triggerUrl = "";
	public boolean isNew;
	public boolean changed;

	public boolean equals(Object obj) {
		if (obj instanceof CountryEntry)
			return id.equals(((CountryEntry) obj).id);
		return false;
	}
}
