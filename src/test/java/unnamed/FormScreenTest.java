package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galneno.indiui.IndiCommand;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

// Server forms: the fields' values are put into the submit templates and POSTed; an empty field of an
// item's form is refused; the share popup's Facebook option opens the login form, whose credentials
// and comment are POSTed to the share server.
public class FormScreenTest {
    static HttpServer server;
    static String host;
    static final BlockingQueue seen = new ArrayBlockingQueue(10);
    static volatile String reply = "<nh><header status=\"Success\"/><body/></nh>";
    static volatile String contentType;

    @BeforeClass
    public static void app() throws Exception {
        OptionsMenuTest.device();
        OptionsMenuTest.platform("Nokia");
        RecordStorageTest.memoryRms();
        MainCanvas canvas = MainCanvas.getInstance();
        AppCanvas.navigator = canvas;
        AppCanvas.strings = canvas.readSection("/images/resourceStrings_English.txt", 0);
        AppCanvas.activePaper = new FileEntry();
        server = RequestQueueTest.serve(new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                String body = RequestQueueTest.body(ex);
                String query = ex.getRequestURI().getQuery();
                if (query != null && query.startsWith("act=")) { // not the ad polling
                    contentType = ex.getRequestHeaders().getFirst("Content-Type");
                    seen.add(query.replaceAll("&t=\\d+", "") + " " + body);
                }
                byte[] b = reply.getBytes("UTF-8");
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            }
        });
        host = RequestQueue.baseUrl;
        AppCanvas.baseUrl = host;
        RequestQueue.extraParams = "";
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    static MenuSettings form(String nameAttrs) throws Exception {
        // a new URL each time: RequestQueue drops a request for a URL still in its queue
        return form(nameAttrs, "action=\"http\"><formSubmit dest=\"act=formPost&amp;t=" + System.nanoTime() + "\" replaceText=\"$d\">$d</formSubmit>");
    }

    static MenuSettings form(String nameAttrs, String command) throws Exception {
        String xml = "<nh><header status=\"Success\"/><body><form><formPopup><title>Survey</title>"
                + "<formItem type=\"edit\"" + nameAttrs + "><desc>Name</desc><submit replaceText=\"$v\">name=$v</submit></formItem>"
                + "<formItem type=\"single\"><desc>Section</desc><option name=\"top\">Top</option>"
                + "<option name=\"sports\" isSelected=\"true\">Sports</option><submit replaceText=\"$v\">section=$v</submit></formItem>"
                + "<command type=\"pos\" name=\"Submit\" " + command
                + "<confText>Thanks</confText></command></formPopup></form></body></nh>";
        return ResponseParser.parseFormPopup(xml.getBytes("UTF-8"));
    }

    static FormScreen show(MenuSettings page) {
        AppCanvas.navigator.setScreen(new ScrollList("home"));
        FormScreen screen = new FormScreen(page);
        screen.buildScreen();
        return screen;
    }

    // the text of the alert on top, once one is shown
    static String shown() throws Exception {
        for (int i = 0; i < 50 && !(MainCanvas.current instanceof LoadingScreen); i++) Thread.sleep(100);
        Field lines = LoadingScreen.class.getDeclaredField("lines");
        lines.setAccessible(true);
        StringBuffer text = new StringBuffer();
        java.util.Vector v = (java.util.Vector) lines.get(MainCanvas.current);
        for (int i = 0; i < v.size(); i++) text.append(v.elementAt(i));
        return text.toString();
    }

    @Test
    public void submitPostsTheFieldsAndAnEmptyFieldIsRefused() throws Exception {
        // the server's answer is a form of its own: a message with OK
        reply = "<nh><header status=\"Success\"/><body status=\"Success\"><formPopup><title>Survey</title><formItem type=\"confirm\">"
                + "<desc>Thank you</desc></formItem><command type=\"pos\" name=\"OK\"/></formPopup></body></nh>";
        show(form(" value=\"Ravi\"")).commandAction(new IndiCommand("Submit", null, null, 4, 1));
        assertEquals("act=formPost name=Ravi&section=sports", seen.poll(10, TimeUnit.SECONDS));
        for (int i = 0; i < 50 && !"Thank you".equals(shown()); i++) Thread.sleep(100);
        assertEquals("Thank you", shown());
        reply = "<nh><header status=\"Success\"/><body/></nh>";

        MenuSettings page = form("");
        page.fieldsRequired = true; // as the form of a news item
        FormScreen screen = show(page);
        screen.commandAction(new IndiCommand("Submit", null, null, 4, 1));
        assertTrue(MainCanvas.current instanceof LoadingScreen);
        assertNull(seen.poll(500, TimeUnit.MILLISECONDS));
    }

    static MenuSettings page(String items) throws Exception {
        return ResponseParser.parseFormPopup(("<nh><header status=\"Success\"/><body><form><formPopup><title>Survey</title>" + items
                + "<command type=\"pos\" name=\"Submit\" action=\"http\"><formSubmit dest=\"act=formPost&amp;t=" + System.nanoTime()
                + "\" replaceText=\"$d\">$d</formSubmit></command></formPopup></form></body></nh>").getBytes("UTF-8"));
    }

    @Test
    public void aFieldsButtonPostsItsTextAndTheFieldsAfterItKeepTheirOwn() throws Exception {
        FormScreen screen = show(page("<formItem type=\"edit\" value=\"Ravi\"><desc>Name</desc><button name=\"Check\" action=\"POST\" dest=\"act=check&amp;t="
                + System.nanoTime() + "\" replaceText=\"$b\" responseText=\"name=$b\"></button></formItem>"
                + "<formItem type=\"edit\" value=\"Pune\"><desc>City</desc><submit replaceText=\"$v\">city=$v</submit></formItem>"));
        int button = 0;
        while (!(screen.items.elementAt(button) instanceof EditableTextItem)) button++;
        screen.itemActivated((EditableTextItem) screen.items.elementAt(button)); // before any command
        assertEquals("act=check name=Ravi", seen.poll(10, TimeUnit.SECONDS));
        screen.commandAction(new IndiCommand("Submit", null, null, 4, 1));
        assertEquals("act=formPost city=Pune", seen.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void aConfirmationIsShownWhereverItStands() throws Exception {
        show(page("<formItem type=\"confirm\"><desc>Sure?</desc></formItem><formItem type=\"text\"><desc>Note</desc></formItem>"));
        assertEquals("Sure?", shown());
    }

    @Test
    public void facebookShareSendsCredentialsAndComment() throws Exception {
        ShareScreen.serverUrl = host;
        AppCanvas.articlePage = new ArticlePage();
        AppCanvas.articlePage.articleUid = "n1";
        AppCanvas.listScreen = new ItemProvider();
        // the share popup: one row per share type, the chosen row's name is dispatched
        MenuSettings share = ResponseParser.parseFormPopup(("<nh><header status=\"Success\"/><body><share text=\"Share\"><formPopup>"
                + "<formItem type=\"list\"><desc>Share via</desc><option name=\"Facebook\" action=\"facebook\">Facebook</option>"
                + "<option name=\"SMS\" action=\"sms\">SMS</option><submit replaceText=\"$s\">$s</submit></formItem>"
                + "<command type=\"pos\" name=\"Share\" action=\"share\"><formSubmit replaceText=\"$d\">$d</formSubmit></command>"
                + "</formPopup></share></body></nh>").getBytes("UTF-8"));
        share.iconList = true;
        FormScreen popup = show(share);
        for (int i = 0; i < popup.items.size(); i++) {
            Object row = popup.items.elementAt(i);
            if (row instanceof ResultItem && "Facebook".equals(((ResultItem) row).text)) {
                popup.selectItem(i);
                popup.itemActivated((ResultItem) row);
                break;
            }
        }
        ShareLoginForm login = (ShareLoginForm) MainCanvas.current;
        String[] values = {"ravi@example.com", "secret", "Good read & more"};
        Field text = InputItem.class.getDeclaredField("valueText");
        text.setAccessible(true);
        EditableTextItem signIn = null;
        for (int i = 0, k = 0; i < login.items.size(); i++) {
            Object item = login.items.elementAt(i);
            if (item instanceof InputItem) text.set(item, values[k++].toCharArray());
            if (item instanceof EditableTextItem) signIn = (EditableTextItem) item;
        }
        reply = "<nh><header status=\"Success\"/><body status=\"Success\" msg=\"Shared\" action=\"\" url=\"\"/></nh>";
        AppCanvas.usageLog.setLength(0);
        login.itemActivated(signIn);
        String request = (String) seen.poll(10, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("act=facebook&uid=n1 uname="));
        assertTrue(request, request.indexOf("&pwd=") > 0);
        assertEquals("Good read & more", java.net.URLDecoder.decode(request.substring(request.indexOf("&comment=") + 9).split("&")[0], "UTF-8"));
        for (int i = 0; i < 50 && AppCanvas.usageLog.length() == 0; i++) Thread.sleep(100);
        assertEquals("<shareNews><uid>n1</uid><facebook>ravi@example.com</facebook></shareNews>", AppCanvas.usageLog.toString());
        assertSame(popup, MainCanvas.previous);
        // over the socket transport an https share server is reached by https, never in clear through the socket
        ShareScreen.serverUrl = "https" + host.substring(4);
        RequestQueue.useSocket = true;
        RequestQueue.host = "socket" + host.substring(4, host.indexOf("/cr.action"));
        try {
            login.itemActivated(signIn);
            for (int i = 0; i < 50 && !"Posting Failed Please try again...".equals(shown()); i++) Thread.sleep(100);
            assertEquals("Posting Failed Please try again...", shown());
            assertNull(seen.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            RequestQueue.useSocket = false;
            ShareScreen.serverUrl = host;
        }
        // a refused login is shown, and the form is offered again
        reply = "<nh><header status=\"Failure\"/><body status=\"Failure\" msg=\"Wrong password\" action=\"authenticate\" url=\"\"/></nh>";
        login.itemActivated(signIn);
        assertTrue(seen.poll(10, TimeUnit.SECONDS) != null);
        for (int i = 0; i < 50 && !"Wrong password".equals(shown()); i++) Thread.sleep(100);
        assertEquals("Wrong password", shown());
    }

    @Test
    public void unicodeFieldShowsItsValueWithSystemFonts() throws Exception {
        AppCanvas.titleSystemFontSize = 0; // MicroEmulator's fonts: titles MEDIUM, body LARGE (AppCanvas picks them so)
        AppCanvas.bodySystemFontSize = 16;
        AppCanvas.layoutForMode(true, true); // an English paper with system fonts
        try {
            FormScreen screen = show(form(" isUnicodeEditor=\"Y\""));
            InputItem field = null;
            for (int i = 0; i < screen.items.size(); i++) if (screen.items.elementAt(i) instanceof InputItem && field == null) field = (InputItem) screen.items.elementAt(i);
            int[] empty = pixels(screen);
            field.handleKey(PlatformKeys.keyAction, false); // the Indic editor
            TextInputScreen editor = (TextInputScreen) MainCanvas.current;
            System.arraycopy("pune".toCharArray(), 0, editor.inputEngine.chars, 0, 4);
            editor.inputEngine.setLength(4);
            field.commandAction(TextInputScreen.doneCommand);
            assertEquals("pune", field.getValue());
            assertFalse("the value is drawn", java.util.Arrays.equals(empty, pixels(screen)));
        } finally {
            AppCanvas.layoutForMode(false, false);
        }
    }

    @Test
    public void aPinFieldIsMaskedAsAPasswordField() throws Exception {
        int[][] shots = new int[2][];
        for (int k = 0; k < 2; k++) {
            ScrollList form = new ScrollList("PIN");
            form.addItem(new InputItem("PIN", "1234", 4, k == 0 ? 65536 | 2 : 65536, 3, 1, 0, 0)); // PASSWORD | NUMERIC, PASSWORD
            form.paintContent();
            shots[k] = OptionsMenuTest.shot();
        }
        assertTrue(java.util.Arrays.equals(shots[0], shots[1]));
    }

    static int[] pixels(FormScreen screen) throws Exception {
        screen.paintContent();
        return OptionsMenuTest.shot();
    }

    static String outbox(File dir) throws Exception {
        File f = new File(dir, "outbox.txt");
        for (int i = 0; i < 50 && !f.exists(); i++) Thread.sleep(100);
        Thread.sleep(200);
        InputStream in = new FileInputStream(f);
        byte[] data = new byte[in.available()];
        in.read(data);
        in.close();
        return new String(data, "UTF-8");
    }

    @Test
    public void sendSmsFormAndSmsShareGoThroughTheSmsNetwork() throws Exception {
        File dir = File.createTempFile("sms", "");
        dir.delete();
        System.setProperty("newshunt.sms.dir", dir.getPath());
        show(form(" value=\"Ravi\"", "action=\"sendSMS\"><formSubmit dest=\"5550100\" replaceText=\"$d\">SURVEY $d</formSubmit>"))
                .commandAction(new IndiCommand("Submit", null, null, 4, 1));
        assertTrue(outbox(dir).indexOf("to 5550100:\nSURVEY name=Ravi&section=sports\n") > 0);
        assertEquals("Thanks", shown()); // the SMS was sent: the form's confText

        dir = File.createTempFile("sms", "");
        dir.delete();
        System.setProperty("newshunt.sms.dir", dir.getPath());
        AppCanvas.shareMessage = "Read ## on NewsHunt"; // shareMsg, replaceText="##"
        AppCanvas.shareReplaceText = "##";
        AppCanvas.articlePage = new ArticlePage();
        AppCanvas.articlePage.articleUid = "n7";
        AppCanvas.listScreen = new ItemProvider();
        UrlDispatcher.dispatch("sms");
        ShareLoginForm form = (ShareLoginForm) MainCanvas.current;
        form.itemActivated(new EditableTextItem("Send", "", 3, 10, 1, 0));
        Field box = ShareScreen.class.getDeclaredField("numberBox");
        Field send = ShareScreen.class.getDeclaredField("sendCommand");
        box.setAccessible(true);
        send.setAccessible(true);
        TextBox numberBox = (TextBox) box.get(AppCanvas.shareScreen);
        numberBox.setString("5550111");
        AppCanvas.shareScreen.commandAction((Command) send.get(AppCanvas.shareScreen), numberBox);
        assertTrue(outbox(dir).indexOf("to 5550111:\nRead n7 on NewsHunt\n") > 0);
    }

    @Test
    public void cameraPictureIsShownAndPostedAsMultipart() throws Exception {
        System.setProperty("supports.video.capture", "true");
        FormScreen screen = show(form(" value=\"Ravi\"><desc>Name</desc><submit replaceText=\"$v\">name=$v</submit></formItem>"
                + "<formItem type=\"capture\"><desc>Photo</desc><submit replaceText=\"$p\">photo=$p</submit></formItem><formItem type=\"text\""));
        VideoCapture camera = new VideoCapture(); // the camera stand-in gives a generated picture
        camera.callback = screen;
        camera.paint();
        camera.commandAction(camera.captureCommand);
        for (int i = 0; i < 50 && screen.capturedData == null; i++) Thread.sleep(100);
        synchronized (screen) { } // onImageCaptured has put the picture in
        boolean shown = false;
        for (int i = 0; i < screen.items.size(); i++) shown |= screen.items.elementAt(i) instanceof ResultItem;
        assertTrue(shown);
        screen.commandAction(new IndiCommand("Submit", null, null, 4, 1));
        String request = (String) seen.poll(10, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("act=formPost name=Ravi&photo=iVBORw0KGgo")); // a PNG, in Base64
        assertTrue(contentType, contentType.startsWith("multipart/form-data"));
    }

    @Test
    public void galleryPictureIsShownAndPosted() throws Exception {
        File home = File.createTempFile("home", "");
        home.delete();
        File photos = new File(home, ".microemulator/filesystem/root1/photos"); // MicroEmulator's JSR-75 file system
        System.setProperty("user.home", home.getPath());
        System.setProperty("fileconn.dir.photos", "file:///root1/photos/");
        System.clearProperty("supports.video.capture"); // no camera
        FormScreen screen = show(form(" value=\"Ravi\"><desc>Name</desc><submit replaceText=\"$v\">name=$v</submit></formItem>"
                + "<formItem type=\"capture\"><desc>Photo</desc><submit replaceText=\"$p\">photo=$p</submit></formItem><formItem type=\"text\""));
        int button = 0;
        while (!(screen.items.elementAt(button) instanceof EditableTextItem)) button++;
        screen.itemActivated((EditableTextItem) screen.items.elementAt(button)); // "Select Image from Gallery": no folder yet
        assertEquals("files not found. Please add the image to photo gallery", shown());
        photos.mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 20, 1), "png", new File(photos, "pic.png"));
        screen.itemActivated((EditableTextItem) screen.items.elementAt(button)); // again, with the picture there
        for (int i = 0; i < 50 && !(MainCanvas.current instanceof ItemList); i++) Thread.sleep(100);
        MainCanvas.current.commandListener.commandAction(CommandScreen.selectCommand); // the first file
        for (int i = 0; i < 50 && (MainCanvas.current instanceof ItemList || !(MainCanvas.current.commandListener instanceof PhotoGalleryScreen)); i++) Thread.sleep(100);
        PhotoGalleryScreen gallery = (PhotoGalleryScreen) MainCanvas.current.commandListener;
        gallery.commandAction(PhotoGalleryScreen.getDoneCommand(gallery));
        assertTrue(screen.items.elementAt(button - 1) instanceof ResultItem);
        screen.commandAction(new IndiCommand("Submit", null, null, 4, 1));
        String request = (String) seen.poll(10, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("act=formPost name=Ravi&photo=iVBORw0KGgo"));
    }
}
