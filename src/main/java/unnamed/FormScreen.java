/*
 * Turns a MenuSettings form description into a scrolling screen of widgets, then gathers the
 * user's entries back into one payload and sends it. buildScreen walks form.items and adds widgets
 * for each item kind. submitForm later walks the same items in the same order, moving one cursor
 * over the screen's items, so the widget layout and the items list must stay in step. The payload
 * goes to submitListener when one is set, and otherwise to sendRequest, which sends an SMS, posts
 * over HTTP through RequestQueue, or dispatches it as a URL. Request, SMS, camera and gallery
 * results come back through the listener callbacks, which may rebuild the screen or insert the
 * picked image.
 */
package unnamed;

import com.galneno.indiui.IndiCommand;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class FormScreen extends ScrollList implements IndiCommandListener, BooleanListener, RequestListener, ImageLoader {
  /**
   * Form being shown; its items drive both buildScreen and submitForm, and its commands become the
   * screen's soft commands.
   */
  private MenuSettings form;
  /**
   * Command whose submission is in progress, set by commandAction or itemActivated and read by
   * submitForm, sendRequest and onSmsSent.
   */
  private FormCommand selectedAction;
  /**
   * Screen that was previous when this form was created; the ok, cancel and SMS paths navigate
   * back to it.
   */
  private CommandScreen returnScreen;

  /**
   * Its title is replaced in buildScreen by the first form command's name when a kind 4 item is
   * shown, yet commandAction still matches it by identity before any name matching.
   */
  private final IndiCommand okCommand      = new IndiCommand(AppCanvas.strings[7], null, null, Command.OK, 1);
  private final IndiCommand refreshCommand = new IndiCommand(AppCanvas.strings[7], null, null, Command.OK, 1);
  private final IndiCommand cancelCommand  = new IndiCommand(AppCanvas.strings[93], null, null, Command.OK, 1);

  /**
   * When set, submitForm and button presses hand it a destination and a payload instead of sending
   * the request here.
   */
  public StringPairListener submitListener;

  /**
   * Text of the item focused at submit time, matched against option texts of kind 6 items.
   */
  private String selectedName;

  private InputItem inputField;

  /**
   * Base64 image data from the camera or gallery callbacks, consumed by kind 9 items in
   * submitForm.
   */
  public String capturedData                  = null;
  private EditableTextItem captureButton;
  private EditableTextItem galleryButton;
  private ResultItem capturedImage            = null;
  /**
   * Static, so it is shared by every FormScreen; buildScreen resets it to -1 and
   * applyCapturedImage sets it to the row that holds the picked image.
   */
  public static int imageIndex                = -1;
  /**
   * Row of the camera button, or of the gallery button when there is no camera; the picked image
   * is inserted one row above it.
   */
  private int captureIndex                    = -1;
  public VideoCapture captureTask             = null;
  private boolean hasFile;

  /**
   * Row selected after a build; the first focusable widget claims it once focusSet is true, and
   * because nothing resets focusSet, later rebuilds keep the value stored in onRequestComplete.
   */
  public int initialFocus                     = 0;
  public boolean focusSet                     = false;

  public FormScreen(final MenuSettings form) {
    super(form.title);
    this.form = form;
    this.form.shown = true;
    returnScreen = MainCanvas.previous;
    initialFocus = 0;
    focusSet = false;
  }

  /**
   * Rebuilds every widget from form.items and then shows either this list or a separate screen
   * produced by a kind 4 item.
   */
  public final void buildScreen() {
    imageIndex = -1;
    ItemSpec item = null;
    CommandScreen screen = null;
    removeAllItems();
    clearCommands();
    listener = this;
    if (null != form.description) {
      addItem(new ScrollControl(2));
      addItem(new TextItem(form.description, LayoutConstants.leftMenuStyle, false));
    }
    for (int i = 0; i < form.items.size(); i++) {
      item = (ItemSpec) form.items.elementAt(i);
      switch (item.kind) {
        case 1:
          // Single-choice drop-down: the options go into an InputItem, and the position of the
          // selected option becomes its selected index.
          if (item.dropDown == true) {
            String selectedText = "";
            int selectedIndex = -1;
            for (int optionIndex = 0; optionIndex < item.options.size(); optionIndex++) {
              final MenuEntry option = (MenuEntry) item.options.elementAt(optionIndex);
              // Counts up to the selected option; when none is selected the loop runs to the end
              // and the index is then forced to 0 below, so a two-option list with no selection
              // starts at 0, not 1.
              selectedIndex += 1;
              if (option.selected) {
                selectedText = option.text;
                break;
              }
            }
            if (selectedText.equals("")) {
              selectedIndex = 0;
            }
            inputField = new InputItem(item.label, selectedText, 50, AppCanvas.toConstraints(item.editType), 5, 1,
                                       item.unicodeEditor ? 1 : 0,
                                       item.unicodeEditor ? LanguageCodes.languageIndex(AppCanvas.activePaper.language) : 0);
            inputField.hasOptions = true;

            // Options are added in the same order as item.options, so the index read back in
            // submitForm maps straight onto item.options.
            for (int optionIndex = 0; optionIndex < item.options.size(); optionIndex++) {
              MenuEntry option = (MenuEntry) item.options.elementAt(optionIndex);
              inputField.addOption(option.text);
            }
            addItem(inputField);

            // Only the first focusable widget of the build claims initialFocus; later ones leave
            // it alone.
            if(!focusSet){
              focusSet = true;
              initialFocus = items.size() - 1;
            }
            inputField.setSelectedIndex(selectedIndex);

          } else {
            addItem(new TextItem(item.label, LayoutConstants.leftMenuStyle, false));
            // Without drop-down the label and an inline ChoiceList are shown instead; submitForm
            // finds that list by type.
            addChoiceItems(new ChoiceList("", 1, this), item);
          }
          break;
        // Multi-choice: the texts of the selected options are joined with commas for display, and
        // the ChoiceList holding the per-option flags is attached as the input's model.
        case 2:
          if (item.dropDown == true) {
            final StringBuffer buffer = new StringBuffer("");
            final ChoiceList choices = new ChoiceList("", 2, this);
            for (int optionIdx = 0; optionIdx < item.options.size(); optionIdx++) {
              final MenuEntry option = (MenuEntry) item.options.elementAt(optionIdx);
              // An option with exactly this name becomes the list's defaultIndex.
              if (option.name.equals("eternoexclv")) {
                choices.defaultIndex = optionIdx;
              }
              choices.add(option.text, null);
              if (option.selected) {
                choices.select(optionIdx);
                buffer.append(option.text);
                buffer.append(",");
              }
            }
            // Drops the trailing comma left by the loop above, but only when something was
            // selected.
            if (!buffer.toString().equals("")) {
              buffer.deleteCharAt(buffer.length() - ChoiceList.ITEM_SEPARATOR.length());
            }
            String selectedText = buffer.toString();
            inputField = new InputItem(item.label, selectedText, 50, AppCanvas.toConstraints(item.editType), 5, 1,
                                       item.unicodeEditor ? 1 : 0,
                                       item.unicodeEditor ? LanguageCodes.languageIndex(AppCanvas.activePaper.language) : 0);
            inputField.setChoiceModel(choices);
            inputField.separator = ",";
            addItem(inputField);
            if(!focusSet){
              focusSet = true;
              initialFocus = items.size() - 1;
            }
          } else {
            addItem(new TextItem(item.label, LayoutConstants.leftMenuStyle, false));
            addChoiceItems(new ChoiceList("", 2, this), item);
          }
          break;
        // Free text input with a 1000 character limit, framed by spacers and optionally followed
        // by a button row.
        case 3:
          if (item.replaceText == null) {
            // A missing token becomes a single space, so submitForm substitutes the entered text
            // for every space in the template.
            item.replaceText = " ";
          }
          inputField = new InputItem(item.label, (item.value != null ? item.value : ""), 1000, AppCanvas.toConstraints(item.editType), 3, 1,
                                     item.unicodeEditor ? 1 : 0,
                                     item.unicodeEditor ? LanguageCodes.languageIndex(AppCanvas.activePaper.language) : 0);
          addItem(new ScrollControl(5));
          addItem(inputField);
          if(!focusSet){
             focusSet = true;
             initialFocus = items.size() - 1;
           }
          addItem(new ScrollControl(5));
          // The button row records this item's position in fieldIndex; itemActivated uses it to
          // find the item and reads the input two rows above the button.
          if (item.button != null) {
            item.index = i;
            final FormButton button = item.button;
            final EditableTextItem field = new EditableTextItem(new StringBuffer().append("").append(button.name).toString(), "", 3, 10, 1, 0);
            field.fieldIndex = item.index;
            addItem(field);
          }
          break;
        // Builds a separate LoadingScreen shown instead of this list; its ok command leads back to
        // returnScreen.
        case 4:
          if (form.commands.size() > 0) {
            okCommand.title = ((FormCommand) form.commands.elementAt(0)).name;
          }
          screen = new LoadingScreen(null, item.label, 1);
          screen.addCommand(okCommand);
          break;
        case 5:
          AppCanvas.showAlert(null, item.label, 2, null, null, null, null, false, false);
          break;
        case 6:
          // Icon list: each option becomes a selectable ResultItem whose image is looked up by the
          // option's action, falling back to the "default" image.
          if (form.iconList) {
            addItem(new TextItem(item.label, LayoutConstants.leftMenuStyle, false));
            addItem(new ScrollControl(3));
            for (int optionIdx = 0; optionIdx < item.options.size(); optionIdx++) {
              final MenuEntry option = (MenuEntry) item.options.elementAt(optionIdx);
              final String optionText = option.text;
              if(!focusSet){
                 focusSet = true;
                 // Uses items.size() before the ResultItem is added, which is the row that
                 // ResultItem is about to occupy.
                 initialFocus = items.size();
               }
              Image image = null;
              if (option.action != null) {
                image = (Image) MainCanvas.images.get(option.action);
              }
              if (image == null) {
                image = (Image) MainCanvas.images.get("default");
              }
              addItem(new ResultItem(image, true, optionText, ResultItem.TEXT, false, optionText));
              addItem(new ScrollControl(7));
            }
          } else {
            addItem(new TextItem(item.label, LayoutConstants.leftMenuStyle, false));
            for (int optionIdx = 0; optionIdx < item.options.size(); optionIdx++) {
              final MenuEntry option = (MenuEntry) item.options.elementAt(optionIdx);
              if (MainCanvas.hasPointer) {
                addItem(new ScrollControl(7));
              }
              addItem(new TextItem(option.text, TextItem.defaultColor, true));
              if(!focusSet){
                focusSet = true;
                initialFocus = items.size() - 1;
              }
              addItem(new ScrollControl(1));
              if (MainCanvas.hasPointer) {
                addItem(new ScrollControl(7));
              }
            }
            addItem(new ScrollControl(3));
          }
          break;
        // Remote image: cached copies are used directly; otherwise a placeholder is shown and a
        // type 0 request is queued, whose completion caches the image and rebuilds the screen so
        // the cached copy is found.
        case 7:
          Image image = (Image) AppCanvas.listScreen.listAdapter.getCached(0, item.imageUrl, false);
          if (image == null) {
            image = (Image) MainCanvas.images.get("loadimg");
            final HttpRequest request = new HttpRequest(0, item.imageUrl, "GET", null, 1, this, false);
            RequestQueue.getInstance().enqueue(request);
          }
          addItem(new ScrollControl(5));
          addItem(new ResultItem(image, false, null, ResultItem.IMAGE, false, null));
          addItem(new ScrollControl(5));
          break;
        case 8:
            if (item.label != null) {
              addItem(new ScrollControl(3));
              addItem(new TextItem(item.label, LayoutConstants.leftMenuStyle, false));
            }
            break;
        // Picture attachment: a camera button is offered only when the platform property reports
        // video capture, and a gallery button only when a photos directory property exists.
        case 9:
          try {
            String videoCapture = System.getProperty("supports.video.capture");
            String photosDir = System.getProperty("fileconn.dir.photos");
            if(PlatformKeys.platform == 3){
              String platform = System.getProperty("microedition.platform");
              if (null != platform && platform.indexOf("S5233W") != -1) {
                // This break leaves the switch, so on this model neither the camera nor the
                // gallery button is added.
                break;
              }
            }
            if (null != videoCapture && videoCapture.equals("true")) {
              addItem(new ScrollControl(5));
              captureButton = new EditableTextItem((null != item.label ? item.label : "capture"), "", 3, 15, 0, 0);
              addItem(captureButton);
              if(!focusSet){
                focusSet = true;
                initialFocus = items.size() - 1;
              }
              // Records the capture button's row so a captured image can be inserted just above
              // it.
              captureIndex = items.size() - 1;
              addItem(new ScrollControl(5));
            }
            if (null != photosDir) {
              galleryButton = new EditableTextItem("Select Image from Gallery :", "", 3, 15, 0, 0);
              if (captureIndex == -1) {
                captureIndex = items.size(); // no camera: the picked image goes above the gallery button
              }
              addItem(galleryButton);
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          break;
        // Shows an image picked earlier, since capturedImage outlives rebuilds of the screen.
        case 10:
          if (capturedImage != null) {
            Image img = capturedImage.icon;
            addItem(new ScrollControl(5));
            addItem(new ResultItem(img, false, null, ResultItem.IMAGE, false, null));
            addItem(new ScrollControl(5));
          }
       break;
      }
    }
    CommandScreen displayable = null;
    // Adds an on-screen button labelled with the first "pos" command's name; itemActivated matches
    // that label to the command.
    if (form.submitButton) {
      String posValue = null;
      for (int i = 0; i < form.commands.size(); i++) {
        final FormCommand formCommand = (FormCommand) form.commands.elementAt(i);
        if (formCommand.type.equals("pos")) {
          posValue = formCommand.name;
          break;
        }
      }
      if (posValue != null) {
        addItem(new ScrollControl(10));
        addItem(new EditableTextItem(posValue, "", 3, 15, 1, 0));
      }
    }

    // A kind 4 screen, or a kind 5 alert as the last item, replaces this list; otherwise this list
    // is shown with the form commands and the focus chosen above.
    if (screen != null || item.kind == 5) {
      form.shown = true;
      displayable = screen;
      if (displayable == null) {
        return; // info item: its alert is already shown
      }
      AppCanvas.navigator.setScreen(displayable);
    } else {
      addCommands(this);
      displayable = this;
      selectItem(initialFocus);
      AppCanvas.navigator.setScreen(displayable);
    }
    displayable.commandListener = this;
  }

  /**
   * Handles both image loads and form submissions queued by this screen, told apart by
   * requestType.
   */
  public final void onRequestComplete(final HttpRequest request) {
    if (request.succeeded){
        switch (request.requestType) {
          case 0:
          case 5:
              // Stores the fetched image in the list adapter cache and rebuilds only when this
              // screen is still shown, keeping the current focus through initialFocus.
              PageCache.evictByUrl(request.url);
              AppCanvas.listScreen.listAdapter.putCached(0, new KeyValueEntry(request.url, request.payload, request.label));
              MainCanvas.getInstance();
              if (MainCanvas.current == this) {
                initialFocus = super.focusIndex;
                buildScreen();
              }
            break;
          case 2:
            // Submission reply: only a parsed response with status "Success" clears the form from
            // TaskQueue; every other outcome shows an alert and goes back to the previous screen.
            PageResponse pageResponse =  ResponseParser.parseHomeResponse(request.payload);
            if (pageResponse != null) {
              if ("Success".equals(pageResponse.status)){
                if(null != form){
                  if(form.registration){
                      AppCanvas.registrationDone = true;
                  }
                }
                TaskQueue.processAll();
                TaskQueue.remove(form);
                return;
              }
            }
            AppCanvas.showAlert(null, AppCanvas.strings[83], 2, null, null, null, MainCanvas.previous, false, false);
            break;
        }
     }else{
        AppCanvas.showAlert(null, AppCanvas.strings[83], 2, null, null, null, MainCanvas.previous, false, false);
    }
  }

  /**
   * Drops the photo gallery's static state on every command, then handles the fixed commands by
   * identity and the form commands by title.
   */
  public final void commandAction(final IndiCommand command) {
    PhotoGalleryScreen.galleryLoaded = false;
    PhotoGalleryScreen.imagePaths.removeAllElements();
    if(form.registration){
      AppCanvas.registrationSeen = true;
    }
    if (command == okCommand || command == cancelCommand) {
      AppCanvas.navigator.setScreen(returnScreen);
      return;
    }
    if (command == refreshCommand) {
      AppCanvas.navigator.setScreen(this);
      return;
    }
    for (int i = 0; i < form.commands.size(); i++) {
      FormCommand formCommand = (FormCommand) form.commands.elementAt(i);
      // Form commands are known only by name here, so the title built in addCommands must equal
      // formCommand.name.
      if (command.title.equals(formCommand.name)) {
        selectedAction = formCommand;
        form.shown = true;
        submitForm();
      }
    }
  }

  /**
   * "pos" commands become OK commands and all other types CANCEL; the titles are what
   * commandAction later compares.
   */
  private void addCommands(final CommandScreen screen) {
    for (int i = 0; i < form.commands.size(); i++) {
      FormCommand formCommand = (FormCommand) form.commands.elementAt(i);
      screen.addCommand(new IndiCommand(formCommand.name, null, null, (formCommand.type.equals("pos") ? Command.OK : Command.CANCEL), 1));
    }
    screen.commandListener = this;
}

  /**
   * Inline list variant of the options: sets the default, selects the options flagged as selected,
   * then adds the list as one row.
   */
  private void addChoiceItems(final ChoiceList choices, final ItemSpec item) {
    for (int i = 0; i < item.options.size(); i++) {
      MenuEntry option = (MenuEntry) item.options.elementAt(i);
      if (option.name.equals("eternoexclv")) {
        choices.defaultIndex = i;
      }
      choices.add(option.text, null);
      if (option.selected) {
        choices.select(i);
      }
    }
    addItem(choices);
  }

  // Builds the payload from the form fields and hands it on for the chosen action.
private void submitForm() {

    StringBuffer buffer = new StringBuffer("");
    // Captures the focused row's text before the loop, because kind 6 items are matched by that
    // text rather than by a widget.
    if (selectedItemIndex >= 0){
        BaseScreen baseScreen = null;
        baseScreen = getItem(selectedItemIndex);
        if(baseScreen instanceof TextItem){
            selectedName = ((TextItem)baseScreen).text;
        }else if(baseScreen instanceof ResultItem){
            selectedName = ((ResultItem)baseScreen).text;
        }

    }

    // Cursor over the screen items; each field case advances it to the next widget of the type
    // buildScreen created, so form.items order must match widget order.
    int index = -1;
    StringBuffer msg = null;
    boolean isSelected = false;
    Vector choices = null;
    ChoiceList model = null;
    hasFile = false;
    // Only a "pos" command that has an action gathers field values; other commands with an action
    // send their submitText as it is.
    if (selectedAction.type.equals("pos") && selectedAction.action != null) {
      for (int j = 0; j < form.items.size(); j++) {
        ItemSpec item = (ItemSpec) form.items.elementAt(j);
        switch (item.kind) {
          case 1:
            if (item.dropDown == true) {
              do {
                index++;
              } while ((getItem(index) instanceof InputItem) == false);
              final int id = ((InputItem) getItem(index)).getSelectedIndex();
              // A selected index of -1 aborts the whole submission after an alert, so nothing is
              // sent.
              if (id == -1) {
                AppCanvas.showAlert(null, AppCanvas.strings[80], 2, null, null, null, null, false, false);
                return;
              }
              final String selectedOption = ((MenuEntry) item.options.elementAt(id)).name;
              buffer.append(replaceToken(item.template, item.replaceText, selectedOption));
              buffer.append(ChoiceList.FIELD_SEPARATOR);
            } else {
              isSelected = false;
              do {
                index++;
              } while ((getItem(index) instanceof ChoiceList) == false);
              final ChoiceList model1 = (ChoiceList) getItem(index);
              for (int i = 0; i < model1.size(); i++) {
                if (model1.isSelected(i)) {
                  isSelected = true;
                  break;
                }
              }
              // Checks that at least one entry of the inline list is selected before reading its
              // selected index.
              if (isSelected == false) {
                AppCanvas.showAlert(null, AppCanvas.strings[80], 2, null, null, null, null, false, false);
                return;
              }
              final int id = ((ChoiceList) getItem(index)).selectedIndex();
              buffer.append(replaceToken(item.template, item.replaceText, ((MenuEntry) item.options.elementAt(id)).name));
              buffer.append(ChoiceList.FIELD_SEPARATOR);
            }
            break;
          case 2:
            isSelected = false;
            if (item.dropDown) {
              do {
                index += 1;
              } while (!(getItem(index) instanceof InputItem));
              // The selection flags come from the choice model attached in buildScreen for
              // drop-downs, or from the inline list itself.
              model = ((InputItem) getItem(index)).selectedSet;
              choices = ((InputItem) getItem(index)).selectedSet.selectionFlags;
            } else {
              do {
                index += 1;
              } while (!(getItem(index) instanceof ChoiceList));
              model = (ChoiceList) getItem(index);
              choices = ((ChoiceList) getItem(index)).selectionFlags;
            }
            for (int i = 0; i < model.size(); i++) {
              if (model.isSelected(i)) {
                isSelected = true;
                break;
              }
            }
            if (isSelected == false) {
              AppCanvas.showAlert(null, AppCanvas.strings[80], 2, null, null, null, null, false, false);
              return;
            }
            msg = new StringBuffer("");
            for (int i = 0; i < choices.size(); i++) {
              // Each flag is a String, "1" meaning selected; position i matches item.options, so
              // flags "1","0","1" collect the names of options 0 and 2.
              boolean flag = Integer.parseInt((String) choices.elementAt(i)) == 1;
              if (flag) {
                msg.append(((MenuEntry) item.options.elementAt(i)).name);
                msg.append(ChoiceList.ITEM_SEPARATOR);
              }
            }
            // Removes the trailing item separator added after the last selected name.
            msg.deleteCharAt(msg.length() - ChoiceList.ITEM_SEPARATOR.length());
            buffer.append(replaceToken(item.template, item.replaceText, msg.toString()));
            buffer.append(ChoiceList.FIELD_SEPARATOR);
            break;
          case 3:
            do {
              index += 1;
            } while (!(getItem(index) instanceof InputItem));
            // Items with a button are skipped, since their value is sent by the button press in
            // itemActivated.
            if (!(item.button != null)) {
              String text = (((InputItem) getItem(index)).getValue());
              // With fieldsRequired, an empty entry aborts the submission unless the item had a
              // preset value.
              if( form.fieldsRequired && (null == text || 0 == text.length()) && null == item.value){
                  AppCanvas.showAlert(null, "Please fill up the empty fields !!!", 2, null, null, null, null, false, false);
                  return;
              }
              // An empty replacement would leave the template's token unreplaced, so a single
              // space is substituted instead.
              if (text == null || text.length() == 0) {
                text = " ";
              }
              buffer.append(replaceToken(item.template, item.replaceText, text));
              buffer.append(ChoiceList.FIELD_SEPARATOR);
            }
            break;
          case 4:

            // A kind 4 item contributes the command's own submitText as a field.
            buffer = buffer.append(selectedAction.submitText);
            buffer.append(ChoiceList.FIELD_SEPARATOR);
            break;
          case 6:

            // Finds the option whose text equals the focused row's text and sends its name; no
            // match aborts with an alert.
            int optionIndex = 0;
            isSelected = false;
            while (optionIndex < item.options.size()) {
              MenuEntry option = (MenuEntry) item.options.elementAt(optionIndex);
              if (option.text.equals(selectedName)) {
                String optionName = ((MenuEntry) item.options.elementAt(optionIndex)).name;
                buffer.append(replaceToken(item.template, item.replaceText, optionName));
                buffer.append(ChoiceList.FIELD_SEPARATOR);
                isSelected = true;
                break;
              }
              optionIndex++;
            }
            if (!isSelected) {
              AppCanvas.showAlert(null, AppCanvas.strings[80], 2, null, null, null, null, false, false);
              return;
            }
            break;
          case 9:
            String template = item.template;
            // No picture chosen means the field is left out entirely; otherwise the image data is
            // substituted and hasFile marks the request as multipart.
            if(null == capturedData){
              break;
            }
            buffer.append(replaceToken(template, item.replaceText, (null != capturedData ? capturedData : "")));
            buffer.append(ChoiceList.FIELD_SEPARATOR);
            hasFile = true;
            capturedData = "";
            break;
        }
      }

      String payloadData = buffer.toString();
      // Strips the separator appended after the last field, so fields a, b give "a" + separator +
      // "b".
      if (payloadData.endsWith(ChoiceList.FIELD_SEPARATOR)) {
        payloadData = payloadData.substring(0, payloadData.length() - ChoiceList.FIELD_SEPARATOR.length());
      }
      if (submitListener != null) {
        // For GET the payload goes into the destination URL and no body is passed; otherwise the
        // destination stays as it is and the payload is built from submitText.
        if (null != selectedAction.method && selectedAction.method.equals("GET")) {
          String val = replaceToken(selectedAction.dest, selectedAction.replaceText, payloadData);
          submitListener.accept(val, null);
          return;
        } else {
          final String payload = replaceToken(selectedAction.submitText, selectedAction.replaceText, payloadData);
          submitListener.accept(selectedAction.dest, payload);
          return;
        }
      }
      final String payload = replaceToken(selectedAction.submitText, selectedAction.replaceText, payloadData);
      sendRequest(payload);
      return;
    } else if (selectedAction.action != null) {
      buffer = buffer.append(selectedAction.submitText);
      sendRequest(buffer.toString());
      return;
    }
    // A command without an action just drops the form from TaskQueue and returns.
    TaskQueue.remove(form);
    AppCanvas.navigator.setScreen(returnScreen);
  }

  /**
   * Chooses the transport by selectedAction.action: "sendSMS", "http", or any other value, which
   * hands the payload to UrlDispatcher.
   */
  private void sendRequest(final String payload) {
    if (selectedAction.action.equals("sendSMS")) {
      AppCanvas.navigator.setScreen(returnScreen);
      new Thread(new SmsSender(selectedAction.dest, payload, true, this, null)).start();
    } else if (selectedAction.action.equals("http")) {
      // Relative destinations are prefixed with baseUrl, and the result is stored back into
      // selectedAction.dest.
      if (!selectedAction.dest.startsWith("http")) {
          selectedAction.dest = new StringBuffer().append(AppCanvas.baseUrl).append(selectedAction.dest).toString();
      }
      AppCanvas.navigator.setScreen(returnScreen);
      // The wait alert carries cancelCommand, whose action returns to returnScreen; the reply
      // arrives in onRequestComplete as request type 2.
      AppCanvas.showAlert(null, ((null == selectedAction.waitText) ? "Posting data, please wait..." : selectedAction.waitText), 1, cancelCommand, null, this, null, false, false);
      final HttpRequest request = new HttpRequest(2, selectedAction.dest, "POST",payload, 1, this, true);
      if(hasFile){
        request.contentType = "multipart/form-data";
      }
      RequestQueue.getInstance().enqueue(request);
    } else {
      UrlDispatcher.dispatch(payload);
    }
  }

  /**
   * SmsSender result: success shows confText with okCommand and removes the form from TaskQueue,
   * failure alerts and returns to returnScreen.
   */
  public final void onSmsSent(final boolean success) {
    if (success) {
      AppCanvas.showAlert(null, selectedAction.confText, 1, null, okCommand, this, null, false, false);
      TaskQueue.remove(form);
    } else {
      AppCanvas.showAlert(null, AppCanvas.strings[82], 2, null, null, this, returnScreen, false, false);
    }
  }

  // Replaces every occurrence of token in text; text is returned unchanged when token or replacement is empty.
  public static String replaceToken(final String text, final String token, final String replacement) {
    if (token == null || token.equals("") || replacement == null || replacement.equals("")) {
      return text;
    }
    // Copies the text between matches and the replacement for each one, resuming after the token;
    // for example "a=$&b=$" with "$" and "1" gives "a=1&b=1".
    final StringBuffer buffer = new StringBuffer();
    int start = 0;
    int end = 0;
    while ((end = text.indexOf(token, start)) >= 0) {
      buffer.append(text.substring(start, end));
      buffer.append(replacement);
      start = end + token.length();
    }
    buffer.append(text.substring(start));

    return buffer.toString();
  }

  public final void onRequestError(final Exception ex, final HttpRequest request) {
    AppCanvas.handleError(ex, request);
  }

  /**
   * Selecting a text row or a selectable image row runs the form's single "pos" command; with zero
   * or several such commands nothing happens.
   */
  public final void itemActivated(final BaseScreen item) {
    if (item instanceof TextItem || (item instanceof ResultItem && ((ResultItem) (item)).selectable)) {
      int count = 0;
      int firstIndex = -1;
      for (int i = 0; i < form.commands.size(); i++) {
        final FormCommand formCommand = (FormCommand) form.commands.elementAt(i);
        if (formCommand.type.equals("pos")) {
          count += 1;
          if (firstIndex == -1) {
            firstIndex = i;
          }
        }
      }
      if (count == 1) {
        final FormCommand choice = (FormCommand) form.commands.elementAt(firstIndex);
        commandAction(new IndiCommand(choice.name, null, null, Command.OK, 1));
      }
    } else if (item instanceof EditableTextItem) {
      // Editable rows are either the submit button, the gallery or camera buttons, or a kind 3
      // field's button, checked in that order.
      final EditableTextItem field = ((EditableTextItem) item);
      FormCommand choice = null;
      for (int i = 0; i < form.commands.size(); i++) {
        choice = ((FormCommand) form.commands.elementAt(i));
        // A row whose text equals a command name acts as that command, which is how the submit
        // button added in buildScreen works.
        if (choice.name.equals(field.getText())) {
          commandAction(new IndiCommand(choice.name, null, null, Command.OK, 1));
          return;
        }
      }
      if (field == galleryButton) {
        final PhotoGalleryScreen gallery = new PhotoGalleryScreen();
        gallery.listener = this;
        try {
          gallery.initialize();
        } catch (Exception ex) {
        }
        return;
      } else if (field == captureButton) {
        // The capture result comes back through onImageCaptured.
        captureTask = new VideoCapture();
        captureTask.callback = this;
        captureTask.paint();
        return;
      } else {
        ItemSpec itemSpec = null;
        StringBuffer buffer = new StringBuffer("");
        // Finds the kind 3 item that created this button and fills its responseText with the
        // entered value.
        for (int i = 0; i < form.items.size(); i++) {
          itemSpec = ((ItemSpec) form.items.elementAt(i));
          if (itemSpec.kind == 3 && itemSpec.index == field.fieldIndex) {
            final String value = ((InputItem) getItem(indexOfItem(field) - 2)).getValue(); // the field's input, 2 rows above the button
            buffer.append(replaceToken(itemSpec.button.responseText, itemSpec.button.replaceText, value));
            break;
          }
        }
        if (submitListener != null) {
          // GET puts the value into the button's destination; other actions pass the destination
          // and the filled text separately.
          if (itemSpec.button.action.equals("GET")) {
            String val = replaceToken(itemSpec.button.dest, itemSpec.button.replaceText, buffer.toString());
            submitListener.accept(val, null);
          } else {
            submitListener.accept(itemSpec.button.dest, buffer.toString());
          }
        } else {
          if (selectedAction == null) { // no command chosen yet: the button posts to its own dest
            selectedAction = new FormCommand();
            selectedAction.action = "http";
            selectedAction.dest = itemSpec.button.dest;
          }
          sendRequest(buffer.toString());
        }
      }
    }
  }

  public final Image loadImage(final String url) {
    return null;
  }

  /**
   * Camera callback: without data it returns to this screen, showing an error screen whose refresh
   * command brings this screen back; with data it stores the Base64 form for submission and shows
   * the image.
   */
  public final synchronized void onImageCaptured(final byte[] imageData, boolean isErroredResponse, String errorMessage) {
    if (captureTask != null) {
      captureTask = null;
    }
    if (imageData == null) {
      MainCanvas.getInstance().setScreen(this);
      if(isErroredResponse){
          String message = (null != errorMessage ? errorMessage : "Unable to capture image.!!!");
          CommandScreen alert = new LoadingScreen(null, message, 1);
          alert.addCommand(refreshCommand);
          alert.commandListener = this;
          AppCanvas.navigator.setScreen(alert);
      }
      repaint();
      return;
    }
      try {
        capturedData = Base64.encode(imageData);
        Image image = Image.createImage(imageData, 0, imageData.length);
        capturedImage = new ResultItem(image, false, null, ResultItem.IMAGE, false, null);
        applyCapturedImage();
      } catch (Exception ex) {

      }
    MainCanvas.getInstance().setScreen(this);
    repaint();
  }

  /**
   * The first image goes one row above captureIndex; later images replace the row at imageIndex,
   * so repeated picks keep a single image row.
   */
  private void applyCapturedImage(){
      try {
        if (imageIndex != -1) {
          removeItem(imageIndex);
        } else {
          imageIndex = captureIndex - 1;
        }
        insertItem(capturedImage, imageIndex);
      } catch (Exception ex) {
      }
  }
  /**
   * Gallery callback, like onImageCaptured but it shows a wait screen while encoding and scales
   * the image to half the screen width, 120 pixels on a 240 pixel screen.
   */
  public final synchronized void onFileLoaded(final byte[] imageData,boolean isErroredResponse, String errorMessage) {
    if (imageData == null) {
      MainCanvas.getInstance().setScreen(this);
      if (isErroredResponse) {
        String message = (null != errorMessage ? errorMessage : "Unable to accses file images.!!!");
        CommandScreen alert = new LoadingScreen(null, message, 1);
        alert.addCommand(refreshCommand);
        alert.commandListener = this;
        AppCanvas.navigator.setScreen(alert);
      }
      repaint();
      return;
    }
      try {
        MainCanvas.getInstance().setScreen(this);
        final ScrollList waitScreen = new ScrollList("");
        waitScreen.addItem(new TextItem("Adding your choice....", -16777216, false));
        MainCanvas.getInstance().setScreen(waitScreen);
        capturedData = Base64.encode(imageData);
        Image image = Image.createImage(imageData, 0, imageData.length);
        Image scaledImage = ImageScaler.scale(image, MainCanvas.getInstance().getWidth() >> 1 , -1);
        capturedImage = new ResultItem(scaledImage, false, null, ResultItem.IMAGE, false, null);
          applyCapturedImage();
      } catch (Exception ex) {

      }
    MainCanvas.getInstance().setScreen(this);
    repaint();
  }

}
