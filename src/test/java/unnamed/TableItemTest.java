package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class TableItemTest {
    @Test
    public void tableRowsBecomeTextLines() {
        Vector rows = TableItem.parseRows("<table><tr><th>Team</th><th>Runs</th></tr>"
                + "<tr><td>India</td><td><b>287</b></td></tr><TR><TD> Nepal </TD></TR></table>");
        assertEquals(3, rows.size());
        assertEquals("Team | Runs", rows.elementAt(0));
        assertEquals("India | 287", rows.elementAt(1));
        assertEquals("Nepal", rows.elementAt(2));
    }
}
