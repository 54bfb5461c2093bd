package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Alert or toast drawn over the screen below it.
 * Type 1 stays until one of its commands fires; type 2 goes back to the
 * next screen (or MainCanvas.previous) after about 2 s or on any key or tap.
 */
public final class LoadingScreen extends CommandScreen implements Runnable {

    /** Shown again on top when another screen is set; fireCommand clears it */
    public boolean visible;

    /** UP/DOWN scroll the text */
    public boolean scrollable;

    private String heading;
    private int type;
    private CommandScreen next;
    private Vector lines = new Vector(1, 1);
    private int firstLine;
    private boolean dimmed;

    public LoadingScreen(String title, String text, int type) {
        super(null);
        this.heading = title;
        this.type = type;
        layoutText(text);
    }

    /** The screen a type 2 alert returns to */
    public final void setNext(CommandScreen next) {
        this.next = next;
    }

    /** Sets the text and wraps it to the dialog width */
    public final void layoutText(String text) {
        lines.removeAllElements();
        firstLine = 0;
        if (text == null) {
            return;
        }
        char[] chars = text.toCharArray();
        int width = alertPanel.width - 10;
        int start = 0;
        while (start < chars.length) {
            if (chars[start] == '\n' || chars[start] == '\r') {
                start++;
                continue;
            }
            int count;
            if (dialogTextStyle.kind == 1) {
                textRenderer.setStyle(dialogTextStyle.size, dialogTextStyle.fontStyle, dialogTextStyle.color);
                count = textRenderer.truncateToWidth(chars, start, chars.length - start, width, false, false);
            } else {
                count = fitTextLength(chars, Font.getFont(Font.FACE_SYSTEM, dialogTextStyle.fontStyle, dialogTextStyle.size), width, start, false, true);
            }
            if (count <= 0) {
                count = 1;
            }
            lines.addElement(new String(chars, start, count));
            start += count;
        }
        dimmed = false;
    }

    private int visibleLines() {
        int room = (footerPanel.y - mainPanel.height - 20 - headingHeight()) / dialogTextStyle.lineHeight;
        return lines.size() < room ? lines.size() : room;
    }

    private int headingHeight() {
        return heading != null && heading.length() > 0 ? dialogTitleStyle.lineHeight : 0;
    }

    public final void paintContent() {
        if (!dimmed) {
            fillStripedRect(0xBFFFFFFF, 0, mainPanel.height, screenWidth, footerPanel.y - mainPanel.height);
            dimmed = true;
        }
        int rows = visibleLines();
        int h = headingHeight() + rows * dialogTextStyle.lineHeight + 10;
        if (h < alertPanel.height) {
            h = alertPanel.height;
        }
        int x = alertPanel.x;
        int w = alertPanel.width;
        int y = smallIcon.centerY - h / 2;
        drawSimpleBoxOnScreen(x, y, w, h, alertPanel.radius, alertPanel.hasBorder, alertPanel.borderColor, alertPanel.borderWidth, alertPanel.fillColor, alertPanel.boxed);
        int ty = y + 5 + (h - 10 - headingHeight() - rows * dialogTextStyle.lineHeight) / 2;
        if (headingHeight() > 0) {
            drawTextOnScreen(heading, 0, heading.length(), x + w / 2, ty, dialogTitleStyle.kind, dialogTitleStyle.size, dialogTitleStyle.fontStyle, dialogTitleStyle.color, dialogTitleStyle.selectedColor, w - 10, dialogTitleStyle.truncation, Graphics.HCENTER | Graphics.TOP);
            ty += dialogTitleStyle.lineHeight;
        }
        for (int i = firstLine; i < firstLine + rows && i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            drawTextOnScreen(line, 0, line.length(), x + w / 2, ty, dialogTextStyle.kind, dialogTextStyle.size, dialogTextStyle.fontStyle, dialogTextStyle.color, dialogTextStyle.selectedColor, w - 10, dialogTextStyle.truncation, Graphics.HCENTER | Graphics.TOP);
            ty += dialogTextStyle.lineHeight;
        }
    }

    /** Goes back to the next screen, or the one below */
    private void dismiss() {
        synchronized ("Infotech") {
            if (MainCanvas.current != this) {
                return;
            }
            visible = false;
            CommandScreen target = next != null ? next : MainCanvas.previous;
            if (target != null) {
                MainCanvas.getInstance().setScreen(target);
            }
        }
    }

    public final void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        dismiss();
    }

    public final void onShowingChanged(boolean shown) {
        dimmed = false;
        if (type == 2) {
            new Thread(this).start();
        }
    }

    public final void onCustomKey(int keyCode) {
        if (type == 2) {
            dismiss();
            return;
        }
        if (scrollable) {
            if (keyCode == PlatformKeys.keyDown && firstLine + visibleLines() < lines.size()) {
                firstLine++;
            } else if (keyCode == PlatformKeys.keyUp && firstLine > 0) {
                firstLine--;
            }
            repaint();
        }
    }

    public final void onKeyPressed(int keyCode) {
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onPointerReleased(int x, int y) {
        if (type == 2) {
            dismiss();
        }
    }

    public final void onPointerDragged(int x, int y) {
    }
}
