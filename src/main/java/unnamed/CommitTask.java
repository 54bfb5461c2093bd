/*
 * A Timer task that calls commitChar on the TextInput it was built with each time it runs.
 */
package unnamed;

import java.util.TimerTask;

public final class CommitTask extends TimerTask {
    private TextInput editor;

    public CommitTask(TextInput editor) {
        this.editor = editor;
    }

    public final void run() {
        this.editor.commitChar();
    }
}
