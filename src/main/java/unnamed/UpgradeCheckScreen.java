/*
 * Runs one server upgrade check on a background thread and turns the reply into stored newspaper
 * data, prompts and screen changes. The constructor records the mode and, when interactive, shows
 * a progress message. It starts a side thread that fetches a wait-screen ad, then starts run(),
 * unless a mode 1 or 3 check arrives while another is running. run() holds the lock on
 * AppCanvas.exitCommand for the whole check, so checks never overlap; it posts a query, hands the
 * reply to ResponseParser.parseConfig with this screen, updates papers, recent papers, countries
 * and the splash, and picks the next screen or alert from the flags left behind. The static fields
 * mode, lastMode, running, interactive and message are shared by every instance, and commandAction
 * receives the user's answers, also waking run() while it waits on an optional upgrade prompt.
 */
package unnamed;

import com.galneno.indiui.IndiCommand;
import com.galneno.newshunt.Main;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class UpgradeCheckScreen extends CommandScreen implements Runnable, IndiCommandListener
{
	private final IndiCommand		retryCommand;
	private final IndiCommand		upgradeYesCommand;
	private final IndiCommand		upgradeNoCommand;
	private final IndiCommand		viewYesCommand;
	private final IndiCommand		viewNoCommand;
	private final IndiCommand		upgradeOkCommand;
	/**
	 * Mode of the newest screen; run() and its error handler read this rather than the constructor
	 * argument, and every constructor call overwrites it.
	 */
	private static short			lastMode				= -1;
	public static short				mode					= -1;
	/**
	 * Static, so a later constructor changes how an earlier, still running check reports its
	 * outcome.
	 */
	private static boolean			interactive;
	/**
	 * True from the start of run() until its finally block; the constructor reads it to skip mode
	 * 1 and 3 checks and to cancel the mode 3 instance.
	 */
	private static boolean			running;
	/**
	 * Text drawn by paintContent; set by showMessage and showStatus.
	 */
	private static String			message;
	/**
	 * Stored entry for the active paper, loaded in run() by resolvedKey; null when nothing is
	 * stored under that key.
	 */
	private FileEntry				currentPaper;
	/**
	 * Stays empty when no paper is active, so the query then sends an empty npKey.
	 */
	private String					newspaperKey			= "";
	private String					resolvedKey;
	public String					responseStatus;
	public String					customMessage;
	public String					upgradeUrl;
	public boolean					paperListReceived;
	public boolean					categoryListReceived;
	public String					splashUrl;
	public boolean					upgradeOptional;
	/**
	 * Set only for mode 3 screens; a mode 2 screen created while a check runs sets this instance's
	 * cancelled flag.
	 */
	public static UpgradeCheckScreen	activeInstance;
	/**
	 * Checked after parsing and after selectPaper; when true, run() returns without showing any
	 * outcome.
	 */
	public boolean					cancelled;
	public boolean					needsCountryList;
	/**
	 * Set true only after the whole client-family paper list is stored; the error handler reads it
	 * to decide whether to purge papers.
	 */
	public boolean					completed				= false;
	public String					familyKey;
	/**
	 * Marks that recent papers of another family were removed or rewritten; it selects a different
	 * final alert for a paper list.
	 */
	private boolean					recentPapersChanged		= false;

	/**
	 * Constructing the object starts the check; modes 0, 1 and 2 each show their own progress
	 * text, other modes show none.
	 */
	public UpgradeCheckScreen(short mode, boolean interactive)
	{
		super(null);
		retryCommand = new IndiCommand(AppCanvas.strings[25], null, null, Command.OK, 1);
		upgradeYesCommand = new IndiCommand(AppCanvas.strings[5], null, null, Command.OK, 1);
		upgradeNoCommand = new IndiCommand(AppCanvas.strings[6], null, null, Command.CANCEL, 1);
		viewYesCommand = new IndiCommand(AppCanvas.strings[5], null, null, Command.OK, 1);
		viewNoCommand = new IndiCommand(AppCanvas.strings[6], null, null, Command.CANCEL, 1);
		upgradeOkCommand = new IndiCommand(AppCanvas.strings[7], null, null, Command.OK, 1);
		UpgradeCheckScreen.mode = mode;
		lastMode = mode;
		UpgradeCheckScreen.interactive = interactive;
		String[] parts;
		switch (mode)
		{
			case 0:
				showMessage("Adding newspapers\nIt may take few minutes..");
				break;
			case 1:
				parts = StringUtils.split(AppCanvas.strings[27], "##");
				showMessage(parts[0] + "\n" + parts[1]);
				break;
			case 2:
				parts = StringUtils.split(AppCanvas.strings[30], "##");
				// Screens wider than 180 px also name the active paper on a third line.
				if(null != AppCanvas.activePaper && screenWidth > 180) showMessage(parts[0] + "\n" + parts[1] + " for\n" + AppCanvas.activePaper.title);
				else showMessage(parts[0] + "\n" + parts[1]);
				break;
			default:
				break;
		}
		if(interactive)
		{
			// Keeps the screen shown before this one in spareScreen before this screen replaces
			// it.
			MainCanvas.spareScreen = MainCanvas.previous;
			AppCanvas.showScreen(this);
		}
		// Fetch the category ad in the background
		new Thread(new Runnable()
		{
			private final UpgradeCheckScreen	owner	= UpgradeCheckScreen.this;

			public final void run()
			{
				UpgradeCheckScreen.preloadCategoryAd(owner);
			}
		}).start();
		// The ad thread above starts even when the check is skipped here; a mode 1 or 3 request
		// during a running check starts no second check.
		if(running && (mode == 1 || mode == 3)) return;
		if(mode == 3) activeInstance = this;
		// A mode 2 check overrides a running mode 3 check: the old run() sees cancelled and
		// returns at its next check, and this new check waits on the same lock.
		if(mode == 2 && running && activeInstance != null) activeInstance.cancelled = true;
		if(AppCanvas.activePaper != null)
		{
			newspaperKey = AppCanvas.activePaper.key;
			// Domestic installs and papers of the client's own family use the plain key; papers of
			// another family use getFullKey(), the key run() uses to load the stored entry.
			resolvedKey = AppCanvas.isDomestic ? newspaperKey : (StringUtils.isEqual(AppCanvas.activePaper.familyKey, AppCanvas.clientFKey) ? newspaperKey : AppCanvas.activePaper
					.getFullKey());
		}
		new Thread(this).start();
	}

	/**
	 * Handles every prompt this screen raises, including Retry, which starts a new interactive
	 * mode 0 check, and Exit; a command matching no branch is ignored.
	 */
	public final void commandAction(IndiCommand command)
	{
		if(command == upgradeYesCommand || command == upgradeOkCommand)
		{
			try
			{
				// Upgrade Yes or OK opens the upgrade URL through the platform and then ends the
				// application, even when the platform has no handler for the URL.
				AppCanvas.midlet.platformRequest(upgradeUrl);
			}
			catch(ConnectionNotFoundException e) { }
			AppCanvas.midlet.destroyApp(true);
		}
		else
		{
			if(command == upgradeNoCommand)
			{
				// Clearing offerUpgrade before notify lets the wait loop in run() exit, and keeps
				// later checks from offering the optional upgrade while it stays false.
				AppCanvas.offerUpgrade = false;
				synchronized(this)
				{
					notify();
				}
				if(interactive) AppCanvas.showScreen(this);
				else AppCanvas.showScreen(MainCanvas.previous);
			}
			else
			{
				if(command == viewYesCommand)
				{
					// View Yes goes to the new data: the country choice, the paper list through
					// step 5, or step 10 when the category list belongs to the paper still active;
					// otherwise it returns to the previous screen.
					if(needsCountryList && !AppCanvas.isDomestic)
					{
						AppCanvas.drawLoading();
						AppCanvas.forceCountryChoice = true;
						AppCanvas.runStep(15);
					}
					else
					{
						if(paperListReceived)
						{
							AppCanvas.drawLoading();
							AppCanvas.runStep(5);
						}
						else if(categoryListReceived && currentPaper != null && currentPaper.key.equals(AppCanvas.activePaperKey)) AppCanvas.runStep(10);
						else AppCanvas.showScreen(MainCanvas.previous);
					}
				}
				else
				{
					if(command == viewNoCommand)
					{
						// View No still forces navigation when the data to return to is missing,
						// either no stored country for the current family or no stored entry for
						// the active paper; it then shows an alert and returns without restoring
						// the previous screen.
						if(needsCountryList && !AppCanvas.isDomestic)
						{
							if(RecordStorage.loadCountry(AppCanvas.currentFamily.id) == null)
							{
								AppCanvas.drawLoading();
								AppCanvas.forceCountryChoice = true;
								AppCanvas.runStep(15);
								AppCanvas.showAlert(null, AppCanvas.strings[128], 2, null, null, null, null, false, false);
								return;
							}
						}
						else if(paperListReceived)
						{
							if(RecordStorage.loadPaper(AppCanvas.activePaperKey) == null)
							{
								AppCanvas.drawLoading();
								AppCanvas.runStep(5);
								AppCanvas.showAlert(null, AppCanvas.strings[32], 2, null, null, null, null, false, false);
								return;
							}
						}
						else if(categoryListReceived && currentPaper != null && currentPaper.key.equals(AppCanvas.activePaperKey)) AppCanvas.listScreen.populate(AppCanvas.activePaper, false);
						// Reached when nothing is missing; a category list for the still-active
						// paper was first pushed into the list screen.
						AppCanvas.showScreen(MainCanvas.previous);
					}
					else if(command == retryCommand) new UpgradeCheckScreen((short) 0, true);
					else if(command == AppCanvas.exitCommand) AppCanvas.midlet.notifyDestroyed();
				}
			}
		}
	}

	public final void onKeyPressed(int i)
	{
	}

	public final void onKeyReleased(int i)
	{
	}

	public final void onCustomKey(int i)
	{
	}

	/**
	 * Body of the check thread. Every early return still runs the finally block but skips the
	 * registration and share popup loads at the end.
	 */
	public final void run()
	{
		// Serializes checks: another instance's thread blocks here until this one leaves, and
		// running is set only after the lock is taken.
		synchronized(AppCanvas.exitCommand)
		{
			paperListReceived = false;
			running = true;
			try
			{
				// May be null, in which case the query falls back to empty fKey, npKey and
				// ctListVer parts.
				currentPaper = RecordStorage.loadPaper(resolvedKey);
				boolean updated = false;
				String source = AppCanvas.midlet.getAppProperty("src");
				// fKey prefers AppCanvas.familyKey and falls back to the stored paper's family;
				// npKey is sent for domestic installs or a stored paper of the current family,
				// ctListVer only for the latter. The src part appears only when the application
				// property exists.
				String query = "act=upgradeCheck&fKey="	+ ((StringUtils.isNotBlank(AppCanvas.familyKey)) ? AppCanvas.familyKey : ((currentPaper != null) ? currentPaper.familyKey : ""))
						+ "&npKey=" + (AppCanvas.isDomestic ? newspaperKey : ((currentPaper != null && currentPaper.familyKey.equals(AppCanvas.familyKey)) ? newspaperKey : ""))
						+ "&npListVer=" + (StringUtils.isBlank(AppCanvas.newspaperListVersion) ? "" : AppCanvas.newspaperListVersion) + "&ctListVer=" + ((currentPaper != null && currentPaper.familyKey.equals(AppCanvas.familyKey)) ? currentPaper.categoryListVersion : "")
						+ "&splashId=" + AppCanvas.splashId + (source != null ? ("&src=" + source) : "") + "&conType=" + RequestQueue.useSocket;
				RecordStorage.runStoreOp(10);
				HttpRequest request = new HttpRequest(2, query, "POST", AppCanvas.buildReport(), 1, null, false);
				byte response[] = RequestQueue.getInstance().execute(request);
				// Compared below with this.familyKey to see whether the reply moved the user to
				// another family.
				String previousKey = AppCanvas.familyKey;
				// parseConfig is given this screen; apart from the reset of paperListReceived and
				// the familyKey fallback, nothing in this class writes the public reply fields
				// read from here on.
				Vector papers = ResponseParser.parseConfig(response, this);
				if(cancelled) return;
				if(familyKey == null) familyKey = AppCanvas.familyKey;
				// Only Success or paperDeleted applies data; a null status goes to the error
				// handler, while any other status ends the check quietly.
				if("Success".equals(responseStatus) || "paperDeleted".equals(responseStatus))
				{
					// The NH_USAGE store is cleared only once the server accepted the request.
					RecordStorage.deleteStore("NH_USAGE");
					// A non-domestic reply naming a different family blanks the family key and
					// sends the user to the country choice instead of applying the data.
					if(StringUtils.isNotBlank(familyKey) && StringUtils.notEquals(previousKey, familyKey) && !AppCanvas.isDomestic)
					{
						AppCanvas.familyKey = "";
						AppCanvas.runStep(15);
						AppCanvas.showAlert(null, "Sorry for your inconvenience. Newspapers are not available for " + AppCanvas.countryName + ".", 2, null, null, null, null, false, false);
						return;
					}
					// The active paper was removed on the server: a client-family paper is deleted
					// from storage, any other is dropped from recent papers, and the paper list is
					// shown with the server's message or a default.
					if("paperDeleted".equals(responseStatus))
					{
						if(StringUtils.isEqual(familyKey, AppCanvas.clientFKey)) RecordStorage.deletePaper(currentPaper);
						else
						{
							if(currentPaper != null) RecordStorage.removeRecentPaper(currentPaper.getFullKey(), true, true);
							recentPapersChanged = true;
						}
						AppCanvas.drawLoading();
						AppCanvas.runStep(5);
						AppCanvas.showAlert(null, customMessage != null ? customMessage : AppCanvas.strings[32], 2, null, null, null, null, false, false);
						return;
					}
					RecordStorage.runStoreOp(8);
					AppCanvas.baseUrl = AppCanvas.defaultUrl;
					// Parameters appended to later requests, such as the country list query below;
					// rebuilt after each successful check with the current location and
					// registration values.
					RequestQueue.extraParams = (new StringBuffer()).append("&client=j2me&res=").append(screenWidth).append("x").append(screenHeight).append("&tableType=").append(AppCanvas.tableType)
							.append("&clientId=").append(AppCanvas.clientId).append("&appVer=").append(AppCanvas.appVersion).append("&brand=").append(AppCanvas.brand).append("&isReg=").append(AppCanvas.isReg ? "Y" : "N")
							.append("&imgFmt=").append(AppCanvas.imageFormat).append("&featureMask=").append(AppCanvas.featureMask).append("&langMask=2047&cellid=").append(LocationInfo.getCellId()).append("&lat=")
							.append(LocationInfo.latitude).append("&long=").append(LocationInfo.longitude).append("&udid=").append(AppCanvas.udid).toString();
					RequestQueue.baseUrl = AppCanvas.baseUrl;
					// An optional upgrade blocks this thread until the user answers; one already
					// declined (offerUpgrade false) is passed over, and a mandatory one shows an
					// OK-only prompt and ends the check.
					if(upgradeUrl != null)
						if(upgradeOptional && AppCanvas.offerUpgrade)
						{
							AppCanvas.showAlert(null, AppCanvas.strings[33], 1, upgradeYesCommand, upgradeNoCommand, this, null, false, false);
							// Block until the user answers the prompt (No clears offerUpgrade)
							synchronized(this)
							{
								while(AppCanvas.offerUpgrade) wait();
							}
						}
						else if(!upgradeOptional)
						{
							AppCanvas.showAlert(null, AppCanvas.strings[34], 1, upgradeOkCommand, null, this, null, false, false);
							return;
						}
					RecordStorage.runStoreOp(6);
					// Countries are refreshed before papers; updated is set even when
					// parseCountries returns null.
					if(needsCountryList && !AppCanvas.isDomestic)
					{
						query = AppCanvas.baseUrl + "act=countryList&countryVer=" + AppCanvas.countryVer + RequestQueue.extraParams;
						request = new HttpRequest(2, query, "GET", null, 1, null, false);
						response = RequestQueue.getInstance().execute(request);
						Vector countries = ResponseParser.parseCountries(response);
						if(null != countries)
						{
							AppCanvas.syncFamilies(countries);
							AppCanvas.setFamilies(countries);
							RecordStorage.runStoreOp(3);
						}
						updated = true;
					}
					// Push registration runs on its own thread and does not delay the check.
					registerPush();
					if(paperListReceived)
					{
						// Reset so a failure while storing this list leaves completed false for
						// the error handler.
						completed = false;
						// Papers of the client's own family replace the main stored list; papers
						// of another family only refresh matching recent papers.
						if(StringUtils.isEqual(familyKey, AppCanvas.clientFKey))
						{
							if(interactive) showMessage("Adding newspapers\nIt may take few minutes..");
							// On a family switch, old papers are purged first and the previous
							// family is stored with changed cleared.
							if(AppCanvas.switchingFamily)
							{
								RecordStorage.purgePapers(false);
								if(AppCanvas.previousFamily != null)
								{
									AppCanvas.previousFamily.changed = false;
									RecordStorage.updateCountry(AppCanvas.previousFamily, false);
								}
								AppCanvas.forceCountryChoice = true;
								AppCanvas.switchingFamily = false;
							}
							AppCanvas.paperCount = papers.size();
							int i;
							// With zero papers this branch is skipped and, outside mode 1, an
							// exception sends the check to the error handler.
							if(AppCanvas.paperCount > 0)
							{
								Vector familyPapers = RecordStorage.loadPapers("NH_IFL");
								FileEntry paper = null;
								int l;
								// Marks papers missing from the stored NH_IFL list as new; the
								// pass stops early when needsRefresh is set, leaving later papers
								// unmarked.
								for(l = 0; (l < papers.size()) && !AppCanvas.needsRefresh; l++)
								{
									paper = (FileEntry) papers.elementAt(l);
									paper.familyKey = familyKey;
									if(!familyPapers.contains(paper)) paper.isNew = true;
								}
								// Deletes stored papers the server no longer lists, then deletes
								// the NH_NFL entries whose paper appears in the new list.
								for(l = 0; l < familyPapers.size(); l++)
								{
									paper = (FileEntry) familyPapers.elementAt(l);
									if(!papers.contains(paper)) RecordStorage.deletePaper(paper);
								}
								Vector addedPapers = RecordStorage.loadPapers("NH_NFL");
								for(l = 0; l < addedPapers.size(); l++)
								{
									paper = (FileEntry) addedPapers.elementAt(l);
									if(papers.contains(paper)) RecordStorage.deletePaper(paper);
								}
								// Each logo is downloaded again or copied from the equal stored
								// entry; contains and indexOf rely on FileEntry equality.
								for(l = 0; l < papers.size(); l++)
								{
									paper = (FileEntry) papers.elementAt(l);
									if(AppCanvas.downloadLogos) paper.logo = RequestQueue.getInstance().download(paper.logoUrl);
									else
									{
										i = familyPapers == null ? -1 : familyPapers.indexOf(paper);
										if(i != -1) paper.logo = ((FileEntry) familyPapers.elementAt(i)).logo;
									}
									paper.familyKey = familyKey;
									i = 0;
									// Domestic installs count the categories in the reply;
									// otherwise, or when that is zero, stored categories under the
									// full key decide. A paper with none is saved with
									// categoryListVersion "0".
									if(AppCanvas.isDomestic) i = paper.categories.size();
									if(i <= 0) i = RecordStorage.loadCategories(paper.getFullKey()).size();
									if(i > 0) RecordStorage.savePaper(paper, true, false);
									else
									{
										paper.categoryListVersion = "0";
										RecordStorage.savePaper(paper, false, false);
									}
								}
								// With exactly one paper it becomes active; paper holds the last
								// loop element.
								if(AppCanvas.paperCount == 1)
								{
									currentPaper = paper;
									AppCanvas.activePaperKey = paper.key;
								}
								completed = true;
								if(interactive) AppCanvas.isSubscribed = completed;
								if(!AppCanvas.isDomestic)
								{
									if(interactive) AppCanvas.currentFamily.changed = completed;
									RecordStorage.updateCountry(AppCanvas.currentFamily, true);
								}
							}
							else if(lastMode != 1) throw new Exception();
						}
						else if(papers.size() > 0 && !AppCanvas.isDomestic)
						{
							Vector recentPapers = RecordStorage.findRecentPapersWithPrefix(familyKey);
							int j = 0;
							int i;
							FileEntry paper;
							// j-- after removeElementAt keeps the index on the element that slid
							// down: with recents A, B, C and a reply of A, C, B is removed at j 1,
							// j drops to 0, the loop raises it to 1 and C is checked next.
							for(j = 0; j < recentPapers.size(); j++)
							{
								paper = (FileEntry) recentPapers.elementAt(j);
								if(!papers.contains(paper))
								{
									RecordStorage.removeRecentPaper(paper.getFullKey(), true, true);
									recentPapers.removeElementAt(j--);
									recentPapersChanged = true;
								}
							}
							// Only papers already among the recent ones are rewritten; new papers
							// of another family are not added.
							for(j = 0; j < papers.size(); j++)
							{
								paper = (FileEntry) papers.elementAt(j);
								if(recentPapers.contains(paper))
								{
									if(AppCanvas.downloadLogos) paper.logo = RequestQueue.getInstance().download(paper.logoUrl);
									else if((i = recentPapers.indexOf(paper)) != -1) paper.logo = ((FileEntry) recentPapers.elementAt(i)).logo;
									paper.familyKey = familyKey;
									RecordStorage.saveRecentPaper(paper, false, false);
									recentPapersChanged = true;
								}
							}
						}
						updated = true;
						if(!AppCanvas.isDomestic)
						{
							// Reloads the current family from storage before saveFamily stores it.
							AppCanvas.currentFamily = RecordStorage.loadCountry(familyKey);
							AppCanvas.saveFamily();
						}
					}
					else if(categoryListReceived)
					{
						if(interactive)
						{
							String[] parts = StringUtils.split(AppCanvas.strings[30], "##");
							if(null != AppCanvas.activePaper && screenWidth > 180) showMessage(parts[0] + "\n" + parts[1] + " for\n" + AppCanvas.activePaper.title);
							else showMessage(parts[0] + "\n" + parts[1]);
						}
						FileEntry paper = null;
						// A category list is applied only when the reply holds exactly one paper
						// with at least one category.
						if(papers.size() == 1)
						{
							paper = (FileEntry) papers.elementAt(0);
						}
						if(paper != null && paper.categories.size() > 0)
						{
							// Keeps the stored entry's logo, or none when nothing was stored.
							paper.logo = currentPaper == null ? null : currentPaper.logo;
							paper.familyKey = familyKey;
							// Featured only for interactive checks when more than one family
							// exists.
							paper.featured = AppCanvas.familyCount > 1 && interactive;
							if(StringUtils.isEqual(familyKey, AppCanvas.clientFKey))
							{
								RecordStorage.savePaper(paper, true, true);
							}
							else
							{
								RecordStorage.saveRecentPaper(paper, true, true);
								recentPapersChanged = true;
							}
							AppCanvas.activePaper = paper;
							updated = true;
						}
					}
					// The reply list is emptied once its papers are stored.
					papers.removeAllElements();
					if(splashUrl != null)
					{
						if(interactive)
						{
							String[] parts = StringUtils.split(AppCanvas.strings[31], "##");
							showMessage(parts[0] + "\n" + parts[1]);
						}
						RecordStorage.saveSplash(RequestQueue.getInstance().download(splashUrl));
					}
					// A stored active paper without a logo gets one downloaded, saved back through
					// the store for its family type.
					if(currentPaper != null && currentPaper.logo == null)
					{
						FileEntry stored;
						if(StringUtils.isEqual(familyKey, AppCanvas.clientFKey))
						{
							if((stored = RecordStorage.loadPaper(currentPaper.key)) != null)
							{
								stored.logo = RequestQueue.getInstance().download(currentPaper.logoUrl);
								RecordStorage.savePaper(stored, false, true);
							}
						}
						else if((stored = RecordStorage.loadPaper(currentPaper.getFullKey())) != null)
						{
							stored.logo = RequestQueue.getInstance().download(currentPaper.logoUrl);
							RecordStorage.saveRecentPaper(stored, false, true);
						}
					}
					// Client-family papers are selected by key, others by id.
					AppCanvas.selectPaper(StringUtils.isEqual(familyKey, AppCanvas.clientFKey) ? AppCanvas.activePaperKey : AppCanvas.activePaperId);
					// Second cancellation point: a mode 2 check started meanwhile suppresses every
					// outcome prompt.
					if(cancelled) return;
					// Interactive checks move to the next screen themselves; background checks ask
					// with View Yes/No prompts handled in commandAction.
					if(updated && needsCountryList && !AppCanvas.isDomestic)
					{
						if(interactive)
						{
							// The alert follows the country choice only when this is not the first
							// run.
							boolean wasFirstRun = AppCanvas.firstRun;
							AppCanvas.forceCountryChoice = true;
							AppCanvas.runStep(15);
							if(!wasFirstRun) AppCanvas.showAlert(null, AppCanvas.strings[124], 2, null, null, null, null, false, false);
						}
						else AppCanvas.showAlert(null, AppCanvas.strings[124], 1, viewYesCommand, viewNoCommand, this, null, true, false);
					}
					else if(updated && paperListReceived)
					{
						if(recentPapersChanged)
						{
							if(interactive) AppCanvas.runStep(5);
							if(StringUtils.isEqual(familyKey, AppCanvas.clientFKey)) AppCanvas.showAlert(null, AppCanvas.strings[94], 2, null, null, null, null, false, false);
						}
						else
						{
							if(interactive)
							{
								// An interactive paper list the user is not subscribed to purges
								// stored papers and shows step 16 with an alert.
								if(!AppCanvas.isSubscribed)
								{
									RecordStorage.purgePapers(true);
									AppCanvas.runStep(16);
									AppCanvas.showAlert(null, AppCanvas.strings[37], 2, null, null, null, null, false, false);
								}
								else
								{
									// needsRefresh is read before step 5 runs, and the alert
									// appears only if it was false then.
									boolean wasRefreshing = AppCanvas.needsRefresh;
									AppCanvas.runStep(5);
									if(!wasRefreshing) AppCanvas.showAlert(null, AppCanvas.strings[94], 2, null, null, null, null, false, false);
								}
							}
							else if(StringUtils.isEqual(familyKey, AppCanvas.clientFKey)) AppCanvas.showAlert(null, AppCanvas.strings[35], 1, viewYesCommand, viewNoCommand, this, null, true, false);
						}
					}
					else if(updated && categoryListReceived)
					{
						if(interactive) AppCanvas.runStep(18);
						else AppCanvas.showAlert(null, AppCanvas.strings[36], 1, viewYesCommand, viewNoCommand, this, null, true, false);
					}
					else if(interactive)
					{
						// Nothing new: mode 2 returns to the paper list with an alert; mode 1
						// shows the list screen, preceded by an alert when no upgrade URL came
						// back.
						if(lastMode == 2)
						{
							AppCanvas.runStep(5);
							AppCanvas.showAlert(null, AppCanvas.strings[37], 2, null, null, null, null, false, false);
						}
						else if(lastMode == 1)
							if(upgradeUrl == null) AppCanvas.showAlert(null, AppCanvas.strings[38], 2, null, null, null, AppCanvas.listScreen, false, false);
							else AppCanvas.showScreen(AppCanvas.listScreen);
					}
				}
				else if(responseStatus == null) throw new Exception();
			}
			catch(Exception exception)
			{
				// On first run the stores are cleared and the user must retry or exit; later
				// failures of background checks show nothing.
				if(AppCanvas.firstRun)
				{
					AppCanvas.clearRecordStores(AppCanvas.isDomestic);
					AppCanvas.showAlert(null, '\n' + AppCanvas.strings[39] + '\n', 1, retryCommand, AppCanvas.exitCommand, this, null, false, false);
				}
				else if(interactive)
					switch (lastMode)
					{
						case 0:
							// Mode 0 failure purges papers when the user was not subscribed and no
							// family switch was in progress, or when a domestic add did not
							// complete; && binds tighter than ||.
							if(!AppCanvas.isSubscribed && !AppCanvas.switchingFamily || AppCanvas.isDomestic && !completed) RecordStorage.purgePapers(true);
							AppCanvas.runStep(16);
							AppCanvas.showAlert(null, AppCanvas.strings[115], 2, null, null, null, null, false, false);
							break;
						case 1:
							AppCanvas.showScreen(AppCanvas.listScreen);
							break;
						case 2:
							AppCanvas.runStep(5);
							AppCanvas.showAlert(null, AppCanvas.strings[40], 2, null, null, null, null, false, false);
							break;
						default:
							break;
						}
			}
			finally
			{
				// Cleared even on early return or failure, so a later constructor can start mode 1
				// and 3 checks again.
				running = false;
			}
			// Still inside the lock, after the try block; the early returns above skip both loads.
			if(!AppCanvas.isReg && null != AppCanvas.activePaper && !AppCanvas.registrationSeen) loadRegistrationForm();
			loadSharePopup();
		}
	}

	/**
	 * Fetches a wait-zone ad for the active paper into AppCanvas.waitAdImage; unless the key is
	 * empty, the old image is cleared first, and any failure leaves it null.
	 */
	private static void loadCategoryAd()
	{
		if("".equals(AppCanvas.activePaperKey)) return;
		AppCanvas.waitAdImage = null;
		String paperKey = AppCanvas.activePaperKey;
		ScreenElement element = null;
		try
		{
			String context = "cat=" + AppCanvas.activePaperKey + ";npKey=" + AppCanvas.activePaperKey + ";clientId=" + AppCanvas.clientId + ";appver=" + AppCanvas.appVersion + ";client=j2me;";
			String body = "app-id=" + ContentFetcher.appId + "&context=" + context + "&sessionid=" + ContentFetcher.sessionId + "&resolution=" + screenWidth + "x" + screenHeight + "&zone=wait";
			HttpRequest request = new HttpRequest(2, ContentFetcher.baseUrl, "POST", body, 1, null, false);
			// The content server URL is used as given, without the shared extra parameters.
			request.appendParams = false;
			byte response[] = RequestQueue.getInstance().execute(request);
			PageResponse page = ResponseParser.parseHomeResponse(response);
			if(page != null)
			{
				// When several ScreenElement items arrive, the last one wins.
				for(int i = 0; i < page.items.size(); i++)
					if(page.items.elementAt(i) instanceof ScreenElement) element = (ScreenElement) page.items.elementAt(i);
				// Only apply the ad if the active paper did not change meanwhile
				if(element != null && element.imageBytes != null && paperKey.equals(AppCanvas.activePaperKey))
				{
					AppCanvas.waitAdImage = NewspaperListScreen.decodeImage(element.imageBytes);
					// Once the ad image is set, its beacon URL is requested in the background and
					// the reply is ignored.
					request = new HttpRequest(2, element.beaconUrl, "GET", null, 5, null, false);
					request.appendParams = false;
					request.background = true;
					RequestQueue.getInstance().execute(request);
				}
			}
		}
		catch(Exception exception)
		{
		}
	}

	/**
	 * Loads the registration popup for the active paper; the stored form is replaced only when
	 * parsing gives a result, and failures are ignored.
	 */
	private static void loadRegistrationForm()
	{
		if(AppCanvas.registrationLink == null) return;
		String url = AppCanvas.baseUrl + AppCanvas.registrationLink + "&npKey=" + AppCanvas.activePaperKey;
		try
		{
			HttpRequest request = new HttpRequest(2, url, "GET", null, 1, null, false);
			byte response[] = RequestQueue.getInstance().execute(request);
			MenuSettings settings = (new ResponseParser()).parseStandalonePopup(response);
			if(settings != null) AppCanvas.registrationForm = settings;
		}
		catch(Exception exception)
		{
		}
	}

	/**
	 * Loads the share popup the same way and marks it to show as an icon list.
	 */
	private static void loadSharePopup()
	{
		if(StringUtils.isBlank(AppCanvas.sharePopupLink)) return;
		String url = AppCanvas.baseUrl + AppCanvas.sharePopupLink;
		try
		{
			HttpRequest request = new HttpRequest(2, url, "GET", null, 1, null, false);
			byte response[] = RequestQueue.getInstance().execute(request);
			MenuSettings settings = (new ResponseParser()).parseFormPopup(response);
			if(settings != null)
			{
				AppCanvas.sharePopup = settings;
				AppCanvas.sharePopup.iconList = true;
			}
		}
		catch(Exception exception)
		{
		}
	}

	/**
	 * Draws the boxed panel or plain background, then the current message centered horizontally
	 * from the progress bar's y position down.
	 */
	public final void paintContent()
	{
		if(LayoutConstants.listPanel.boxed)
			drawSimpleBoxOnScreen(0, 0, screenWidth, screenHeight, LayoutConstants.listPanel.radius, LayoutConstants.listPanel.hasBorder, LayoutConstants.listPanel.borderColor, LayoutConstants.listPanel.borderWidth,
					LayoutConstants.listPanel.fillColor, LayoutConstants.listPanel.boxed);
		else drawBackground(0, 0, screenWidth, screenHeight);
		if(message != null)
		{
			drawWrappedText(message, screenWidth / 2, AppCanvas.progressBar.getY(), LayoutConstants.leftMenuStyle.kind, LayoutConstants.leftMenuStyle.fontStyle, LayoutConstants.leftMenuStyle.size,
					LayoutConstants.leftMenuStyle.color, LayoutConstants.leftMenuStyle.wrapWidth, Graphics.HCENTER | Graphics.TOP);
		}
	}

	public final void onPointerDragged(int i, int j)
	{
	}

	public final void onPointerPressed(int i, int j)
	{
	}

	public final void onPointerReleased(int i, int j)
	{
	}

	/**
	 * Any focus change stops the wait timer and hides the progress bar.
	 */
	public final void onFocusChanged(boolean focused)
	{
		cancelWaitTimer();
		AppCanvas.progressBar.hide();
	}

	public final void showStatus(String text)
	{
		message = text;
	}

	/**
	 * Interactive checks place the progress bar 80 px down, where paintContent also starts the
	 * message.
	 */
	public final void onShowingChanged(boolean shown)
	{
		if(interactive)
		{
			AppCanvas.progressBar.setY(80);
			AppCanvas.progressBar.show(LayoutConstants.listPanel.fillColor);
		}
	}

	/**
	 * The running wait timer is cancelled before a new one starts with the new text.
	 */
	private void showMessage(String text)
	{
		cancelWaitTimer();
		message = text;
		repaint();
		super.startWaitTimer(text, this);
	}

	/**
	 * Starts a push registration thread while pushState is -1 and the news and trigger URLs and
	 * device support are present; a successful ping sets pushState to 1 and registers the
	 * connection.
	 */
	public static void registerPush()
	{
		if(StringUtils.isNotBlank(AppCanvas.newsBaseUrl) && StringUtils.isNotBlank(AppCanvas.triggerUrl) && Main.isSupportsNotification && AppCanvas.pushState == -1) (new Thread(new Runnable()
		{
			public final void run()
			{
				if(UpgradeCheckScreen.pingPush(1))
				{
					AppCanvas.pushState = 1;
					AppCanvas.midlet.registerConnection();
				}
			}

		})).start();
	}

	/**
	 * Pings the trigger URL with the push port and wakeup value, returning whether the request
	 * succeeded, or false on any exception.
	 */
	public static boolean pingPush(int wakeup)
	{
		try
		{
			String url = AppCanvas.triggerUrl + "&pushPort=" + AppCanvas.pushPort + "&wakeup=" + wakeup;
			HttpRequest request = new HttpRequest(2, url, "GET", null, 1, null, false);
			request.appendParams = true;
			RequestQueue.getInstance().execute(request);
			return request.succeeded;
		}
		catch(Exception exception)
		{
			return false;
		}
	}

	/**
	 * Delegates to loadCategoryAd, which reads the active paper from AppCanvas.
	 */
	public static void preloadCategoryAd(UpgradeCheckScreen screen)
	{
		loadCategoryAd();
	}

}
