package unnamed;

public final class MenuEntry {

    public String title;

    public String url;

    public String label;

    public boolean enabled;

    public MenuEntry() {
    }
}
