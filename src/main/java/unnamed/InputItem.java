/*
 * Form field that shows a label with a value and lets the user change the value, either by typing
 * in a text editor or, for style 5, by picking from a single-choice popup list or a multi-choice
 * form. layoutItems wraps label and value through the owner's pager and sets itemHeight, and paint
 * reuses those wrapped lines and, on pointer devices, stores the field box as touchArea. handleKey
 * and handlePointer open the editor or list, and the two commandAction methods copy the result
 * into valueText, lay out again and show the owner screen. The owner must be set before layout,
 * paint or key handling, since each reads its bounds and pagers.
 */
package unnamed;

import com.galneno.indiui.IndiCommand;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class InputItem extends BaseScreen implements javax.microedition.lcdui.CommandListener, IndiCommandListener {
    private int inputConstraints;
    private int rowCount;
    private int inputStyle;
    private int maxChars;
    private int language;
    /**
     * True until the first edit request, which opens a throwaway TextBox only to learn the
     * platform's maximum size and clamp maxChars to it.
     */
    private boolean textBoxPending = true;
    private int maxSize;
    private javax.microedition.lcdui.TextBox textBox;
    private TextInputScreen textForm;
    private javax.microedition.lcdui.Command doneCommand;
    private javax.microedition.lcdui.Command backCommand;
    private IndiCommand backIndiCommand;
    private int labelHeight = 0;
    private int fieldHeight = 0;
    private int labelLines = 0;
    private int valueLines = 0;
    private int padding = 3;
    private char[] labelText = "".toCharArray();
    private char[] valueText = "".toCharArray();
    /**
     * Line break data from the pager for label and value, filled by layoutItems and handed back to
     * the pager in paint, so paint does no wrapping of its own.
     */
    private Vector labelWrapped;
    private Vector valueWrapped;
    private boolean nativeMode = false;
    private boolean hasFocus = false;
    /**
     * Chooses the style 5 popup: true shows optionItems as a single-choice list, false shows
     * selectedSet as a multi-choice form.
     */
    public boolean hasOptions;
    public Vector optionItems = new Vector(1, 1);
    public ItemList optionList = null;
    public ChoiceList selectedSet = null;
    public ChoiceList optionSet = null;
    public ScrollList choiceForm = null;
    /**
     * Placed between the chosen strings when a multi-choice result is joined into valueText.
     */
    public String separator;
    /**
     * Screen that was current when the option list or choice form was built; Back and Cancel
     * return to it.
     */
    private CommandScreen returnScreen;
    /**
     * Width of the style 5 dropdown triangle, based on the width of a 'W' plus four pixels; layout
     * also takes it off the text width.
     */
    private int markerWidth;
    public static int modeSingle = 0;
    public static int modeMulti = 1;
    private int rowHeight = 0;
    private int unicodeEditor;
    private int fontStyle;
    private int fontSize;
    private int fontColor;
    private IndiCommand cancelCommand = new IndiCommand("Cancel", null, null, javax.microedition.lcdui.Command.BACK, 1);
    private IndiCommand doneIndiCommand = new IndiCommand("Done", null, null, javax.microedition.lcdui.Command.OK, 1);
    private int borderColor = -3223858;
    private int fillColor = -527369;
    private int highlightColor = -9605779;
    /**
     * Option index to preselect in the popup list; -1 means none.
     */
    private int selectedOption = -1;

    /**
     * Takes its font from the right menu style and trims surrounding whitespace from the initial
     * value; label and value are converted at once, so both must be non-null.
     */
    public InputItem(String label, String value, int maxLen, int constraints, int style, int rows,
            int unicodeEditor, int language) {
        this.inputConstraints = constraints;
        this.inputStyle = style;
        this.maxChars = maxLen;
        this.rowCount = rows;
        this.unicodeEditor = unicodeEditor;
        this.language = language;
        this.labelText = label.toCharArray();
        this.valueText = value.trim().toCharArray();
        this.fontColor = LayoutConstants.rightMenuStyle.color;
        this.fontStyle = LayoutConstants.rightMenuStyle.fontStyle;
        this.fontSize = LayoutConstants.rightMenuStyle.size;
        setFontMetrics(this.unicodeEditor, this.fontStyle, this.fontSize, this.fontColor);
        super.canFocus = true;
    }

    /**
     * With unicodeEditor equal to 1 the field measures and draws through the shared custom text
     * renderer and later edits in a TextInputScreen; otherwise it uses the small system font and a
     * native TextBox. An exception from the font lookup is swallowed, leaving markerWidth and
     * rowHeight at their earlier values.
     */
    private void setFontMetrics(int unicodeEditor, int style, int size, int color) {
        fontColor = color;
        fontStyle = style;
        this.unicodeEditor = unicodeEditor;
        fontSize = size;
        if (unicodeEditor == 1) {
            nativeMode = true;
            CommandScreen.textRenderer.setStyle(size, style, color);
            markerWidth = 4 + CommandScreen.textRenderer.measure("W".toCharArray(), 0, 1);
            rowHeight = LayoutConstants.headerStyle.lineHeight;
            return;
        } else {
            try {
                nativeMode = false;
                Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                markerWidth += defaultFont.charWidth('W') + 4;
                rowHeight = LayoutConstants.headerStyle.lineHeight;
                return;
            } catch (Exception e) {
            }
            return;
        }
    }

    public final String getValue() {
        return String.valueOf(valueText);
    }

    /**
     * Returns the same string as getValue.
     */
    public final String getValueText() {
        return String.valueOf(valueText);
    }

    public final void addOption(String option) {
        optionItems.addElement(option);
    }

    /**
     * Only the first model builds the choice form at once; later calls just swap the model, which
     * is enough because the action key rebuilds the form from selectedSet each time.
     */
    public final void setChoiceModel(ChoiceList choices) {
        if (selectedSet != null) {
            selectedSet = choices;
            return;
        }
        selectedSet = choices;
        buildChoiceForm(selectedSet);
    }

    /**
     * Handles the native TextBox commands: Done reads the text back from whichever editor was
     * opened and drops it, Back only returns to the owner, and any other command is ignored
     * without changing screens.
     */
    public final void commandAction(javax.microedition.lcdui.Command cmd, javax.microedition.lcdui.Displayable canvas) {
        if (cmd == doneCommand) {
            // The same unicodeEditor test that chose the editor when it was opened picks which
            // reference to read here.
            if (unicodeEditor == 1) {
                valueText = textForm.getText().toCharArray();
                textForm = null;
            } else {
                valueText = textBox.getString().toCharArray();
                textBox = null;
            }
            // Lays out again before switching back, since the new text can wrap to a different
            // number of lines and change itemHeight.
            layoutItems();
        } else if (cmd != backCommand) {
            return;
        }
        CommandScreen.display.setScreen(super.owner);
    }

    /**
     * Handles commands from the custom editor, the option list and the choice form, told apart by
     * object identity with the command instances held here and in TextInputScreen and
     * CommandScreen.
     */
    public final void commandAction(IndiCommand cmd) {
        if (cmd == TextInputScreen.doneCommand) {
            // Reuses the Done path of the native handler, which reads textForm because
            // unicodeEditor is 1 on this path.
            commandAction(doneCommand, null);
            return;
        } else if (cmd == CommandScreen.selectCommand) {
            // Copies the highlighted option string into the value; with hasOptions false the value
            // stays and only the layout is refreshed.
            if (hasOptions) {
                valueText = ((String) optionItems.elementAt(optionList.getSelectedIndex())).toCharArray();
            }
            layoutItems();
            CommandScreen.display.setScreen(super.owner);
            return;
        } else if (cmd == CommandScreen.backCommand || cmd == cancelCommand) {
            CommandScreen.display.setScreen(returnScreen);
            return;
        } else if (cmd == backIndiCommand) {
            commandAction(backCommand, null);
            return;
        } else if (cmd == doneIndiCommand) {
            // The loop stops at the first selected entry, so count ends as 0 or 1 and only tells
            // whether any entry is ticked.
            int count = 0;
            for (int i = 0; i < optionSet.size(); i++) {
                if (optionSet.isSelected(i)) {
                    count++;
                    break;
                }
            }
            if (count <= 0) {
                // With nothing ticked the result is not taken and a message screen is shown
                // instead.
                LoadingScreen dialog = new LoadingScreen(null, "Select atleast one option ", 2);
                CommandScreen.display.setScreen(dialog);
                return;
            }
            // Adopts the edited copy as the model, so the next form opens with these ticks.
            selectedSet = optionSet;
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < selectedSet.size(); i++) {
                if (selectedSet.isSelected(i)) {
                    sb.append(selectedSet.getString(i));
                    sb.append(separator);
                }
            }
            // Example: entries A and C ticked with separator ", " build "A, C, ", and cutting the
            // separator's length leaves "A, C".
            if (!sb.toString().equals("")) {
                // drop the trailing separator
                sb.setLength(sb.length() - separator.length());
            }
            valueText = sb.toString().toCharArray();
            layoutItems();
            CommandScreen.display.setScreen(super.owner);
            return;
        }
        // Any other command goes to the open custom editor, if there is one, for its own handling.
        if (textForm != null) {
            textForm.commandAction(cmd);
        }
    }

    public final int getSelectedIndex() {
        if (optionList == null) {
            return -1;
        }
        return optionList.getSelectedIndex();
    }

    /**
     * Builds the option list on first use so the index can be applied at once; the index is kept
     * in selectedOption and applied again whenever the list is rebuilt. Needs the owner set, since
     * building reads its bounds.
     */
    public final void setSelectedIndex(int index) {
        selectedOption = index;
        if (null == optionList) {
            buildOptions();
        }
        if (selectedOption != -1) {
            optionList.selectIndex(index);
        }
    }

    public final void update() {
        layoutItems();
    }

    /**
     * Wraps label and value with the same pager that paint uses and sets itemHeight; the three
     * styles differ in where the text is wrapped. Any inputStyle other than 3, 4 or 5 leaves all
     * sizes unchanged.
     */
    private void layoutItems() {
        TextPager pager;
        if (nativeMode) {
            super.owner.boldLayout.setFont(fontSize, fontStyle, fontColor);
            pager = super.owner.boldLayout;
        } else {
            super.owner.normalLayout.setFont(LayoutConstants.headerStyle.size, LayoutConstants.headerStyle.fontStyle, LayoutConstants.headerStyle.color);
            pager = super.owner.normalLayout;
        }
        if (inputStyle == 3) {
            // Label sits above a full-width field; the width leaves room for the scrollbar and one
            // pixel on each side.
            pager.setBounds(super.owner.bounds.x + 1, super.owner.bounds.y, (super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - 2, super.owner.bounds.height);
            labelWrapped = pager.setTextReturnLines(labelText, labelText.length);
            // Example: a label on 2 lines with a line height of 14 and padding 3 gives labelHeight
            // 31; with 2 rows fieldHeight is 28 and itemHeight is 31 + 4 + 28 = 63.
            labelHeight = (pager.lineCount * LayoutConstants.headerStyle.lineHeight) + padding;
            labelLines = pager.lineCount;
            valueWrapped = pager.setTextReturnLines(valueText, valueText.length);
            fieldHeight = rowCount * LayoutConstants.headerStyle.lineHeight;
            valueLines = pager.lineCount;
            if (fieldHeight < rowCount * pager.getRowHeight()) { // the value's font (system fonts: the body font) can be taller than the label's
                fieldHeight = rowCount * pager.getRowHeight();
            }
            super.itemHeight = ((labelHeight + 4) + fieldHeight);
        } else if (inputStyle == 4) {
            // Label in the left dropdown column and value in the right one, side by side, so
            // itemHeight counts only the field rows.
            pager.setBounds(LayoutConstants.leftDropdown.x, super.owner.bounds.y, LayoutConstants.leftDropdown.x + LayoutConstants.leftDropdown.width, super.owner.bounds.height);
            labelWrapped = pager.setTextReturnLines(labelText, labelText.length);
            labelLines = pager.lineCount;
            pager.setBounds(LayoutConstants.rightDropdown.x, super.owner.bounds.y, (LayoutConstants.rightDropdown.x + LayoutConstants.rightDropdown.width) - 1, super.owner.bounds.height);
            valueWrapped = pager.setTextReturnLines(valueText, valueText.length);
            valueLines = pager.lineCount;
            fieldHeight = rowCount * LayoutConstants.headerStyle.lineHeight;
            super.itemHeight = (4 + fieldHeight);
        } else if (inputStyle == 5) {
            // Like style 3, but the text width also gives up markerWidth and eight pixels so the
            // value does not run under the dropdown triangle.
            pager.setBounds(super.owner.bounds.x + 1, super.owner.bounds.y, ((super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - markerWidth) - 8, super.owner.bounds.height);
            labelWrapped = pager.setTextReturnLines(labelText, labelText.length);
            labelHeight = (pager.lineCount * LayoutConstants.headerStyle.lineHeight) + padding;
            labelLines = pager.lineCount;
            valueWrapped = pager.setTextReturnLines(valueText, valueText.length);
            fieldHeight = rowCount * LayoutConstants.headerStyle.lineHeight;
            valueLines = pager.lineCount;
            if (fieldHeight < rowCount * LayoutConstants.headerStyle.lineHeight) {
                fieldHeight = rowCount * LayoutConstants.headerStyle.lineHeight;
            }
            super.itemHeight = ((labelHeight + 4) + fieldHeight);
        }
    }

    /**
     * Up and Down move the selection within the owner or scroll it when this item is cut off;
     * other keys open this field's editor or list. Left and Right are passed on by returning
     * false.
     */
    public final boolean handleKey(int key, boolean pressed) {
        if (key == PlatformKeys.keyRight || key == PlatformKeys.keyLeft) {
            return false;
        } else {
            if (key == PlatformKeys.keyUp) {
                // First Up on a newly focused item selects it, scrolling by one item height when
                // its top is above the view.
                if (super.owner.focusIndex != super.owner.selectedItemIndex) {
                    super.owner.selectedItemIndex = super.owner.focusIndex;
                    if (super.owner.contentY + super.offsetY < super.owner.bounds.y) {
                        super.owner.scrollBy(super.itemHeight);
                    }
                } else {
                    // Already selected: clear the selection, then, while the item's top is hidden,
                    // scroll up by a page or straight to the top when less than a page is scrolled
                    // off; otherwise move to the previous item.
                    super.owner.selectedItemIndex = -1;
                    if (super.owner.contentY + super.offsetY < super.owner.bounds.y) {
                        if (super.owner.contentY < super.owner.bounds.y && (-super.owner.contentY < super.owner.bounds.height)) {
                            super.owner.contentY = super.owner.bounds.y;
                        } else {
                            super.owner.contentY += super.owner.bounds.height;
                        }
                    } else {
                        super.owner.selectPrevious();
                    }
                }
            } else if (key == PlatformKeys.keyDown) {
                // If the item's bottom fits in view, the first press selects it and a later one
                // moves to the next item; otherwise the content scrolls up one item height unless
                // the owner reports it is at the end.
                if (super.owner.contentY + super.offsetY + super.itemHeight <= super.owner.bounds.y + super.owner.bounds.height) {
                    if (super.owner.selectedItemIndex != super.owner.focusIndex) {
                        super.owner.selectedItemIndex = super.owner.focusIndex;
                    } else {
                        super.owner.selectNext();
                    }
                } else if (!super.owner.isAtEnd()) {
                    super.owner.contentY -= super.itemHeight;
                }
            } else if (inputStyle == 5) {
                // Style 5 reacts only to action and menu keys; other keys are reported as handled
                // with no effect.
                if (key != PlatformKeys.keyAction && key != PlatformKeys.keyMenu) {
                    return true;
                }
                if (hasOptions) {
                    // Covers the area below the main panel with a striped fill before the popup
                    // list is shown over it.
                    CommandScreen.fillStripedRect(-1073741825, 0, LayoutConstants.mainPanel.height, CommandScreen.screenWidth, CommandScreen.screenHeight - LayoutConstants.mainPanel.height);
                    buildOptions();
                    if (selectedOption != -1) {
                        optionList.selectIndex(selectedOption);
                    }
                    CommandScreen.display.setScreen(optionList);
                } else {
                    buildChoiceForm(selectedSet);
                    CommandScreen.display.setScreen(choiceForm);
                }
            } else {
                // Clamps maxChars once to what the platform TextBox supports, so both editors get
                // a limit the native one can hold.
                if (textBoxPending) {
                    textBox = new javax.microedition.lcdui.TextBox(String.valueOf(labelText), "", maxChars, inputConstraints);
                    maxSize = textBox.getMaxSize();
                    if (maxChars > maxSize) {
                        maxChars = maxSize;
                    }
                    textBoxPending = false;
                }
                // The current value is cut to maxChars, since a TextBox rejects initial text
                // longer than its maximum size.
                int existingLength = valueText.length > maxChars ? maxChars : valueText.length;
                if (unicodeEditor == 1) {
                    textForm = new TextInputScreen(String.valueOf(labelText), String.valueOf(valueText, 0, existingLength), language, maxChars);
                    textForm.focused = hasFocus;
                } else {
                    textBox = new javax.microedition.lcdui.TextBox(String.valueOf(labelText), String.valueOf(valueText, 0, existingLength),
                            maxChars, inputConstraints);
                }
                // New command objects are made on each open; the handlers compare by identity, so
                // they react only to these latest instances.
                doneCommand = new javax.microedition.lcdui.Command("Done", javax.microedition.lcdui.Command.OK, 1);
                backCommand = new javax.microedition.lcdui.Command("Back", javax.microedition.lcdui.Command.BACK, 1);
                backIndiCommand = new IndiCommand("Back", null, null, javax.microedition.lcdui.Command.BACK, 1);
                if (unicodeEditor == 1) {
                    textForm.addCommand(TextInputScreen.doneCommand);
                    textForm.addCommand(backIndiCommand);
                    textForm.setFont(LayoutConstants.rightMenuStyle.size, LayoutConstants.rightMenuStyle.fontStyle, LayoutConstants.rightMenuStyle.color);
                    textForm.commandListener = this;
                    CommandScreen.display.setScreen(textForm);
                } else {
                    textBox.addCommand(doneCommand);
                    textBox.addCommand(backCommand);
                    textBox.setCommandListener(this);
                    // The native path shows the TextBox through MainCanvas and returns at once;
                    // the result arrives later in commandAction.
                    MainCanvas.setDisplayable(textBox);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Builds the single-choice popup list that rises from the footer; its Select and Cancel come
     * back through commandAction.
     */
    private void buildOptions() {
        returnScreen = MainCanvas.current;
        int listTop;
        // The starting top leaves room for at most five rows. Example: screen height 320, footer
        // height 40, row line height 20 and border 1 give 22 per row, so three options start at
        // 320 - 40 - 66 = 214.
        if (optionItems.size() > 5) {
            listTop = CommandScreen.screenHeight - LayoutConstants.footerPanel.height;
            listTop -= 5 * (LayoutConstants.iconStyle.lineHeight + (2 * LayoutConstants.menuItemPanel.borderWidth));
        } else {
            listTop = CommandScreen.screenHeight - LayoutConstants.footerPanel.height;
            listTop -= optionItems.size() * (LayoutConstants.iconStyle.lineHeight + (2 * LayoutConstants.menuItemPanel.borderWidth));
        }
        Bounds itembounds = new Bounds(super.owner.bounds.x, listTop, super.owner.bounds.width,
                LayoutConstants.footerPanel.y - listTop, 5, 0, LayoutConstants.dialogPanel.borderColor, LayoutConstants.dialogPanel.borderWidth, LayoutConstants.dialogPanel.fillColor, LayoutConstants.dialogPanel.boxed);
        optionList = new ItemList(null, 1, itembounds);
        optionList.commandListener = this;
        optionList.showHint = true;
        optionList.hintText = new String(labelText);
        optionList.setColors(-1, -16777216, -14277593, -11842741);

        for (int i = 0; i < optionItems.size(); i++) {
            optionList.addItem(new FrameEntry((String) optionItems.elementAt(i), null, null, 1, 1, 0, true, false, false));
        }

        // show at most five rows
        int height = optionList.computeTotalHeight();
        // Caps the measured height at five average rows. Example: 8 items measuring 200 in total
        // average 25, so the height becomes 125.
        if (height > (height / optionItems.size()) * 5) {
            height = (height / optionItems.size()) * 5;
        }
        // The rebuilt bounds keep the bottom of the list on the top of the footer.
        itembounds.y = LayoutConstants.footerPanel.y - height;
        itembounds.height = height;
        optionList.setBounds(itembounds);
        optionList.addCommand(cancelCommand);
    }

    /**
     * Builds the multi-choice form on a copy of the given model, so ticks made there reach
     * selectedSet only when Done is accepted, and Cancel discards them.
     */
    private void buildChoiceForm(ChoiceList selections) {
        returnScreen = MainCanvas.current;
        choiceForm = new ScrollList(new String(labelText));
        optionSet = new ChoiceList("", 2, choiceForm);
        optionSet.wrapText = selections.wrapText;
        optionSet.style = selections.style;
        for (int i = 0; i < selections.size(); i++) {
            optionSet.add(selections.getString(i), null);
            if (selections.isSelected(i)) {
                optionSet.select(i);
            }
        }

        // An empty model gets a form with no items, no commands and no listener.
        if (optionSet.size() > 0) {
            choiceForm.addItem(new ScrollControl(5));
            choiceForm.addItem(optionSet);
            choiceForm.addCommand(cancelCommand);
            choiceForm.addCommand(doneIndiCommand);
            choiceForm.commandListener = this;
        }
    }

    /**
     * Draws from the lines and heights stored by layoutItems, so a changed value shows correctly
     * only after layoutItems has run.
     */
    public final void paint(Graphics g, int index) {
        TextPager pager;
        char[] displayValue = getValue().toCharArray();
        // password fields show masked text
        if ((inputConstraints & TextField.PASSWORD) != 0) {
            // Writes one 'x' per character over a copy, so valueText keeps the real text.
            for (int j = 0; j < valueText.length; j++) {
                displayValue[j] = 'x';
            }
        }
        if (nativeMode) {
            super.owner.boldLayout.setFont(LayoutConstants.rightMenuStyle.size, LayoutConstants.rightMenuStyle.fontStyle, LayoutConstants.rightMenuStyle.color);
            pager = super.owner.boldLayout;
        } else {
            super.owner.normalLayout.setFont(LayoutConstants.headerStyle.size, LayoutConstants.headerStyle.fontStyle, LayoutConstants.headerStyle.color);
            pager = super.owner.normalLayout;
        }

        // Centers the pager's text in a header-style line. Example: a header line height of 16 and
        // a pager line height of 12 give (4 + 1) / 2 = 2 pixels down.
        int yOffset = ((LayoutConstants.headerStyle.lineHeight - pager.lineHeight) + 1) / 2;
        int bottomOffset = fieldHeight;
        if (inputStyle == 3) {
            pager.setBounds(super.owner.bounds.x + 1, (super.owner.contentY + super.offsetY) + yOffset,
                    (super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - 2, ((super.owner.contentY + super.offsetY) + yOffset) + super.itemHeight + LayoutConstants.headerStyle.lineHeight);
            pager.setLines(labelText, labelWrapped, labelLines);
            pager.paint(g);
            pager.setBounds(super.owner.bounds.x + 1, ((((super.owner.contentY + super.offsetY) + labelHeight) + 1) + yOffset),
                    (super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - 2, (((super.owner.contentY + super.offsetY) + bottomOffset) + 1) + yOffset + labelHeight);
            pager.setLines(displayValue, valueWrapped, valueLines);
            // Box fill and border are drawn before the value text so the text lands on top; the
            // highlight border drawn over the normal one marks the selected item.
            g.setColor(fillColor);
            g.fillRoundRect(super.owner.bounds.x + 1, (super.owner.contentY + super.offsetY) + labelHeight + 1, (super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - 2, bottomOffset + 1, 0, 0);
            g.setColor(borderColor);
            g.drawRoundRect(super.owner.bounds.x + 1, (super.owner.contentY + super.offsetY) + labelHeight, (super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - 2, bottomOffset + 2, 0, 0);
            if (index == super.owner.selectedItemIndex) {
                g.setColor(highlightColor);
                g.drawRoundRect(super.owner.bounds.x + 1, (super.owner.contentY + super.offsetY) + labelHeight, (super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - 2, bottomOffset + 2, 0, 0);
            }
            pager.paint(g);
            if (MainCanvas.hasPointer) {
                // Records the field box as the tap area that handlePointer tests.
                touchArea = new Bounds(super.owner.bounds.x + 1, (super.owner.contentY + super.offsetY) + labelHeight + 1, (super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - 2, bottomOffset + 1, 0, 0,
                        0, 0, 0, false);
            }
        } else if (inputStyle == 4) {
            pager.setBounds(LayoutConstants.leftDropdown.x, (super.owner.contentY + super.offsetY + yOffset) + 1,
                    LayoutConstants.leftDropdown.x + LayoutConstants.leftDropdown.width, ((super.owner.contentY + super.offsetY + yOffset) + 1) + LayoutConstants.headerStyle.lineHeight);
            pager.setLines(labelText, labelWrapped, labelLines);
            pager.paint(g);
            pager.setBounds(LayoutConstants.rightDropdown.x, (super.owner.contentY + super.offsetY + yOffset) + 1,
                    (LayoutConstants.rightDropdown.x + LayoutConstants.rightDropdown.width) - 1, (((super.owner.contentY + super.offsetY + yOffset) + 1) + super.itemHeight + LayoutConstants.headerStyle.lineHeight));
            pager.setLines(displayValue, valueWrapped, valueLines);
            g.setColor(fillColor);
            // Style 4 draws a one-line box in the right column, sized by the pager line height
            // rather than fieldHeight, and records no tap area.
            g.fillRoundRect(LayoutConstants.rightDropdown.x, (super.owner.contentY + super.offsetY) + 1, LayoutConstants.rightDropdown.width - 1, pager.lineHeight + 1, 0, 0);
            g.setColor(borderColor);
            g.drawRoundRect(LayoutConstants.rightDropdown.x, super.owner.contentY + super.offsetY, LayoutConstants.rightDropdown.width - 1, pager.lineHeight + 2, 0, 0);
            if (index == super.owner.selectedItemIndex) {
                g.setColor(highlightColor);
                g.drawRoundRect(LayoutConstants.rightDropdown.x, super.owner.contentY + super.offsetY, LayoutConstants.rightDropdown.width - 1, pager.lineHeight + 2, 0, 0);
            }
            pager.paint(g);
        } else if (inputStyle == 5) {
            pager.setBounds(super.owner.bounds.x + 1, (super.owner.contentY + super.offsetY) + yOffset,
                    (super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - 2, ((super.owner.contentY + super.offsetY) + yOffset) + super.itemHeight + LayoutConstants.headerStyle.lineHeight);
            pager.setLines(labelText, labelWrapped, labelLines);
            pager.paint(g);
            pager.setBounds(super.owner.bounds.x + 1, ((((super.owner.contentY + super.offsetY) + labelHeight) + 1) + yOffset),
                    (super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - 2, (((super.owner.contentY + super.offsetY) + bottomOffset) + 1) + yOffset + labelHeight);
            pager.setLines(displayValue, valueWrapped, valueLines);
            g.setColor(fillColor);
            g.fillRoundRect(super.owner.bounds.x + 1, (super.owner.contentY + super.offsetY) + labelHeight + 1, (super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - 2, bottomOffset + 1, 0, 0);
            g.setColor(borderColor);
            g.drawRoundRect(super.owner.bounds.x + 1, (super.owner.contentY + super.offsetY) + labelHeight, (super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - 2, bottomOffset + 2, 0, 0);
            // Dropdown triangle at the right end of the field, with its flat side at a quarter of
            // the field height and its tip at three quarters; when the item is selected it is
            // drawn again in another color.
            g.fillTriangle(((super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - markerWidth) - 6, (super.owner.contentY + super.offsetY + labelHeight) + (bottomOffset / 4),
                    (super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - 6, (super.owner.contentY + super.offsetY + labelHeight) + (bottomOffset / 4),
                    ((super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - 6) - (markerWidth / 2), (super.owner.contentY + super.offsetY + labelHeight) + ((bottomOffset * 3) / 4));
            if (index == super.owner.selectedItemIndex) {
                g.setColor(highlightColor);
                g.drawRoundRect(super.owner.bounds.x + 1, (super.owner.contentY + super.offsetY) + labelHeight, (super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - 2, bottomOffset + 2, 0, 0);
                g.setColor(-2479058);
                g.fillTriangle(((super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - markerWidth) - 6, (super.owner.contentY + super.offsetY + labelHeight) + (bottomOffset / 4),
                        (super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - 6, (super.owner.contentY + super.offsetY + labelHeight) + (bottomOffset / 4),
                        ((super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - 6) - (markerWidth / 2), (super.owner.contentY + super.offsetY + labelHeight) + ((bottomOffset * 3) / 4));
            }
            pager.paint(g);
            if (MainCanvas.hasPointer) {
                touchArea = new Bounds(super.owner.bounds.x + 1, (super.owner.contentY + super.offsetY) + labelHeight + 1, (super.owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth) - 2, bottomOffset + 1, 0, 0,
                        0, 0, 0, false);
            }
        }
    }

    public final boolean isActive() {
        return false;
    }

    /**
     * A tap on the item that is already selected acts like the action key and opens the editor or
     * list; this check runs before selecting, so the first tap only selects. Selection then
     * follows only when the tap lands inside touchArea, and the result is always false.
     */
    public final boolean handlePointer(int x, int y, int index) {
        if (super.owner.selectedItemIndex == index) {
            handleKey(PlatformKeys.keyAction, false);
        }

        if (CommandScreen.hitTest(super.touchArea, x, y)) {
            super.owner.selectItem(index);
        }
        return false;
    }
}
