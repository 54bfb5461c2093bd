package unnamed;

/**
 * One option of a server form item (formItem/option).
 */
public final class MenuEntry {

    public String name;

    public String text;

    public String action;

    public boolean selected;

    /**
     * Fields are public and start null or false; nothing is set here.
     */
    public MenuEntry() {
    }
}
