/*
 * Timer callback that hides the owning screen's hint and repaints it, once per scheduled run.
 */
package unnamed;

import java.util.TimerTask;

public final class RefreshTask extends TimerTask {

    public NewsDetailScreen owner;

    public RefreshTask(NewsDetailScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        // String literals are interned, so this lock is shared with any code synchronizing on the
        // same literal.
        synchronized ("Northwind") {
            owner.showHint = false;
            owner.repaint();
        }
    }
}
