package unnamed;

import com.galneno.indiui.IndiCommand;
import com.galneno.newshunt.Main;
import com.galneno.newshunt.NotificationHandler;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class AppCanvas extends Canvas
    implements IndiCommandListener, ImageLoader, LayoutConstants, BooleanListener
{

	public AppCanvas(Main main)
    {
        midlet = main;
        layoutScreen();
        listScreen = new HeadlinesScreen();
        renderer = new ArticlePage();
        contentLoader = new SearchResultsScreen();
        okCommand = new IndiCommand(strings[1], null, null, 2, 1);
        exitCommand = new IndiCommand(strings[2], null, null, 7, 1);
        upgradeCommand = new IndiCommand(strings[2], !debugMode ? strings[8] : null, null, 4, 100);
        settingsCommand = new IndiCommand(strings[3], null, null, 4, 2);
        acceptCommand = new IndiCommand(strings[4], null, null, 4, 1);
        retryCommand = new IndiCommand(strings[5], null, null, 4, 1);
        cancelCommand = new IndiCommand(strings[6], null, null, 3, 2);
        viewCommand = new IndiCommand(strings[25], null, null, 4, 1);
        detailsCommand = new IndiCommand(strings[7], null, null, 4, 2);
        closeCommand = new IndiCommand(strings[5], null, null, 4, 1);
        helpCommand = new IndiCommand(strings[5], null, null, 4, 1);
        supportCommand = new IndiCommand(strings[15], null, null, 4, 1);
        gprsCommand = new IndiCommand(strings[106], null, null, 4, 1);
        sendCommand = new IndiCommand("Send", null, null, 4, 1);
        baseUrl = defaultUrl;
        RequestQueue.baseUrl = baseUrl;
        canvas = this;
        loadPlatformHook();
    }

    public static Vector getItems(boolean flag)
    {
        if(flag)
        {
            items.removeAllElements();
            items = RecordStorage.loadCountries();
            listSize = items.size();
        }
        return items.isEmpty() ? null : items;
    }

    public static void setItems(Vector vector)
    {
        items.removeAllElements();
        items = vector;
        listSize = items.size();
    }

    public static boolean syncItems(Vector vector)
    {
        try
        {
            Vector vector1;
            if((vector1 = RecordStorage.loadCountries()) != null && vector1.size() > 0)
            {
                for(int i = 0; i < vector1.size(); i++)
                {
                    CountryEntry cacheEntry = (CountryEntry)vector1.elementAt(i);
                    if(!vector.contains(cacheEntry))
                    {
                        boolean flag = false;
                        if(currentUser != null)
                            flag = StringUtils.isEqual(cacheEntry.id, currentUser.id);
                        RecordStorage.deleteCountry(cacheEntry, flag);
                    }
                }

                for(int j = 0; j < vector.size(); j++)
                {
                    CountryEntry cacheEntry1 = (CountryEntry)vector.elementAt(j);
                    if(!vector1.contains(cacheEntry1))
                    {
                        cacheEntry1.isNew = true;
                        RecordStorage.saveCountry(cacheEntry1);
                    } else
                    if(vector1.contains(cacheEntry1))
                        RecordStorage.updateCountry(cacheEntry1, true);
                }

            } else
            {
                for(int k = 0; k < vector.size(); k++)
                {
                    CountryEntry cacheEntry2;
                    (cacheEntry2 = (CountryEntry)vector.elementAt(k)).isNew = true;
                    RecordStorage.saveCountry(cacheEntry2);
                }

            }
        }
        catch(Exception ex)
        {
            return false;
        }
        finally
        {
            listSize = vector.size();
        }
        return true;
    }

    private static void initTheme()
    {
        RecordStorage.runStoreOp(5);
        subHeaderBox.dividerColor = -500389;
        highlightBox.dividerColor = -500389;
        mainBox.borderColor = -328966;
        listBox.fillColor = 14232877;
        tabBox.borderColor = -1051147;
        rowStyle.color = -3328970;
        tabContentBox.borderColor = -328966;
        buttonBox.fillColor = -16754524;
        buttonBox.borderColor = -2957085;
        buttonBox.dividerColor = -1051147;
        menuItemDarkStyle.color = -15899956;
        listSubTextStyle.color = -15899956;
        listDetailStyle.color = -15899956;
        EditableTextItem.setColors(-2479058, -527369, -1, -16777216, -527369, -3223858);
        CommandScreen.setCommonCommands(strings[117], strings[0], strings[24], "Unselect", "Edit");
        Font font = Font.getFont(0, 1, 8);
        Font font1 = Font.getFont(0, 1, 0);
        Font font2 = Font.getFont(0, 1, 16);
        // pick the system font size whose height is closest to the theme's font heights
        titleFontOffset = Math.abs(font.getHeight() - fontHeights[0]) >= Math.abs(font1.getHeight() - fontHeights[0]) ? 0 : 8;
        bodyFontOffset = Math.abs(font1.getHeight() - fontHeights[1]) >= Math.abs(font2.getHeight() - fontHeights[1]) ? 16 : 0;
        layoutForMode(false, false);
        RecordStorage.getInstance();
        String s;
        if((s = ApnTester.loadSettings()) != null)
        {
            RequestQueue.useSocket = true;
            RequestQueue.host = s;
        }
    }

    private static void showTerms()
    {
        clearRecordStores(isRegistered);
        termsScreen = new ScrollList(strings[14]);
        String s = new String(RecordStorage.getInstance().readResource("/images/TermsandConditions.txt"));
        termsScreen.addItem(new TextItem(s, bodyStyle, false));
        termsScreen.addCommand(acceptCommand);
        termsScreen.addCommand(exitCommand);
        termsScreen.listener = canvas;
        navigator.setScreen(termsScreen);
        termsScreen.commandListener = canvas;
    }

    private static void startConnect()
    {
        if(RequestQueue.useSocket)
        {
            String s = "http://news-portal.example/connect.jsp";
            String s1 = ((MIDlet)midlet).getAppProperty("operator");
            s1 = s1 != null ? new StringBuffer().append("socket://").append(s1).toString() : null;
            ApnTester.configure(s, canvas, connectType, connectRetries, s1);
            new Thread(new ApnTester((short)2, false)).start();
        }
    }

    public static void runStep(int i)
    {
        String s = "";
        int next;
        switch(i)
        {
        case -1:
            showAlert(null, new StringBuffer().append("\n").append(strings[9]).append("\n").toString(), 1, retryCommand, cancelCommand, canvas, null, false, false);
            return;

        case 0:
            if(isRegistered)
            {
                new DeviceInit();
                if(CommandScreen.screenWidth == 128)
                    tableType = 1;
            }
            detectImageFormats();
            RequestQueue.extraParams = new StringBuffer().append("&client=j2me&res=").append(CommandScreen.screenWidth).append("x").append(CommandScreen.screenHeight).append("&tableType=").append(tableType).append("&clientId=").append(clientId).append("&appVer=").append(appVersion).append("&brand=").append(brand).append("&isReg=").append(isReg ? "Y" : "N").append("&imgFmt=").append(imageFormat).append("&featureMask=").append(featureMask).append("&langMask=2047&cellid=").append(LocationInfo.getCellId()).append("&lat=").append(LocationInfo.latitude).append("&long=").append(LocationInfo.longitude).append("&udid=").append(udid).toString();
            if(isRegistered)
            {
                initTheme();
                if(isSetupDone)
                {
                    termsScreen = null;
                    acceptCommand = null;
                    if(activeItem != null && !activeFKey.equals(""))
                    {
                        if(activeItem.categories.size() <= 0)
                        {
                            selectFile("");
                            runStep(5);
                            return;
                        }
                        listScreen.populate(activeItem, true);
                        new UpgradeCheckScreen((short)3, false);
                    } else
                    if(RecordStorage.loadPapers("NH_IFL").size() > 0 && !firstRun && !needsRefresh)
                    {
                        runStep(5);
                    } else
                    {
                        new UpgradeCheckScreen((short)0, true);
                    }
                    startConnect();
                    return;
                }
                showTerms();
                return;
            }
            CountryEntry cacheEntry;
            if((cacheEntry = RecordStorage.loadCountry(clientFKey)) == null)
            {
                runStep(14);
                return;
            }
            if(!cacheEntry.subscribed)
            {
                new UpgradeCheckScreen((short)0, true);
                return;
            }
            Hashtable hashtable = RecordStorage.getInstalledPapers();
            if(activeItem == null || activeFKey.equals(""))
            {
                if(hashtable.size() > 0 && !firstRun)
                {
                    Enumeration enumeration = hashtable.keys();
                    String s2 = null;
                    while(enumeration.hasMoreElements())
                    {
                        s2 = (String)enumeration.nextElement();
                        if(null != s2)
                            break;
                    }
                    Newspaper fileEntry = null;
                    if(null != s2)
                        fileEntry = RecordStorage.loadPaper(s2);
                    if(fileEntry != null && StringUtils.isEqual(fileEntry.familyKey, currentUser.id))
                    {
                        runStep(5);
                        return;
                    }
                    pendingOpen = true;
                    loadUser(currentUser.id);
                    new UpgradeCheckScreen((short)0, true);
                    return;
                }
                new UpgradeCheckScreen((short)0, true);
                return;
            }
            if(hashtable.size() > 0 && !firstRun)
            {
                if(activeItem.categories.size() <= 0)
                {
                    selectFile("");
                    runStep(5);
                    return;
                }
                if(activeItem != null && StringUtils.notEquals(activeItem.familyKey, clientFKey))
                    selectUser(activeItem.familyKey, true);
                listScreen.populate(activeItem, true);
                new UpgradeCheckScreen((short)3, false);
                return;
            }
            runStep(16);
            return;

        case 1:
            themeState = ContentFetcher.getInstance(true);
            RecordStorage.runStoreOp(1);
            RecordStorage.runStoreOp(3);
            RecordStorage.runStoreOp(12);
            activeKey = "";
            selectedKey = "";
            listScreen.reset();
            IndicTextLayout.clearCaches();
            splashImage = null;
            layoutForMode(activeItem.phoneFont, activeItem.naviPhoneFont);
            if(activeItem.categories.size() <= 0)
            {
                runStep(13);
                return;
            }
            activePage = null;
            if(activeItem.categoriesChosen)
            {
                listScreen.populate(activeItem, true);
                new UpgradeCheckScreen((short)3, false);
                return;
            }
            runStep(10);
            return;

        case 2:
            try
            {
                IndicTextLayout.clearCaches();
                if(activeItem.categories.size() <= 0)
                {
                    runStep(13);
                    return;
                }
                if(activeItem.categoriesChosen)
                {
                    if(listScreen.isLoaded)
                    {
                        navigator.setScreen(listScreen);
                        return;
                    }
                    listScreen.populate(activeItem, true);
                    new UpgradeCheckScreen((short)3, false);
                    return;
                }
                runStep(10);
                return;
            }
            catch(Exception ex)
            {
                return;
            }

        case 3:
            return;

        case 4:
            navigator.setScreen(listScreen);
            return;

        case 5:
            if(Main.isNotificationView)
                return;
            listScreen.listAdapter.refresh();
            if(!SessionState.isResuming)
            {
                IndicTextLayout.clearCaches();
                listScreen.reset();
            }
            if(firstRun || needsRefresh)
            {
                firstRun = false;
                needsRefresh = false;
                RecordStorage.runStoreOp(6);
                if(isRegistered && screenType == 1)
                {
                    next = 1;
                    break;
                }
            }
            new NewspaperListScreen();
            return;

        case 8:
            showScreen(listScreen);
            String as[] = StringUtils.split(strings[11], "##");
            for(int k = 0; k < as.length; k++)
                s = new StringBuffer().append(s).append(k == 0 ? new StringBuffer().append(as[k]).append(appVersion).append("\n").toString() : k == as.length - 1 ? as[k] : new StringBuffer().append(as[k]).append("\n").toString()).toString();

            showAlert(null, new StringBuffer().append(s).append(clientId).toString(), 1, detailsCommand, null, canvas, null, true, false);
            return;

        case 10:
            if(Main.isNotificationView)
                return;
            listScreen.commandAction(listScreen.selectCategoriesCommand);
            return;

        case 12:
            connectAndLoad();
            return;

        case 13:
            if(activeItem.categories.size() <= 0)
            {
                activeItem.categoryListVersion = "0";
                if(StringUtils.isEqual(activeItem.familyKey, clientFKey))
                    RecordStorage.savePaper(activeItem, false, true);
                else
                    RecordStorage.saveRecentPaper(activeItem, false, true);
                new UpgradeCheckScreen((short)2, true);
            }
            return;

        case 14:
            new DeviceInit();
            if(CommandScreen.screenWidth == 128)
                tableType = 1;
            RequestQueue.extraParams = new StringBuffer().append("act=countryList&countryVer=").append(countryVer).append("&client=j2me&res=").append(CommandScreen.screenWidth).append("x").append(CommandScreen.screenHeight).append("&tableType=").append(tableType).append("&clientId=").append(clientId).append("&appVer=").append(appVersion).append("&brand=").append(brand).append("&isReg=").append(isReg ? "Y" : "N").append("&imgFmt=").append(imageFormat).append("&featureMask=").append(featureMask).append("&langMask=2047&cellid=").append(LocationInfo.getCellId()).append("&lat=").append(LocationInfo.latitude).append("&long=").append(LocationInfo.longitude).append("&udid=").append(udid).toString();
            initTheme();
            if(isSetupDone)
            {
                termsScreen = null;
                acceptCommand = null;
                if(currentUser != null && !clientFKey.equals("") && isSubscribed)
                    runStep(0);
                else
                if(listSize <= 0)
                    new Thread(new UpgradeCheckScreen((short)0, true));
                else
                    runStep(16);
                startConnect();
                return;
            }
            showTerms();
            return;

        case 15:
            if(Main.isNotificationView)
                return;
            listScreen.listAdapter.refresh();
            if(!SessionState.isResuming)
            {
                IndicTextLayout.clearCaches();
                listScreen.reset();
            }
            if(firstRun)
            {
                firstRun = false;
                RecordStorage.runStoreOp(6);
            }
            new CountryChooser(autoCheck);
            return;

        case 16:
            if(listSize > 0)
            {
                applyUser((CountryEntry)null);
                autoCheck = true;
                next = 15;
                break;
            }
            next = 0;
            break;

        case 17:
            if(Main.isNotificationView)
                return;
            activeItem.categoriesChosen = true;
            listScreen.populate(activeItem, true);
            return;

        case 18:
            next = listSize > 1 ? 17 : 10;
            break;

        case 19:
            if(NotificationHandler.isNewsUrlAvailable())
            {
                NotificationHandler.loadRequiredAppData();
                new DeviceInit();
                if(CommandScreen.screenWidth == 128)
                    tableType = 1;
                initTheme();
                Main.notificationHandler = new NotificationHandler((short)0, true, true);
                startConnect();
                return;
            }
            next = isRegistered ? 0 : 14;
            break;

        default:
            return;
        }
        runStep(next);
    }

    public static void handleEvent(Object obj)
    {
        if(obj instanceof NewsItem)
        {
            NewsItem httpRequest2;
            if((httpRequest2 = (NewsItem)obj).needsRegistration && (!httpRequest2.needsRegistration || !firstLaunch))
            {
                FormPopup menuItem2 = activePage;
                if(null != menuItem2)
                {
                    menuItem2.fieldsRequired = true;
                    new LinkOpener(menuItem2, null).autoOpen = true;
                }
            } else
            {
                switch(httpRequest2.action)
                {
                case 3:
                    renderer.showPage(httpRequest2, true, 0, listScreen);
                    break;

                case 7:
                    renderer.showPage(httpRequest2, true, 1, listScreen);
                    break;

                case 9:
                    hasTapped = true;
                    if(SearchResultsScreen.baseUrl != null && SearchResultsScreen.baseUrl.equals(httpRequest2.uid) && SearchResultsScreen.mainTitle != null)
                    {
                        PageResponse pageResponse2;
                        if((pageResponse2 = (PageResponse)listScreen.listAdapter.getCached(2, SearchResultsScreen.mainTitle, false)) != null)
                        {
                            contentLoader.populate(pageResponse2, null);
                            showScreen(contentLoader);
                            return;
                        }
                        contentLoader.showPage(httpRequest2, true);
                        break;
                    }
                    SearchResultsScreen.baseUrl = httpRequest2.uid;
                    if(pendingMap.containsKey(activeKey))
                        pendingMap.remove(activeKey);
                    pendingMap.put(activeKey, SearchResultsScreen.baseUrl);
                    SearchResultsScreen.mainTitle = null;
                    if(!httpRequest2.openDirect)
                    {
                        contentLoader.showPage(httpRequest2, true);
                        break;
                    }
                    contentLoader.showPage(httpRequest2, true);
                    contentLoader.openDetail();
                    break;

                case 10:
                    FormPopup menuItem3 = httpRequest2.form;
                    if(null != menuItem3)
                        new LinkOpener(menuItem3, null).autoOpen = true;
                    return;

                default:
                    return;
                }
            }
            return;
        }
        if(obj instanceof ScreenElement)
        {
            ScreenElement screenElement;
            if((screenElement = (ScreenElement)obj).labels[0] == null && screenElement.screen == null)
                return;
            if(screenElement.flags == 1 || screenElement.flags == 2 && (screenElement.element != null || screenElement.image != null))
                new LinkOpener(screenElement);
        }
    }

    // builds a gif/jpeg/png support bit mask from the supported content types
    private static int detectImageFormats()
    {
        try
        {
            String as[] = Manager.getSupportedContentTypes(null);
            byte byte0 = 0;
            byte byte1 = 0;
            byte byte2 = 0;
            for(int i = 0; i < as.length; i++)
                if(as[i].indexOf("image", 0) != -1)
                {
                    int j = as[i].indexOf("/");
                    String s;
                    if((s = as[i].substring(j + 1, as[i].length())).equals("gif"))
                        byte2 = 1;
                    else
                    if(s.equals("png"))
                        byte1 = 1;
                    else
                    if(s.equals("jpeg") || s.equals("jpg"))
                        byte0 = 1;
                }

            String s1 = new StringBuffer().append("").append(byte2).append("").append(byte0).append("").append(byte1).toString();
            imageFormat = Integer.parseInt(s1, 2);
        }
        catch(Exception ex)
        {
            imageFormat = 1;
        }
        return imageFormat;
    }

    public static void openUrl(String s)
    {
        try
        {
            boolean flag;
            if(flag = ((MIDlet)midlet).platformRequest(s))
                midlet.destroyApp(true);
        }
        catch(Exception ex) { }
    }

    public static void dialPhone(String s)
    {
        try
        {
            ((MIDlet)midlet).platformRequest(new StringBuffer().append("tel:").append(s).toString());
        }
        catch(Exception ex)
        {
            showAlert(null, strings[108], 2, null, null, null, null, false, false);
        }
    }

    public final void commandAction(IndiCommand indiCommand)
    {
        if(indiCommand == retryCommand)
        {
            exitApp();
            return;
        }
        if(indiCommand == cancelCommand)
        {
            navigator.setScreen(MainCanvas.previous);
            return;
        }
        if(indiCommand == acceptCommand)
        {
            isSetupDone = true;
            connectAndLoad();
            return;
        }
        if(indiCommand == exitCommand)
        {
            ((MIDlet)midlet).notifyDestroyed();
            return;
        }
        if(indiCommand == cancelCommand)
        {
            showScreen(MainCanvas.previous);
            return;
        }
        if(indiCommand == detailsCommand)
        {
            showScreen(MainCanvas.previous);
            return;
        }
        String s;
        if(indiCommand == gprsCommand)
        {
            if(PlatformKeys.platform == 0)
            {
                ScrollList scrollList = new ScrollList(strings[106]);
                TextItem textItem = new TextItem(new StringBuffer().append("We have found problem in your GPRS settings. We will be sending the settings of '").append(ApnTester.selectedApn).append("'. Press 'Send' to get settings.\n* Premium SMS charges apply.").toString(), bodyStyle.color, false);
                TextItem textItem1 = new TextItem("The settings pin will be '111'", -65536, false);
                scrollList.addItem(textItem);
                scrollList.addItem(new ScrollControl(5));
                scrollList.addItem(textItem1);
                scrollList.addCommand(exitCommand);
                scrollList.addCommand(sendCommand);
                scrollList.commandListener = this;
                showScreen(scrollList);
                return;
            }
            s = new StringBuffer().append(baseUrl).append("act=support").append("&platform=").append(PlatformKeys.platform).append("&operator=").append(ApnTester.selectedApn).toString();
        } else
        {
            if(indiCommand == sendCommand)
            {
                new Thread(new SmsSender("55500", new StringBuffer().append("HUNT CONSET**").append(ApnTester.selectedApn).toString(), false, this, null)).start();
                return;
            }
            if(indiCommand == closeCommand)
            {
                midlet.destroyApp(true);
                return;
            }
            if(indiCommand != helpCommand)
                return;
            s = LinkOpener.helpUrl;
        }
        openUrl(s);
    }

    public static void showAlert(String s, String s1, int i, IndiCommand leftCommand, IndiCommand rightCommand, 
            IndiCommandListener listener, CommandScreen commandScreen, boolean flag, boolean flag1)
    {
        LoadingScreen alertScreen;
        (alertScreen = new LoadingScreen(s, s1, i)).visible = flag;
        alertScreen.scrollable = flag1;
        alertScreen.addCommand(leftCommand);
        alertScreen.addCommand(rightCommand);
        if(commandScreen != null)
            alertScreen.setNext(commandScreen);
        alertScreen.commandListener = listener;
        navigator.setScreen(alertScreen);
    }

    public final void onConnectResult(boolean flag, boolean flag1, String s)
    {
        if(flag)
        {
            RequestQueue.useSocket = flag1;
            RequestQueue.host = s;
            if(!firstRun && pendingScreen != null)
            {
                showScreen(pendingScreen);
                if((pendingScreen instanceof HeadlinesScreen) && listScreen != null && showConnectResult)
                    showAlert(null, "Your connection settings are working properly.", 2, null, null, listScreen, null, false, false);
            } else
            {
                runStep(isRegistered ? 0 : 14);
            }
        } else
        {
            Bounds bounds = new Bounds(listBox.x, 100, contentBox.width, mainBox.height, 5, 2, -65536, 1, 16777215, true);
            ScrollList scrollList = new ScrollList(null, bounds);
            TextItem textItem = new TextItem(strings[109], messageStyle, false);
            TextItem textItem1 = new TextItem(strings[22], TextItem.defaultColor, true);
            TextItem textItem2 = new TextItem(strings[110], messageStyle, false);
            scrollList.addItem(textItem);
            scrollList.addItem(textItem1);
            scrollList.addItem(textItem2);
            scrollList.addCommand(gprsCommand);
            scrollList.addCommand(exitCommand);
            if(scrollList.contentHeight > mainBox.height)
                scrollList.contentHeight = mainBox.height;
            bounds.y = popupBox.y - scrollList.contentHeight;
            bounds.height = scrollList.contentHeight;
            scrollList.setBounds(bounds);
            scrollList.paint();
            scrollList.addItem(textItem);
            scrollList.addItem(textItem1);
            scrollList.addItem(textItem2);
            scrollList.listener = this;
            scrollList.commandListener = this;
            scrollList.selectItem(scrollList.indexOfItem(textItem1));
            showScreen(scrollList);
        }
        showConnectResult = false;
    }

    public final void setItem(BaseScreen listItem)
    {
        String s;
        if((listItem instanceof TextItem) && (s = ((TextItem)listItem).getText()).equals(strings[22]))
            commandAction(gprsCommand);
    }

    public static void handleError(Exception exception, HttpRequest request)
    {
        StringBuffer stringbuffer;
        try
        {
            throw exception;
        }
        catch(IllegalArgumentException e)
        {
            stringbuffer = new StringBuffer().append(strings[111]).append(e);
        }
        catch(ConnectionNotFoundException e)
        {
            showError((RequestQueue.connected ? new StringBuffer().append(strings[112]).append(RequestQueue.showErrorDetails ? e.toString() : "")
                    : !RequestQueue.useSocket ? new StringBuffer().append(strings[113]).append(RequestQueue.showErrorDetails ? e.toString() : "")
                    : new StringBuffer().append(strings[114]).append(RequestQueue.showErrorDetails ? e.toString() : "")).toString(),
                    request.showErrors);
            return;
        }
        catch(InterruptedIOException e)
        {
            stringbuffer = new StringBuffer().append("Connection time out. Please try again.").append(RequestQueue.showErrorDetails ? e.toString() : "");
        }
        catch(IOException e)
        {
            showError((RequestQueue.connected ? new StringBuffer().append(strings[112]).append(RequestQueue.showErrorDetails ? e.toString() : "")
                    : new StringBuffer().append(strings[115]).append(RequestQueue.showErrorDetails ? e.toString() : "")).toString(), request.showErrors);
            return;
        }
        catch(SecurityException e)
        {
            if(!RequestQueue.securityShown)
                showAlert(null, new StringBuffer().append(strings[116]).append(RequestQueue.showErrorDetails ? e.toString() : "").toString(), 1, null, retryCommand, canvas, null, false, false);
            RequestQueue.securityShown = true;
            return;
        }
        catch(ClassCastException e)
        {
            stringbuffer = new StringBuffer().append(strings[111]).append(e);
        }
        catch(Exception e)
        {
            stringbuffer = new StringBuffer().append(strings[112]).append(RequestQueue.showErrorDetails ? e.toString() : "");
        }
        showError(stringbuffer.toString(), request.showErrors);
    }

    private static void showError(String s, boolean flag)
    {
        if(flag || RequestQueue.showErrorDetails)
            showAlert(null, s, 1, detailsCommand, null, listScreen, null, false, false);
    }

    public static synchronized void selectFile(String s)
    {
        if(StringUtils.isNotBlank(s))
        {
            setActiveFile(RecordStorage.loadPaper(s));
            return;
        }
        activeFKey = "";
        activeName = "";
        activeItem = null;
    }

    public static synchronized void setActiveFile(Newspaper fileEntry)
    {
        if(fileEntry == null)
        {
            activeFKey = "";
            activeName = "";
            activeItem = null;
            return;
        }
        activeItem = fileEntry;
        activeFKey = fileEntry.key;
        activeName = !StringUtils.isEqual(fileEntry.familyKey, clientFKey) && !isRegistered ? fileEntry.getFullKey() : activeFKey;
        if(activeItem.categoriesChosen)
            pinnedKey = activeFKey;
    }

    // sets the fonts either from the matched system font sizes or from the theme, then recomputes the screen areas
    public static void layoutForMode(boolean flag, boolean flag1)
    {
        ItemMetrics textStyle = new ItemMetrics(0, 1, bannerStyle.kind, bannerStyle.size, bannerStyle.fontStyle, bannerStyle.color, bannerStyle.flags, 240, 0, 0);
        if(flag)
        {
            rowStyle.setSize(0, titleFontOffset);
            tabSelectedStyle.setSize(0, titleFontOffset);
            tabSmallStyle.setSize(0, titleFontOffset);
            listTitleStyle.setSize(0, titleFontOffset);
            menuItemDarkStyle.setSize(0, titleFontOffset);
            listSubTextStyle.setSize(0, titleFontOffset);
            bannerStyle.setSize(0, titleFontOffset);
            textStyle.setSize(0, titleFontOffset);
            listDetailStyle.setSize(0, bodyFontOffset);
            bodyStyle.setSize(0, bodyFontOffset);
            bodyBoldStyle.setSize(0, bodyFontOffset);
            renderer = new ArticlePage();
            headerStyle.setSize(0, titleFontOffset);
            titleBarStyle.setSize(0, bodyFontOffset);
            messageStyle.setSize(0, bodyFontOffset);
            smallStyle.setSize(0, titleFontOffset);
            captionStyle.setSize(0, bodyFontOffset);
        } else
        {
            rowStyle.setSize(1, tabFontSize);
            tabSelectedStyle.setSize(1, tabFontSize);
            tabSmallStyle.setSize(1, fontHeights[1]);
            listTitleStyle.setSize(1, listTitleFontSize);
            menuItemDarkStyle.setSize(1, listTextFontSize);
            listSubTextStyle.setSize(0, listSubTextFontSize);
            bannerStyle.setSize(1, bannerFontSize);
            listDetailStyle.setSize(1, listDetailFontSize);
            bodyStyle.setSize(1, bodyFontSize);
            bodyBoldStyle.setSize(1, bodyBoldFontSize);
            renderer = new ArticlePage();
            headerStyle.setSize(1, headerFontSize);
            titleBarStyle.setSize(1, titleBarFontSize);
            messageStyle.setSize(1, messageFontSize);
            smallStyle.setSize(1, smallFontSize);
            captionStyle.setSize(1, captionFontSize);
        }
        if(flag1)
        {
            leftSoftKeyStyle.setSize(0, titleFontOffset);
            softKeyBoldStyle.setSize(0, titleFontOffset);
            commandStyle.setSize(0, titleFontOffset);
            commandBoldStyle.setSize(0, titleFontOffset);
            menuStyle.setSize(0, titleFontOffset);
        } else
        {
            leftSoftKeyStyle.setSize(1, softKeyFontSize);
            softKeyBoldStyle.setSize(1, softKeyFontSize);
            commandStyle.setSize(1, commandFontSize);
            commandBoldStyle.setSize(1, commandFontSize);
            menuStyle.setSize(1, softKeyFontSize);
        }
        if(headerStyle.lineHeight > headerBox.height)
            headerBox.height = headerStyle.lineHeight;
        subHeaderBox.y = headerBox.height;
        subHeaderBox.height = 0;
        titleBarBox.y = headerBox.height;
        titleBarBox.height = titleBarStyle.lineHeight;
        footerBox.y = CommandScreen.screenHeight - leftSoftKeyStyle.lineHeight;
        if(MainCanvas.hasPointer)
            footerBox.y = UiLayout.footerBox.y - (UiLayout.leftSoftKeyStyle.lineHeight * 50) / 100;
        else
            footerBox.height = CommandScreen.screenHeight - footerBox.y;
        contentBox.y = headerBox.height;
        contentBox.height = CommandScreen.screenHeight - (headerBox.height + footerBox.height);
        fullContentBox.y = bannerStyle.lineHeight;
        fullContentBox.height = CommandScreen.screenHeight - (bannerStyle.lineHeight + footerBox.height);
        if(MainCanvas.hasPointer)
            footerBox.y = UiLayout.footerBox.y - (UiLayout.leftSoftKeyStyle.lineHeight * 50) / 100;
        footerBox.height = CommandScreen.screenHeight - footerBox.y;
        contentBox.y = headerBox.height;
        contentBox.height = CommandScreen.screenHeight - (headerBox.height + footerBox.height);
        fullContentBox.y = bannerStyle.lineHeight;
        fullContentBox.height = CommandScreen.screenHeight - (bannerStyle.lineHeight + footerBox.height);
        tabBox.y = headerBox.height + subHeaderBox.height + 1;
        tabBox.height = rowStyle.lineHeight;
        tabHighlightBox.y = headerBox.height + subHeaderBox.height + 1;
        tabHighlightBox.height = rowStyle.lineHeight;
        if(MainCanvas.hasPointer)
        {
            tabBox.height = UiLayout.rowStyle.lineHeight + (UiLayout.rowStyle.lineHeight * 50) / 100;
            tabHighlightBox.height = UiLayout.tabHighlightBox.height + (UiLayout.rowStyle.lineHeight * 50) / 100;
        }
        tabContentBox.y = tabBox.y + tabBox.height + 2;
        tabContentBox.height = CommandScreen.screenHeight - (headerBox.height + subHeaderBox.height + tabBox.height + footerBox.height) - 1;
        mainBox.y = headerBox.height + subHeaderBox.height;
        mainBox.height = CommandScreen.screenHeight - (headerBox.height + subHeaderBox.height + footerBox.height);
        pageBox.y = headerBox.height;
        pageBox.height = CommandScreen.screenHeight - (headerBox.height + footerBox.height);
        popupBox.y = footerBox.y - 1;
        popupBox.height = CommandScreen.screenHeight - (headerBox.height + subHeaderBox.height + tabBox.height + footerBox.height);
        CommandScreen.rowHeight = MainCanvas.hasPointer ? UiLayout.commandStyle.lineHeight + 16 : commandStyle.lineHeight;
        softKeyBox.height = CommandScreen.rowHeight;
        listBox.y = headerBox.height + subHeaderBox.height;
        listBox.height = CommandScreen.screenHeight - (headerBox.height + subHeaderBox.height + footerBox.height);
        listInnerBox.y = listBox.y + 5;
        listInnerBox.height = footerBox.y - listInnerBox.y - 5;
    }

    public final void paint(Graphics g)
    {
    }

    public final void onSmsSent(boolean flag)
    {
        if(flag)
        {
            ScrollList scrollList;
            (scrollList = new ScrollList(strings[106])).addItem(new TextItem("GPRS Settings sent.", bodyStyle.color, false));
            scrollList.addItem(new ScrollControl(5));
            scrollList.addItem(new TextItem("Save the settings by entering '111' as PIN.", bodyStyle.color, false));
            scrollList.addItem(new ScrollControl(5));
            scrollList.addItem(new TextItem(new StringBuffer().append("After saving the settings goto \"Menu->Settings->Configuration->Default Config Settings\" and select 'NH_").append(ApnTester.selectedApn).append("'.").toString(), bodyStyle.color, false));
            scrollList.addItem(new ScrollControl(5));
            scrollList.addItem(new TextItem("Select Activate Default in all Apps.", bodyStyle.color, false));
            scrollList.addItem(new ScrollControl(5));
            scrollList.addItem(new TextItem("Start PaperApp again from Games/Application/Collections", bodyStyle.color, false));
            scrollList.addItem(new ScrollControl(5));
            scrollList.addItem(new TextItem("If problem still persist please visit 'http://news-portal.example/support'", bodyStyle.color, false));
            scrollList.addCommand(exitCommand);
            scrollList.commandListener = this;
            showScreen(scrollList);
        }
    }

    public final Image loadImage(String s)
    {
        return null;
    }

    public static int toFlag(int i)
    {
        int j = 0;
        if(1 == i)
            j = 2;
        else
        if(2 == i)
            j = 0x10000;
        return j;
    }

    private void loadPlatformHook()
    {
        try
        {
            getClass();
            platformHook = (PhotoGalleryScreen)Class.forName("unnamed.PhotoGalleryScreen").newInstance();
            if(platformHook.isFileConnectionSupported())
                hasPlatformHook = true;
        }
        catch(Exception ex)
        {
            hasPlatformHook = false;
        }
    }

    public static void drawLoading()
    {
        try
        {
            synchronized("Lumora")
            {
                Graphics graphics = navigator.getDrawGraphics();
                CommandScreen.fillStripedRect(-2130706433, 0, 0, CommandScreen.screenWidth, CommandScreen.screenHeight);
                String s = "Loading...";
                Font font = Font.getFont(0, 1, 0);
                graphics.setFont(font);
                int i = font.charsWidth(s.toCharArray(), 0, s.length()) + 50;
                int j = font.getHeight() * 2;
                int k = (CommandScreen.screenWidth - i) / 2;
                int l = CommandScreen.screenHeight - footerBox.height - j - 20;
                graphics.setColor(-2216663);
                graphics.fillRoundRect(k, l, i, j, 8, 8);
                graphics.setColor(-1);
                graphics.fillRoundRect(k + 2, l + 2, i - 4, j - 4, 8, 8);
                graphics.setColor(-16777216);
                graphics.drawString(s, k + 25, l + font.getHeight() / 2, 0);
                ((GameCanvas)navigator).flushGraphics();
            }
        }
        catch(Exception ex) { }
    }

    public static synchronized void setCurrentUser(CountryEntry cacheEntry)
    {
        previousUser = currentUser;
        if(cacheEntry == null)
        {
            currentUser = null;
            savedKey = "";
            clientFKey = "";
            return;
        } else
        {
            clientFKey = cacheEntry.id;
            savedKey = clientFKey;
            currentUser = cacheEntry;
            return;
        }
    }

    public static synchronized void applyUser(CountryEntry cacheEntry)
    {
        if(cacheEntry == null)
        {
            clearUserState();
            return;
        }
        activeItem = null;
        activeFKey = "";
        activeName = "";
        pinnedKey = "";
        activeKey = "";
        selectedKey = "";
        savedCity = "";
        needsRefresh = true;
        ContentFetcher.baseUrl = cacheEntry.adUrl;
        savedLanguageCode = cacheEntry.npListUrl;
        savedRegionCode = cacheEntry.friendSms;
        savedTagCode = cacheEntry.sharePopupLink;
        savedLanguage = cacheEntry.shareReplaceText;
        savedRegion = cacheEntry.shareMsg;
        serviceId = cacheEntry.feedbackLink;
        storedUrl = cacheEntry.reportLink;
        savedType = cacheEntry.name;
        if(StringUtils.isNotBlank(cacheEntry.keyName))
        {
            keyName = cacheEntry.keyName;
            saveKey = cacheEntry.saveKey;
        }
        isSubscribed = false;
        cacheEntry.subscribed = false;
        RecordStorage.runStoreOp(6);
    }

    private static synchronized void loadUser(String s)
    {
        applyUser(RecordStorage.loadCountry(s));
    }

    private static void clearUserState()
    {
        savedKey = "";
        clientFKey = "";
        activeItem = null;
        activeFKey = "";
        pinnedKey = "";
        activeKey = "";
        selectedKey = "";
        isSubscribed = false;
        savedCity = "";
        needsRefresh = true;
        savedLanguageCode = "";
        savedRegionCode = "";
        savedTagCode = "";
        savedLanguage = "";
        savedRegion = "";
        savedTag = "";
        serviceId = "";
        storedUrl = "";
        savedType = "";
        keyName = "";
        saveKey = "";
        RecordStorage.runStoreOp(6);
    }

    public static synchronized void saveUser()
    {
        if(currentUser != null)
        {
            currentUser.npListUrl = savedLanguageCode;
            currentUser.friendSms = savedRegionCode;
            currentUser.npListVer = savedCity;
            currentUser.sharePopupLink = savedTagCode;
            currentUser.feedbackLink = serviceId;
            currentUser.shareReplaceText = savedLanguage;
            currentUser.shareMsg = savedRegion;
            currentUser.adUrl = ContentFetcher.baseUrl;
            currentUser.reportLink = storedUrl;
            currentUser.keyName = keyName;
            currentUser.saveKey = saveKey;
            currentUser.subscribed = isSubscribed;
        }
        RecordStorage.updateCountry(currentUser, false);
    }

    public static synchronized void selectUser(String s, boolean flag)
    {
        if(isRegistered)
            return;
        CountryEntry cacheEntry;
        if((cacheEntry = RecordStorage.loadCountry(s)) == null)
        {
            savedKey = "";
            return;
        }
        if(flag)
        {
            savedKey = cacheEntry.id;
            currentUser = cacheEntry;
        }
        needsRefresh = false;
        savedCity = cacheEntry.npListVer;
        ContentFetcher.baseUrl = cacheEntry.adUrl;
        savedLanguageCode = cacheEntry.npListUrl;
        savedRegionCode = cacheEntry.friendSms;
        savedTagCode = cacheEntry.sharePopupLink;
        savedLanguage = cacheEntry.shareReplaceText;
        savedRegion = cacheEntry.shareMsg;
        serviceId = cacheEntry.feedbackLink;
        storedUrl = cacheEntry.reportLink;
        isSubscribed = cacheEntry.subscribed;
    }

    public static String generateId()
    {
        String s = "";
        if(locationInfo != null)
        {
            if(StringUtils.isNotBlank(LocationInfo.imei))
                s = new StringBuffer().append(LocationInfo.imei).append("-").toString();
            if(StringUtils.isBlank(s) && StringUtils.isNotBlank(LocationInfo.imsi))
                s = new StringBuffer().append(LocationInfo.imsi).append("-").toString();
        }
        if(StringUtils.isBlank(s))
        {
            long l = System.currentTimeMillis();
            StringBuffer stringbuffer;
            (stringbuffer = new StringBuffer(Long.toString(l, 16).toUpperCase())).append(Integer.toHexString((new Object()).hashCode()).toUpperCase());
            s = stringbuffer.toString();
        }
        if(StringUtils.isNotBlank(s))
        {
            s = new StringBuffer().append(s).append(platformName().toUpperCase()).toString();
            s = StringUtils.replace(s, " ", "");
        }
        return s;
    }

    private static String platformName()
    {
        String s = PlatformKeys.platform == 0 ? "NOKIA" : PlatformKeys.platform == 1 ? "SONY" : PlatformKeys.platform == 3 ? "SAMSUNG" : PlatformKeys.platform == 5 ? "SIEMENS" : PlatformKeys.platform == 6 ? "BLACKBERRY" : PlatformKeys.platform == 4 ? "LG" : PlatformKeys.platform == 2 ? "MOTOROLA" : System.getProperty("microedition.platform");
        return s;
    }

    public static void exitApp()
    {
        midlet.destroyApp(true);
    }

    // adapts the touch theme, which is laid out for 240x320, to the actual screen size
    private static void layoutSecondary()
    {
        int j = 240 - CommandScreen.screenWidth;
        if(CommandScreen.screenWidth != 240)
        {
            UiLayout.headerBox.width = CommandScreen.screenWidth + 2;
            UiLayout.headerStyle.gap -= j;
            UiLayout.headerTitleBox.width = CommandScreen.screenWidth;
            UiLayout.headerTitleBox.centerX = CommandScreen.screenWidth >> 1;
            UiLayout.titleBarBox.width = CommandScreen.screenWidth;
            UiLayout.titleBarStyle.originX = CommandScreen.screenWidth - 2;
            UiLayout.footerBox.width = CommandScreen.screenWidth + 2;
            UiLayout.mainBox.width = CommandScreen.screenWidth;
            UiLayout.bodyStyle.gap -= j;
            UiLayout.bodyBoldStyle.gap -= j;
            UiLayout.contentBox.width = CommandScreen.screenWidth;
            UiLayout.fullContentBox.width = CommandScreen.screenWidth;
            UiLayout.listBox.width = CommandScreen.screenWidth - 4;
            UiLayout.listInnerBox.width = UiLayout.listBox.width - 10;
            UiLayout.menuBox.width = CommandScreen.screenWidth;
            UiLayout.pageBox.width = CommandScreen.screenWidth;
            UiLayout.dialogBox.width = CommandScreen.screenWidth - 20;
            UiLayout.rowBox.width = CommandScreen.screenWidth - UiLayout.scrollBar.thumbWidth - 1;
            UiLayout.selectedRowBox.width = CommandScreen.screenWidth - UiLayout.scrollBar.thumbWidth - 1;
            UiLayout.rowTextBox.width = CommandScreen.screenWidth - UiLayout.scrollBar.thumbWidth - 1;
            UiLayout.rowIconBox.width = CommandScreen.screenWidth - UiLayout.scrollBar.thumbWidth - 1;
            UiLayout.tabBox.width = CommandScreen.screenWidth;
            UiLayout.tabHighlightBox.width = CommandScreen.screenWidth;
            UiLayout.tabContentBox.width = CommandScreen.screenWidth - 1;
            UiLayout.buttonBox.width -= j;
            UiLayout.listTitleStyle.gap -= j;
            UiLayout.menuItemDarkStyle.gap -= j;
            UiLayout.spinnerIcon.centerX = (CommandScreen.screenWidth >> 1) - (UiLayout.spinnerIcon.width >> 1);
            UiLayout.listDetailStyle.gap -= j;
            UiLayout.subHeaderBox.width = CommandScreen.screenWidth;
            UiLayout.bannerStyle.gap = CommandScreen.screenWidth;
            UiLayout.messageBox.centerX = CommandScreen.screenWidth >> 1;
            UiLayout.progressBox.centerX = CommandScreen.screenWidth >> 1;
            UiLayout.statusBox.centerX = CommandScreen.screenWidth >> 1;
        }
        if((j = 320 - CommandScreen.screenHeight) != 0)
        {
            UiLayout.footerBox.y -= j;
            UiLayout.popupBox.y -= j;
            if(j > 0)
                UiLayout.popupBox.height -= j / 2;
            else
                UiLayout.popupBox.height -= j;
            UiLayout.mainBox.height -= j;
            UiLayout.contentBox.height -= j;
            UiLayout.fullContentBox.height -= j;
            UiLayout.listBox.height -= j;
            UiLayout.listInnerBox.height -= j;
            UiLayout.pageBox.height -= j;
            UiLayout.tabBox.height -= j;
            UiLayout.tabContentBox.height -= j;
            UiLayout.spinnerIcon.centerY = CommandScreen.screenHeight >> 1;
            UiLayout.messageBox.centerY = CommandScreen.screenHeight >> 1;
            UiLayout.statusBox.centerY -= j;
        }
    }

    // adapts the default theme, which is laid out for 240x320, to the actual screen size
    private void layoutScreen()
    {
        int i;
        if(PlatformKeys.platform == 2)
        {
            CommandScreen.screenWidth = ((Displayable)navigator).getWidth();
            i = navigator.getClipHeight2();
        } else
        {
            CommandScreen.screenWidth = ((Displayable)navigator).getWidth();
            i = ((Displayable)navigator).getHeight();
        }
        CommandScreen.screenHeight = i;
        if(CommandScreen.screenHeight < ((Displayable)this).getHeight())
            CommandScreen.screenHeight = ((Displayable)this).getHeight();
        i = 240 - CommandScreen.screenWidth;
        if(CommandScreen.screenWidth != 240)
        {
            headerBox.width = CommandScreen.screenWidth + 2;
            headerStyle.gap -= i;
            headerTitleBox.width = CommandScreen.screenWidth;
            headerTitleBox.centerX = CommandScreen.screenWidth >> 1;
            titleBarBox.width = CommandScreen.screenWidth;
            titleBarStyle.originX = CommandScreen.screenWidth - 2;
            footerBox.width = CommandScreen.screenWidth + 2;
            mainBox.width = CommandScreen.screenWidth;
            bodyStyle.gap -= i;
            bodyBoldStyle.gap -= i;
            contentBox.width = CommandScreen.screenWidth;
            fullContentBox.width = CommandScreen.screenWidth;
            listBox.width = CommandScreen.screenWidth - 4;
            listInnerBox.width = listBox.width - 10;
            menuBox.width = CommandScreen.screenWidth;
            pageBox.width = CommandScreen.screenWidth;
            dialogBox.width = CommandScreen.screenWidth - 20;
            rowBox.width = CommandScreen.screenWidth - scrollBar.thumbWidth - 1;
            selectedRowBox.width = CommandScreen.screenWidth - scrollBar.thumbWidth - 1;
            rowTextBox.width = CommandScreen.screenWidth - scrollBar.thumbWidth - 1;
            rowIconBox.width = CommandScreen.screenWidth - scrollBar.thumbWidth - 1;
            tabBox.width = CommandScreen.screenWidth;
            tabHighlightBox.width = CommandScreen.screenWidth;
            tabContentBox.width = CommandScreen.screenWidth - 1;
            buttonBox.width -= i;
            listTitleStyle.gap -= i;
            menuItemDarkStyle.gap -= i;
            spinnerIcon.centerX = (CommandScreen.screenWidth >> 1) - (spinnerIcon.width >> 1);
            listDetailStyle.gap -= i;
            subHeaderBox.width = CommandScreen.screenWidth;
            bannerStyle.gap = CommandScreen.screenWidth;
            messageBox.centerX = CommandScreen.screenWidth >> 1;
            progressBox.centerX = CommandScreen.screenWidth >> 1;
            statusBox.centerX = CommandScreen.screenWidth >> 1;
        }
        if((i = 320 - CommandScreen.screenHeight) != 0)
        {
            footerBox.y -= i;
            popupBox.y -= i;
            if(i > 0)
                popupBox.height -= i / 2;
            else
                popupBox.height -= i;
            mainBox.height -= i;
            contentBox.height -= i;
            fullContentBox.height -= i;
            listBox.height -= i;
            listInnerBox.height -= i;
            pageBox.height -= i;
            tabBox.height -= i;
            tabContentBox.height -= i;
            spinnerIcon.centerY = CommandScreen.screenHeight >> 1;
            messageBox.centerY = CommandScreen.screenHeight >> 1;
            statusBox.centerY -= i;
        }
        if(MainCanvas.hasPointer)
            layoutSecondary();
    }

    private static void connectAndLoad()
    {
        String s;
        String s1;
        if(!firstRun)
            pendingScreen = MainCanvas.previous;
        s = "http://news-portal.example/connect.jsp";
        s1 = ((MIDlet)midlet).getAppProperty("operator");
        s1 = s1 != null ? new StringBuffer().append("socket://").append(s1).toString() : null;
        ApnTester.configure(s, canvas, connectType, connectRetries, s1);
        new Thread(new ApnTester((short)1, true)).start();
    }

    public static void showScreen(CommandScreen commandScreen)
    {
        navigator.setScreen(commandScreen);
    }

    public static void resetAppState()
    {
        clearRecordStores(false);
    }

    public static void clearRecordStores(boolean flag)
    {
        String as[];
        if((as = RecordStore.listRecordStores()) == null)
            return;
        for(int i = 0; i < as.length; i++)
            if(!"APP_CREDENTIALS".equals(as[i]) && !"NH_APPCRED".equals(as[i]) && !"DEFAULT_LOGGER".equals(as[i]))
                RecordStorage.deleteStore(as[i]);

        firstRun = true;
        pendingFKey = "";
        isSetupDone = false;
        showIntro = true;
        savedCity = "";
        pinnedKey = "";
        selectedKey = "";
        if(!flag)
        {
            savedKey = "";
            clientFKey = "";
        }
        needsRefresh = true;
        isSubscribed = false;
    }

    public static String buildReport()
    {
        StringBuffer stringbuffer;
        (stringbuffer = new StringBuffer()).append(new StringBuffer().append("report=<clientId>").append(clientId).append("</clientId>").toString());
        stringbuffer.append(new StringBuffer().append("<fKey>").append(clientFKey).append("</fKey>").toString());
        stringbuffer.append(new StringBuffer().append("<brand>").append(brand).append("</brand>").toString());
        stringbuffer.append(new StringBuffer().append("<appVer>").append(appVersion).append("</appVer>").toString());
        stringbuffer.append("<report>");
        StringBuffer stringbuffer1 = new StringBuffer();
        RecordStore recordstore = null;
        try
        {
            RecordEnumeration recordenumeration = (recordstore = RecordStore.openRecordStore("NH_USAGE", false)).enumerateRecords(null, null, false);
            do
            {
                if(!recordenumeration.hasNextElement())
                    break;
                byte abyte0[];
                if((abyte0 = RecordStorage.readRecord(recordstore, recordenumeration.nextRecordId())) != null)
                    stringbuffer1.append(new String(abyte0));
            } while(true);
        }
        catch(Exception ex) { }
        finally
        {
            RecordStorage.closeStore(recordstore);
        }
        if(stringbuffer1.toString().length() <= 0)
        {
            return "";
        } else
        {
            stringbuffer.append(stringbuffer1.toString());
            stringbuffer.append("</report>");
            return stringbuffer.toString();
        }
    }

    public static boolean debugMode = false;
    public static int flagBits = 0x3fb0;
    public static int imageFormat = 0;
    public static IndiCommand okCommand;
    public static IndiCommand exitCommand;
    public static IndiCommand upgradeCommand;
    public static IndiCommand settingsCommand;
    public static IndiCommand retryCommand;
    public static IndiCommand cancelCommand;
    private static IndiCommand acceptCommand;
    public static IndiCommand detailsCommand;
    public static IndiCommand closeCommand;
    public static IndiCommand helpCommand;
    public static IndiCommand supportCommand;
    public static IndiCommand gprsCommand;
    public static IndiCommand sendCommand;
    public static IndiCommand viewCommand;
    private static short connectType = 3;
    private static byte connectRetries = 30;
    private static ScrollList termsScreen;
    public static Main midlet;
    public static HeadlinesScreen listScreen;
    public static ArticlePage renderer;
    public static AppCanvas canvas;
    public static MainCanvas navigator;
    public static boolean firstRun = true;
    public static boolean hasLoaded;
    public static String udid = "";
    public static String brand = "";
    public static String appVersion = "";
    public static String clientFKey = "";
    public static String clientId = "";
    public static String pendingFKey = "";
    public static boolean showIntro = true;
    public static boolean isRegistered;
    public static boolean isSetupDone;
    public static String defaultUrl;
    public static String storedUrl;
    public static String savedLanguage = "";
    public static String savedRegion = "";
    public static String savedTag = "";
    public static CommandScreen savedTagExtra;
    public static SearchResultsScreen contentLoader;
    public static ShareScreen modelHolder = new ShareScreen();
    public static Image splashImage;
    public static int screenType = 0;
    public static ProgressBar progressBar = new ProgressBar(spinnerIcon, 8, 300, 1);
    public static boolean showAds;
    public static boolean adsEnabled = true;
    public static FormPopup lastScreen;
    public static Hashtable pendingMap = new Hashtable();
    public static boolean pendingFlag;
    public static StringBuffer buffer = new StringBuffer();
    public static String strings[];
    public static int titleFontOffset;
    public static int bodyFontOffset;
    public static PhotoGalleryScreen platformHook = null;
    public static boolean hasPlatformHook = false;
    public static ContentFetcher themeState = ContentFetcher.getInstance(true);
    public static boolean isReg = true;
    public static String lastKey = "";
    public static FormPopup activePage;
    public static boolean lastSaved;
    public static String pendingError = null;
    public static int tableType = 0;
    public static String serviceId = null;
    public static boolean firstLaunch = true;
    public static int featureMask = 98;
    public static String countryVer = "";
    public static CountryEntry currentUser = null;
    public static CountryEntry previousUser = null;
    public static String savedKey = "";
    public static boolean needsRefresh = true;
    public static String savedLanguageCode = "";
    public static String savedRegionCode = "";
    public static String savedTagCode = "";
    public static int listSize = 0;
    public static boolean autoCheck = true;
    public static String savedType = "";
    public static Vector items = new Vector(1, 1);
    public static boolean isSubscribed = false;
    public static LocationInfo locationInfo = new LocationInfo();
    public static String keyName = "";
    public static String saveKey = "";
    public static boolean connected;
    public static int lastResult = -1;
    public static boolean pendingOpen = false;
    public static boolean showConnectResult;
    private static CommandScreen pendingScreen;
    public static String baseUrl = "http://news-portal.example/cr.action?";
    public static String lastMessage = "";
    public static String savedCity = "";
    public static String activeFKey = "";
    public static String activeName = "";
    public static String activeKey = "";
    public static String cfgName = "";
    public static String cfgValue = "";
    public static boolean hasTapped;
    public static String pinnedKey = "";
    public static String selectedKey = "";
    public static Newspaper activeItem;
    public static final int headerFontSize;
    public static final int bannerFontSize;
    public static final int tabFontSize;
    public static final int softKeyFontSize;
    public static final int commandFontSize;
    public static final int listTitleFontSize;
    public static final int listTextFontSize;
    public static final int listSubTextFontSize;
    public static final int listDetailFontSize;
    public static final int bodyFontSize;
    public static final int bodyBoldFontSize;
    public static final int titleBarFontSize;
    public static final int messageFontSize;
    public static final int smallFontSize;
    public static final int captionFontSize;

    static
    {
        headerFontSize = headerStyle.size;
        bannerFontSize = bannerStyle.size;
        tabFontSize = rowStyle.size;
        softKeyFontSize = leftSoftKeyStyle.size;
        commandFontSize = commandStyle.size;
        listTitleFontSize = listTitleStyle.size;
        listTextFontSize = menuItemDarkStyle.size;
        listSubTextFontSize = listSubTextStyle.size;
        listDetailFontSize = listDetailStyle.size;
        bodyFontSize = bodyStyle.size;
        bodyBoldFontSize = bodyBoldStyle.size;
        titleBarFontSize = titleBarStyle.size;
        messageFontSize = messageStyle.size;
        smallFontSize = smallStyle.size;
        captionFontSize = captionStyle.size;
    }
}
