package unnamed;

import java.util.Vector;

/**
 * Pending forms. processAll() builds a screen for the first form that is
 * not yet shown and drops the shown forms it passes.
 */
public final class TaskQueue {
    public static Vector items = new Vector(1, 1);

    public static void add(FormPopup menu) {
        items.addElement(menu);
    }

    public static void remove(FormPopup inst) {
        if (null != inst) {
            if (inst.url != null) {
                PageCache.evictByUrl(inst.url);
            }
            items.removeElement(inst);
        }
    }

    public static void processAll() {
        for (int i = 0; i < items.size(); i++) {
            FormPopup imf = (FormPopup) items.elementAt(i);
            if (!imf.shown) {
                FormScreen cmf = new FormScreen(imf);
                cmf.buildScreen();
                return;
            }

            remove(imf);
            if (!items.contains(imf)) {
                i--; // the next entry moved into place i
            }
        }
    }
}
