package unnamed;

import com.galneno.indiui.IndiCommand;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The Indic editor: keypad presses are typed as roman letters (multi-tap)
 * into the TextInput engine, and shown transliterated into the script of
 * the field below it.
 */
public final class TextInputScreen extends CommandScreen implements IndiCommandListener {
    public static IndiCommand doneCommand = new IndiCommand("Done", null, null, javax.microedition.lcdui.Command.OK, 1);
    private IndiCommand clearCommand = new IndiCommand("Clear", null, null, javax.microedition.lcdui.Command.ITEM, 1);
    // the roman text being typed and the script of each of its characters
    public TextInput inputEngine;
    public boolean focused;
    private int maxChars;
    private IndicRomanizer romanizer;
    // the transliterated text, drawn with the Indic fonts
    private TextPager preview;
    private char[] output;

    public TextInputScreen(String label, String value, int language, int maxChars) {
        super(label);
        this.maxChars = maxChars;
        int top = mainPanel.height + 22;
        inputEngine = new TextInput(4, top, screenWidth - 5, top + 60);
        inputEngine.setInputType(PlatformKeys.platform, (byte) language);
        inputEngine.screen = this;
        preview = new TextPager(4, top + 66, screenWidth - 5, footerPanel.y - 4, 1);
        romanizer = new IndicRomanizer();
        output = new char[inputEngine.chars.length * 4];
        // seed the editor with the field's text in roman letters
        char[] text = value.toCharArray();
        int n = romanizer.romanize(text, text.length, output, inputEngine.charModes);
        System.arraycopy(output, 0, inputEngine.chars, 0, n);
        inputEngine.setLength(n);
        customKeys = true;
        addCommand(clearCommand);
    }

    public final void setFont(int size, int style, int color) {
        preview.setFont(size, style, color);
    }

    /** Returns the typed text transliterated into Unicode. */
    public final String getText() {
        int n = romanizer.transliterate(inputEngine.chars, inputEngine.length, inputEngine.charModes, inputEngine.cursor, output);
        return new String(output, 0, n);
    }

    public final void commandAction(IndiCommand cmd) {
        if (cmd == clearCommand) {
            inputEngine.backspace();
            repaint();
        }
    }

    public final void paintContent() {
        Graphics g = graphics;
        g.setColor(-1);
        g.fillRect(0, mainPanel.height, screenWidth, footerPanel.y - mainPanel.height);
        if (inputEngine.symbolMode) {
            inputEngine.paintEditor(g);
            return;
        }
        // the input mode: language (or English) and case
        String mode = (inputEngine.mode == 0 ? "English" : LanguageCodes.languageName(inputEngine.mode)) + " " + inputEngine.getModeLabel();
        drawText(g, mode, mode.length(), screenWidth - 4, mainPanel.height + 2, 1, 17, 0, -16777216, screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
        g.setColor(-3223858);
        g.drawRect(inputEngine.left, inputEngine.top, inputEngine.right - inputEngine.left, inputEngine.bottom - inputEngine.top);
        g.setColor(-16777216);
        inputEngine.paintWithCaret(g, true);
        g.setColor(-3223858);
        g.drawRect(preview.left, preview.top, preview.right - preview.left, preview.bottom - preview.top);
        String text = getText();
        preview.setText(text.toCharArray(), text.length());
        preview.paint(g);
    }

    public final void onCustomKey(int keyCode) {
        if (keyCode == PlatformKeys.keyBack) {
            inputEngine.backspace();
        } else if (inputEngine.length < maxChars || keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9 || keyCode - Canvas.KEY_NUM0 == inputEngine.lastKey) {
            int action = 0;
            try {
                action = display.getGameAction(keyCode);
            } catch (Exception e) {
            }
            inputEngine.handleKey(keyCode, action);
        }
        inputEngine.setPreviousKey(keyCode);
        repaint();
    }

    // held keys: holding the toggle key switches to digits
    public final void onKeyPressed(int keyCode) {
        if (keyCode == inputEngine.toggleKey) {
            inputEngine.toggleNumeric();
            repaint();
        }
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final void onPointerPressed(int px, int py) {
    }

    public final void onPointerReleased(int px, int py) {
    }

    public final void onPointerDragged(int px, int py) {
    }
}
