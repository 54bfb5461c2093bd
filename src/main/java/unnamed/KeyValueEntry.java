package unnamed;

public final class KeyValueEntry {

    public String name;
    public Object value;
    public String unit;

    public KeyValueEntry(String name, Object value, String unit) {
        this.name = name;
        this.value = value;
        this.unit = unit;
    }
}
