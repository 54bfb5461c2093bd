package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

// The server replies parsed into the objects the screens read.
public class ResponseParserTest {
	private static final String HEAD = "<nh><header status=\"Success\"><reason>ok</reason></header>";

	@org.junit.BeforeClass
	public static void emulator() throws Exception {
		RecordStorageTest.memoryRms();
	}

	private static byte[] utf8(String s) throws Exception {
		return s.getBytes("UTF-8");
	}

	// UpgradeCheckScreen's constructor starts threads and screens; the parser only fills its fields.
	static UpgradeCheckScreen newTarget() throws Exception {
		Class unsafe = Class.forName("sun.misc.Unsafe");
		java.lang.reflect.Field f = unsafe.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return (UpgradeCheckScreen) unsafe.getMethod("allocateInstance", Class.class).invoke(f.get(null), UpgradeCheckScreen.class);
	}

	@Test
	public void upgradeCheckConfigGivesPapersWithCategories() throws Exception {
		String np = "<np key=\"DN\" nameEng=\"Daily\" nameUni=\"Dainik\" language=\"english\" inFamily=\"Y\" ctListVer=\"3\""
				+ " dispLang=\"English\" isPhoneFont=\"Y\" isNaviPhoneFont=\"N\" groupDisp=\"Eng\"><imgLink>http://i/logo.png</imgLink>"
				+ "<ct key=\"top\" nameEng=\"Top\" nameUni=\"TopU\" link=\"act=headlines&amp;np=DN&amp;ct=top\" optional=\"N\"/>"
				+ "<clCt key=\"biz\" nameEng=\"Biz\" nameUni=\"BizU\" link=\"act=headlines&amp;ct=biz\" optional=\"Y\"><imgLink>x</imgLink></clCt></np>";
		String xml = HEAD + "<body><config><clientId>C1</clientId><baseUrl>http://127.0.0.1:8080/cr.action?</baseUrl>"
				+ "<family key=\"F\" nameEng=\"India\" npListVer=\"1\" groupByLang=\"N\" downloadLogo=\"Y\">" + np
				+ "<np key=\"TI\" nameEng=\"Times\" nameUni=\"T\" language=\"hindi\" inFamily=\"Y\" ctListVer=\"1\" dispLang=\"Hindi\""
				+ " isPhoneFont=\"N\" isNaviPhoneFont=\"Y\" groupDisp=\"Hin\"/></family>"
				+ "<adengine app-id=\"A\" enabled=\"0\" p1index=\"1\" p2index=\"2\">http://ads/x</adengine>"
				+ "<registration status=\"Y\" optional=\"Y\">act=reg</registration><countryVer>9</countryVer>"
				+ "<wakeup><newsBaseUrl>http://n?</newsBaseUrl><triggerUrl>http://t?</triggerUrl></wakeup></config></body></nh>";
		UpgradeCheckScreen target = newTarget();
		Vector papers = ResponseParser.parseConfig(utf8(xml), target);
		assertEquals("Success", target.responseStatus);
		assertEquals("ok", target.customMessage);
		assertEquals("F", target.familyKey);
		assertTrue(target.paperListReceived);
		assertTrue(target.needsCountryList);
		assertEquals("C1", AppCanvas.clientId);
		assertEquals("http://127.0.0.1:8080/cr.action?", AppCanvas.baseUrl);
		assertEquals("act=reg", AppCanvas.registrationLink);
		assertEquals("http://ads/x?", ContentFetcher.baseUrl);
		assertEquals("http://n?", AppCanvas.newsBaseUrl);
		assertEquals("http://t?", AppCanvas.triggerUrl);
		assertEquals(2, papers.size());
		FileEntry p = (FileEntry) papers.elementAt(0);
		assertEquals("DN", p.key);
		assertEquals("Daily", p.title);
		assertEquals("english", p.language);
		assertEquals("3", p.categoryListVersion);
		assertEquals("Eng", p.group);
		assertEquals("http://i/logo.png", p.logoUrl);
		assertTrue(p.inFamily && p.phoneFont && !p.naviPhoneFont);
		assertEquals(1, ((FileEntry) papers.elementAt(1)).order);
		assertEquals(2, p.categories.size());
		Resource top = (Resource) p.categories.elementAt(0);
		assertEquals("top", top.key);
		assertEquals("Top", top.label);
		assertEquals("act=headlines&np=DN&ct=top", top.link);
		assertFalse(top.optional);
		assertTrue(((Resource) p.categories.elementAt(1)).optional);
		assertEquals(1, ((Resource) p.categories.elementAt(1)).priority);
	}

