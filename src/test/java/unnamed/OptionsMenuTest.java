package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Constructor;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import com.galneno.indiui.IndiCommand;

// The options menu: built from the commands, opened by the left soft key, moved by UP/DOWN
// (and by touch), RIGHT/LEFT in and out of submenus, the right soft key cancels.
public class OptionsMenuTest {
    // Physical key codes of a Nokia keypad
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    static class Screen extends CommandScreen implements IndiCommandListener {
        IndiCommand fired;
        Screen() { super(null); commandListener = this; }
        public void commandAction(IndiCommand c) { fired = c; }
        public void paintContent() {}
        public void onCustomKey(int k) {}
        public void onKeyPressed(int k) {}
        public void onKeyReleased(int k) {}
        public void onPointerPressed(int x, int y) {}
        public void onPointerReleased(int x, int y) {}
        public void onPointerDragged(int x, int y) {}
    }

    static MainCanvas canvas;

    @BeforeClass
    public static void device() throws Exception {
        if (canvas != null) return;
        final DeviceDisplay[] display = new DeviceDisplay[1];
        final FontManager fonts = new J2SEFontManager();
        final InputMethod input = new J2SEInputMethod();
        final DisplayComponent screen = new DisplayComponent() { // repaint requests go nowhere
            public void addDisplayRepaintListener(org.microemu.app.ui.DisplayRepaintListener l) {}
            public void removeDisplayRepaintListener(org.microemu.app.ui.DisplayRepaintListener l) {}
            public org.microemu.device.MutableImage getDisplayImage() { return null; }
            public void repaintRequest(int x, int y, int w, int h) {}
        };
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() { return screen; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display[0]; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        display[0] = new J2SEDeviceDisplay(context);
        DeviceFactory.setDevice(DeviceImpl.create(context, OptionsMenuTest.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        // the app draws on a 240x320 screen
        ((J2SEDeviceDisplay) display[0]).setDisplayRectangle(new Rectangle(0, 0, 240, 320));
        ((J2SEDeviceDisplay) display[0]).setDisplayPaintable(new Rectangle(0, 0, 240, 320));
        Constructor<Display> newDisplay = Display.class.getDeclaredConstructor();
        newDisplay.setAccessible(true);
        MainCanvas.display = newDisplay.newInstance();
        canvas = MainCanvas.getInstance();
        MainCanvas.shown = true;
    }

    static void platform(String name) {
        System.setProperty("microedition.platform", name);
        new PlatformKeys();
    }

    static IndiCommand cmd(String title, int level) {
        return new IndiCommand(title, null, null, 4, level);
    }

    @Before
    public void nokia() {
        platform("Nokia");
    }

    @Test
    public void keypadCodesMapToListActions() {
        // DOWN is "next item", UP "previous", RIGHT "open submenu", LEFT "back"
        assertEquals(DOWN, PlatformKeys.keyDown);
        assertEquals(UP, PlatformKeys.keyUp);
        assertEquals(RIGHT, PlatformKeys.keyRight);
        assertEquals(LEFT, PlatformKeys.keyLeft);
        assertEquals(FIRE, PlatformKeys.keyFire);
        platform("SonyEricsson");
        assertEquals(DOWN, PlatformKeys.keyDown);
        assertEquals(-11, PlatformKeys.keyAction);
    }

    @Test
    public void menuOpensWithLeftSoftKeyAndMovesWithUpDown() {
        Screen s = new Screen();
        IndiCommand a = cmd("A", 1), b = cmd("B", 2), c = cmd("C", 3);
        s.addCommand(a);
        s.addCommand(b);
        s.addCommand(c);
        assertEquals("Options", s.leftCommand.title);
        assertEquals(3, s.menuCommands.size());
        canvas.setScreen(s);
        canvas.keyPressed(LSK);
        assertTrue(s.menuOpen);
        canvas.keyPressed(DOWN);
        canvas.keyPressed(DOWN);
        canvas.keyPressed(UP);
        canvas.keyPressed(FIRE);
        assertSame(b, s.fired);
        assertFalse(s.menuOpen);
    }

    @Test
    public void aCommandTakingTheRightSoftKeyLeavesTheMenu() {
        Screen s = new Screen();
        s.addCommand(new IndiCommand("Back", null, null, 3, 1));
        s.addCommand(new IndiCommand("Stop", null, null, 3, 2)); // goes into the menu
        s.addCommand(cmd("A", 1));
        IndiCommand share = cmd("Share", 3);
        s.addCommand(share);
        s.removeCommand(share); // the menu's commands are added again
        assertFalse(s.menuCommands.contains(s.rightCommand));
    }

    @Test
    public void menuIconsAreDrawnBesideTheirOwnRows() throws Exception {
        Screen s = new Screen();
        IndiCommand a = cmd("A", 1), b = cmd("B", 2);
        b.icon = javax.microedition.lcdui.Image.createImage(8, 8);
        Graphics g = b.icon.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 8, 8);
        s.addCommand(a);
        s.addCommand(b);
        canvas.setScreen(s);
        canvas.keyPressed(LSK);
        int[] rgb = shot();
        boolean red = false;
        for (int y = b.touchArea.y; y < b.touchArea.y + b.touchArea.height; y++)
            for (int x = 0; x < 240; x++) red |= (rgb[y * 240 + x] & 0xFFFFFF) == 0xFF0000;
        assertTrue(red);
        canvas.keyPressed(RSK);
    }

    @Test
    public void rightSoftKeyCancelsTheMenu() {
        Screen s = new Screen();
        s.addCommand(cmd("A", 1));
        s.addCommand(cmd("B", 2));
        canvas.setScreen(s);
        canvas.keyPressed(LSK);
        canvas.keyPressed(RSK);
        assertFalse(s.menuOpen);
        assertEquals(null, s.fired);
        // The Sony Ericsson back key does the same
        platform("SonyEricsson");
        canvas.keyPressed(LSK);
        canvas.keyPressed(-11);
        assertFalse(s.menuOpen);
    }

    @Test
    public void submenusOpenWithRightAndCloseWithLeft() {
        Screen s = new Screen();
        IndiCommand d = cmd("D", 2), e = cmd("E", 2), t2 = cmd("T2", 2);
        d.addSubCommand(cmd("S1", 1));
        d.addSubCommand(e);
        e.addSubCommand(cmd("T1", 1));
        e.addSubCommand(t2);
        s.addCommand(cmd("A", 1));
        s.addCommand(d);
        canvas.setScreen(s);
        canvas.keyPressed(LSK);
        canvas.keyPressed(DOWN);
        canvas.keyPressed(RIGHT);
        assertSame(d.subCommands, s.currentList);
        canvas.keyPressed(DOWN);
        canvas.keyPressed(RIGHT);
        assertSame(e.subCommands, s.currentList);
        // back one level: the first submenu, with E still selected
        canvas.keyPressed(LEFT);
        assertSame(d.subCommands, s.currentList);
        assertEquals(1, s.selectedIndex);
        canvas.keyPressed(RIGHT);
        canvas.keyPressed(DOWN);
        canvas.keyPressed(FIRE);
        assertSame(t2, s.fired);
    }

    @Test
    public void upDownMoveInListsAndFireSelects() {
        ScrollList list = new ScrollList("List");
        final BaseScreen[] chosen = new BaseScreen[1];
        list.listener = new ImageLoader() {
            public void itemActivated(BaseScreen item) { chosen[0] = item; }
            public javax.microedition.lcdui.Image loadImage(String path) { return null; }
        };
        TextItem one = new TextItem("one", -16777216, true), two = new TextItem("two", -16777216, true);
        list.addItem(one);
        list.addItem(two);
        MainCanvas.current = list; // not painted: only the keys are under test
        canvas.keyPressed(DOWN);
        assertEquals(1, list.selectedItemIndex);
        canvas.keyPressed(FIRE);
        assertSame(two, chosen[0]);
        canvas.keyPressed(UP);
        assertEquals(0, list.selectedItemIndex);
    }

    @Test
    public void listRowsOfEveryKindArePaintedAndTheirImagesLoaded() throws Exception {
        final String[] asked = new String[1];
        int[][] shots = new int[2][];
        for (int k = 0; k < 2; k++) {
            ScrollList list = new ScrollList("List");
            list.listener = new ImageLoader() {
                public void itemActivated(BaseScreen item) {}
                public javax.microedition.lcdui.Image loadImage(String path) { asked[0] = path; return null; }
            };
            list.addItem(new MenuItem(null, "A subtitle only", null, (short) 1, false, false, null));
            list.addItem(new MenuItem(k == 0 ? "Centred" : null, null, null, (short) 5, false, false, null));
            list.addItem(new MenuItem("Logo", null, null, (short) 2, false, false, "logo.png"));
            list.addItem(new MenuItem(null, null, null, (short) 4, false, false, "photo.png")); // image only
            list.paintContent();
            shots[k] = shot();
        }
        assertFalse("the centred title is drawn", java.util.Arrays.equals(shots[0], shots[1]));
        assertEquals("photo.png", asked[0]);
    }

    static ItemList rows(IndiCommandListener listener) {
        ItemList list = new ItemList("List", 0, null);
        list.addItem(new FrameEntry("one", null, null, 1, 0, 0, true, false, false));
        list.addItem(new FrameEntry(null, null, javax.microedition.lcdui.Image.createImage(20, 20), 4, 0, 0, true, false, false)); // image only
        list.addItem(new FrameEntry(null, null, javax.microedition.lcdui.Image.createImage(20, 20), 5, 0, 0, true, false, false));
        list.commandListener = listener;
        list.paintContent();
        return list;
    }

    @Test
    public void aTapBelowTheLastRowOfAListSelectsNothing() {
        Screen s = new Screen();
        ItemList list = rows(s);
        list.selectIndex(2);
        list.paintContent();
        Bounds last = list.getItem(2).touchArea;
        int x = 10, y = last.y + last.height + 5;
        list.onPointerPressed(x, y);
        list.onPointerReleased(x, y);
        assertEquals(null, s.fired);
        assertEquals(2, list.getSelectedIndex());
    }

    @Test
    public void fireAtTheWrapOfAListWithoutAListenerIsIgnored() {
        ItemList list = rows(null);
        list.wrapAround = true;
        list.selectIndex(2);
        list.onCustomKey(PlatformKeys.keyDown); // past the last row
        assertTrue(list.atWrapBoundary);
        list.onCustomKey(PlatformKeys.keyFire);
    }

    @Test
    public void dimmingBlendsOverTheScreenBelow() throws Exception {
        new Screen();
        CommandScreen.graphics.setColor(0xFF0000);
        CommandScreen.graphics.fillRect(0, 0, 240, 320);
        CommandScreen.fillStripedRect(0xBFFFFFFF, 0, 0, 240, 320);
        int pixel = shot()[300 * 240 + 10];
        // three quarters white over red: still reddish, not plain white
        assertEquals(0xFF, pixel >> 16 & 0xFF);
        assertTrue((pixel & 0xFF) > 0x80 && (pixel & 0xFF) < 0xF0);
    }

    @Test
    public void wrappedTextKeepsItsLineSpacingAndItsText() throws Exception {
        // centred on y (VCENTER) the lines are as far apart as drawn from the top
        String text = "one two three four five six seven eight nine ten";
        int[] height = new int[2];
        int[] anchors = {Graphics.HCENTER | Graphics.VCENTER, Graphics.HCENTER | Graphics.TOP};
        for (int k = 0; k < 2; k++) {
            CommandScreen.graphics.setClip(0, 0, 240, 320);
            CommandScreen.graphics.setColor(0xFFFFFF);
            CommandScreen.graphics.fillRect(0, 0, 240, 320);
            CommandScreen.drawWrappedText(text, 120, 160, 0, 0, 8, 0, 80, anchors[k]);
            int[] rgb = shot();
            int top = 320, bottom = 0;
            for (int i = 0; i < rgb.length; i++) if ((rgb[i] & 0xFF) < 0x80) { top = Math.min(top, i / 240); bottom = i / 240; }
            height[k] = bottom - top;
        }
        assertEquals(height[1], height[0]);
        // a word wider than the line is cut with an ellipsis; the next line goes on with the word's rest
        String words = "Supercalifragilistic words";
        char[] chars = words.toCharArray();
        int n = CommandScreen.fitTextLength(chars, javax.microedition.lcdui.Font.getDefaultFont(), 60, 0, false, true);
        assertEquals('\u2026', chars[n - 1]);
        assertEquals(words.substring(n), new String(chars, n, chars.length - n));
    }

    // the canvas's 240x320 off-screen buffer
    static int[] shot() throws Exception {
        java.lang.reflect.Field buffer = javax.microedition.lcdui.game.GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        int[] rgb = new int[240 * 320];
        ((javax.microedition.lcdui.Image) buffer.get(canvas)).getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    @Test
    public void tappingARowTwiceFiresIt() {
        Screen s = new Screen();
        IndiCommand a = cmd("A", 1), b = cmd("B", 2);
        s.addCommand(a);
        s.addCommand(b);
        canvas.setScreen(s);
        canvas.keyPressed(LSK);
        Bounds row = b.touchArea;
        int x = row.x + row.width / 2, y = row.y + row.height / 2;
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        assertEquals(1, s.selectedIndex);
        assertEquals(null, s.fired);
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        assertSame(b, s.fired);
    }
}
