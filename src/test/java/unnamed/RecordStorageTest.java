package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceFactory;
import org.microemu.util.MemoryRecordStoreManager;

// Papers, their categories and countries written to MicroEmulator's RMS and read back.
public class RecordStorageTest {
	// A device (AppCanvas's static init measures fonts) and an in-memory RMS; also used by ResponseParserTest.
	@BeforeClass
	public static void memoryRms() throws Exception {
		if (DeviceFactory.getDevice() == null)
			OptionsMenuTest.device();
		if (MIDletBridge.getMicroEmulator() != null && MIDletBridge.getMicroEmulator().getRecordStoreManager() != null)
			return;
		final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
		MIDletBridge.setMicroEmulator(new MicroEmulator() {
			public RecordStoreManager getRecordStoreManager() { return rms; }
			public Launcher getLauncher() { return null; }
			public String getAppProperty(String key) { return null; }
			public InputStream getResourceAsStream(String name) { return null; }
			public void notifyDestroyed(MIDletContext c) { }
			public void destroyMIDletContext(MIDletContext c) { }
			public int checkPermission(String permission) { return 1; }
			public boolean platformRequest(String url) { return false; }
		});
	}

	private static Resource category(String key, int priority, byte[] data) {
		Resource r = new Resource();
		r.key = key;
		r.label = key + "Eng";
		r.localName = key + "Uni";
		r.link = "act=headlines&ct=" + key;
		r.priority = priority;
		r.optional = priority == 1;
		r.data = data;
		return r;
	}

	@Test
	public void paperAndItsCategoriesAreReadBack() {
		FileEntry paper = new FileEntry();
		paper.key = "DN";
		paper.title = "Daily";
		paper.unicodeName = "Dainik";
		paper.categoryListVersion = "3";
		paper.logoUrl = "http://i/logo.png";
		paper.inFamily = true;
		paper.phoneFont = true;
		paper.isNew = true;
		paper.logo = new byte[] { 1, 2, 3 };
		paper.categories.addElement(category("top", 0, new byte[] { 7, 8 }));
		paper.categories.addElement(category("biz", 1, null));
		RecordStorage.savePaper(paper, true, false);

		FileEntry back = RecordStorage.loadPaper("DN");
		assertEquals("Daily", back.title);
		assertEquals("Dainik", back.unicodeName);
		assertEquals("3", back.categoryListVersion);
		assertEquals("http://i/logo.png", back.logoUrl);
		assertEquals("", back.familyKey);
		assertTrue(back.inFamily && back.phoneFont && back.isNew && !back.naviPhoneFont);
		assertArrayEquals(new byte[] { 1, 2, 3 }, back.logo);
		assertEquals(2, back.categories.size());
		Resource top = (Resource) back.categories.elementAt(0);
		assertEquals("top", top.key);
		assertEquals("topEng", top.label);
		assertEquals("act=headlines&ct=top", top.link);
		assertArrayEquals(new byte[] { 7, 8 }, top.data);
		assertTrue(((Resource) back.categories.elementAt(1)).optional);
		assertTrue(RecordStorage.loadPapers("NH_IFL").contains(paper));

		// the paper's categories are edited and saved on their own
		back.categories.removeElementAt(1);
		RecordStorage.saveCategories(back);
		assertEquals(1, RecordStorage.loadCategories(back.getFullKey()).size());
	}

	private static FileEntry paper(String key, boolean installed) {
		FileEntry paper = new FileEntry();
		paper.key = key;
		paper.title = key;
		paper.inFamily = installed;
		RecordStorage.savePaper(paper, false, false);
		return paper;
	}

	@Test
	public void paperMovedToTheOtherListLeavesTheRestAlone() {
		FileEntry kept = paper("KP", true), moved = paper("MV", false), dropped = paper("DR", false);
		moved.inFamily = true; // now in the family
		RecordStorage.savePaper(moved, false, false);
		assertTrue(RecordStorage.loadPapers("NH_IFL").contains(kept));
		assertTrue(RecordStorage.loadPaper("MV").inFamily);
		assertFalse(RecordStorage.loadPapers("NH_NFL").contains(moved));

		dropped.inFamily = true; // as the server now lists it, while it is still stored as added
		RecordStorage.deletePaper(dropped);
		assertFalse(RecordStorage.loadPapers("NH_NFL").contains(dropped));
		assertTrue(RecordStorage.loadPapers("NH_IFL").contains(kept));
	}

	@Test
	public void countryIsReadBack() {
		CacheEntry country = new CacheEntry();
		country.id = "IN";
		country.name = "India";
		country.isoCode = "IN";
		country.code = "91";
		country.npListUrl = "act=npList";
		country.priority = 4;
		country.selected = true;
		RecordStorage.saveCountry(country);

		CacheEntry back = RecordStorage.loadCountry("IN");
		assertEquals("India", back.name);
		assertEquals("91", back.code);
		assertEquals("act=npList", back.npListUrl);
		assertEquals("", back.reportLink);
		assertEquals(4, back.priority);
		assertTrue(back.selected && !back.phoneFont);
		Vector all = RecordStorage.loadCountries();
		assertTrue(all.contains(country));
	}

	@Test
	public void everyCollectedUidIsKept() {
		AppCanvas.collectionUids.clear();
		AppCanvas.collectionUids.put("top", "n1");
		AppCanvas.collectionUids.put("biz", "n2");
		RecordStorage.runStoreOp(12);
		AppCanvas.collectionUids.clear();
		RecordStorage.runStoreOp(13);
		assertEquals("n1", AppCanvas.collectionUids.get("top"));
		assertEquals("n2", AppCanvas.collectionUids.get("biz"));
	}
}
