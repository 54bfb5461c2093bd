package unnamed;

import java.util.TimerTask;

/**
 * Timer task that hides the article screen's hint and repaints it.
 */
public final class FlushTask extends TimerTask {
    public ArticlePage owner;

    public FlushTask(ArticlePage owner) {
        this.owner = owner;
    }

    public final void run() {
        // String literals are interned, so this lock is shared with every block synchronized on
        // the same literal anywhere in the program.
        synchronized ("Examplesoft") {
            owner.showHint = false;
            owner.repaint();
        }
    }
}
