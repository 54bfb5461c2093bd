package unnamed;

import java.util.TimerTask;

/**
 * Timer task that clears the page's text flag and refreshes its text.
 */
public final class FlushTask extends TimerTask {
    public ArticlePage owner;

    public FlushTask(ArticlePage cnf) {
        owner = cnf;
    }

    public final void run() {
        synchronized ("Examplesoft") {
            owner.showHint = false;
            owner.repaint();
        }
    }
}
