/*
 * Declares the screen layout as a fixed table of shared Bounds, ItemMetrics, Icon and ScrollBar
 * objects, built once when the interface is first initialized. Entries are created in declaration
 * order. Many are computed from earlier ones, inline or in the Build factories, through fields
 * such as height, width, thumbWidth and margin. A second block gives entries other names by
 * pointing at the same instances. Reordering declarations can make a factory read an entry that is
 * still null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface UiLayout
{
    Bounds headerBar = new Bounds(0, 0, 240, 40, 0, 0, -9295566, 1, -328966, true);
    ItemMetrics headerTitle = new ItemMetrics(20, 9, 1, 21, 1, -16777216, -16777216, 200, Graphics.TOP | Graphics.LEFT, 4);
    Icon headerSpace = new Icon(0, 0, 240, 40, 0, 120, 0, Graphics.HCENTER | Graphics.TOP);
    /**
     * createSubHeader reads headerBar.height, so headerBar must stay declared above it.
     */
    Bounds subHeader = Build.createSubHeader();
    ItemMetrics titleStyle = new ItemMetrics(238, 0, 1, 17, 0, -1, -16777216, 240, Graphics.TOP | Graphics.RIGHT, 4);
    Bounds footerBar = new Bounds(0, 285, 240, 35, 0, 0, -9295566, 0, -2298894, true, -1);
    /**
     * The width argument is read from footerBar, declared just above.
     */
    ItemMetrics footerIcon = new ItemMetrics(5, 9, 1, 21, 0, -16777216, -16777216, footerBar.width, Graphics.TOP | Graphics.LEFT, 4);
    Bounds listPanel = Build.createListPanel();
    ItemMetrics listTitle = Build.createListTitle();
    /**
     * createArrowScrollbar reads listPanel and must stay after it. leftMenuStyle, rightMenuStyle
     * and listTextStyle in turn subtract its thumbWidth.
     */
    ScrollBar arrowScrollbar = Build.createArrowScrollbar();
    Bounds contentPanel = new Bounds(0, 63, 240, 222, 0, 0, -16777216, 0, -3418402, true);
    Bounds dialogPanel = Build.createDialogPanel();
    ItemMetrics leftMenuStyle = Build.createLeftMenuStyle();
    /**
     * The width argument is 240 minus arrowScrollbar.thumbWidth minus 2, computed at
     * initialization. A different thumbWidth therefore changes it without editing this line.
     */
    ItemMetrics rightMenuStyle = new ItemMetrics(0, 0, 1, 21, 0, -16777216, -16777216, 240 - arrowScrollbar.thumbWidth - 2, Graphics.TOP | Graphics.LEFT, 4);
    Bounds cardPanel = new Bounds(2, 61, 236, 222, 10, 2, -16777216, 1, -328966, true);
    /**
     * Derived from cardPanel by adding 5 to its first two values and subtracting 10 from the next
     * two. With cardPanel's 2, 61, 236 and 222, this gives 7, 66, 226 and 212.
     */
    Bounds innerCard = new Bounds(cardPanel.x + 5, cardPanel.y + 5, cardPanel.width - 10, cardPanel.height - 10, 10, 0, -65281, 3, 16777215, false);
    /**
     * createDialogButton reads cardPanel.width, so cardPanel must come first.
     */
    Bounds dialogButton = Build.createDialogButton();
    /**
     * createBadge reads arrowScrollbar, headerBar, dialogButton and subHeader, all declared
     * earlier.
     */
    Bounds badge = Build.createBadge();
    Bounds overlayPanel = Build.createOverlayPanel();
    /**
     * Takes overlayPanel.height, so it must follow overlayPanel. menuScrollbar below repeats these
     * arguments but is a separate object.
     */
    ScrollBar mainScrollbar = new ScrollBar(2, 4, 30, overlayPanel.height, -16777216, -2216663, 0);
    Bounds footer = Build.createFooter();
    /**
     * The width is 240 minus mainScrollbar.thumbWidth minus 1, the same expression used in
     * createMenuPanel and createMenuItem.
     */
    Bounds bottomBar = new Bounds(0, 0, 240 - mainScrollbar.thumbWidth - 1, 30, 0, 0, -16777216, 0, -7558155, true);
    Bounds menuPanel = Build.createMenuPanel();
    Bounds menuItem = Build.createMenuItem();
    Bounds menuCheck = Build.createMenuCheck();
    /**
     * createSplashPanel sums headerBar.height, subHeader.height and 1, and also reads overlayPanel
     * and mainScrollbar.
     */
    Bounds splashPanel = Build.createSplashPanel();
    /**
     * Copies splashPanel.y, so it depends on the value splashPanel computed.
     */
    Bounds splashLogo = new Bounds(0, splashPanel.y, 240, 30, 0, 0, -16777216, 0, -1, true);
    ItemMetrics overlay = new ItemMetrics(3, 6, 1, 17, 0, -16777216, -16777216, 240, Graphics.TOP | Graphics.LEFT, 4);
    /**
     * createBannerPanel adds splashPanel.y, splashLogo.height and 2, so both entries must already
     * be set.
     */
    Bounds bannerPanel = Build.createBannerPanel();
    ScrollBar menuScrollbar = new ScrollBar(2, 4, 30, overlayPanel.height, -16777216, -2216663, 0);
    /**
     * The width is 235 minus menuScrollbar.thumbWidth, so menuScrollbar must come first.
     */
    Bounds inputBox = new Bounds(3, 1, 235 - menuScrollbar.thumbWidth, 21, 0, 1, -16777216, 1, -1118223, true, -1);
    ItemMetrics inputText = new ItemMetrics(4, 2, 1, 17, 0, -11314339, -1, 225, Graphics.TOP | Graphics.LEFT, 4);
    ItemMetrics arrowIcon = Build.createArrowIcon();
    Icon spinnerIcon = Build.createSpinnerIcon();
    /**
     * Starts from subHeader's x and y, so it shares that position.
     */
    Bounds tabBar = new Bounds(subHeader.x, subHeader.y, 240, 23, 0, 0, -16777216, 0, -2479058, true, -1540996);
    ItemMetrics softKeyStyle = new ItemMetrics(tabBar.x, 1, 1, 21, 0, -1, -1, 240, 0, 0);
    ItemMetrics listTextStyle = new ItemMetrics(0, 0, 1, 21, 1, -16777216, -16777216, 240 - arrowScrollbar.thumbWidth - 2, 0, 0);
    Icon centerImage = new Icon(0, 0, 0, 0, 0, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    Icon topImage = new Icon(0, 0, 0, 0, 0, 120, 2, Graphics.HCENTER | Graphics.TOP);
    Icon bottomImage = new Icon(0, 0, 0, 0, 0, 120, 318, Graphics.HCENTER | Graphics.BOTTOM);
    /**
     * Declared last because createGroupPanel reads tabBar, one of the latest entries, as well as
     * headerBar and dialogPanel.
     */
    Bounds groupPanel = Build.createGroupPanel();

    // The same entries under the names AppCanvas uses (as in LayoutConstants).
    Bounds headerBox = headerBar;
    /**
     * Assignment copies only the reference, so each alias and its source are one object, and a
     * change made through either name is seen through both.
     */
    ItemMetrics headerStyle = headerTitle;
    Icon headerTitleBox = headerSpace;
    Bounds titleBarBox = subHeader;
    ItemMetrics titleBarStyle = titleStyle;
    Bounds footerBox = footerBar;
    ItemMetrics leftSoftKeyStyle = footerIcon;
    Bounds popupBox = listPanel;
    ItemMetrics commandStyle = listTitle;
    Bounds mainBox = contentPanel;
    Bounds contentBox = dialogPanel;
    ItemMetrics bodyStyle = leftMenuStyle;
    ItemMetrics bodyBoldStyle = rightMenuStyle;
    Bounds listBox = cardPanel;
    Bounds listInnerBox = innerCard;
    /**
     * The alias names do not follow their sources; for example menuBox refers to badge and
     * dialogBox to footer. Check the right-hand side before editing.
     */
    Bounds menuBox = badge;
    Bounds pageBox = overlayPanel;
    ScrollBar scrollBar = mainScrollbar;
    Bounds dialogBox = footer;
    Bounds rowBox = bottomBar;
    Bounds selectedRowBox = menuPanel;
    Bounds rowTextBox = menuItem;
    Bounds rowIconBox = menuCheck;
    Bounds tabBox = splashPanel;
    Bounds tabHighlightBox = splashLogo;
    ItemMetrics rowStyle = overlay;
    Bounds tabContentBox = bannerPanel;
    Bounds buttonBox = inputBox;
    ItemMetrics listTitleStyle = inputText;
    ItemMetrics menuItemDarkStyle = arrowIcon;
    Bounds subHeaderBox = tabBar;
    ItemMetrics bannerStyle = softKeyStyle;
    ItemMetrics listDetailStyle = listTextStyle;
    Icon messageBox = centerImage;
    Icon progressBox = topImage;
    Icon statusBox = bottomImage;
    Bounds fullContentBox = groupPanel;

    // A nested class: MicroEmulator's class loader cannot load static interface methods.
    final class Build {
    /**
     * Like every factory here, it reads fields of the enclosing interface directly. It therefore
     * works only for entries initialized before the field that calls it.
     */
    static Bounds createSubHeader()
    {
        new Icon(0, 0, 240, 40, 0, 240, 0, Graphics.TOP | Graphics.RIGHT);
        return new Bounds(0, headerBar.height, 240, 23, 0, 0, -16777216, 0, -2479058, true, -1540996);
    }

    static Bounds createListPanel()
    {
        new ItemMetrics(3, 12, 1, 21, 0, -1, -16777216, footerBar.width, Graphics.HCENTER | Graphics.VCENTER, 4);
        return new Bounds(1, 285, 120, 138, 0, 1, -16777216, 1, -328966, true);
    }

    static ItemMetrics createListTitle()
    {
        new Bounds(4, 1, 6, 30, 0, 0, -16777216, 0, -2479058, true, -1540996);
        return new ItemMetrics(6, 1, 1, 21, 0, -16777216, -16777216, 230, Graphics.TOP | Graphics.LEFT, 4);
    }

    static ScrollBar createArrowScrollbar()
    {
        new ItemMetrics(12, 1, 1, 21, 0, -16777216, -16777216, listPanel.width, Graphics.TOP | Graphics.RIGHT, 4);
        return new ScrollBar(2, 6, 0, 0, -16777216, -2216663, 0);
    }

    static Bounds createDialogPanel()
    {
        new ItemMetrics(5, 1, 1, 21, 0, -1, -16777216, footerBar.width, Graphics.TOP | Graphics.LEFT, 4);
        new Bounds(0, 297, 240, 23, 0, 0, -16777216, 0, -2479058, true, -1540996);
        return new Bounds(0, 40, 240, 245, 0, 0, -16777216, 0, -328966, true);
    }

    static ItemMetrics createLeftMenuStyle()
    {
        new Bounds(2, 0, 52, 0, 8, 0, -65281, 1, 16777215, false);
        new Bounds(62, 0, 174, 0, 8, 0, -65281, 1, 16777215, false);
        // Same width expression as rightMenuStyle: 240 minus arrowScrollbar.thumbWidth minus 2.
        return new ItemMetrics(0, 0, 1, 21, 0, -16777216, -16777216, 240 - arrowScrollbar.thumbWidth - 2, Graphics.TOP | Graphics.LEFT, 4);
    }

    static Bounds createDialogButton()
    {
        new ItemMetrics(5, 5, 1, 21, 0, -16777216, 16775883, cardPanel.width, Graphics.TOP | Graphics.LEFT, 4);
        // The width argument is cardPanel.width minus 36; with cardPanel's 236 that is 200.
        return new Bounds(18, 5, cardPanel.width - 36, 24, 10, 0, -8357196, 1, -8357196, false);
    }

    static Bounds createBadge()
    {
        new ScrollBar(220, 200, 0, 0, -16777216, -2216663, 15);
        new Bounds(240 - arrowScrollbar.margin - 17, headerBar.height + dialogButton.height + 5, 20, 30, 15, 0, -65281, 1, 16777215, false);
        // The second argument stacks headerBar.height and subHeader.height, so both entries must
        // exist when this runs.
        return new Bounds(0, headerBar.height + subHeader.height, 240, 22, 5, 0, -65281, 1, -983056, true);
    }

    static Bounds createOverlayPanel()
    {
        new ItemMetrics(5, 0, 1, 17, 0, -16777216, -198272, cardPanel.width, Graphics.TOP | Graphics.LEFT, 4);
        return new Bounds(0, 40, 240, 245, 0, 0, -16777216, 0, -3418402, true);
    }

    static Bounds createFooter()
    {
        new ItemMetrics(0, 0, 1, 21, 1, -16777216, -1, 235, Graphics.TOP | Graphics.LEFT, 4);
        return new Bounds(10, 212, 220, 28, 7, 2, -16777216, 1, -1, true);
    }

    static Bounds createMenuPanel()
    {
        new ItemMetrics(3, 2, 1, 21, 0, -16777216, -1, 235, Graphics.TOP | Graphics.LEFT, 4);
        new Icon(0, 0, 0, 0, 0, 15, 15, Graphics.HCENTER | Graphics.VCENTER);
        new Bounds(5, 0, 15, 15, 0, 2, -16777216, 1, -16777216, false);
        return new Bounds(0, 0, 240 - mainScrollbar.thumbWidth - 1, 30, 0, 0, -65281, 1, -7558155, false);
    }

    static Bounds createMenuItem()
    {
        new ItemMetrics(30, 3, 1, 21, 0, -16777216, -1, 235, Graphics.TOP | Graphics.LEFT, 4);
        new Icon(0, 0, 26, 26, 0, 15, 15, Graphics.HCENTER | Graphics.VCENTER);
        new Bounds(7, 7, 15, 15, 0, 2, -16777216, 1, -16777216, false);
        return new Bounds(0, 0, 240 - mainScrollbar.thumbWidth - 1, 49, 0, 0, -65281, 1, -7558155, false);
    }

    static Bounds createMenuCheck()
    {
        new ItemMetrics(menuItem.width >> 1, menuItem.height >> 1, 1, 17, 0, -16777216, -1, menuItem.width - 40, Graphics.HCENTER | Graphics.VCENTER, 4);
        new ItemMetrics(35, 27, 1, 21, 0, -16777216, -1, menuItem.width - 35, Graphics.TOP | Graphics.LEFT, 4);
        new Icon(0, 0, 0, 0, 0, 14, 24, Graphics.LEFT | Graphics.VCENTER);
        new Bounds(5, 15, 18, 18, 0, 2, -16777216, 1, -4144960, false);
        // Subtracts mainScrollbar.margin here, where createMenuPanel and createMenuItem subtract
        // thumbWidth.
        return new Bounds(0, 0, 240 - mainScrollbar.margin - 1, 30, 15, 2, -8357196, 1, -2894893, false);
    }

    static Bounds createSplashPanel()
    {
        new ItemMetrics(60, 85, 1, 17, 0, -16777216, -16777216, 235, Graphics.HCENTER | Graphics.TOP, 4);
        new Icon(0, 0, 60, 60, 0, 60, 50, Graphics.HCENTER | Graphics.VCENTER);
        new ItemMetrics(overlayPanel.width - mainScrollbar.margin - 1, 8, 1, 17, 0, -16777216, -1, 55, Graphics.TOP | Graphics.RIGHT, 4);
        new Bounds(0, 0, 57, 18, 0, 1, 16711680, 1, 0, false);
        new ItemMetrics(5, 3, 1, 21, 0, -16777216, -16777216, 55, Graphics.TOP | Graphics.LEFT, 4);
        // Adds 1 to the combined header and sub-header heights.
        return new Bounds(0, headerBar.height + subHeader.height + 1, 240, 233, 0, 0, -65281, 0, -5390648, true);
    }

    static Bounds createBannerPanel()
    {
        new ItemMetrics(3, 6, 1, 17, 0, -1, -16777216, 240, Graphics.TOP | Graphics.LEFT, 4);
        return new Bounds(0, splashPanel.y + splashLogo.height + 2, 240, 192, 0, 0, -16777216, 0, -3418402, true);
    }

    static ItemMetrics createArrowIcon()
    {
        new Icon(0, 0, 36, 36, 0, 0, 0, Graphics.LEFT | Graphics.VCENTER);
        return new ItemMetrics(4, 2, 1, 17, 0, -16777216, -1, 225, Graphics.TOP | Graphics.LEFT, 4);
    }

    static Icon createSpinnerIcon()
    {
        new ItemMetrics(4, 2, 0, 0, 0, -16777216, -1, 225, Graphics.TOP | Graphics.LEFT, 4);
        return new Icon(0, 0, 34, 34, 0, 103, 160, Graphics.TOP | Graphics.LEFT);
    }

    static Bounds createGroupPanel()
    {
        int[] anchors = new int[] {17, 21};
        // The height is dialogPanel.height minus tabBar.height, and the border and fill values are
        // copied from dialogPanel. Changing dialogPanel's arguments therefore changes this panel
        // too.
        return new Bounds(0, headerBar.height + tabBar.height + 1, 240, dialogPanel.height - tabBar.height, 0, 0, dialogPanel.borderColor, dialogPanel.borderWidth, dialogPanel.fillColor, true);
    }
    }
}
