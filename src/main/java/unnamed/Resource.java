package unnamed;

import java.util.Hashtable;

// A category of a paper (<ct>): its key, names, link and whether it is optional (not chosen as a tab).
public final class Resource {
	public String key;
	public String label = "";
	public String localName = "";
	public byte[] data;
	public String link = "";
	public String savedLink;
	public Hashtable headers = new Hashtable();
	public boolean optional;
	public int priority;
	public int retryCount;
	public static byte TYPE_SIMPLE = 1;
	public static byte TYPE_FULL = 2;

	/**
	 * Two resources are equal when their keys are equal, a null key matching only a null key;
	 * hashCode follows the same key.
	 */
	public final boolean equals(Object obj) {
		if (obj instanceof Resource) {
			return key == null ? ((Resource) obj).key == null : key.equals(((Resource) obj).key);
		}
		return false;
	}

	public final int hashCode() {
		return key == null ? 0 : key.hashCode();
	}
}