	@Test
	public void countryListGivesCountries() throws Exception {
		String xml = HEAD + "<body><countryList countryVer=\"2\"><country fKey=\"IN\" iso_code=\"IN\" code=\"91\" isPhoneFont=\"N\""
				+ " isSelected=\"Y\">India</country><country fKey=\"LK\" iso_code=\"LK\" code=\"94\" isPhoneFont=\"Y\" isSelected=\"N\">"
				+ "Sri Lanka</country></countryList></body></nh>";
		Vector countries = ResponseParser.parseCountries(utf8(xml));
		assertEquals("2", AppCanvas.countryVer);
		assertEquals(2, countries.size());
		CacheEntry in = (CacheEntry) countries.elementAt(0);
		assertEquals("IN", in.id);
		assertEquals("India", in.name);
		assertEquals("IN", in.isoCode);
		assertTrue(in.selected && !in.phoneFont);
		CacheEntry lk = (CacheEntry) countries.elementAt(1);
		assertEquals(1, lk.priority);
		assertTrue(lk.phoneFont && !lk.selected);
	}

	@Test
	public void headlinesGiveItemsAndAdsBeforeAndAfterThem() throws Exception {
		String xml = "<nh><header status=\"Success\"/><body responseType=\"list\" enabled=\"0\"><imgLink>banner</imgLink>"
				+ "<ad position=\"p1\" type=\"text\"><content><text>Ad one</text></content><beaconUrl>http://b1</beaconUrl></ad>"
				+ "<item title=\"Headline\" uid=\"n1\" action=\"detail\" layout=\"1\" link=\"act=story&amp;id=n1\" refreshTime=\"60\""
				+ " share=\"N\"><img src=\"x\"><a/></img><imgLink>http://img/1.png</imgLink><icon/>"
				+ "<iconLink width=\"40\" height=\"30\">http://icon</iconLink><data>Body &amp; text</data><text>para</text>"
				+ "<table><![CDATA[<tr><td>x</td></tr>]]></table>"
				+ "<moreLink link=\"act=story&amp;p=2\" waitText=\"Loading\" isDummy=\"N\">Read more</moreLink></item>"
				+ "<ad position=\"p3\"><type>text</type><content><text>Ad two</text></content></ad>"
				+ "<item title=\"Second\" uid=\"n2\" action=\"detail\"/>"
				+ "<next title=\"More\" action=\"next\" link=\"act=headlines&amp;page=2\"/></body></nh>";
		PageResponse page = ResponseParser.parseHomeResponse(utf8(xml));
		assertEquals("Success", page.status);
		assertEquals(1, page.kind);
		assertEquals("banner", page.imageUrl);
		assertEquals(5, page.items.size());
		ScreenElement ad1 = (ScreenElement) page.items.elementAt(0);
		assertEquals(1, ad1.elementType);
		assertEquals("Ad one", ad1.text);
		assertEquals("http://b1", ad1.beaconUrl);
		HttpRequest2 item = (HttpRequest2) page.items.elementAt(1);
		assertEquals("Headline", item.title);
		assertEquals("n1", item.uid);
		assertEquals(3, item.action);
		assertEquals("act=story&id=n1", item.link);
		assertEquals(60000, item.refreshInterval);
		assertEquals("http://img/1.png", item.imageUrl);
		assertEquals("http://icon", item.iconUrl);
		assertEquals("Body & text", new String(item.body, "UTF-8"));
		assertEquals("para", new String((byte[]) item.parts.elementAt(0), "UTF-8"));
		assertEquals("<table><tr><td>x</td></tr></table>", item.parts.elementAt(1));
		assertEquals("act=story&p=2", item.moreLink);
		assertEquals("Read more", item.moreText);
		assertEquals(1, item.number);
		assertEquals(2, ((HttpRequest2) page.items.elementAt(2)).number);
		HttpRequest2 next = (HttpRequest2) page.items.elementAt(3);
		assertTrue(next.linkRow);
		assertEquals(5, next.action);
		assertEquals("act=headlines&page=2", next.link);
		assertEquals("Ad two", ((ScreenElement) page.items.elementAt(4)).text);
	}

