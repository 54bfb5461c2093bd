package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.junit.Test;

// The resources the start-up reads: the strings section, the Terms, and the images.
public class StartResourcesTest {
	private static byte[] read(String name) throws Exception {
		InputStream in = StartResourcesTest.class.getResourceAsStream(name);
		assertNotNull(name, in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) != -1;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	@Test
	public void stringsSectionHasEveryIndexTheCodeReads() throws Exception {
		String content = new String(read("/images/resourceStrings_English.txt"), "UTF-8");
		// as MainCanvas.readSection: from just after "$0" to the next "$", split on CRLF
		int start = content.indexOf("$0") + 2;
		String[] strings = StringUtils.split(content.substring(start, content.indexOf("$", start)), "\r\n");
		assertTrue(strings.length >= 129);
		assertEquals("Select", strings[0]);
		int[] twoPart = { 11, 27, 30, 31, 45, 48, 70, 71, 125 };
		for (int i = 0; i < twoPart.length; i++)
			assertTrue("strings[" + twoPart[i] + "]", StringUtils.split(strings[twoPart[i]], "##").length >= 2);
		assertTrue(read("/images/TermsandConditions.txt").length > 0);
	}

	@Test
	public void everyImageTheCodeLooksUpDecodes() throws Exception {
		byte[] data = read("/images/images.dat");
		String info = new String(read("/images/IconsInfo.txt"));
		Hashtable images = new Hashtable();
		// as MainCanvas.loadImages: "offset,length,name," triples
		String[] parts = StringUtils.split(info, ",");
		for (int i = 0; i + 2 < parts.length; i += 3) {
			int offset = Integer.parseInt(parts[i]);
			int length = Integer.parseInt(parts[i + 1]);
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data, offset, length));
			assertNotNull(parts[i + 2], image);
			images.put(parts[i + 2], image);
		}
		String[] needed = { "back", "spltop", "splbt", "strip", "highlighter", "loadimg", "default", "arrow", "camera",
				"listHlt11", "facebookTitle", "twitterTitle" };
		for (int i = 0; i < needed.length; i++)
			assertTrue(needed[i], images.containsKey(needed[i]));
		BufferedImage back = (BufferedImage) images.get("back");
		assertEquals(240, back.getWidth());
		assertEquals(320, back.getHeight());
	}
}
