package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

// The article screen's previous/next: wraps round the list, skips ads and rows that are not articles.
public class ArticleCursorTest {
	private static HttpRequest2 item(String uid, int action) {
		HttpRequest2 item = new HttpRequest2();
		item.uid = uid;
		item.action = (short) action;
		return item;
	}

	@Test
	public void nextAndPreviousWrapAndSkipAds() {
		Vector rows = new Vector();
		rows.addElement(new ScreenElement()); // ad
		rows.addElement(item("a", 3));
		rows.addElement(item("next", 5)); // next-page row
		rows.addElement(item("b", 7));
		rows.addElement(new ScreenElement());
		rows.addElement(item("c", 3));
		ArticleCursor cursor = new ArticleCursor();
		cursor.set(rows, 1, "Top");
		assertEquals(3, cursor.count);
		assertEquals(1, cursor.getSelectedIndex());
		assertEquals("Top", cursor.getCurrentText());
		assertEquals("b", cursor.getItem(1).uid);
		assertEquals(3, cursor.position);
		assertEquals(2, cursor.getSelectedIndex());
		assertEquals("c", cursor.getItem(1).uid);
		assertEquals("a", cursor.getItem(1).uid); // wraps, skipping the ad in row 0
		assertEquals("c", cursor.getItem(0).uid); // and back
		assertEquals(3, cursor.getSelectedIndex());
	}
}
