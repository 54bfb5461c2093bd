package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The requests of the server protocol, sent by RequestQueue to the stand-in server, read by ResponseParser. */
public class StandInServerTest {
    private static HttpServer server;
    private static String host;
    private static Vector papers;

    @BeforeClass
    public static void start() throws Exception {
        RecordStorageTest.memoryRms();
        ContentFetcher.getInstance(false); // made at start-up by AppCanvas; the parser switches it on and off
        server = stubs.NewsServer.start(0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        RequestQueue.baseUrl = host + "/cr.action?";
        RequestQueue.extraParams = "&client=j2me&res=240x320&tableType=0&clientId=emu1&appVer=1&brand=B&isReg=Y&imgFmt=1"
                + "&featureMask=98&langMask=2047&cellid=&lat=&long=&udid=u1";
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    private static HttpRequest request(String url, String method, String data) throws Exception {
        HttpRequest r = new HttpRequest(2, url, method, data, 1, null, false);
        r.payload = RequestQueue.getInstance().execute(r);
        return r;
    }

    private static byte[] get(String url) throws Exception {
        return request(url, "GET", null).payload;
    }

    private static UpgradeCheckScreen upgradeCheck(String query) throws Exception {
        UpgradeCheckScreen screen = ResponseParserTest.newTarget();
        papers = ResponseParser.parseConfig(request(query, "POST", "").payload, screen);
        return screen;
    }

    @Test
    public void connectAndConfig() throws Exception {
        HttpRequest connect = new HttpRequest(3, host + "/connect.jsp", "GET", null, 1, null, false);
        connect.appendParams = false;
        RequestQueue.getInstance().execute(connect);
        assertEquals(200, connect.statusCode);

        UpgradeCheckScreen first = upgradeCheck("act=upgradeCheck&fKey=IN&npKey=&npListVer=&ctListVer=&splashId=&conType=false");
        assertEquals("Success", first.responseStatus);
        assertTrue(first.paperListReceived);
        assertEquals("IN", first.familyKey);
        assertEquals(10, papers.size());
        assertEquals(4, ((FileEntry) papers.elementAt(0)).categories.size());
        assertEquals(0, ((FileEntry) papers.elementAt(2)).categories.size());
        assertTrue(first.splashUrl.indexOf("image=splash_S1&npKey=") > 0);
        assertEquals(host + "/cr.action?", AppCanvas.baseUrl);
        assertTrue(AppCanvas.newsBaseUrl.startsWith(host) && AppCanvas.triggerUrl.startsWith(host));

        UpgradeCheckScreen paper = upgradeCheck("act=upgradeCheck&fKey=IN&npKey=TS&npListVer=1&ctListVer=0&splashId=S1&conType=false");
        assertTrue(paper.categoryListReceived && !paper.paperListReceived);
        assertEquals(2, ((FileEntry) papers.elementAt(0)).categories.size());
        assertNull(paper.splashUrl);

        Vector countries = ResponseParser.parseCountries(get("act=countryList&countryVer=0"));
        assertEquals(3, countries.size());
        assertEquals("IN", ((CacheEntry) countries.elementAt(0)).id);
        Vector more = ResponseParser.parsePapers(null, get("act=npList&fKey=IN"));
        assertEquals("KN", ((FileEntry) more.elementAt(0)).key);
        assertEquals(1, ((FileEntry) more.elementAt(0)).categories.size());
    }

    @Test
    public void headlinesArticleAndImages() throws Exception {
        PageResponse page = ResponseParser.parseHomeResponse(get("act=headlines&np=DN&ct=top&numAds=1"));
        assertEquals("Success", page.status);
        assertEquals(1, page.kind);
        HttpRequest2 story = (HttpRequest2) page.items.elementAt(0);
        assertEquals("dn1", story.uid);
        assertEquals(3, story.action);
        assertTrue(new String(story.body, "UTF-8").startsWith("The south-west monsoon"));
        assertEquals(9, ((HttpRequest2) page.items.elementAt(4)).action);
        assertNotNull(((HttpRequest2) page.items.elementAt(5)).form);
        HttpRequest2 next = (HttpRequest2) page.items.elementAt(6);
        assertTrue(next.linkRow && next.link.indexOf("page=2") > 0);

        PageResponse second = ResponseParser.parseHomeResponse(get(next.link));
        assertTrue(((HttpRequest2) second.items.elementAt(0)).linkRow);
        assertEquals("dn5", ((HttpRequest2) second.items.elementAt(1)).uid);

        PageResponse part2 = ResponseParser.parseHomeResponse(get(story.moreLink));
        assertTrue(new String(((HttpRequest2) part2.items.elementAt(0)).body, "UTF-8").startsWith(" Heavy rain"));

        assertTrue(story.imageUrl.indexOf("image=dn1&npKey=DN") > 0);

        PageResponse tamil = ResponseParser.parseHomeResponse(get("act=headlines&np=TS&ct=top&numAds=1"));
        assertEquals("பருவமழை கேரளத்தை அடைந்தது", ((HttpRequest2) tamil.items.elementAt(0)).title);
        assertEquals(6, ResponseParser.parseHomeResponse(get("act=headlines&np=DN&ct=photos")).kind);
    }

    @Test
    public void formsShareFeedback() throws Exception {
        PageResponse page = ResponseParser.parseHomeResponse(get("act=headlines&np=DN&ct=top&numAds=1"));
        MenuSettings form = ((HttpRequest2) page.items.elementAt(5)).form;
        assertEquals(7, form.items.size());
        assertEquals(3, form.commands.size()); // Submit, Send by SMS, Back
        String ok = "name=Ravi&city=Chennai&section=top&langs=en,hi&photo=";
        assertEquals("Success", ResponseParser.parseHomeResponse(request("act=formPost&form=survey", "POST", ok).payload).status);
        StringRecord refused = ResponseParser.parseResponseStatus(request("act=formPost&form=survey", "POST", "name= &city= ").payload);
        assertEquals("Failure", refused.status);
        assertEquals("Name is required.", refused.message);
        assertEquals(2, ResponseParser.parseStandalonePopup(get("act=reg&npKey=DN")).items.size());

        MenuSettings share = ResponseParser.parseFormPopup(get("act=sharePopup"));
        assertEquals(3, ((ItemSpec) share.items.elementAt(0)).options.size());
        String shareUrl = ShareScreen.serverUrl + "act=facebook&uid=dn1";
        assertEquals("FailureExit", ResponseParser.parseResponseStatus(request(shareUrl, "POST", "uname=&pwd=&comment=Hi").payload).status);
        assertEquals("Success", ResponseParser.parseResponseStatus(request(shareUrl, "POST", "uname=0412&pwd=0733&comment=Hi").payload).status);

        HttpRequest feedback = request("act=feedback", "POST", "<feedback>Nice app  ContactInfo: me</feedback>");
        assertTrue(feedback.succeeded);
    }

    @Test
    public void adsAndPush() throws Exception {
        upgradeCheck("act=upgradeCheck&fKey=IN&npKey=&npListVer=&ctListVer=&splashId=S1&conType=false");
        String ad = "app-id=" + ContentFetcher.appId + "&context=cat=%s:Top;fKey=IN;npKey=%s;clientId=emu1;appver=1;client=j2me;"
                + "&sessionid=&resolution=240x320&zone=p1:p2&imgFmt=1";
        HttpRequest ads = new HttpRequest(2, ContentFetcher.baseUrl, "POST", ad.replace("%s", "DN"), 1, null, false);
        ads.appendParams = false;
        PageResponse withAds = ResponseParser.parseHomeResponse(RequestQueue.getInstance().execute(ads));
        assertEquals(2, withAds.items.size());
        String texts = ((ScreenElement) withAds.items.elementAt(0)).text + ((ScreenElement) withAds.items.elementAt(1)).text;
        assertTrue(texts.indexOf("Monsoon sale") >= 0);
        HttpRequest none = new HttpRequest(2, ContentFetcher.baseUrl, "POST", ad.replace("%s", "TS"), 1, null, false);
        none.appendParams = false;
        assertEquals(0, ResponseParser.parseHomeResponse(RequestQueue.getInstance().execute(none)).items.size());

        PageResponse news = ResponseParser.parseHomeResponse(get(AppCanvas.newsBaseUrl + "&fKey=IN&npKey=DN&ctKey=top&newsUid=dn3"));
        assertEquals("dn3", ((HttpRequest2) news.items.elementAt(0)).uid);
        assertNull(ResponseParser.parseHomeResponse(get(AppCanvas.newsBaseUrl + "&fKey=IN&npKey=DN&ctKey=top&newsUid=none")));
        assertTrue(request(AppCanvas.triggerUrl + "&pushPort=5000&wakeup=1", "GET", null).succeeded);
    }
}
