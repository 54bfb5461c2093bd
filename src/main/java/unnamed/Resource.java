package unnamed;

import java.util.Hashtable;

public final class Resource {
	public String url;
	public String label = "";
	public String body = "";
	public byte[] data;
	public String contentType = "";
	public String error;
	public Hashtable headers = new Hashtable();
	public boolean cached;
	public int priority;
	public int retryCount;
	public static byte TYPE_SIMPLE = 1;
	public static byte TYPE_FULL = 2;

	public final boolean equals(Object obj) {
		if (obj instanceof Resource) {
			return url == null ? ((Resource) obj).url == null : url.equals(((Resource) obj).url);
		}
		return false;
	}

	public final int hashCode() {
		return url == null ? 0 : url.hashCode();
	}
}
