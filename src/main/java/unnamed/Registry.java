package unnamed;

import java.util.Hashtable;

// Subscriptions (<subscription id=..>) of the pages, by id.
public class Registry {
	private static Hashtable infos = new Hashtable();

	public static void register(String id, ItemInfo info) {
		if (id != null && info != null)
			infos.put(id, info);
	}

	public static ItemInfo lookupInfo(String id) {
		return id == null ? null : (ItemInfo) infos.get(id);
	}

	// The subscription's details text; with open, its form is opened too.
	public static String lookupDetails(String id, boolean open) {
		ItemInfo info = lookupInfo(id);
		if (info == null)
			return null;
		if (open && info.form != null)
			new ElementScreen(info.form, null);
		return info.details;
	}
}
