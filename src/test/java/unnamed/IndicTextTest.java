package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// Text in every script, mixed with English and digits, is drawn from the bitmap fonts through
// TextRenderer2 with every run present; a run that cannot be drawn leaves the rest of the line; the
// Indic editor of a form field turns keypad presses into Indic Unicode text that goes back into the field.
public class IndicTextTest {

    @BeforeClass
    public static void device() throws Exception {
        OptionsMenuTest.device();
        OptionsMenuTest.platform("Nokia");
    }

    static final String[] WORDS = {"समाचार", "ગુજરાતી", "ਪੰਜਾਬੀ", "বাংলা", "ଓଡ଼ିଆ", "ಕನ್ನಡ", "తెలుగు", "தமிழ்", "മലയാളം"};

    /** Draws text on white and returns the columns holding ink. */
    static boolean[] inked(String text, int size) {
        Image image = Image.createImage(480, 30);
        Graphics g = image.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 480, 30);
        TextRenderer2 r = TextRenderer2.create();
        r.setStyle(size, 0, 0xff000000);
        r.draw(g, text.toCharArray(), 0, text.length(), 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] rgb = new int[480 * 30];
        image.getRGB(rgb, 0, 480, 0, 0, 480, 30);
        boolean[] cols = new boolean[480];
        for (int i = 0; i < rgb.length; i++) if ((rgb[i] & 0xff) < 0x80) cols[i % 480] = true;
        return cols;
    }

    /** Whether the run text[from, to) has ink where TextRenderer2 measures it to be. */
    static boolean runDrawn(boolean[] cols, String text, int from, int to, int size) {
        TextRenderer2 r = TextRenderer2.create();
        r.setStyle(size, 0, 0xff000000);
        int x0 = from == 0 ? 0 : r.measure(text.toCharArray(), 0, from);
        int x1 = r.measure(text.toCharArray(), 0, to);
        for (int x = x0; x < x1 && x < cols.length; x++) if (cols[x]) return true;
        return false;
    }

    @Test
    public void everyScriptRunIsDrawnBesideEnglishAndDigits() {
        for (int size = 17; size <= 21; size += 4) {
            for (int i = 0; i < WORDS.length; i++) {
                String w = WORDS[i];
                String text = "News " + w + " 2024";
                boolean[] cols = inked(text, size);
                assertTrue("English before " + w + " at " + size, runDrawn(cols, text, 0, 4, size));
                assertTrue(w + " at " + size, runDrawn(cols, text, 5, 5 + w.length(), size));
                assertTrue("digits after " + w + " at " + size, runDrawn(cols, text, 6 + w.length(), text.length(), size));
            }
        }
    }

    /** The glyph codes the engine IndicTextLayout picks gives for a text of one cluster. */
    static char[] cluster(String text) {
        TextRenderer2 r = TextRenderer2.create();
        r.setStyle(21, 0, 0xff000000);
        r.measure(text.toCharArray(), 0, text.length());
        CharSlot[] runs = IndicTextLayout.getInstance().renderer.clusterGlyphs;
        int n = 0;
        while ((runs[n++].flags & 1) == 0);
        char[] codes = new char[n];
        for (int i = 0; i < n; i++) codes[i] = runs[i].character;
        return codes;
    }

    @Test
    public void vowelSignsAndSubjoinedConsonantsJoinTheirConsonant() {
        // Bengali: the u sign of তু (in নতুন) is drawn under ত, with no advance of its own
        char[] tu = cluster("\u09a4\u09c1");
        TextRenderer font = IndicTextLayout.getInstance().renderer;
        assertEquals(2, tu.length);
        assertEquals(0, font.glyphWidths[tu[1] - 32]);
        assertTrue(font.xOffsets[tu[1] - 32] < 0);
        // Telugu లో, Kannada ಬೆ: the vowel sign takes the place of the head stroke, so the consonant is not drawn
        // as it stands alone with the sign after it
        String[][] signs = {{"\u0c32", "\u0c32\u0c4b"}, {"\u0cac", "\u0cac\u0cc6"}};
        for (int i = 0; i < signs.length; i++) {
            char[] alone = cluster(signs[i][0]), signed = cluster(signs[i][1]);
            assertFalse(signs[i][1], new String(signed).startsWith(new String(alone)));
        }
        // Telugu ప్ర, Kannada ಗ್ರ: the consonant after the virama is drawn under the first one, neither after it
        // nor out into the space before it
        String[][] conjuncts = {{"\u0c2a", "\u0c2a\u0c4d\u0c30"}, {"\u0c97", "\u0c97\u0ccd\u0cb0"}};
        TextRenderer2 r = TextRenderer2.create();
        r.setStyle(21, 0, 0xff000000);
        for (int i = 0; i < conjuncts.length; i++) {
            String base = conjuncts[i][0], conjunct = conjuncts[i][1];
            int baseEnd = lastInked(inked(base, 21));
            assertTrue(conjunct, lastInked(inked(conjunct, 21)) <= baseEnd + 1);
            boolean[] cols = inked(base + " " + conjunct, 21);
            for (int x = baseEnd + 1; x < r.measure((base + " ").toCharArray(), 0, 2); x++)
                assertFalse(conjunct + " at " + x, cols[x]);
        }
    }

    @Test
    public void aMalayalamVowelBeforeAViramaKeepsItsRun() {
        // the vowel taken as the base and moved among the consonants before a virama: the run is not dropped
        TextRenderer2 r = TextRenderer2.create();
        r.setStyle(21, 0, 0xff000000);
        assertTrue(r.measure("അ്ക".toCharArray(), 0, 3) > 0);
        assertTrue(r.measure("അ്ക്ക".toCharArray(), 0, 5) > 0);
    }

    static int lastInked(boolean[] cols) {
        int last = -1;
        for (int x = 0; x < cols.length; x++) if (cols[x]) last = x;
        return last;
    }

    /** Defines one class of the text engine afresh, whose resources come as a packed archive may hand them out:
        available() and each read() cover at most 7 bytes. */
    static class ChunkedResources extends ClassLoader {
        final String name;

        ChunkedResources(String name) {
            super(IndicTextTest.class.getClassLoader());
            this.name = name;
        }

        protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
            if (!n.equals(name)) return super.loadClass(n, resolve);
            try {
                byte[] b = Files.readAllBytes(Paths.get(getParent().getResource(n.replace('.', '/') + ".class").toURI()));
                return defineClass(n, b, 0, b.length);
            } catch (Exception e) {
                throw new ClassNotFoundException(n, e);
            }
        }

        public InputStream getResourceAsStream(String n) {
            return new FilterInputStream(getParent().getResourceAsStream(n)) {
                public int available() throws IOException { return Math.min(7, super.available()); }
                public int read(byte[] b, int off, int len) throws IOException { return super.read(b, off, Math.min(7, len)); }
            };
        }
    }

    @Test
    public void tablesAndFontsReadInSmallChunksLoadWhole() throws Exception {
        // every engine's tables, the keypad table and a font come out the same as when read in one piece
        String[] loaders = {"FontCharMapper", "GujaratiFontEngine", "IndicTextShaper", "FontEngine", "OricFontEngine",
                "FontEngine2", "TamilInputDecoder", "MalayalamComposer", "ScriptTable", "TextRenderer"};
        for (int i = 0; i < loaders.length; i++) {
            Class<?> whole = Class.forName("unnamed." + loaders[i]);
            Class<?> chunked = new ChunkedResources(whole.getName()).loadClass(whole.getName());
            Object a = whole.newInstance(), b = chunked.newInstance();
            if (a instanceof TextRenderer) {
                ((TextRenderer) a).setFont(4, "ban", 21, 0);
                chunked.getMethod("setFont", int.class, String.class, int.class, int.class).invoke(b, 4, "ban", 21, 0);
            }
            for (Field f : whole.getDeclaredFields()) {
                Class<?> t = f.getType();
                while (t.isArray()) t = t.getComponentType();
                if (!t.isPrimitive() && t != Hashtable.class || Modifier.isStatic(f.getModifiers())) continue;
                Field g = chunked.getDeclaredField(f.getName());
                f.setAccessible(true);
                g.setAccessible(true);
                assertTrue(loaders[i] + "." + f.getName(), Objects.deepEquals(f.get(a), g.get(b)));
            }
        }
    }

    @Test
    public void fieldTextStartingWithAZeroWidthNonJoinerOpensInTheEditor() {
        assertEquals("\u200cकमल", new TextInputScreen("Name", "\u200cकमल", 1, 50).getText());
    }

    @Test
    public void aRunThatCannotBeDrawnLeavesTheRest() {
        // there is no 26-row Devanagari font: that run is skipped and the English after it is still drawn
        String text = "कमल Hello";
        boolean[] cols = inked(text, 26);
        boolean any = false;
        for (int x = 0; x < cols.length; x++) any |= cols[x];
        assertTrue(any);
    }

    @Test
    public void textClippedAboveAndOnTheLeftIsDrawnInPlace() {
        // a line scrolled partly out of view: what is left shows the same pixels as the whole line
        String text = "News कमल 2024";
        int[][] rgb = new int[2][240 * 30];
        for (int k = 0; k < 2; k++) {
            Image image = Image.createImage(240, 30);
            Graphics g = image.getGraphics();
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 30);
            if (k == 1) g.setClip(20, 12, 200, 18);
            TextRenderer2 r = TextRenderer2.create();
            r.setStyle(21, 0, 0xff000000);
            r.draw(g, text.toCharArray(), 0, text.length(), 5, 5, Graphics.TOP | Graphics.LEFT);
            image.getRGB(rgb[k], 0, 240, 0, 0, 240, 30);
        }
        int ink = 0;
        for (int y = 12; y < 30; y++) {
            for (int x = 20; x < 220; x++) {
                assertEquals(x + "," + y, rgb[0][y * 240 + x] & 0xffffff, rgb[1][y * 240 + x] & 0xffffff);
                if ((rgb[1][y * 240 + x] & 0xff) < 0x80) ink++;
            }
        }
        assertTrue(ink > 20);
    }

    @Test
    public void aStyledRangesShadowEndsWithTheRange() {
        // "News" is a range drawn on a red shadow; the plain text after it has none
        Rect range = new Rect();
        range.end = 3;
        range.color = 0xff000000;
        range.shadowColor = 0xffff0000;
        Vector ranges = new Vector();
        ranges.addElement(range);
        String text = "News 2024";
        TextRenderer2 r = TextRenderer2.create();
        r.setStyle(21, 0, 0xff000000);
        int[] rgb = new int[240 * 30];
        TextRenderer2.setStyledRanges(ranges);
        try {
            Image image = Image.createImage(240, 30);
            r.draw(image.getGraphics(), text.toCharArray(), 0, text.length(), 0, 0, Graphics.TOP | Graphics.LEFT);
            image.getRGB(rgb, 0, 240, 0, 0, 240, 30);
        } finally {
            TextRenderer2.setStyledRanges(null);
        }
        int end = r.measure(text.toCharArray(), 0, 4);
        assertEquals(0xff0000, rgb[3] & 0xffffff);
        for (int i = 0; i < rgb.length; i++)
            if (i % 240 >= end) assertTrue(i % 240 + "," + i / 240, (rgb[i] & 0xffffff) != 0xff0000);
    }

    @Test
    public void keypadPressesInTheIndicEditorGoBackIntoTheField() {
        ScrollList form = new ScrollList("Form");
        InputItem field = new InputItem("Name", "", 50, 0, 3, 1, 1, 1);
        form.addItem(field);
        field.handleKey(PlatformKeys.keyFire, false);
        TextInputScreen editor = (TextInputScreen) MainCanvas.current;
        // multi-tap "kamal": 5 5, 2, 6, 2, 5 5 5
        int[] keys = {'5', '5', '2', '6', '2', '5', '5', '5'};
        for (int i = 0; i < keys.length; i++) editor.handleKey(keys[i]);
        assertEquals("कमल", editor.getText());
        field.commandAction(TextInputScreen.doneCommand);
        assertEquals("कमल", field.getValue());
    }

    @Test
    public void theStarKeyTypesAStarInDigitMode() {
        OptionsMenuTest.platform("generic"); // where '*' is typed rather than opening the symbol grid
        TextInputScreen editor = new TextInputScreen("Name", "", 1, 50);
        OptionsMenuTest.platform("Nokia");
        editor.onKeyPressed('#'); // holding '#' switches to digits
        editor.onKeyPressed('#');
        editor.handleKey('5');
        editor.handleKey('*');
        assertEquals("5*", new String(editor.inputEngine.chars, 0, editor.inputEngine.length));
    }

    @Test
    public void theHashKeyTypesAHashInDigitMode() {
        OptionsMenuTest.platform("SonyEricsson"); // '*' switches case and digits, '#' is the symbol key
        TextInputScreen editor = new TextInputScreen("Name", "", 1, 50);
        OptionsMenuTest.platform("Nokia");
        editor.onKeyPressed('*');
        editor.onKeyPressed('*');
        editor.handleKey('5');
        editor.handleKey('#');
        assertEquals("5#", new String(editor.inputEngine.chars, 0, editor.inputEngine.length));
    }

    @Test
    public void theSymbolGridIsDrawnAndItsLastSymbolTyped() {
        TextInputScreen editor = new TextInputScreen("Name", "", 1, 50);
        editor.onKeyPressed('#'); // digits: a symbol picked from the grid is still that symbol
        editor.onKeyPressed('#');
        editor.handleKey('*');
        editor.paintContent(); // the last row of the grid is partly filled
        TextInput grid = editor.inputEngine;
        for (int i = 0; i < grid.rows + grid.columns; i++) {
            grid.handleKey(0, 6); // down, then right, as far as the grid goes
            grid.handleKey(0, 5);
        }
        editor.paintContent();
        grid.handleKey(0, 8); // select
        editor.handleKey('*'); // the grid again, on the same cell
        grid.handleKey(0, 1); // up, right to the end of the row, down: the cell below is empty
        for (int i = 0; i < grid.columns; i++) grid.handleKey(0, 5);
        grid.handleKey(0, 6);
        editor.paintContent();
        grid.handleKey(0, 8);
        String symbols = grid.getCharSet();
        assertEquals(symbols.substring(symbols.length() - 1) + symbols.charAt((grid.rows - 1) * grid.columns - 1),
                new String(grid.chars, 0, grid.length));
    }

    @Test
    public void theEditorStartsFromTheFieldTextAndWritesWordInitialVowels() {
        assertEquals("कमल प्रधान", new TextInputScreen("Name", "कमल प्रधान", 1, 50).getText());
        // "aam": a word-initial vowel comes from a 0xFF-marked key of All.dat
        TextInputScreen editor = new TextInputScreen("Name", "", 1, 50);
        editor.handleKey('2');
        editor.inputEngine.commitChar(); // what the 750 ms timer does
        editor.handleKey('2');
        editor.handleKey('6');
        assertEquals("आम", editor.getText());
    }
}
