package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;

// SmsSender sends the text to sms://number (the stand-in writes it to its outbox) and reports success.
public class SmsSenderTest {
    @Test
    public void sendsTextAndReportsSuccess() throws Exception {
        File dir = File.createTempFile("sms", "");
        dir.delete();
        System.setProperty("newshunt.sms.dir", dir.getPath());
        final boolean[] result = new boolean[2];
        new SmsSender("5550123", "Read this: http://x/s?id=7", true, new BooleanListener() {
            public void onValueChanged(boolean value) {
                result[0] = true;
                result[1] = value;
            }
        }, null).run();
        assertTrue("listener called with success", result[0] && result[1]);
        InputStream in = new FileInputStream(new File(dir, "outbox.txt"));
        byte[] data = new byte[in.available()];
        in.read(data);
        in.close();
        String outbox = new String(data, "UTF-8");
        assertTrue(outbox, outbox.indexOf("to 5550123:\nRead this: http://x/s?id=7") >= 0);
    }
}
