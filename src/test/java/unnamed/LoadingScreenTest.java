package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galneno.indiui.IndiCommand;

// Type 1 alerts stay until a command fires; type 2 go back by themselves or on any key.
public class LoadingScreenTest {
    static MainCanvas canvas;

    @BeforeClass
    public static void device() throws Exception {
        OptionsMenuTest.device();
        canvas = MainCanvas.getInstance();
    }

    @Before
    public void nokia() {
        OptionsMenuTest.platform("Nokia");
    }

    @Test
    public void typeOneWaitsForItsCommand() {
        OptionsMenuTest.Screen below = new OptionsMenuTest.Screen();
        canvas.setScreen(below);
        LoadingScreen alert = new LoadingScreen(null, "Are you sure?", 1);
        IndiCommand ok = new IndiCommand("OK", null, null, 4, 1);
        alert.addCommand(ok);
        alert.commandListener = below;
        alert.visible = true;
        canvas.setScreen(alert);
        canvas.keyPressed(OptionsMenuTest.DOWN);
        assertSame(alert, MainCanvas.current);
        // kept on top while another screen is set
        canvas.setScreen(new OptionsMenuTest.Screen());
        assertSame(alert, MainCanvas.current);
        canvas.keyPressed(OptionsMenuTest.LSK);
        assertSame(ok, below.fired);
        assertFalse(alert.visible);
    }

    @Test
    public void typeTwoReturnsOnAnyKey() {
        OptionsMenuTest.Screen below = new OptionsMenuTest.Screen();
        canvas.setScreen(below);
        canvas.setScreen(new LoadingScreen(null, "Saved", 2));
        canvas.keyPressed(OptionsMenuTest.DOWN);
        assertSame(below, MainCanvas.current);
    }

    @Test
    public void typeTwoGoesToNextAfterTwoSeconds() throws Exception {
        canvas.setScreen(new OptionsMenuTest.Screen());
        OptionsMenuTest.Screen next = new OptionsMenuTest.Screen();
        LoadingScreen toast = new LoadingScreen("Note", "Updated", 2);
        toast.setNext(next);
        canvas.setScreen(toast);
        assertSame(toast, MainCanvas.current);
        Thread.sleep(2600);
        assertSame(next, MainCanvas.current);
    }
}
