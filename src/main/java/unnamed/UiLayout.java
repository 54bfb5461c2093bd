package unnamed;

public interface UiLayout
{
    BoxStyle headerBar = new BoxStyle(0, 0, 240, 40, 0, 0, -9295566, 1, -328966, true);
    TextStyle headerTitle = new TextStyle(20, 9, 1, 21, 1, -16777216, -16777216, 200, 20, 4);
    ImageStyle headerSpace = new ImageStyle(0, 0, 240, 40, 0, 120, 0, 17);
    BoxStyle subHeader = createSubHeader();
    TextStyle closeButton = new TextStyle(238, 0, 1, 17, 0, -1, -16777216, 240, 24, 4);
    BoxStyle footerBar = new BoxStyle(0, 285, 240, 35, 0, 0, -9295566, 0, -2298894, true, -1);
    TextStyle footerIcon = new TextStyle(5, 9, 1, 21, 0, -16777216, -16777216, footerBar.width, 20, 4);
    BoxStyle listPanel = createListPanel();
    TextStyle listTitle = createListTitle();
    ScrollBarStyle progressBar = createProgressBar();
    BoxStyle contentPanel = new BoxStyle(0, 63, 240, 222, 0, 0, -16777216, 0, -3418402, true);
    BoxStyle dialogPanel = createDialogPanel();
    TextStyle separator = createSeparator();
    TextStyle searchField = new TextStyle(0, 0, 1, 21, 0, -16777216, -16777216, 240 - progressBar.width - 2, 20, 4);
    BoxStyle cardPanel = new BoxStyle(2, 61, 236, 222, 10, 2, -16777216, 1, -328966, true);
    BoxStyle innerCard = new BoxStyle(cardPanel.x + 5, cardPanel.y + 5, cardPanel.width - 10, cardPanel.height - 10, 10, 0, -65281, 3, 16777215, false);
    BoxStyle thumbnail = createThumbnail();
    BoxStyle badge = createBadge();
    BoxStyle toolbar = createToolbar();
    ScrollBarStyle progressTrack = new ScrollBarStyle(2, 4, 30, toolbar.height, -16777216, -2216663, 0);
    BoxStyle footer = createFooter();
    BoxStyle bottomBar = new BoxStyle(0, 0, 240 - progressTrack.width - 1, 30, 0, 0, -16777216, 0, -7558155, true);
    BoxStyle menuPanel = createMenuPanel();
    BoxStyle menuItem = createMenuItem();
    BoxStyle menuCheck = createMenuCheck();
    BoxStyle splashPanel = createSplashPanel();
    BoxStyle splashLogo = new BoxStyle(0, splashPanel.y, 240, 30, 0, 0, -16777216, 0, -1, true);
    TextStyle overlay = new TextStyle(3, 6, 1, 17, 0, -16777216, -16777216, 240, 20, 4);
    BoxStyle bannerPanel = createBannerPanel();
    ScrollBarStyle progressBarFill = new ScrollBarStyle(2, 4, 30, toolbar.height, -16777216, -2216663, 0);
    BoxStyle inputBox = new BoxStyle(3, 1, 235 - progressBarFill.width, 21, 0, 1, -16777216, 1, -1118223, true, -1);
    TextStyle inputText = new TextStyle(4, 2, 1, 17, 0, -11314339, -1, 225, 20, 4);
    TextStyle arrowIcon = createArrowIcon();
    ImageStyle spinnerIcon = createSpinnerIcon();
    BoxStyle tabBar = new BoxStyle(subHeader.x, subHeader.y, 240, 23, 0, 0, -16777216, 0, -2479058, true, -1540996);
    TextStyle tabText = new TextStyle(tabBar.x, 1, 1, 21, 0, -1, -1, 240, 0, 0);
    TextStyle searchHint = new TextStyle(0, 0, 1, 21, 1, -16777216, -16777216, 240 - progressBar.width - 2, 0, 0);
    ImageStyle centerImage = new ImageStyle(0, 0, 0, 0, 0, 120, 160, 3);
    ImageStyle topImage = new ImageStyle(0, 0, 0, 0, 0, 120, 2, 17);
    ImageStyle bottomImage = new ImageStyle(0, 0, 0, 0, 0, 120, 318, 33);
    BoxStyle groupPanel = createGroupPanel();

    static BoxStyle createSubHeader()
    {
        new ImageStyle(0, 0, 240, 40, 0, 240, 0, 24);
        return new BoxStyle(0, headerBar.height, 240, 23, 0, 0, -16777216, 0, -2479058, true, -1540996);
    }

    static BoxStyle createListPanel()
    {
        new TextStyle(3, 12, 1, 21, 0, -1, -16777216, footerBar.width, 3, 4);
        return new BoxStyle(1, 285, 120, 138, 0, 1, -16777216, 1, -328966, true);
    }

    static TextStyle createListTitle()
    {
        new BoxStyle(4, 1, 6, 30, 0, 0, -16777216, 0, -2479058, true, -1540996);
        return new TextStyle(6, 1, 1, 21, 0, -16777216, -16777216, 230, 20, 4);
    }

    static ScrollBarStyle createProgressBar()
    {
        new TextStyle(12, 1, 1, 21, 0, -16777216, -16777216, listPanel.width, 24, 4);
        return new ScrollBarStyle(2, 6, 0, 0, -16777216, -2216663, 0);
    }

