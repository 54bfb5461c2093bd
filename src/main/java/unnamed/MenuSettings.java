package unnamed;

import java.util.Vector;

/**
 * A form sent by the server (formPopup): its items, commands and how it is shown and submitted.
 */
public final class MenuSettings {
    public String url;
    public boolean shown;
    public String title;
    public String description;
    public boolean customHandler;
    public String itemDelimiter;
    public String optionDelimiter;
    public boolean iconList;
    public boolean fieldsRequired;
    /**
     * Both vectors start with capacity 1 and grow by one element at a time.
     */
    public Vector items = new Vector(1, 1);
    public Vector commands = new Vector(1, 1);
    public boolean submitButton;
    public boolean registration;
}
