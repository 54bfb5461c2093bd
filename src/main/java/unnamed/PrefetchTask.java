package unnamed;

import java.util.TimerTask;

public final class PrefetchTask extends TimerTask {
    private String message;
    private NewsItem target;
    private PageCache dispatcher;

    public PrefetchTask(String message, NewsItem target,
                       PageCache dispatcher) {
        this.message = message;
        this.target = target;
        this.dispatcher = dispatcher;
    }

    public final void run() {
        target.moreRequested = true;
        dispatcher.requestResource(target.moreLink, 0x02, message, true, true);
    }
}
