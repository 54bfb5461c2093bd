package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// processAll drops every enabled (done) form it passes, not every other one.
public class TaskQueueTest {
	@Test
	public void dropsAllEnabledEntries() {
		TaskQueue.items.removeAllElements();
		for (int i = 0; i < 3; i++) {
			MenuSettings done = new MenuSettings();
			done.shown = true;
			TaskQueue.add(done);
		}
		TaskQueue.processAll();
		assertEquals(0, TaskQueue.items.size());
	}

	@Test
	public void dropsEnabledEntriesWithAName() {
		TaskQueue.items.removeAllElements();
		MenuSettings done = new MenuSettings();
		done.shown = true;
		done.url = "act=form&id=survey";
		TaskQueue.add(done);
		TaskQueue.processAll();
		assertEquals(0, TaskQueue.items.size());
	}
}
