/*
 * Stand-in for a phone network delivering an SMS to the emulator: sends one text message to the SMS
 * stand-in (org.microemu.cldc.sms.Connection) listening on 127.0.0.1:PORT (+ -Dnewshunt.sms.portOffset, default 0).
 *   java -cp target/NewsHunt-stubs.jar stubs.SendSms PORT "text"
 *   java -cp target/NewsHunt-stubs.jar stubs.SendSms PORT --news NPKEY CTKEY NEWSUID "message" [FKEY]
 * The second form sends a news alert NH#^$<yyMMddHH, two hours ahead, GMT>~22~message~fKey~npKey~ctKey~newsUid.
 */
package stubs;

import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class SendSms {
    private SendSms() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2 || (args[1].equals("--news") && args.length < 6)) {
            System.err.println("usage: SendSms PORT \"text\" | SendSms PORT --news NPKEY CTKEY NEWSUID \"message\" [FKEY]");
            System.exit(2);
        }
        String text = args[1];
        if (args[1].equals("--news")) {
            SimpleDateFormat gmt = new SimpleDateFormat("yyMMddHH");
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            text = "NH#^$" + gmt.format(new Date(System.currentTimeMillis() + 2 * 3600 * 1000L)) + "~22~" + args[5] + "~"
                    + (args.length > 6 ? args[6] : "IN") + "~" + args[2] + "~" + args[3] + "~" + args[4];
        }
        Socket socket = new Socket("127.0.0.1", Integer.parseInt(args[0]) + Integer.getInteger("newshunt.sms.portOffset", 0).intValue());
        OutputStream out = socket.getOutputStream();
        out.write(text.getBytes("UTF-8"));
        socket.close();
        System.out.println("sent to port " + args[0] + ": " + text);
    }
}