	@Test
	public void popupsWithoutFormItemsLeaveTheListWhole() throws Exception {
		MenuSettings registration = new MenuSettings();
		AppCanvas.registrationForm = registration;
		String empty = "<formPopup><title>Soon</title></formPopup>";
		String xml = "<nh><header status=\"Success\"/><body responseType=\"list\">"
				+ "<item title=\"Poll\" uid=\"n1\" action=\"detail\">" + empty + "</item>"
				+ "<item title=\"Desk\" uid=\"n2\" action=\"detail\"><contact text=\"Write\">" + empty + "</contact></item>"
				+ "<registration>" + empty + "</registration>" + empty + "</body></nh>";
		PageResponse page = ResponseParser.parseHomeResponse(utf8(xml));
		assertEquals(2, page.items.size());
		assertNull(((HttpRequest2) page.items.elementAt(0)).form);
		assertEquals("Write", ((LabelEntry) ((HttpRequest2) page.items.elementAt(1)).contacts.elementAt(0)).label);
		assertSame(registration, AppCanvas.registrationForm);
		assertFalse(TaskQueue.items.contains(null));
	}

	@Test
	public void formPopupGivesItemsAndCommands() throws Exception {
		String xml = HEAD + "<body><formPopup><title>Register</title><desc>Fill</desc>"
				+ "<formItem type=\"edit\" editType=\"1\"><desc>Name</desc><submit replaceText=\"$v\">name=$v</submit></formItem>"
				+ "<formItem type=\"single\"><desc>Gender</desc><option name=\"Male\" isSelected=\"true\">m</option>"
				+ "<option name=\"Female\">f</option></formItem><command type=\"pos\" name=\"Submit\" action=\"http\" method=\"POST\">"
				+ "<formSubmit dest=\"act=reg\" replaceText=\"$d\">$d</formSubmit><waitText>Wait</waitText><confText>Done</confText>"
				+ "</command></formPopup></body></nh>";
		MenuSettings menu = ResponseParser.parseStandalonePopup(utf8(xml));
		assertEquals("Register", menu.title);
		assertEquals(2, menu.items.size());
		ItemSpec edit = (ItemSpec) menu.items.elementAt(0);
		assertEquals(3, edit.kind);
		assertEquals(1, edit.editType);
		assertEquals("Name", edit.label);
		assertEquals("$v", edit.replaceText);
		assertEquals("name=$v", edit.template);
		ItemSpec single = (ItemSpec) menu.items.elementAt(1);
		assertEquals(2, single.options.size());
		MenuEntry male = (MenuEntry) single.options.elementAt(0);
		assertEquals("Male", male.name);
		assertEquals("m", male.text);
		assertTrue(male.selected);
		FormCommand cmd = (FormCommand) menu.commands.elementAt(0);
		assertEquals("pos", cmd.type);
		assertEquals("act=reg", cmd.dest);
		assertEquals("$d", cmd.replaceText);
		assertEquals("Wait", cmd.waitText);
	}

	@Test
	public void npListAndShareStatusReplies() throws Exception {
		String xml = HEAD + "<body><family key=\"F\" nameEng=\"India\"><np key=\"X1\" nameEng=\"Extra\" inFamily=\"N\"/>"
				+ "<np key=\"X2\" nameEng=\"More\" inFamily=\"N\"/></family></body></nh>";
		Vector papers = ResponseParser.parsePapers(null, utf8(xml));
		assertEquals(2, papers.size());
		assertEquals("X2", ((FileEntry) papers.elementAt(1)).key);
		assertFalse(((FileEntry) papers.elementAt(0)).inFamily);
		assertEquals("India", AppCanvas.familyName);
		StringRecord status = ResponseParser.parseResponseStatus(utf8("<nh><header status=\"Success\"/>"
				+ "<body status=\"FailureExit\" msg=\"Bad\" action=\"browser\" url=\"http://u\"/></nh>"));
		assertEquals("FailureExit", status.status);
		assertEquals("Bad", status.message);
		assertEquals("http://u", status.url);
	}
}
