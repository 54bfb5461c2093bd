package unnamed;

import java.util.Vector;

/**
 * Pending forms. processAll() builds a screen for the first form that is
 * not yet shown and drops the shown forms it passes.
 */
public final class TaskQueue {
    public static Vector items = new Vector(1, 1);

    public static void add(MenuSettings form) {
        items.addElement(form);
    }

    public static void remove(MenuSettings form) {
        if (null != form) {
            if (form.url != null) {
                // The cached page of the form's url is evicted along with the form.
                PageCache.evictByUrl(form.url);
            }
            items.removeElement(form);
        }
    }

    public static void processAll() {
        for (int i = 0; i < items.size(); i++) {
            MenuSettings form = (MenuSettings) items.elementAt(i);
            if (!form.shown) {
                FormScreen screen = new FormScreen(form);
                screen.buildScreen();
                // Only the first form not yet shown gets a screen; later forms stay queued.
                return;
            }

            remove(form);
            // removeElement drops only the first equal entry; i steps back only when no copy of
            // the form remains.
            if (!items.contains(form)) {
                i--; // the next entry moved into place i
            }
        }
    }
}
