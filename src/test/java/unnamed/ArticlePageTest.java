package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.junit.Test;

import com.galneno.indiui.IndiCommand;

// The article screen: headline, image (or the load-image link), body, table,
// "read more" appended, RIGHT/LEFT to the next/previous article, Back to the list.
public class ArticlePageTest {
    static MainCanvas canvas;
    static ArticlePage page;

    @BeforeClass
    public static void app() throws Exception {
        OptionsMenuTest.device();
        OptionsMenuTest.platform("Nokia");
        canvas = MainCanvas.getInstance();
        AppCanvas.navigator = canvas;
        AppCanvas.strings = canvas.readSection("/images/resourceStrings_English.txt", 0);
        AppCanvas.backCommand = new IndiCommand("Back", null, null, 2, 1);
        AppCanvas.hideAds = true; // no ad bar in these tests
        AppCanvas.listScreen = new ItemProvider();
        AppCanvas.collectionScreen = new SearchResultsScreen();
        AppCanvas.activePaper = new FileEntry();
        page = new ArticlePage();
    }

    static HttpRequest2 article(String uid, String title) throws Exception {
        HttpRequest2 item = new HttpRequest2();
        item.uid = uid;
        item.title = title;
        item.action = 3;
        item.imageUrl = "http://127.0.0.1:9/cr.action?act=img&image=" + uid + "&npKey=DN";
        item.body = ("Text of " + title + ".").getBytes("UTF-8");
        item.parts.addElement("<table><tr><td>India</td><td>287</td></tr></table>");
        item.moreLink = "act=story&id=" + uid + "&p=2";
        item.moreText = "Read more";
        return item;
    }

    // the ad engine's text ad for position p1, with its link
    static PageResponse textAd() {
        ScreenElement ad = new ScreenElement();
        ad.position = 0; // p1
        ad.elementType = 1; // text
        ad.text = "Monsoon sale";
        ad.labels[0] = "url";
        ad.alternates[0] = "http://127.0.0.1:9/cr.action?act=adClick&zone=p1";
        PageResponse ads = new PageResponse();
        ads.items.addElement(ad);
        return ads;
    }

