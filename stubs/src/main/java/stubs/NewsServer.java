/*
 * Stand-in for the NewsHunt news server, which cannot be had.
 * Bound to 127.0.0.1; builds every reply from NewsData and the request, and logs each request it answers.
 * It also answers absolute request URIs, so a JVM started with -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT reaches it for http://news-portal.example/... too.
 * Start: java -cp target/NewsHunt-stubs.jar stubs.NewsServer [port]   (default 8080)
 * Options: -Dnewshunt.upgrade=optional|mandatory (offer an app upgrade), -Dnewshunt.splashId=S2 (offer a new splash),
 *          -Dnewshunt.groupByLang=Y (the newspaper list grouped by language, with the "Recently Read" group).
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class NewsServer implements HttpHandler {
    static final int PAGE_SIZE = 4;
    private static final String HIDE = "<nh><header status=\"Failure\"><reason>This news is not available</reason></header></nh>";
    /** A form's way out: a command that is not "pos" and has no action returns to the screen before the form. */
    private static final String BACK = "<command type=\"neg\" name=\"Back\"/>";
    private int clients;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("NewsHunt stand-in server: http://127.0.0.1:" + port + "/cr.action? "
                + "(as a proxy it also answers http://news-portal.example/...)");
    }

    /** Starts the server on 127.0.0.1:port (0: any free port); stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new NewsServer());
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public void handle(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), "UTF-8");
        URI uri = ex.getRequestURI();
        String host = uri.isAbsolute() ? uri.getScheme() + "://" + uri.getRawAuthority() : "http://" + (ex.getRequestHeaders().containsKey("Host")
                ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + ex.getLocalAddress().getPort());
        Map<String, String> q = params(uri.getRawQuery());
        System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + ex.getRequestMethod() + " " + uri
                + (body.length() == 0 ? "" : "\n    body (" + ex.getRequestHeaders().getFirst("Content-Type") + "): " + (body.length() > 400 ? body.substring(0, 400) + "... (" + body.length() + " chars)" : body)));
        String act = q.containsKey("act") ? q.get("act") : "";
        boolean connect = String.valueOf(uri.getPath()).endsWith("connect.jsp");
        String type = act.equals("img") ? "image/png" : connect ? "text/html" : "text/xml; charset=UTF-8";
        int status = 200;
        byte[] reply;
        try {
            String xml = connect ? "<html><body>OK</body></html>" : answer(act, q, body, host);
            if (act.equals("img")) {
                reply = image(q);
            } else if (xml == null) {
                status = 404;
                reply = envelope("Failure", "Unknown request", "", "").getBytes("UTF-8");
            } else {
                reply = xml.getBytes("UTF-8");
            }
        } catch (RuntimeException e) {
            status = 500;
            type = "text/xml; charset=UTF-8";
            reply = envelope("Failure", String.valueOf(e), "", "").getBytes("UTF-8");
        }
        System.out.println("    -> " + status + " " + type + ", " + reply.length + " bytes");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, reply.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** The XML reply for one request, or null when nothing answers it. */
    private String answer(String act, Map<String, String> q, String body, String host) {
        if (act.length() == 0 && body.startsWith("app-id=")) {
            return ads(body, host);
        } else if (act.equals("upgradeCheck")) {
            return config(q, body, host);
        } else if (act.equals("countryList")) {
            StringBuilder b = new StringBuilder("<countryList countryVer=\"1\">");
            for (int i = 0; i < NewsData.FAMILIES.length; i++) {
                String[] f = NewsData.FAMILIES[i];
                b.append("<country").append(attr("fKey", f[0])).append(attr("iso_code", f[0])).append(attr("code", f[2]))
                        .append(" isPhoneFont=\"N\"").append(attr("isSelected", i == 0 ? "Y" : "N")).append('>').append(esc(f[1])).append("</country>");
            }
            return envelope("Success", null, "", b.append("</countryList>").toString());
        } else if (act.equals("npList")) {
            String[] f = family(q.get("fKey"));
            StringBuilder b = new StringBuilder("<family").append(attr("key", f[0])).append(attr("nameEng", f[1])).append('>');
            String[] keys = f[4].split(" ");
            for (int i = 0; i < keys.length; i++) {
                paper(b, NewsData.find(NewsData.PAPERS, 0, keys[i]), false, true, host);
            }
            return envelope("Success", null, "", b.append("</family>").toString());
        } else if (act.equals("headlines")) {
            return headlines(q, host);
        } else if (act.equals("story") || act.equals("pushNews")) {
            boolean story = act.equals("story");
            String np = q.get(story ? "np" : "npKey");
            String[] s = null;
            for (int i = 0; i < NewsData.STORIES.length; i++) {
                if (NewsData.STORIES[i][2].equals(q.get(story ? "id" : "newsUid")) && (np == null || NewsData.STORIES[i][0].equals(np))) {
                    s = NewsData.STORIES[i];
                }
            }
            int part = story && q.get("p") != null ? Integer.parseInt(q.get("p")) : 1;
            if (s == null || part < 1 || part > s[4].split("\\|").length) {
                return HIDE;
            }
            StringBuilder b = new StringBuilder();
            item(b, s, part, host);
            return envelope("Success", null, " responseType=\"list\" refreshTime=\"600\"", b.toString());
        } else if (act.equals("form") || act.equals("reg")) {
            String[] form = NewsData.find(NewsData.FORMS, 0, act.equals("reg") ? "reg" : String.valueOf(q.get("id")));
            return form == null ? null : envelope("Success", null, "", formPopup(form));
        } else if (act.equals("formPost")) {
            return formPost(q, body);
        } else if (act.equals("sharePopup")) {
            return envelope("Success", null, "", "<share text=\"Share this story\"><formPopup><title>Share</title>"
                    + "<formItem type=\"list\"><desc>Share via</desc><option name=\"Facebook\" action=\"facebook\">Facebook</option>"
                    + "<option name=\"Twitter\" action=\"twitter\">Twitter</option><option name=\"SMS\" action=\"sms\">SMS</option>"
                    + "<submit replaceText=\"$s\">$s</submit></formItem>"
                    + "<command type=\"pos\" name=\"Share\" action=\"share\"><formSubmit replaceText=\"$d\">$d</formSubmit></command>"
                    + BACK + "</formPopup>" + tag("shareServerUrl", host + "/cr.action?") + "</share>");
        } else if (act.equals("facebook") || act.equals("twitter")) {
            String[] keys = {"uname", "pwd", "comment"};
            String site = act.equals("facebook") ? "Facebook" : "Twitter";
            boolean ok = field(body, "uname", keys).length() > 0 && field(body, "pwd", keys).length() > 0;
            String msg = ok ? "Shared on " + site + ": story " + q.get("uid") : site + ": please enter your user name and password.";
            String status = ok ? "Success" : "FailureExit";
            if (field(body, "pwd", keys).equals("517652787475593")) { // the password "wrong", as ShareLoginForm encodes it: refused, log in again
                return envelope("Failure", null, " status=\"Failure\"" + attr("msg", site + ": wrong user name or password.") + " action=\"authenticate\" url=\"\"", "");
            }
            return envelope(status, ok ? null : msg, attr("status", status) + attr("msg", msg) + " action=\"\" url=\"\"", "");
        } else if (act.equals("feedback")) {
            boolean ok = between(" " + between(body, "<feedback>", "</feedback>"), " ", "ContactInfo:").trim().length() > 0;
            return envelope(ok ? "Success" : "Failure", ok ? null : "Empty feedback", "", "");
        } else if (act.equals("wakeup")) {
            System.out.println("    push registered: client " + q.get("clientId") + " listens for SMS on port " + q.get("pushPort"));
            return envelope("Success", null, "", "");
        } else if (act.equals("clReport") || act.equals("beacon") || act.equals("adClick")) {
            return envelope("Success", null, "", "");
        }
        return null;
    }

    /** upgradeCheck: the family's papers (first time, or a new npListVer), or one paper's categories (npKey=). */
    private String config(Map<String, String> q, String body, String host) {
        String[] f = family(q.get("fKey"));
        String np = q.get("npKey");
        boolean onePaper = np != null && np.length() > 0 && (" " + f[3] + " " + f[4] + " ").indexOf(" " + np + " ") >= 0;
        String clientId = q.get("clientId");
        if (clientId == null || clientId.length() == 0 || clientId.equals("null")) {
            synchronized (this) {
                clientId = "emu" + (++clients);
            }
        }
        if (body.startsWith("report=")) {
            System.out.println("    usage report for " + (body.split("<np>").length - 1) + " paper(s)");
        }
        StringBuilder b = new StringBuilder("<config>").append(tag("clientId", clientId)).append(tag("baseUrl", host + "/cr.action?"))
                .append(tag("nfNpListUrl", "act=npList&fKey=" + f[0]));
        String fKey = q.get("fKey");
        boolean noFamily = fKey == null || fKey.length() == 0; // international build before a country is chosen
        if (!noFamily && (!onePaper || !"1".equals(q.get("npListVer")))) {
            b.append("<family").append(attr("key", f[0])).append(attr("nameEng", f[1])).append(" npListVer=\"1\"")
                    .append(attr("groupByLang", System.getProperty("newshunt.groupByLang", "N"))).append(" downloadLogo=\"Y\">");
            String[] keys = f[3].split(" ");
            for (int i = 0; i < keys.length; i++) {
                String[] p = NewsData.find(NewsData.PAPERS, 0, keys[i]);
                paper(b, p, true, p[6].equals("Y"), host);
            }
            b.append("</family>");
        }
        if (onePaper && !"1".equals(q.get("ctListVer"))) { // its categories: none stored yet (ctListVer 0 or empty), or an older list
            paper(b, NewsData.find(NewsData.PAPERS, 0, np), f[3].indexOf(np) >= 0, true, host);
        }
        String upgrade = System.getProperty("newshunt.upgrade", "");
        if (upgrade.equals("optional") || upgrade.equals("mandatory")) {
            b.append("<appUpgradeUrl").append(attr("optional", upgrade.equals("optional") ? "Y" : "N")).append('>')
                    .append(esc(host + "/NewsHunt.jad")).append("</appUpgradeUrl>");
        }
        String splash = System.getProperty("newshunt.splashId", "S1");
        if (!splash.equals(q.get("splashId"))) {
            b.append("<splashUpgradeUrl").append(attr("id", splash)).append('>')
                    .append(esc(imageUrl(host, "splash_" + splash, "", 240, 320))).append("</splashUpgradeUrl>");
        }
        return envelope("Success", null, "", b.append(tag("friendSMS", "Read the news in your language with NewsHunt."))
                .append(tag("sharePopupLink", "act=sharePopup")).append("<shareMsg replaceText=\"##\">Read ## on NewsHunt</shareMsg>")
                .append(tag("clReportLink", "act=clReport")).append(tag("feedBackLink", "act=feedback"))
                .append("<adengine app-id=\"nh-stand-in\" enabled=\"1\" p1index=\"0\" p2index=\"3\">").append(esc(host)).append("/ads.action?</adengine>")
                .append("<registration status=\"Y\" optional=\"Y\">act=reg</registration><countryVer>1</countryVer><wakeup>")
                .append(tag("newsBaseUrl", host + "/cr.action?act=pushNews")).append(tag("triggerUrl", host + "/cr.action?act=wakeup"))
                .append("</wakeup></config>").toString());
    }

    private static void paper(StringBuilder b, String[] p, boolean inFamily, boolean withCategories, String host) {
        b.append("<np").append(attr("key", p[0])).append(attr("nameEng", p[1])).append(attr("nameUni", p[2])).append(attr("language", p[3]))
                .append(attr("inFamily", inFamily ? "Y" : "N")).append(" ctListVer=\"1\"").append(attr("dispLang", p[3]))
                .append(attr("isPhoneFont", p[4])).append(attr("isNaviPhoneFont", p[4])).append(attr("groupDisp", p[3])).append('>')
                .append(tag("imgLink", imageUrl(host, "logo_" + p[0], p[0], 100, 24)));
        for (int i = 0, n = 0; withCategories && i < NewsData.CATEGORIES.length; i++) {
            String[] c = NewsData.CATEGORIES[i];
            if (c[0].equals(p[0]) && c[5].equals("Y")) {
                b.append("<ct").append(attr("key", c[1])).append(attr("nameEng", c[2])).append(attr("nameUni", c[3]))
                        .append(attr("link", "act=headlines&np=" + p[0] + "&ct=" + c[1])).append(attr("optional", n++ < 2 ? "N" : "Y")).append("/>");
            }
        }
        b.append("</np>");
    }

    /** A category's headlines, PAGE_SIZE a page (page=, or the page holding itemUid=), with previous/next rows. */
    private String headlines(Map<String, String> q, String host) {
        String np = q.get("np");
        String ct = q.get("ct");
        String[] cat = null;
        for (int i = 0; i < NewsData.CATEGORIES.length; i++) {
            if (NewsData.CATEGORIES[i][0].equals(np) && NewsData.CATEGORIES[i][1].equals(ct)) {
                cat = NewsData.CATEGORIES[i];
            }
        }
        if (cat == null) {
            return envelope("Failure", "No such category", " responseType=\"error\"", "");
        }
        int count = 0;
        int page = 1;
        for (int i = 0; i < NewsData.STORIES.length; i++) {
            String[] s = NewsData.STORIES[i];
            if (s[0].equals(np) && s[1].equals(ct) && s[2].equals(q.get("itemUid"))) {
                page = count / PAGE_SIZE + 1;
            }
            count += s[0].equals(np) && s[1].equals(ct) ? 1 : 0;
        }
        page = q.get("page") != null ? Integer.parseInt(q.get("page")) : page;
        String link = "act=headlines&np=" + np + "&ct=" + ct + "&page=";
        StringBuilder b = new StringBuilder(tag("imgLink", imageUrl(host, "logo_" + np, np, 100, 24)));
        if (page > 1) {
            b.append("<previous title=\"Previous\" action=\"prev\"").append(attr("link", link + (page - 1))).append("/>");
        }
        for (int i = 0, n = 0; i < NewsData.STORIES.length; i++) {
            String[] s = NewsData.STORIES[i];
            if (s[0].equals(np) && s[1].equals(ct) && n++ / PAGE_SIZE == page - 1) {
                item(b, s, 1, host);
            }
        }
        if (page == 1 && np.equals("DN") && ct.equals("top")) {
            String rest = " layout=\"1\" refreshTime=\"0\" showAds=\"N\" share=\"N\" isReg=\"Y\">";
            String[] form = NewsData.FORMS[0];
            b.append("<item title=\"State news\" uid=\"dn-states\" action=\"collection\" link=\"act=headlines&amp;np=DN&amp;ct=states\"")
                    .append(rest).append("<data>News from the states</data></item><item").append(attr("title", form[1]))
                    .append(" uid=\"dn-survey\" action=\"form\"").append(attr("link", "act=form&np=DN&id=" + form[0])).append(rest)
                    .append(tag("data", form[2])).append(formPopup(form)).append("</item>");
        }
        if (page == 1 && np.equals("DB") && ct.equals("top")) { // in a Hindi paper the survey's Unicode field types Hindi
            String[] form = NewsData.FORMS[0];
            b.append("<item").append(attr("title", form[1])).append(" uid=\"db-survey\" action=\"form\"").append(attr("link", "act=form&np=DB&id=" + form[0]))
                    .append(" layout=\"1\" refreshTime=\"0\" showAds=\"N\" share=\"N\" isReg=\"Y\">").append(tag("data", form[2])).append(formPopup(form)).append("</item>");
        }
        if (page * PAGE_SIZE < count) {
            b.append("<next title=\"More\" action=\"next\"").append(attr("link", link + (page + 1))).append("/>");
        }
        String ads = NewsData.find(NewsData.PAPERS, 0, np)[5].equals("Y") ? "1" : "0";
        return envelope("Success", null, attr("responseType", cat[4]) + " refreshTime=\"600\"" + attr("enabled", ads), b.toString());
    }

    /** One story as an item: part 1 comes with the headline, the other parts answer "read more". */
    private static void item(StringBuilder b, String[] s, int part, String host) {
        String[] parts = s[4].split("\\|");
        String pg = s[1].equals("photos") ? "pg" : "";
        String story = "act=story&np=" + s[0] + "&id=" + s[2] + "&p=";
        b.append("<item").append(attr("title", s[3])).append(attr("uid", s[2])).append(attr("action", pg.length() > 0 ? "photo" : "detail"))
                .append(attr("link", story + part)).append(" layout=\"3\" refreshTime=\"0\" showAds=\"N\" share=\"Y\" isReg=\"Y\">")
                .append(tag(pg.length() > 0 ? "pgImgLink" : "imgLink", imageUrl(host, s[2], s[0], 160, 100)))
                .append('<').append(pg).append("iconLink width=\"40\" height=\"30\">").append(esc(imageUrl(host, s[2], s[0], 40, 30)))
                .append("</").append(pg).append("iconLink>").append(tag("data", part == 1 ? parts[0] // "read more" answers the rest: the app appends it to the text it has, once
                        : " " + String.join(" ", java.util.Arrays.copyOfRange(parts, part - 1, parts.length))));
        String[] table = NewsData.find(NewsData.TABLES, 0, s[2]);
        if (table != null && part == 1) {
            b.append("<table><![CDATA[<tr><td>").append(table[1].replace(";", "</td><td>").replace("|", "</td></tr><tr><td>"))
                    .append("</td></tr>]]></table>");
        }
        if (part == 1 && parts.length > 1) {
            b.append("<moreLink").append(attr("link", story + (part + 1))).append(" waitText=\"Loading...\" isDummy=\"N\">Read more</moreLink>");
        }
        b.append("</item>");
    }

    private static String formPopup(String[] form) {
        StringBuilder b = new StringBuilder("<formPopup>").append(tag("title", form[1])).append(tag("desc", form[2]));
        for (int i = 3; i < form.length; i++) {
            String[] f = (form[i] + " ").split(";");
            String kind = f[0].equals("unicode") ? "edit\" editType=\"0\" isUnicodeEditor=\"Y" : f[0].equals("edit") ? "edit\" editType=\"0" : f[0];
            b.append("<formItem type=\"").append(kind).append("\">").append(f[2].length() > 0 ? tag("desc", f[2]) : "");
            String[] options = f[4].trim().length() > 0 ? f[4].trim().split(",") : new String[0];
            for (int j = 0; j < options.length; j++) {
                String[] o = options[j].split("=");
                b.append("<option").append(attr("name", o[0])).append(j == 0 ? " isSelected=\"true\">" : ">").append(esc(o[1])).append("</option>");
            }
            b.append(f[1].length() > 0 ? "<submit replaceText=\"$v\">" + f[1] + "=$v</submit>" : "").append("</formItem>");
        }
        b.append("<command type=\"pos\" name=\"Submit\" action=\"http\"><formSubmit").append(attr("dest", "act=formPost&form=" + form[0]))
                .append(" replaceText=\"$d\">$d</formSubmit><waitText>Sending...</waitText><confText>Thank you!</confText></command>");
        if (form[0].equals("survey")) {
            b.append("<command type=\"pos\" name=\"Send by SMS\" action=\"sendSMS\"><formSubmit").append(attr("dest", NewsData.FORM_SMS_NUMBER))
                    .append(" replaceText=\"$d\">SURVEY $d</formSubmit><confText>Your SMS was sent.</confText></command>");
        }
        return b.append(BACK).append("</formPopup>").toString();
    }

    /** A form's POST: refused naming the first required field left empty, else thanked. */
    private static String formPost(Map<String, String> q, String body) {
        String[] form = NewsData.find(NewsData.FORMS, 0, String.valueOf(q.get("form")));
        if (form == null) {
            return envelope("Failure", "Unknown form", " status=\"Failure\" msg=\"Unknown form\"", "");
        }
        String[] keys = new String[form.length - 3];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = form[i + 3].split(";")[1];
        }
        StringBuilder got = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            String[] f = form[i + 3].split(";");
            String value = keys[i].length() > 0 ? field(body, keys[i], keys) : "";
            if (f[3].equals("Y") && value.length() == 0) {
                String msg = f[2] + " is required.";
                return envelope("Failure", msg, " status=\"Failure\"" + attr("msg", msg), "");
            }
            got.append(keys[i].length() > 0 ? " " + keys[i] + "=" + (value.length() > 40 ? value.length() + " chars" : value) : "");
        }
        System.out.println("    " + form[1] + " received:" + got);
        String msg = "Thank you. Your " + form[1].toLowerCase() + " was received.";
        // the answer is shown as a form of its own (FormScreen queues a <formPopup> of the reply and opens it): a message with OK
        return envelope("Success", null, " status=\"Success\"" + attr("msg", msg), "<formPopup>" + tag("title", form[1])
                + "<formItem type=\"confirm\">" + tag("desc", msg) + "</formItem><command type=\"pos\" name=\"OK\"/></formPopup>");
    }

    /** The ad engine: text ads (an image ad for the "wait" zone) for papers with ads, else enabled="0". */
    private static String ads(String body, String host) {
        String np = between(body, "npKey=", ";");
        String[] p = NewsData.find(NewsData.PAPERS, 0, np);
        if (p == null || !p[5].equals("Y")) {
            return envelope("Success", null, " enabled=\"0\"", "");
        }
        String[] zones = between(body, "zone=", "&").split("[:|]");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < zones.length; i++) {
            String z = zones[i];
            String text = z.equals("p1") ? "Monsoon sale: 20% off umbrellas at Raja Stores" : "Learn Hindi in 30 days - SMS LEARN to 56767";
            String click = host + "/cr.action?act=adClick&zone=" + z;
            b.append("<ad").append(attr("position", z)).append(" span=\"30\">").append(z.equals("wait")
                    ? "<type>imgData</type><content><imgData>" + Base64.getEncoder().encodeToString(Picture.png("ad_" + np, p[1], 200, 60)) + "</imgData>"
                    : "<type>text</type><content>" + tag("text", text)).append("</content>").append(tag("altText", text))
                    .append("<action><a type=\"url\">").append(esc(click)).append("</a></action>")
                    .append(tag("beaconUrl", host + "/cr.action?act=beacon&zone=" + z + "&npKey=" + np)).append(tag("landingUrl", click)).append("</ad>");
        }
        return envelope("Success", null, " enabled=\"1\"", b.toString());
    }

    /** act=img&image=NAME&npKey=NP[&w=&h=]: a generated PNG (logo_NP: the paper's logo; splash_ID: a splash). */
    private static byte[] image(Map<String, String> q) {
        String name = q.containsKey("image") ? q.get("image") : "image";
        boolean logo = name.startsWith("logo_");
        int w = q.containsKey("w") ? Integer.parseInt(q.get("w")) : 160;
        int h = q.containsKey("h") ? Integer.parseInt(q.get("h")) : 100;
        String[] p = logo ? NewsData.find(NewsData.PAPERS, 0, name.substring(5)) : null;
        String label = name.startsWith("splash_") ? "NewsHunt " + name.substring(7) : p != null ? p[1] : w < 60 ? "" : name;
        return Picture.png(name, label, Math.min(Math.max(w, 8), 480), Math.min(Math.max(h, 8), 640));
    }

    private static String[] family(String fKey) {
        String[] f = NewsData.find(NewsData.FAMILIES, 0, String.valueOf(fKey));
        return f != null ? f : NewsData.FAMILIES[0];
    }

    static String imageUrl(String host, String name, String np, int w, int h) {
        return host + "/cr.action?act=img&image=" + name + "&npKey=" + np + "&w=" + w + "&h=" + h;
    }

    static String envelope(String status, String reason, String bodyAttrs, String children) {
        return "<nh><header" + attr("status", status) + ">" + (reason != null ? tag("reason", reason) : "") + "</header><body"
                + bodyAttrs + ">" + children + "</body></nh>";
    }

    static String tag(String name, String text) {
        return "<" + name + ">" + esc(text) + "</" + name + ">";
    }

    static String attr(String name, String value) {
        return " " + name + "=\"" + esc(value) + "\"";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A field of a form or share body: "key=value" at the start or after a separator, up to the next known key. */
    static String field(String body, String key, String[] keys) {
        int start = keyAt(body, key, 0);
        if (start < 0) {
            return "";
        }
        start += key.length() + 1;
        int end = body.length();
        for (int i = 0; i < keys.length; i++) {
            int next = keys[i].length() > 0 ? keyAt(body, keys[i], start) : -1;
            end = next >= 0 && next < end ? next : end;
        }
        String value = body.substring(start, end);
        while (value.length() > 0 && "&|~;,#\r\n".indexOf(value.charAt(value.length() - 1)) >= 0) {
            value = value.substring(0, value.length() - 1); // the separator the client put between fields
        }
        return value.trim();
    }

    private static int keyAt(String body, String key, int from) {
        for (int i = body.indexOf(key + "=", from); i >= 0; i = body.indexOf(key + "=", i + 1)) {
            if (i == 0 || !Character.isLetterOrDigit(body.charAt(i - 1))) {
                return i;
            }
        }
        return -1;
    }

    private static String between(String s, String start, String end) {
        int i = s.indexOf(start);
        int j = i < 0 ? -1 : s.indexOf(end, i + start.length());
        return i < 0 ? "" : s.substring(i + start.length(), j < 0 ? s.length() : j);
    }

    static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<String, String>();
        String[] pairs = query == null ? new String[0] : query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0 && !map.containsKey(pairs[i].substring(0, eq))) {
                try {
                    map.put(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    map.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
                }
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
