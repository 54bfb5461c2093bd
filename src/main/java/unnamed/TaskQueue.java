package unnamed;

import java.util.Vector;

/**
 * Pending menu settings. processAll() builds a screen for the first entry
 * that is not yet enabled and drops the enabled entries it passes.
 */
public final class TaskQueue {
    public static Vector items = new Vector(1, 1);

    public static void add(MenuSettings menu) {
        items.addElement(menu);
    }

    public static void remove(MenuSettings form) {
        if (null != form) {
            if (form.name != null) {
                PageCache.evictByUrl(form.name);
            }
            items.removeElement(form);
        }
    }

    public static void processAll() {
        for (int i = 0; i < items.size(); i++) {
            MenuSettings form = (MenuSettings) items.elementAt(i);
            if (!form.enabled) {
                FormScreen screen = new FormScreen(form);
                screen.buildScreen();
                return;
            }

            remove(form);
            if (!items.contains(form)) {
                i--; // the next entry moved into place i
            }
        }
    }
}
