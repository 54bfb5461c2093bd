package unnamed;

import com.galneno.indiui.IndiCommand;
import com.galneno.newshunt.Main;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public final class UpgradeCheckScreen extends CommandScreen implements Runnable, IndiCommandListener
{
	private final IndiCommand		retryCommand;
	private final IndiCommand		cancelCommand;
	private final IndiCommand		confirmCommand;
	private final IndiCommand		laterCommand;
	private final IndiCommand		altCommand;
	private final IndiCommand		closeCommand;
	private static short			lastMode				= -1;
	public static short				mode					= -1;
	private static boolean			interactive;
	private static boolean			running;
	private static String			message;
	private FileEntry				currentPaper;
	private String					newspaperKey			= "";
	private String					resolvedKey;
	public String					responseStatus;
	public String					customMessage;
	public String					platformUrl;
	public boolean					upgradeNeeded;
	public boolean					autoDownload;
	public String					extraUrl;
	public boolean					confirmed;
	public static UpgradeCheckScreen	activeInstance;
	public boolean					cancelled;
	public boolean					needsCountryList;
	public boolean					completed				= false;
	public String					paperId;
	private boolean					cacheChanged			= false;

	public UpgradeCheckScreen(short mode, boolean flag)
	{
		super(null);
		new IndiCommand(AppCanvas.strings[24], null, null, 3, 1);
		retryCommand = new IndiCommand(AppCanvas.strings[25], null, null, 4, 1);
		cancelCommand = new IndiCommand(AppCanvas.strings[5], null, null, 4, 1);
		confirmCommand = new IndiCommand(AppCanvas.strings[6], null, null, 3, 1);
		laterCommand = new IndiCommand(AppCanvas.strings[5], null, null, 4, 1);
		altCommand = new IndiCommand(AppCanvas.strings[6], null, null, 3, 1);
		closeCommand = new IndiCommand(AppCanvas.strings[7], null, null, 4, 1);
		UpgradeCheckScreen.mode = mode;
		lastMode = mode;
		interactive = flag;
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
				if(null != AppCanvas.activeItem && screenWidth > 180) showMessage(parts[0] + "\n" + parts[1] + " for\n" + AppCanvas.activeItem.title);
				else showMessage(parts[0] + "\n" + parts[1]);
				break;
			default:
				break;
		}
		if(flag)
		{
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
		if(running && (mode == 1 || mode == 3)) return;
		if(mode == 3) activeInstance = this;
		if(mode == 2 && running && activeInstance != null) activeInstance.cancelled = true;
		if(AppCanvas.activeItem != null)
		{
			newspaperKey = AppCanvas.activeItem.key;
			resolvedKey = AppCanvas.isRegistered ? newspaperKey : (StringUtils.isEqual(AppCanvas.activeItem.parent, AppCanvas.clientFKey) ? newspaperKey : AppCanvas.activeItem
					.getFileId());
		}
		new Thread(this).start();
	}

	public final void commandAction(IndiCommand command)
	{
		if(command == cancelCommand || command == closeCommand)
		{
			try
			{
				((MIDlet) AppCanvas.midlet).platformRequest(platformUrl);
			}
			catch(ConnectionNotFoundException e) { }
			AppCanvas.midlet.destroyApp(true);
		}
		else
		{
			if(command == confirmCommand)
			{
				AppCanvas.showIntro = false;
				synchronized(this)
				{
					notify();
				}
				if(interactive) AppCanvas.showScreen(this);
				else AppCanvas.showScreen(MainCanvas.previous);
			}
			else
			{
				if(command == laterCommand)
				{
					if(needsCountryList && !AppCanvas.isRegistered)
					{
						AppCanvas.drawLoading();
						AppCanvas.autoCheck = true;
						AppCanvas.runStep(15);
					}
					else
					{
						if(upgradeNeeded)
						{
							AppCanvas.drawLoading();
							AppCanvas.runStep(5);
						}
						else if(autoDownload && currentPaper != null && currentPaper.key.equals(AppCanvas.activeFKey)) AppCanvas.runStep(10);
						else AppCanvas.showScreen(MainCanvas.previous);
					}
				}
				else
				{
					if(command == altCommand)
					{
						if(needsCountryList && !AppCanvas.isRegistered)
						{
							if(RecordStorage.loadCategory(AppCanvas.currentUser.id) == null)
							{
								AppCanvas.drawLoading();
								AppCanvas.autoCheck = true;
								AppCanvas.runStep(15);
								AppCanvas.showAlert(null, AppCanvas.strings[128], 2, null, null, null, null, false, false);
								return;
							}
						}
						else if(upgradeNeeded)
						{
							if(RecordStorage.loadFile(AppCanvas.activeFKey) == null)
							{
								AppCanvas.drawLoading();
								AppCanvas.runStep(5);
								AppCanvas.showAlert(null, AppCanvas.strings[32], 2, null, null, null, null, false, false);
								return;
							}
						}
						else if(autoDownload && currentPaper != null && currentPaper.key.equals(AppCanvas.activeFKey)) AppCanvas.listScreen.populate(AppCanvas.activeItem, false);
						AppCanvas.showScreen(MainCanvas.previous);
					}
					else if(command == retryCommand) new UpgradeCheckScreen((short) 0, true);
					else if(command == AppCanvas.exitCommand) ((MIDlet) AppCanvas.midlet).notifyDestroyed();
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

	public final void run()
	{
		synchronized(AppCanvas.exitCommand)
		{
			upgradeNeeded = false;
			running = true;
			try
			{
				currentPaper = RecordStorage.loadFile(resolvedKey);
				boolean flag = false;
				String s = ((MIDlet) AppCanvas.midlet).getAppProperty("src");
				String s1 = "act=upgradeCheck&fKey="	+ ((StringUtils.isNotBlank(AppCanvas.savedKey)) ? AppCanvas.savedKey : ((currentPaper != null) ? currentPaper.parent : ""))
						+ "&npKey=" + (AppCanvas.isRegistered ? newspaperKey : ((currentPaper != null && currentPaper.parent.equals(AppCanvas.savedKey)) ? newspaperKey : ""))
						+ "&npListVer=" + (StringUtils.isBlank(AppCanvas.savedCity) ? "" : AppCanvas.savedCity) + "&ctListVer=" + ((currentPaper != null && currentPaper.parent.equals(AppCanvas.savedKey)) ? currentPaper.version : "")
						+ "&splashId=" + AppCanvas.pendingFKey + (s != null ? ("&src=" + s) : "") + "&conType=" + RequestQueue.useSocket;
				RecordStorage.migrateStore(10);
				HttpRequest request = new HttpRequest(2, s1, "POST", AppCanvas.buildReport(), 1, null, false);
				byte response[] = RequestQueue.getInstance().execute(request);
				String previousKey = AppCanvas.savedKey;
				Vector vector = ResponseParser.parseConfig(response, this);
				if(cancelled) return;
				if(paperId == null) paperId = AppCanvas.savedKey;
				if("Success".equals(responseStatus) || "paperDeleted".equals(responseStatus))
				{
					RecordStorage.deleteStore("NH_USAGE");
					if(StringUtils.isNotBlank(paperId) && StringUtils.notEquals(previousKey, paperId) && !AppCanvas.isRegistered)
					{
						AppCanvas.savedKey = "";
						AppCanvas.runStep(15);
						AppCanvas.showAlert(null, "Sorry for your inconvenience. Newspapers are not available for " + AppCanvas.savedType + ".", 2, null, null, null, null, false, false);
						return;
					}
					if("paperDeleted".equals(responseStatus))
					{
						if(StringUtils.isEqual(paperId, AppCanvas.clientFKey)) RecordStorage.deleteFile(currentPaper);
						else
						{
							if(currentPaper != null) RecordStorage.removeFile(currentPaper.getFileId(), true, true);
							cacheChanged = true;
						}
						AppCanvas.drawLoading();
						AppCanvas.runStep(5);
						AppCanvas.showAlert(null, customMessage != null ? customMessage : AppCanvas.strings[32], 2, null, null, null, null, false, false);
						return;
					}
					RecordStorage.migrateStore(8);
					AppCanvas.baseUrl = AppCanvas.defaultUrl;
					RequestQueue.extraParams = (new StringBuffer()).append("&client=j2me&res=").append(screenWidth).append("x").append(screenHeight).append("&tableType=").append(AppCanvas.tableType)
							.append("&clientId=").append(AppCanvas.clientId).append("&appVer=").append(AppCanvas.appVersion).append("&brand=").append(AppCanvas.brand).append("&isReg=").append(AppCanvas.isReg ? "Y" : "N")
							.append("&imgFmt=").append(AppCanvas.imageFormat).append("&featureMask=").append(AppCanvas.featureMask).append("&langMask=2047&cellid=").append(LocationInfo.getCellId()).append("&lat=")
							.append(LocationInfo.latitude).append("&long=").append(LocationInfo.longitude).append("&udid=").append(AppCanvas.udid).toString();
					RequestQueue.baseUrl = AppCanvas.baseUrl;
					if(platformUrl != null)
						if(confirmed && AppCanvas.showIntro)
						{
							AppCanvas.showAlert(null, AppCanvas.strings[33], 1, cancelCommand, confirmCommand, this, null, false, false);
							// Block until the user answers the prompt (confirm clears showIntro)
							synchronized(this)
							{
								while(AppCanvas.showIntro) wait();
							}
						}
						else if(!confirmed)
						{
							AppCanvas.showAlert(null, AppCanvas.strings[34], 1, closeCommand, null, this, null, false, false);
							return;
						}
					RecordStorage.migrateStore(6);
					if(needsCountryList && !AppCanvas.isRegistered)
					{
						s1 = AppCanvas.baseUrl + "act=countryList&countryVer=" + AppCanvas.countryVer + RequestQueue.extraParams;
						request = new HttpRequest(2, s1, "GET", null, 1, null, false);
						response = RequestQueue.getInstance().execute(request);
						Vector countries = ResponseParser.parseCountries(response);
						if(null != countries)
						{
							AppCanvas.syncItems(countries);
							AppCanvas.setItems(countries);
							RecordStorage.migrateStore(3);
						}
						flag = true;
					}
					registerPush();
					if(upgradeNeeded)
					{
						completed = false;
						if(StringUtils.isEqual(paperId, AppCanvas.clientFKey))
						{
							if(interactive) showMessage("Adding newspapers\nIt may take few minutes..");
							if(AppCanvas.pendingOpen)
							{
								RecordStorage.purgeFiles(false);
								if(AppCanvas.previousUser != null)
								{
									AppCanvas.previousUser.changed = false;
									RecordStorage.updateCategory(AppCanvas.previousUser, false);
								}
								AppCanvas.autoCheck = true;
								AppCanvas.pendingOpen = false;
							}
							AppCanvas.screenType = vector.size();
							int i;
							if(AppCanvas.screenType > 0)
							{
								Vector vector1 = RecordStorage.loadFiles("NH_IFL");
								FileEntry entry = null;
								int l;
								for(l = 0; (l < vector.size()) && !AppCanvas.needsRefresh; l++)
								{
									entry = (FileEntry) vector.elementAt(l);
									entry.parent = paperId;
									if(!vector1.contains(entry)) entry.needsSync = true;
								}
								for(l = 0; l < vector1.size(); l++)
								{
									entry = (FileEntry) vector1.elementAt(l);
									if(!vector.contains(entry)) RecordStorage.deleteFile(entry);
								}
								Vector vector2 = RecordStorage.loadFiles("NH_NFL");
								for(l = 0; l < vector2.size(); l++)
								{
									entry = (FileEntry) vector2.elementAt(l);
									if(vector.contains(entry)) RecordStorage.deleteFile(entry);
								}
								for(l = 0; l < vector.size(); l++)
								{
									entry = (FileEntry) vector.elementAt(l);
									if(AppCanvas.showAds) entry.extra = RequestQueue.getInstance().download(entry.contentType);
									else
									{
										i = vector1 == null ? -1 : vector1.indexOf(entry);
										if(i != -1) entry.extra = ((FileEntry) vector1.elementAt(i)).extra;
									}
									entry.parent = paperId;
									i = 0;
									if(AppCanvas.isRegistered) i = entry.resources.size();
									if(i <= 0) i = RecordStorage.loadParts(entry.getFileId()).size();
									if(i > 0) RecordStorage.saveFile(entry, true, false);
									else
									{
										entry.version = "0";
										RecordStorage.saveFile(entry, false, false);
									}
								}
								if(AppCanvas.screenType == 1)
								{
									currentPaper = entry;
									AppCanvas.activeFKey = entry.key;
								}
								completed = true;
								if(interactive) AppCanvas.isSubscribed = completed;
								if(!AppCanvas.isRegistered)
								{
									if(interactive) AppCanvas.currentUser.changed = completed;
									RecordStorage.updateCategory(AppCanvas.currentUser, true);
								}
							}
							else if(lastMode != 1) throw new Exception();
						}
						else if(vector.size() > 0 && !AppCanvas.isRegistered)
						{
							Vector vector2 = RecordStorage.findFilesWithPrefix(paperId);
							int j = 0;
							int i;
							FileEntry entry;
							for(j = 0; j < vector2.size(); j++)
							{
								entry = (FileEntry) vector2.elementAt(j);
								if(!vector.contains(entry))
								{
									RecordStorage.removeFile(entry.getFileId(), true, true);
									vector2.removeElementAt(j--);
									cacheChanged = true;
								}
							}
							for(j = 0; j < vector.size(); j++)
							{
								entry = (FileEntry) vector.elementAt(j);
								if(vector2.contains(entry))
								{
									if(AppCanvas.showAds) entry.extra = RequestQueue.getInstance().download(entry.contentType);
									else if((i = vector2.indexOf(entry)) != -1) entry.extra = ((FileEntry) vector2.elementAt(i)).extra;
									entry.parent = paperId;
									RecordStorage.saveFileAll(entry, false, false);
									cacheChanged = true;
								}
							}
						}
						flag = true;
						if(!AppCanvas.isRegistered)
						{
							AppCanvas.currentUser = RecordStorage.loadCategory(paperId);
							AppCanvas.saveUser();
						}
					}
					else if(autoDownload)
					{
						if(interactive)
						{
							String[] parts = StringUtils.split(AppCanvas.strings[30], "##");
							if(null != AppCanvas.activeItem && screenWidth > 180) showMessage(parts[0] + "\n" + parts[1] + " for\n" + AppCanvas.activeItem.title);
							else showMessage(parts[0] + "\n" + parts[1]);
						}
						FileEntry entry = null;
						if(vector.size() == 1)
						{
							entry = (FileEntry) vector.elementAt(0);
						}
						if(entry != null && entry.resources.size() > 0)
						{
							entry.extra = currentPaper == null ? null : currentPaper.extra;
							entry.parent = paperId;
							entry.featured = AppCanvas.listSize > 1 && interactive;
							if(StringUtils.isEqual(paperId, AppCanvas.clientFKey))
							{
								RecordStorage.saveFile(entry, true, true);
							}
							else
							{
								RecordStorage.saveFileAll(entry, true, true);
								cacheChanged = true;
							}
							AppCanvas.activeItem = entry;
							flag = true;
						}
					}
					vector.removeAllElements();
					if(extraUrl != null)
					{
						if(interactive)
						{
							String[] parts = StringUtils.split(AppCanvas.strings[31], "##");
							showMessage(parts[0] + "\n" + parts[1]);
						}
						RecordStorage.saveSplash(RequestQueue.getInstance().download(extraUrl));
					}
					if(currentPaper != null && currentPaper.extra == null)
					{
						FileEntry stored;
						if(StringUtils.isEqual(paperId, AppCanvas.clientFKey))
						{
							if((stored = RecordStorage.loadFile(currentPaper.key)) != null)
							{
								stored.extra = RequestQueue.getInstance().download(currentPaper.contentType);
								RecordStorage.saveFile(stored, false, true);
							}
						}
						else if((stored = RecordStorage.loadFile(currentPaper.getFileId())) != null)
						{
							stored.extra = RequestQueue.getInstance().download(currentPaper.contentType);
							RecordStorage.saveFileAll(stored, false, true);
						}
					}
					AppCanvas.selectFile(StringUtils.isEqual(paperId, AppCanvas.clientFKey) ? AppCanvas.activeFKey : AppCanvas.activeName);
					if(cancelled) return;
					if(flag && needsCountryList && !AppCanvas.isRegistered)
					{
						if(interactive)
						{
							boolean wasFirstRun = AppCanvas.firstRun;
							AppCanvas.autoCheck = true;
							AppCanvas.runStep(15);
							if(!wasFirstRun) AppCanvas.showAlert(null, AppCanvas.strings[124], 2, null, null, null, null, false, false);
						}
						else AppCanvas.showAlert(null, AppCanvas.strings[124], 1, laterCommand, altCommand, this, null, true, false);
					}
					else if(flag && upgradeNeeded)
					{
						if(cacheChanged)
						{
							if(interactive) AppCanvas.runStep(5);
							if(StringUtils.isEqual(paperId, AppCanvas.clientFKey)) AppCanvas.showAlert(null, AppCanvas.strings[94], 2, null, null, null, null, false, false);
						}
						else
						{
							if(interactive)
							{
								if(!AppCanvas.isSubscribed)
								{
									RecordStorage.purgeFiles(true);
									AppCanvas.runStep(16);
									AppCanvas.showAlert(null, AppCanvas.strings[37], 2, null, null, null, null, false, false);
								}
								else
								{
									boolean wasRefreshing = AppCanvas.needsRefresh;
									AppCanvas.runStep(5);
									if(!wasRefreshing) AppCanvas.showAlert(null, AppCanvas.strings[94], 2, null, null, null, null, false, false);
								}
							}
							else if(StringUtils.isEqual(paperId, AppCanvas.clientFKey)) AppCanvas.showAlert(null, AppCanvas.strings[35], 1, laterCommand, altCommand, this, null, true, false);
						}
					}
					else if(flag && autoDownload)
					{
						if(interactive) AppCanvas.runStep(18);
						else AppCanvas.showAlert(null, AppCanvas.strings[36], 1, laterCommand, altCommand, this, null, true, false);
					}
					else if(interactive)
					{
						if(lastMode == 2)
						{
							AppCanvas.runStep(5);
							AppCanvas.showAlert(null, AppCanvas.strings[37], 2, null, null, null, null, false, false);
						}
						else if(lastMode == 1)
							if(platformUrl == null) AppCanvas.showAlert(null, AppCanvas.strings[38], 2, null, null, null, AppCanvas.listScreen, false, false);
							else AppCanvas.showScreen(AppCanvas.listScreen);
					}
				}
				else if(responseStatus == null) throw new Exception();
			}
			catch(Exception exception)
			{
				if(AppCanvas.firstRun)
				{
					AppCanvas.clearRecordStores(AppCanvas.isRegistered);
					AppCanvas.showAlert(null, '\n' + AppCanvas.strings[39] + '\n', 1, retryCommand, AppCanvas.exitCommand, this, null, false, false);
				}
				else if(interactive)
					switch (lastMode)
					{
						case 0:
							if(!AppCanvas.isSubscribed && !AppCanvas.pendingOpen || AppCanvas.isRegistered && !completed) RecordStorage.purgeFiles(true);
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
				running = false;
			}
			if(!AppCanvas.isReg && null != AppCanvas.activeItem && !AppCanvas.lastSaved) loadFooter();
			loadSplash();
		}
	}

	private static void loadCategoryAd()
	{
		if("".equals(AppCanvas.activeFKey)) return;
		AppCanvas.splashImage = null;
		String s = AppCanvas.activeFKey;
		ScreenElement element = null;
		try
		{
			String s1 = "cat=" + AppCanvas.activeFKey + ";npKey=" + AppCanvas.activeFKey + ";clientId=" + AppCanvas.clientId + ";appver=" + AppCanvas.appVersion + ";client=j2me;";
			String s2 = "app-id=" + ContentFetcher.appId + "&context=" + s1 + "&sessionid=" + ContentFetcher.sessionId + "&resolution=" + screenWidth + "x" + screenHeight + "&zone=wait";
			HttpRequest request = new HttpRequest(2, ContentFetcher.baseUrl, "POST", s2, 1, null, false);
			request.appendParams = false;
			byte response[] = RequestQueue.getInstance().execute(request);
			PageResponse page = ResponseParser.parseHomeResponse(response);
			if(page != null)
			{
				for(int i = 0; i < page.items.size(); i++)
					if(page.items.elementAt(i) instanceof ScreenElement) element = (ScreenElement) page.items.elementAt(i);
				// Only apply the ad if the active paper did not change meanwhile
				if(element != null && element.imageBytes != null && s.equals(AppCanvas.activeFKey))
				{
					AppCanvas.splashImage = NewspaperListScreen.decodeImage(element.imageBytes);
					request = new HttpRequest(2, element.text, "GET", null, 5, null, false);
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

	private static void loadFooter()
	{
		if(AppCanvas.lastKey == null) return;
		String s = AppCanvas.baseUrl + AppCanvas.lastKey + "&npKey=" + AppCanvas.activeFKey;
		try
		{
			HttpRequest request = new HttpRequest(2, s, "GET", null, 1, null, false);
			byte response[] = RequestQueue.getInstance().execute(request);
			MenuSettings settings = (new ResponseParser()).parseStandalonePopup(response);
			if(settings != null) AppCanvas.activePage = settings;
		}
		catch(Exception exception)
		{
		}
	}

	private static void loadSplash()
	{
		if(StringUtils.isBlank(AppCanvas.savedTagCode)) return;
		String s = AppCanvas.baseUrl + AppCanvas.savedTagCode;
		try
		{
			HttpRequest request = new HttpRequest(2, s, "GET", null, 1, null, false);
			byte response[] = RequestQueue.getInstance().execute(request);
			MenuSettings settings = (new ResponseParser()).parseFormPopup(response);
			if(settings != null)
			{
				AppCanvas.lastScreen = settings;
				AppCanvas.lastScreen.checkable = true;
			}
		}
		catch(Exception exception)
		{
		}
	}

	public final void paintContent()
	{
		if(LayoutConstants.listPanel.boxed)
			drawSimpleBoxOnScreen(0, 0, screenWidth, screenHeight, LayoutConstants.listPanel.radius, LayoutConstants.listPanel.hasFill, LayoutConstants.listPanel.fillColor, LayoutConstants.listPanel.borderWidth,
					LayoutConstants.listPanel.borderColor, LayoutConstants.listPanel.boxed);
		else drawBackground(0, 0, screenWidth, screenHeight);
		if(message != null)
		{
			drawWrappedText(message, screenWidth / 2, AppCanvas.progressBar.getY(), LayoutConstants.leftMenuStyle.kind, LayoutConstants.leftMenuStyle.fontStyle, LayoutConstants.leftMenuStyle.size,
					LayoutConstants.leftMenuStyle.color, LayoutConstants.leftMenuStyle.gap, 17);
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

	public final void onFocusChanged(boolean flag)
	{
		cancelWaitTimer();
		AppCanvas.progressBar.hide();
	}

	public final void showStatus(String s)
	{
		message = s;
	}

	public final void onShowingChanged(boolean flag)
	{
		if(interactive)
		{
			AppCanvas.progressBar.setY(80);
			AppCanvas.progressBar.show(LayoutConstants.listPanel.borderColor);
		}
	}

	private void showMessage(String s)
	{
		cancelWaitTimer();
		message = s;
		repaint();
		super.startWaitTimer(s, this);
	}

	public static void registerPush()
	{
		if(StringUtils.isNotBlank(AppCanvas.cfgName) && StringUtils.isNotBlank(AppCanvas.cfgValue) && Main.isSupportsNotification && AppCanvas.lastResult == -1) (new Thread(new Runnable()
		{
			public final void run()
			{
				if(UpgradeCheckScreen.pingPush(1))
				{
					AppCanvas.lastResult = 1;
					AppCanvas.midlet.registerConnection();
				}
			}

		})).start();
	}

	public static boolean pingPush(int i)
	{
		try
		{
			String s = AppCanvas.cfgValue + "&pushPort=" + AppCanvas.flagBits + "&wakeup=" + i;
			HttpRequest request = new HttpRequest(2, s, "GET", null, 1, null, false);
			request.appendParams = true;
			RequestQueue.getInstance().execute(request);
			return request.succeeded;
		}
		catch(Exception exception)
		{
			return false;
		}
	}

	public static void preloadCategoryAd(UpgradeCheckScreen screen)
	{
		loadCategoryAd();
	}

}
