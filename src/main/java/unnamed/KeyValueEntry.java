/*
 * Holds a string key, an object value and a label string, all public and set together by the
 * constructor.
 */
package unnamed;

public final class KeyValueEntry {

    public String key;
    public Object value;
    public String label;

    public KeyValueEntry(String key, Object value, String label) {
        this.key = key;
        this.value = value;
        this.label = label;
    }
}