    static BoxStyle createDialogPanel()
    {
        new TextStyle(5, 1, 1, 21, 0, -1, -16777216, footerBar.width, 20, 4);
        new BoxStyle(0, 297, 240, 23, 0, 0, -16777216, 0, -2479058, true, -1540996);
        return new BoxStyle(0, 40, 240, 245, 0, 0, -16777216, 0, -328966, true);
    }

    static TextStyle createSeparator()
    {
        new BoxStyle(2, 0, 52, 0, 8, 0, -65281, 1, 16777215, false);
        new BoxStyle(62, 0, 174, 0, 8, 0, -65281, 1, 16777215, false);
        return new TextStyle(0, 0, 1, 21, 0, -16777216, -16777216, 240 - progressBar.width - 2, 20, 4);
    }

    static BoxStyle createThumbnail()
    {
        new TextStyle(5, 5, 1, 21, 0, -16777216, 16775883, cardPanel.width, 20, 4);
        return new BoxStyle(18, 5, cardPanel.width - 36, 24, 10, 0, -8357196, 1, -8357196, false);
    }

    static BoxStyle createBadge()
    {
        new ScrollBarStyle(220, 200, 0, 0, -16777216, -2216663, 15);
        new BoxStyle(240 - progressBar.margin - 17, headerBar.height + thumbnail.height + 5, 20, 30, 15, 0, -65281, 1, 16777215, false);
        return new BoxStyle(0, headerBar.height + subHeader.height, 240, 22, 5, 0, -65281, 1, -983056, true);
    }

    static BoxStyle createToolbar()
    {
        new TextStyle(5, 0, 1, 17, 0, -16777216, -198272, cardPanel.width, 20, 4);
        return new BoxStyle(0, 40, 240, 245, 0, 0, -16777216, 0, -3418402, true);
    }

    static BoxStyle createFooter()
    {
        new TextStyle(0, 0, 1, 21, 1, -16777216, -1, 235, 20, 4);
        return new BoxStyle(10, 212, 220, 28, 7, 2, -16777216, 1, -1, true);
    }

    static BoxStyle createMenuPanel()
    {
        new TextStyle(3, 2, 1, 21, 0, -16777216, -1, 235, 20, 4);
        new ImageStyle(0, 0, 0, 0, 0, 15, 15, 3);
        new BoxStyle(5, 0, 15, 15, 0, 2, -16777216, 1, -16777216, false);
        return new BoxStyle(0, 0, 240 - progressTrack.width - 1, 30, 0, 0, -65281, 1, -7558155, false);
    }

    static BoxStyle createMenuItem()
    {
        new TextStyle(30, 3, 1, 21, 0, -16777216, -1, 235, 20, 4);
        new ImageStyle(0, 0, 26, 26, 0, 15, 15, 3);
        new BoxStyle(7, 7, 15, 15, 0, 2, -16777216, 1, -16777216, false);
        return new BoxStyle(0, 0, 240 - progressTrack.width - 1, 49, 0, 0, -65281, 1, -7558155, false);
    }

    static BoxStyle createMenuCheck()
    {
        new TextStyle(menuItem.width >> 1, menuItem.height >> 1, 1, 17, 0, -16777216, -1, menuItem.width - 40, 3, 4);
        new TextStyle(35, 27, 1, 21, 0, -16777216, -1, menuItem.width - 35, 20, 4);
        new ImageStyle(0, 0, 0, 0, 0, 14, 24, 6);
        new BoxStyle(5, 15, 18, 18, 0, 2, -16777216, 1, -4144960, false);
        return new BoxStyle(0, 0, 240 - progressTrack.margin - 1, 30, 15, 2, -8357196, 1, -2894893, false);
    }

    static BoxStyle createSplashPanel()
    {
        new TextStyle(60, 85, 1, 17, 0, -16777216, -16777216, 235, 17, 4);
        new ImageStyle(0, 0, 60, 60, 0, 60, 50, 3);
        new TextStyle(toolbar.width - progressTrack.margin - 1, 8, 1, 17, 0, -16777216, -1, 55, 24, 4);
        new BoxStyle(0, 0, 57, 18, 0, 1, 16711680, 1, 0, false);
        new TextStyle(5, 3, 1, 21, 0, -16777216, -16777216, 55, 20, 4);
        return new BoxStyle(0, headerBar.height + subHeader.height + 1, 240, 233, 0, 0, -65281, 0, -5390648, true);
    }

    static BoxStyle createBannerPanel()
    {
        new TextStyle(3, 6, 1, 17, 0, -1, -16777216, 240, 20, 4);
        return new BoxStyle(0, splashPanel.y + splashLogo.height + 2, 240, 192, 0, 0, -16777216, 0, -3418402, true);
    }

    static TextStyle createArrowIcon()
    {
        new ImageStyle(0, 0, 36, 36, 0, 0, 0, 6);
        return new TextStyle(4, 2, 1, 17, 0, -16777216, -1, 225, 20, 4);
    }

    static ImageStyle createSpinnerIcon()
    {
        new TextStyle(4, 2, 0, 0, 0, -16777216, -1, 225, 20, 4);
        return new ImageStyle(0, 0, 34, 34, 0, 103, 160, 20);
    }

    static BoxStyle createGroupPanel()
    {
        int[] anchors = new int[] {17, 21};
        return new BoxStyle(0, headerBar.height + tabBar.height + 1, 240, dialogPanel.height - tabBar.height, 0, 0, dialogPanel.borderColor, dialogPanel.borderWidth, dialogPanel.fillColor, true);
    }
}
