/*
 * Holds the screen geometry and text styles as shared constant objects: Bounds rectangles,
 * ItemMetrics text settings, Icon placements and ScrollBar settings, many of them laid out across
 * a width of 240. Some entries are derived from entries above them, such as a panel's y taken from
 * the heights stacked over it, and the nested Build helpers compute a few more while the interface
 * initializes. The fields are assigned in the order they appear, so each entry and each Build
 * method may only read entries declared above the line that uses it. The second block gives the
 * same objects extra names for the screens.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The first four Bounds arguments are x, y, width and height, as dialogInner's derivation from
 * dialogPanel shows. No field here is a compile-time constant, so reading one before its line has
 * run gives null rather than its value.
 */
public interface LayoutConstants {
    /**
     * Its height of 40 is read by titleBar, footerBar, popupPanel and bottomBarPanel to stack them
     * below it, so changing it moves all of them.
     */
    public static final Bounds mainPanel = new Bounds(0, 0, 240, 40, 0, 0,
        -9295566, 1,
        -328966, true);
    public static final ItemMetrics headerStyle = new ItemMetrics(20, 9,
        1, 21, 1, -16777216, -16777216, 200, Graphics.TOP | Graphics.LEFT, 4);
    public static final Icon headerIcon = new Icon(0, 0, 240, 40, 0,
        120, 0, Graphics.HCENTER | Graphics.TOP);
    /**
     * Build.buildTitleBar reads mainPanel.height, so this line must stay below mainPanel or that
     * read hits a null field; the result sits at y 40 and is 23 high.
     */
    public static final Bounds titleBar = Build.buildTitleBar();
    public static final ItemMetrics titleStyle = new ItemMetrics(238, 0,
        1, 17, 0, -1, -16777216, 240, Graphics.TOP | Graphics.RIGHT, 4);
    /**
     * Starts at y 297, exactly where contentPanel (40 + 257) and listPanel (63 + 234) end, and its
     * 23-pixel height takes the layout down to 320.
     */
    public static final Bounds footerPanel = new Bounds(0, 297, 240, 23, 0, 0,
        -9295566, 0,
        -2298894, true, -1);
    /**
     * leftSoftKeyStyle, rightSoftKeyStyle and listItemStyle all take footerPanel.width, 240, as an
     * argument, so widening the footer changes them too.
     */
    public static final ItemMetrics leftSoftKeyStyle = new ItemMetrics(5, 1,
        1, 21, 0, -16777216,
        -16777216, footerPanel.width,
        Graphics.TOP | Graphics.LEFT,
        4);
    public static final ItemMetrics rightSoftKeyStyle = new ItemMetrics(3, 12,
        1, 21, 0, -1, -16777216,
        footerPanel.width,
        Graphics.HCENTER | Graphics.VCENTER,
        4);
    public static final Bounds sidePanel = new Bounds(1, 297, 120, 138, 0, 1,
        -16777216, 1, -328966, true);
    public static final Bounds tabPanel = new Bounds(4, 1, 6, 23, 0, 0,
        -16777216, 0, -2479058, true, -1540996);
    public static final ItemMetrics tabStyle = new ItemMetrics(6, 1,
        1, 21, 0, -16777216,
        -16777216, 230,
        Graphics.TOP | Graphics.LEFT,
        4);
    public static final ItemMetrics tabLabelStyle = new ItemMetrics(12, 1,
        1, 21, 0, -16777216,
        -16777216, sidePanel.width, Graphics.TOP | Graphics.RIGHT, 4);
    /**
     * Its thumbWidth narrows leftMenuStyle, rightMenuStyle and listTextStyle to 240 minus the
     * thumb minus 2, and its margin places the unkept Bounds in buildFooterBar.
     */
    public static final ScrollBar arrowScrollbar = new ScrollBar(2, 6, 0, 0,
        -16777216, -2216663, 0);
    public static final Bounds listPanel = new Bounds(0, 63, 240, 234, 0, 0,
        -16777216, 0,
        -3418402, true);
    public static final ItemMetrics listItemStyle = new ItemMetrics(5, 1,
        1, 21, 0, -1, -16777216,
        footerPanel.width,
        Graphics.TOP | Graphics.LEFT,
        4);
    public static final Bounds bottomPanel = new Bounds(0, 297, 240, 23, 0, 0,
        -16777216, 0,
        -2479058, true, -1540996);
    /**
     * bottomBarPanel copies its borderColor, borderWidth and fillColor and takes its height minus
     * softKeyPanel's, 257 - 23 = 234.
     */
    public static final Bounds contentPanel = new Bounds(0, 40, 240, 257, 0, 0,
        -16777216, 0,
        -328966, true);
    public static final Bounds leftDropdown = new Bounds(2, 0, 52, 0, 8, 0,
        -65281, 1, 16777215, false);
    public static final Bounds rightDropdown = new Bounds(62, 0, 174, 0,
        8, 0, -65281, 1, 16777215,
        false);
    public static final ItemMetrics leftMenuStyle = new ItemMetrics(0, 0,
        1, 21, 0, -16777216, -16777216, 240 - LayoutConstants.arrowScrollbar.thumbWidth - 2, Graphics.TOP | Graphics.LEFT, 4);
    public static final ItemMetrics rightMenuStyle = new ItemMetrics(0, 0,
        1, 21, 0, -16777216, -16777216, 240 - LayoutConstants.arrowScrollbar.thumbWidth - 2, Graphics.TOP | Graphics.LEFT, 4);
    public static final Bounds dialogPanel = new Bounds(2, 61, 236, 236, 10, 2,
        -16777216, 1, -328966, true);
    /**
     * Inset 5 pixels on every side of dialogPanel: x 2 + 5 = 7, y 61 + 5 = 66, and width and
     * height 236 - 10 = 226.
     */
    public static final Bounds dialogInner = new Bounds(dialogPanel.x + 5, dialogPanel.y + 5, dialogPanel.width - 10,
        dialogPanel.height - 10, 10, 0, -65281,
        3, 16777215, false);
    public static final ItemMetrics dialogTitleStyle = new ItemMetrics(5, 5,
        1, 21, 0, -16777216, 16775883,
        dialogPanel.width,
        Graphics.TOP | Graphics.LEFT,
        4);
    /**
     * Width is dialogPanel.width less 18 on each side, 236 - 36 = 200; buildFooterBar also reads
     * its height of 24.
     */
    public static final Bounds dialogButton = new Bounds(18, 5, dialogPanel.width - 36,
        24, 10, 0,
        -8357196, 1, -8357196, false);
    /**
     * buildFooterBar reads dialogButton, arrowScrollbar and titleBar, so this line must follow all
     * three; it returns a bar at y 40 + 23 = 63, directly under mainPanel and titleBar.
     */
    public static final Bounds footerBar = Build.buildFooterBar();
    public static final ItemMetrics dialogTextStyle = new ItemMetrics(5, 0,
        1, 17, 0, -16777216, -198272,
        dialogPanel.width,
        Graphics.TOP | Graphics.LEFT,
        4);
    public static final Bounds overlayPanel = new Bounds(0, 40, 240, 257, 0, 0,
        -16777216, 0,
        -3418402, true);
    /**
     * Sized from overlayPanel.height, so overlayPanel must be declared above it; its thumbWidth
     * and margin are read by statusBar, closeButton, searchBar, navBar, popupPanel and by
     * TextItem's selection highlight.
     */
    public static final ScrollBar mainScrollbar = new ScrollBar(2, 4, 30,
        overlayPanel.height,
        -16777216, -2216663, 0);
    public static final ItemMetrics checkStyle = new ItemMetrics(0, 0,
        1, 21, 1, -16777216,
        -1, 235,
        Graphics.TOP | Graphics.LEFT,
        4);
    public static final Bounds alertPanel = new Bounds(10, 212, 220, 28, 7, 2,
        -16777216,
        1, -1, true);
    /**
     * Width is 240 minus mainScrollbar.thumbWidth minus 1, the same width closeButton and
     * searchBar get.
     */
    public static final Bounds statusBar = new Bounds(0, 0, 240 - LayoutConstants.mainScrollbar.thumbWidth - 1, 30, 0, 0,
        -16777216, 0,
        -7558155, true);
    public static final ItemMetrics radioStyle = new ItemMetrics(3, 2,
        1, 21, 0, -16777216, -1,
        235,
        Graphics.TOP | Graphics.LEFT,
        4);
    /**
     * closeButton and searchBar come from Build helpers that read mainScrollbar, so both must stay
     * below it.
     */
    public static final Bounds closeButton = Build.buildCloseButton();
    public static final Bounds searchBar = Build.buildSearchBar();
    /**
     * The first two arguments are half of searchBar's width and height, shifted right by one,
     * which pairs with the HCENTER | VCENTER anchor to center the hint in the bar; searchBar must
     * therefore be initialized above.
     */
    public static final ItemMetrics hintStyle = new ItemMetrics(searchBar.width >> 1, searchBar.height >> 1,
        1, 17, 0, -16777216, -1,
        searchBar.width -
        40,
        Graphics.HCENTER | Graphics.VCENTER,
        4);
    /**
     * buildNavBar reads searchBar.width, so navBar has to stay below searchBar.
     */
    public static final Bounds navBar = Build.buildNavBar();
    /**
     * Comes out at y 40 + 23 + 1 = 64 and 233 high; helpPanel and detailPanel take their y from
     * it.
     */
    public static final Bounds popupPanel = Build.buildPopupPanel();
    public static final Bounds helpPanel = new Bounds(0, popupPanel.y, 240, 19, 0, 0,
        -16777216,
        0, -1, true);
    public static final ItemMetrics rowStyle = new ItemMetrics(3, 1, 1,
        17, 0, -16777216, -16777216, 240, Graphics.TOP | Graphics.LEFT,
        4);
    public static final ItemMetrics invertedRowStyle = new ItemMetrics(3, 1, 1,
        17, 0, -1, -16777216, 240, Graphics.TOP | Graphics.LEFT, 4);
    /**
     * Placed 2 pixels under helpPanel, 64 + 19 + 2 = 85, and 214 high, so it ends at 299.
     */
    public static final Bounds detailPanel = new Bounds(0, popupPanel.y + helpPanel.height + 2, 240,
        214, 0, 0,
        -16777216, 0,
        -3418402, true);
    /**
     * Built with the same arguments as mainScrollbar but as a separate object; menuItemPanel's
     * width, 235 minus this thumbWidth, reads it.
     */
    public static final ScrollBar menuScrollbar = new ScrollBar(
        2, 4, 30,
        overlayPanel.height,
        -16777216, -2216663,
        0);
    public static final Bounds menuItemPanel = new Bounds(3, 1,
        235 - LayoutConstants.menuScrollbar.thumbWidth, 21, 0, 1,
        -16777216, 1, -1118223, true, -1);
    public static final ItemMetrics menuItemStyle = new ItemMetrics(
        4, 2,
        1, 17,
        0, -11314339, -1,
        225, Graphics.TOP | Graphics.LEFT,
        4);
    public static final Icon progressIcon = new Icon(
        0, 0, 36, 36, 0, 0,
        0, Graphics.LEFT | Graphics.VCENTER);
    public static final ItemMetrics menuItemDarkStyle = new ItemMetrics(
        4, 2,
        1, 17,
        0, -16777216, -1,
        225, Graphics.TOP | Graphics.LEFT,
        4);
    public static final ItemMetrics menuItemPlainStyle = new ItemMetrics(
        4, 2,
        0, 0,
        0, -16777216, -1,
        225, Graphics.TOP | Graphics.LEFT,
        4);
    public static final Icon spinnerIcon = new Icon(
        0, 0, 34, 34, 0,
        103, 160,
        Graphics.TOP | Graphics.LEFT);
    /**
     * Takes titleBar's x and y, so it covers the same spot as the title bar; softKeyStyle in turn
     * takes its x.
     */
    public static final Bounds softKeyPanel = new Bounds(LayoutConstants.titleBar.x, LayoutConstants.titleBar.y, 240, 23, 0, 0,
        -16777216, 0,
        -2479058, true, -1540996);
    public static final ItemMetrics softKeyStyle = new ItemMetrics(LayoutConstants.softKeyPanel.x, 1, 1,
        21, 0, -1, -1, 240, 0, 0);
    public static final ItemMetrics listTextStyle = new ItemMetrics(0, 0, 1,
        21, 1, -16777216,
        -16777216,
        240 -
        LayoutConstants.arrowScrollbar.thumbWidth - 2,
        0, 0);
    public static final Icon smallIcon = new Icon(0, 0, 0, 0, 0, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    public static final Icon mediumIcon = new Icon(0, 0, 0, 0, 0, 120, 2, Graphics.HCENTER | Graphics.TOP);
    public static final Icon largeIcon = new Icon(0, 0, 0, 0, 0, 120, 318, Graphics.HCENTER | Graphics.BOTTOM);
    /**
     * The two values match the 17 and 21 passed as the fourth ItemMetrics argument throughout this
     * file; the alias fontHeights refers to this same array.
     */
    public static final int[] tabStops = new int[]{
        17, 21
    };
    /**
     * Sits at y 40 + 23 + 1 = 64 and is 257 - 23 = 234 high, ending at 298, and reuses
     * contentPanel's border and fill values.
     */
    public static final Bounds bottomBarPanel = new Bounds(0,
        mainPanel.height + softKeyPanel.height + 1, 240, contentPanel.height - softKeyPanel.height,
        0, 0, contentPanel.borderColor,
        contentPanel.borderWidth, contentPanel.fillColor, true);

    // The same entries under the names the screens use.
    public static final Bounds headerBox = mainPanel;
    /**
     * Each alias holds the very object of its target, not a copy, and works only because every
     * target is declared above; selectedRowBox, listStyle and fallbackStyle all refer to
     * closeButton, and mainBox and menuPanel both to listPanel.
     */
    public static final Bounds titleBarBox = titleBar;
    public static final Bounds footerBox = footerPanel;
    public static final Bounds popupBox = sidePanel;
    public static final Bounds softKeyBox = tabPanel;
    public static final Bounds mainBox = listPanel;
    public static final Bounds menuPanel = listPanel;
    public static final Bounds highlightBox = bottomPanel;
    public static final Bounds contentBox = contentPanel;
    public static final Bounds listBox = dialogPanel;
    public static final Bounds listInnerBox = dialogInner;
    public static final Bounds menuBox = footerBar;
    public static final Bounds pageBox = overlayPanel;
    public static final Bounds dialogBox = alertPanel;
    public static final Bounds rowBox = statusBar;
    public static final Bounds selectedRowBox = closeButton;
    public static final Bounds listStyle = closeButton;
    public static final Bounds fallbackStyle = closeButton;
    public static final Bounds rowTextBox = searchBar;
    public static final Bounds rowIconBox = navBar;
    public static final Bounds tabBox = popupPanel;
    public static final Bounds tabHighlightBox = helpPanel;
    public static final Bounds tabContentBox = detailPanel;
    public static final Bounds buttonBox = menuItemPanel;
    public static final Bounds subHeaderBox = softKeyPanel;
    public static final Bounds fullContentBox = bottomBarPanel;
    public static final Icon headerTitleBox = headerIcon;
    public static final Icon messageBox = smallIcon;
    public static final Icon progressBox = mediumIcon;
    public static final Icon statusBox = largeIcon;
    public static final ScrollBar scrollBar = mainScrollbar;
    public static final int[] fontHeights = tabStops;
    public static final ItemMetrics titleBarStyle = titleStyle;
    public static final ItemMetrics softKeyBoldStyle = rightSoftKeyStyle;
    public static final ItemMetrics commandStyle = tabStyle;
    public static final ItemMetrics commandBoldStyle = tabLabelStyle;
    public static final ItemMetrics menuStyle = listItemStyle;
    public static final ItemMetrics bodyStyle = leftMenuStyle;
    public static final ItemMetrics bodyBoldStyle = rightMenuStyle;
    public static final ItemMetrics captionStyle = dialogTitleStyle;
    public static final ItemMetrics messageStyle = dialogTextStyle;
    public static final ItemMetrics tabSmallStyle = checkStyle;
    public static final ItemMetrics smallStyle = hintStyle;
    public static final ItemMetrics tabSelectedStyle = invertedRowStyle;
    /**
     * listTitleStyle and iconStyle are the same menuItemStyle object, just as listSubTextStyle and
     * ghostStyle below share menuItemPlainStyle.
     */
    public static final ItemMetrics listTitleStyle = menuItemStyle;
    public static final ItemMetrics iconStyle = menuItemStyle;
    public static final ItemMetrics badgeStyle = menuItemDarkStyle;
    public static final ItemMetrics listSubTextStyle = menuItemPlainStyle;
    public static final ItemMetrics ghostStyle = menuItemPlainStyle;
    public static final ItemMetrics bannerStyle = softKeyStyle;
    public static final ItemMetrics listDetailStyle = listTextStyle;

    // The helpers below also build objects that are not kept.
    // (A nested class: MicroEmulator's class loader cannot load static interface methods.)
    final class Build {
    /**
     * Returns a bar directly under mainPanel: y is mainPanel.height, 40, and the height is 23.
     */
    static Bounds buildTitleBar() {
        new Icon(0, 0, 240, 40, 0, 240, 0, Graphics.TOP | Graphics.RIGHT);
        return new Bounds(0, LayoutConstants.mainPanel.height, 240, 23, 0, 0,
                                         -16777216, 0,
                                         -2479058, true, -1540996);
    }

    /**
     * Returns a 22-high bar at y mainPanel.height + titleBar.height = 63; the unkept Bounds before
     * it takes x from 240 minus arrowScrollbar.margin minus 17 and y from 40 + dialogButton.height
     * + 5 = 69.
     */
    static Bounds buildFooterBar() {
        new ScrollBar(220, 200, 0, 0, -16777216, -2216663, 15);
        new Bounds(240 - LayoutConstants.arrowScrollbar.margin - 17,
                   LayoutConstants.mainPanel.height +
                   LayoutConstants.dialogButton.height + 5, 20,
                   30, 15, 0, -65281,
                   1, 16777215, false);
        return new Bounds(0,
                                    LayoutConstants.mainPanel.height +
                                    LayoutConstants.titleBar.height, 240, 22, 5, 0,
                                    -65281, 1, -983056,
                                    true);
    }

    /**
     * Returns a 30-high box whose width, 240 - mainScrollbar.thumbWidth - 1, matches statusBar's,
     * but with false as the last argument.
     */
    static Bounds buildCloseButton() {
        new Icon(0, 0, 0, 0, 0, 15, 15, Graphics.HCENTER | Graphics.VCENTER);
        new Bounds(5, 0, 15, 15, 0, 2,
                   -16777216, 1,
                   -16777216, false);

        return new Bounds(0, 0, 240 -
                                          LayoutConstants.mainScrollbar.thumbWidth - 1,
                                          30, 0, 0, -65281, 1,
                                          -7558155, false);
    }

    /**
     * Returns the same width as closeButton but 49 high; hintStyle halves both numbers to center
     * its text.
     */
    static Bounds buildSearchBar() {
        new ItemMetrics(30, 3, 1, 21, 0,
                        -16777216, -1, 235, Graphics.TOP | Graphics.LEFT, 4);

        new Icon(0, 0, 26, 26, 0, 15, 15, Graphics.HCENTER | Graphics.VCENTER);
        new Bounds(7, 7, 15, 15, 0, 2, -16777216,
                   1, -16777216, false);

        return new Bounds(0, 0, 240 -
                                          LayoutConstants.mainScrollbar.thumbWidth - 1,
                                          49, 0, 0, -65281, 1,
                                          -7558155, false);
    }

    /**
     * Unlike closeButton and searchBar, the returned width subtracts mainScrollbar.margin rather
     * than thumbWidth.
     */
    static Bounds buildNavBar() {
        new ItemMetrics(35, 27, 1, 21, 0, -16777216, -1,
                        LayoutConstants.searchBar.width - 35,
                        Graphics.TOP | Graphics.LEFT, 4);
        new Icon(0, 0, 0, 0, 0, 14, 24, Graphics.LEFT | Graphics.VCENTER);
        new Bounds(5, 15, 18, 18, 0, 2, -16777216,
                   1, -4144960, false);

        return new Bounds(0, 0, 240 -
                                          LayoutConstants.mainScrollbar.margin - 1,
                                          30, 15, 2, -8357196,
                                          1, -2894893, false);
    }

    /**
     * Reads mainPanel, titleBar, overlayPanel and mainScrollbar, all declared above popupPanel,
     * and returns y 40 + 23 + 1 = 64.
     */
    static Bounds buildPopupPanel() {
        new ItemMetrics(60, 85, 1, 17, 0, -16777216, -16777216, 235, Graphics.HCENTER | Graphics.TOP, 4);
        new Icon(0, 0, 60, 60, 0, 60, 50, Graphics.HCENTER | Graphics.VCENTER);
        new ItemMetrics(LayoutConstants.overlayPanel.width -
                        LayoutConstants.mainScrollbar.margin - 1, 8,
                        1, 17, 0, -16777216, -1, 55, Graphics.TOP | Graphics.RIGHT, 4);
        new Bounds(0, 0, 57, 18, 0, 1, 16711680, 1, 0, false);
        new ItemMetrics(5, 3, 1, 21, 0, -16777216, -16777216, 55, Graphics.TOP | Graphics.LEFT, 4);

        return new Bounds(0, mainPanel.height + titleBar.height + 1, 240, 233, 0, 0, -65281, 0, -5390648, true);
    }
    }
}
