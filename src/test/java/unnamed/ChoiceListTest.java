package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// A type 1 list keeps one choice; a type 2 list keeps many, except its exclusive (default) option.
public class ChoiceListTest {

    @BeforeClass
    public static void device() throws Exception {
        OptionsMenuTest.device();
        OptionsMenuTest.platform("Nokia");
    }

    @Test
    public void singleChoiceKeepsOne() {
        ChoiceList list = new ChoiceList("", 1, new ScrollList(""));
        list.add("Airtel", null);
        list.add("Idea", null);
        assertEquals(-1, list.selectedIndex());
        list.select(0);
        list.select(1);
        assertFalse(list.isSelected(0));
        assertEquals(1, list.selectedIndex());
    }

    @Test
    public void exclusiveOptionClearsTheOthers() {
        ChoiceList list = new ChoiceList("", 2, new ScrollList(""));
        list.add("a", null);
        list.add("b", null);
        list.add("none", null);
        list.defaultIndex = 2;
        list.select(0);
        list.select(1);
        assertEquals("1", list.selectionFlags.elementAt(1));
        assertTrue(list.isSelected(0));
        list.select(2);
        assertFalse(list.isSelected(0) || list.isSelected(1));
        list.select(0);
        assertFalse(list.isSelected(2));
    }

    @Test
    public void downMovesAndFireToggles() {
        ScrollList form = new ScrollList("");
        ChoiceList list = new ChoiceList("", 2, form);
        list.add("a", null);
        list.add("b", null);
        form.addItem(list);
        MainCanvas.current = form; // not painted: only the keys are under test
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.keyPressed(OptionsMenuTest.DOWN);
        canvas.keyPressed(OptionsMenuTest.FIRE);
        assertTrue(list.isSelected(1));
        canvas.keyPressed(OptionsMenuTest.FIRE);
        assertFalse(list.isSelected(1));
    }
}
