package unnamed;

public final class ItemInfo {
    public String title;
    public String key;
    public String subtitle;
    public String iconName;
    public String hint;
    public String value;
    public FormPopup style;
    public String caption;
}
