package unnamed;

/**
 * The button of an edit field of a server form (formItem/button).
 */
public final class FormButton {
    public String name;
    public String action;
    public String dest;
    public String replaceText;
    public String responseText;
}
