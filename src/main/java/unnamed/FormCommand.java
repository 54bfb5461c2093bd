package unnamed;

/**
 * One command of a server form (formPopup/command): its label, kind and how the form is submitted.
 */
public final class FormCommand {
    public String type;
    public String name;
    public String action;
    public String method;
    public String dest;
    public String replaceText;
    public String submitText;
    public String waitText;
    public String confText;
}
