package unnamed;

/**
 * Opens what a link of the server points at: a server form (formPopup), or
 * the action of an ad (its first &lt;a&gt;, or its form).
 */
public final class ElementScreen {
    public boolean autoOpen;
    public static String helpUrl;

    public ElementScreen(MenuSettings menu, CommandScreen parent) {
        new FormScreen(menu).buildScreen();
    }

    public ElementScreen(ScreenElement element) {
        if (element.formPopup != null) {
            new FormScreen(element.formPopup).buildScreen();
        } else if (element.labels[0] != null && element.alternates[0] != null) {
            if (element.labels[0].equals("call")) {
                AppCanvas.dialPhone(element.alternates[0]);
            } else {
                AppCanvas.openUrl(element.alternates[0]);
            }
        }
    }
}
