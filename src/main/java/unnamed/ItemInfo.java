package unnamed;

// A subscription (<subscription>) of a list page.
public final class ItemInfo {
    public String id;
    public String action;
    public String status;
    public String iconName;
    public String defaultText;
    public String option;
    /**
     * Form attached to this subscription. It is not set here and stays null until assigned.
     */
    public MenuSettings form;
    public String details;
}
