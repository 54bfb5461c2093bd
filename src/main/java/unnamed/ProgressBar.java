package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The busy spinner: while visible, a thread draws a ring of dots at the
 * icon's place on the MainCanvas graphics, one step per period.
 */
public final class ProgressBar implements Runnable {

    /** Set while a message to a friend or feedback is being sent */
    public static boolean busy;

    /** Whether the spinner is running */
    public volatile boolean visible;

    private Icon icon;
    private int frames;
    private int period;
    private int step;
    private int frame;
    private int y = -1;
    private int background;
    private volatile Thread thread;

    public ProgressBar(Icon icon, int frames, int period, int step) {
        this.icon = icon;
        this.frames = frames;
        this.period = period;
        this.step = step;
    }

    /** Starts the spinner on the given background colour */
    public final synchronized void show(int background) {
        this.background = background;
        visible = true;
        if (thread == null || !thread.isAlive()) {
            frame = 0;
            thread = new Thread(this);
            thread.start();
        }
    }

    /** Stops the spinner */
    public final synchronized void hide() {
        visible = false;
        thread = null; // a show() from now on starts a new thread; this one ends
    }

    /** Places the spinner's top edge */
    public final void setY(int y) {
        this.y = y;
    }

    /** The line just under the spinner, where its status text goes */
    public final int getY() {
        return top() + icon.height + 4;
    }

    private int top() {
        return y >= 0 ? y : icon.centerY;
    }

    public final void run() {
        while (visible && thread == Thread.currentThread()) {
            synchronized ("UiLock") {
                if (visible) {
                    paintFrame();
                }
            }
            frame = (frame + step) % frames;
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
            }
        }
    }

    private void paintFrame() {
        CommandScreen screen = MainCanvas.current;
        if (screen == null || !screen.active || screen.menuOpen) {
            return;
        }
        Graphics g = CommandScreen.graphics;
        int x = icon.centerX;
        int top = top();
        g.setColor(background);
        g.fillRect(x, top, icon.width, icon.height);
        int r = icon.width / 2 - 4;
        int cx = x + icon.width / 2;
        int cy = top + icon.height / 2;
        for (int i = 0; i < frames; i++) {
            double a = Math.toRadians(i * 360 / frames);
            int dx = cx + (int) (Math.cos(a) * r);
            int dy = cy + (int) (Math.sin(a) * r);
            int shade = 0x30 + ((frame - i + frames) % frames) * (0xC0 / frames);
            g.setColor(shade << 16 | shade << 8 | shade);
            g.fillArc(dx - 3, dy - 3, 7, 7, 0, 360);
        }
        CommandScreen.display.repaint(x, top, icon.width, icon.height);
    }
}
