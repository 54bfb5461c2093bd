package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Tabs: RIGHT/LEFT (and a sideways swipe) switch the tab and report it; UP/DOWN move in the tab's list.
public class TabbedScreenTest {
	static class Tabs extends TabbedScreen {
		String changed;
		Tabs() { this(false); }
		Tabs(boolean wrap) { super("Paper", wrap, 1); }
		public void onTabChanged(int previousTab, int tab) { changed = previousTab + ">" + tab; }
	}

	@BeforeClass
	public static void device() throws Exception {
		OptionsMenuTest.device();
		OptionsMenuTest.platform("Nokia");
	}

	private static ItemList tab(String title) {
		ItemList list = new ItemList(title, 0, null);
		for (int i = 0; i < 3; i++)
			list.addItem(new FrameEntry(title + i, null, null, 1, 0, 0, true, false, false));
		return list;
	}

	@Test
	public void keysSwitchTabsAndMoveInTheList() {
		Tabs screen = new Tabs();
		screen.addItem(tab("A"));
		screen.addItem(tab("B"));
		assertTrue(screen.isLoaded);
		screen.handleKey(OptionsMenuTest.RIGHT);
		assertEquals(1, screen.tabIndex);
		assertEquals("0>1", screen.changed);
		assertEquals(0, screen.selectedIndex); // the options menu's index is left alone
		screen.changed = null;
		screen.handleKey(OptionsMenuTest.RIGHT); // last tab: no wrap
		assertEquals(1, screen.tabIndex);
		assertNull(screen.changed);
		screen.handleKey(OptionsMenuTest.LEFT);
		assertEquals("1>0", screen.changed);
		screen.handleKey(OptionsMenuTest.DOWN);
		screen.handleKey(OptionsMenuTest.DOWN);
		assertEquals(2, screen.getSelectedItem().getSelectedIndex());
		assertEquals(0, screen.getItemAt(1).getSelectedIndex());
		assertTrue(screen.handleGesture(1)); // swipe left: next tab
		assertEquals(1, screen.tabIndex);
		screen.reset();
		assertFalse(screen.isLoaded);
		assertNull(screen.getSelectedItem());
	}

	// with wrapping on, a tab key before the tabs are loaded does nothing
	@Test
	public void wrappingTabKeyWithNoTabsDoesNothing() {
		Tabs screen = new Tabs(true);
		screen.handleKey(OptionsMenuTest.RIGHT);
		assertEquals(0, screen.tabIndex);
		assertNull(screen.changed);
	}

	// with the app's layout, the tab strip lies between the header and the list: a tap on its right half shows the next tab
	@Test
	public void tapOnTheStripSwitchesTabs() {
		AppCanvas.strings = MainCanvas.getInstance().readSection("/images/resourceStrings_English.txt", 0);
		AppCanvas.layoutForMode(false, false);
		Tabs screen = new Tabs();
		screen.addItem(tab("A"));
		screen.addItem(tab("B"));
		screen.onPointerReleased(200, LayoutConstants.tabBox.y + 2);
		assertEquals(1, screen.tabIndex);
	}
}