    static String texts() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < page.items.size(); i++) {
            Object o = page.items.elementAt(i);
            if (o instanceof TextItem) b.append("T:").append(((TextItem) o).getText()).append('\n');
            if (o instanceof EditableTextItem) b.append("L:").append(((EditableTextItem) o).getText()).append('\n');
            if (o instanceof ResultItem) b.append("I\n");
            if (o instanceof TableItem) b.append("TABLE\n");
        }
        return b.toString();
    }

    @Test
    public void articleShowsHeadlineLoadLinkBodyTableAndReadMore() throws Exception {
        AppCanvas.showImages = false; // images off
        HttpRequest2 item = article("a1", "Rain in Delhi");
        page.showPage(item, true, 0, AppCanvas.listScreen);
        String t = texts();
        assertTrue(t, t.startsWith("T:Rain in Delhi\nL:" + AppCanvas.strings[100] + "\nT:Text of Rain in Delhi.\nL:Read more\nTABLE\n"));
        // the image arrives: it replaces the link
        page.loader.putCached(0, new KeyValueEntry(item.imageUrl, Image.createImage(20, 10), "a1"));
        page.renderContent(page.loader.currentPage, null);
        t = texts();
        assertTrue(t, t.startsWith("T:Rain in Delhi\nI\nT:Text of Rain in Delhi.\n"));
        // "read more": the next part is appended and the link goes
        HttpRequest2 more = new HttpRequest2();
        more.body = " Part two.".getBytes("UTF-8");
        page.loader.putCached(2, new KeyValueEntry(item.moreLink, more, null));
        page.renderContent(page.loader.currentPage, null);
        t = texts();
        assertTrue(t, t.indexOf("T:Text of Rain in Delhi. Part two.\nTABLE\n") > 0);
        // images on: the image is asked for at once and its placeholder stands in for the link
        AppCanvas.showImages = true;
        try {
            page.showPage(article("a2", "Flood"), true, 0, AppCanvas.listScreen);
        } finally {
            AppCanvas.showImages = false;
        }
        assertTrue(texts(), texts().startsWith("T:Flood\nI\nT:Text of Flood.\n"));
    }

    // a table that came as a text part (UTF-8 bytes) is laid out like one that came as a table
    @Test
    public void tableInATextPartHasItsRows() throws Exception {
        HttpRequest2 item = article("a3", "Scores");
        item.parts.addElement(((String) item.parts.elementAt(0)).getBytes("UTF-8"));
        page.showPage(item, true, 0, AppCanvas.listScreen);
        assertTwoTablesAlike(page.items);
    }

    // the screen's items hold two tables of the same height
    static void assertTwoTablesAlike(Vector items) {
        Vector tables = new Vector();
        for (int i = 0; i < items.size(); i++)
            if (items.elementAt(i) instanceof TableItem) tables.addElement(items.elementAt(i));
        assertEquals(2, tables.size());
        assertEquals(((TableItem) tables.elementAt(0)).itemHeight, ((TableItem) tables.elementAt(1)).itemHeight);
    }

    // text shown scrolled to a selection pages back to page 1 of 3, three lines a page
    @Test
    public void pagerScrolledToASelectionPagesBackToTheFirstPage() {
        TextPager pager = new TextPager(0, 0, 200, 0, 0);
        pager.setBounds(0, 0, 200, 3 * pager.getRowHeight() - 1);
        char[] text = "a\nb\nc\nd\ne\nf\ng".toCharArray();
        pager.setTextAndScroll(text, text.length, 8); // the selection is on line e
        pager.scroll(-1);
        pager.scroll(-1);
        pager.paint(Image.createImage(200, 100).getGraphics());
        assertEquals(0, pager.firstLine);
        assertEquals("1/3", pager.pageLabel);
    }

    // Save Image writes the loaded image's bytes to fileconn.dir.photos over JSR-75 (MicroEmulator's file system)
    @Test
    public void saveImageWritesTheFile() throws Exception {
        File root = Files.createTempDirectory("fs").toFile();
        new File(root, "c").mkdir();
        Map params = new HashMap();
        params.put("fsRoot", root.getPath());
        new org.microemu.cldc.file.FileSystem().registerImplementation(params);
        System.setProperty("fileconn.dir.photos", "file:///c/");
        AppCanvas.photoGallery = new PhotoGalleryScreen();
        AppCanvas.hasFileConnection = AppCanvas.photoGallery.isFileConnectionSupported();
        HttpRequest2 item = article("e1", "Eclipse");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        page.loader.putCached(0, new KeyValueEntry(item.imageUrl, png.toByteArray(), "e1"));
        page.showPage(item, true, 0, AppCanvas.listScreen);
        for (int i = 0; i < page.menuCommands.size(); i++) {
            IndiCommand c = (IndiCommand) page.menuCommands.elementAt(i);
            if ("Save Image".equals(c.title)) page.commandAction(c);
        }
        File saved = new File(root, "c/e1");
        for (int i = 0; i < 50 && saved.length() < png.size(); i++) Thread.sleep(100);
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void rightAndLeftOpenNextAndPreviousArticleBackReturns() throws Exception {
        Vector rows = new Vector();
        rows.addElement(article("b1", "First"));
        rows.addElement(article("b2", "Second"));
        rows.addElement(article("b3", "Third"));
        AppCanvas.collectionScreen.articles.set(rows, 0, "Sports");
        canvas.setScreen(AppCanvas.collectionScreen);
        page.showPage((HttpRequest2) rows.elementAt(0), true, 2, AppCanvas.collectionScreen);
        assertSame(page, MainCanvas.current);
        canvas.keyPressed(OptionsMenuTest.RIGHT);
        assertSame(rows.elementAt(1), page.newsItem);
        assertEquals("T:Second", texts().substring(0, 8));
        canvas.keyPressed(OptionsMenuTest.LEFT);
        canvas.keyPressed(OptionsMenuTest.LEFT);
        assertSame(rows.elementAt(2), page.newsItem);
        page.commandAction(AppCanvas.backCommand);
        assertSame(AppCanvas.collectionScreen, MainCanvas.current);
        assertEquals(2, AppCanvas.collectionScreen.articles.position);
    }

    @Test
    public void textAdSlidesInBelowTheArticle() throws Exception {
        page.showPage(article("c1", "Budget"), true, 0, AppCanvas.listScreen);
        int fullHeight = LayoutConstants.bottomBarPanel.height;
        PageResponse ads = textAd();
        final String[] opened = new String[1]; // the URL the MIDlet asks the phone to open
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {MicroEmulator.class},
                (proxy, m, args) -> m.getName().equals("platformRequest") && (opened[0] = (String) args[0]) != null ? false : null));
        AppCanvas.midlet = new com.galneno.newshunt.Main();
        AppCanvas.hideAds = false;
        try {
            page.handle(ads);
            Thread.sleep(3000);
            assertTrue(LayoutConstants.bottomBarPanel.height + " < " + fullHeight, LayoutConstants.bottomBarPanel.height < fullHeight);
            canvas.keyPressed(OptionsMenuTest.FIRE); // its link opens
            assertEquals(((ScreenElement) ads.items.elementAt(0)).alternates[0], opened[0]);
        } finally {
            AppCanvas.hideAds = true;
        }
    }

    @Test
    public void contactLinkOpensItsForm() throws Exception {
        HttpRequest2 item = article("d1", "Contest");
        LabelEntry contact = new LabelEntry();
        contact.label = "Call us";
        contact.form = new MenuSettings();
        contact.form.title = "Contact";
        ItemSpec text = new ItemSpec();
        text.kind = 8;
        text.label = "Write to us";
        contact.form.items.addElement(text);
        item.contacts.addElement(contact);
        page.showPage(item, true, 0, AppCanvas.listScreen);
        for (int i = 0; i < page.items.size(); i++) {
            Object o = page.items.elementAt(i);
            if (o instanceof EditableTextItem && ((EditableTextItem) o).getText().equals("Call us")) {
                page.itemActivated((BaseScreen) o);
            }
        }
        assertTrue(MainCanvas.current instanceof FormScreen);
    }
}
