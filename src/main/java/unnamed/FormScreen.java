package unnamed;

import com.galneno.indiui.IndiCommand;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class FormScreen extends ScrollList implements IndiCommandListener, BooleanListener, RequestListener, ImageLoader {
  private MenuSettings page;
  private FormCommand selectedAction;
  private CommandScreen returnScreen;

  private final IndiCommand okCommand      = new IndiCommand(AppCanvas.strings[7], null, null, 4, 1);
  private final IndiCommand refreshCommand = new IndiCommand(AppCanvas.strings[7], null, null, 4, 1);
  private final IndiCommand cancelCommand  = new IndiCommand(AppCanvas.strings[93], null, null, 4, 1);

  public StringPairListener responseListener;

  private String selectedName;

  private InputItem inputField;

  public String capturedData                  = null;
  private EditableTextItem captureButton;
  private EditableTextItem galleryButton;
  private ResultItem capturedImage            = null;
  public static int imageIndex                = -1;
  private int captureIndex                    = -1;
  public VideoCapture captureTask             = null;
  private boolean hasFile;

  public int focusIndex3                      = 0;
  public boolean focusSet                     = false;

  public FormScreen(final MenuSettings page) {
    super(page.description);
    this.page = page;
    this.page.enabled = true;
    returnScreen = MainCanvas.previous;
    focusIndex3 = 0;
    focusSet = false;
  }

  public final void buildScreen() {
    imageIndex = -1;
    ItemSpec item = null;
    CommandScreen screen = null;
    paint();
    clearCommands();
    listener = this;
    if (null != page.iconName) {
      addItem(new ScrollControl(2));
      addItem(new TextItem(page.iconName, LayoutConstants.leftMenuStyle, false));
    }
    for (int i = 0; i < page.items.size(); i++) {
      item = (ItemSpec) page.items.elementAt(i);
      switch (item.kind) {
        case 1:
          if (item.enabled == true) {
            String selectedText = "";
            int selectedIndex = -1;
            for (int optionIndex = 0; optionIndex < item.options.size(); optionIndex++) {
              final MenuEntry option = (MenuEntry) item.options.elementAt(optionIndex);
              selectedIndex += 1;
              if (option.enabled) {
                selectedText = option.url;
                break;
              }
            }
            if (selectedText.equals("")) {
              selectedIndex = 0;
            }
            inputField = new InputItem(item.label, selectedText, 50, AppCanvas.toFlag(item.selected), 5, 1,
                                       item.required ? 1 : 0,
                                       item.required ? LanguageCodes.languageIndex(AppCanvas.activeItem.language) : 0);
            inputField.hasOptions = true;

            for (int optionIndex = 0; optionIndex < item.options.size(); optionIndex++) {
              MenuEntry option = (MenuEntry) item.options.elementAt(optionIndex);
              inputField.addOption(option.url);
            }
            addItem(inputField);

            if(!focusSet){
              focusSet = true;
              focusIndex3 = items.size() - 1;
            }
            inputField.setSelectedIndex(selectedIndex);

          } else {
            addItem(new TextItem(item.label, LayoutConstants.leftMenuStyle, false));
            addChoiceItems(new ChoiceList("", 1, this), item);
          }
          break;
        case 2:
          if (item.enabled == true) {
            final StringBuffer buffer = new StringBuffer("");
            final ChoiceList choices = new ChoiceList("", 2, this);
            for (int optionIdx = 0; optionIdx < item.options.size(); optionIdx++) {
              final MenuEntry option = (MenuEntry) item.options.elementAt(optionIdx);
              if (option.title.equals("eternoexclv")) {
                choices.defaultIndex = optionIdx;
              }
              choices.add(option.url, null);
              if (option.enabled) {
                choices.select(optionIdx);
                buffer.append(option.url);
                buffer.append(",");
              }
            }
            final Vector availableOptions = new Vector(1, 1);
            if (!buffer.toString().equals("")) {
              buffer.deleteCharAt(buffer.length() - ChoiceList.ITEM_SEPARATOR.length());
            }
            String selectedText = buffer.toString();
            inputField = new InputItem(item.label, selectedText, 50, AppCanvas.toFlag(item.selected), 5, 1,
                                       item.required ? 1 : 0,
                                       item.required ? LanguageCodes.languageIndex(AppCanvas.activeItem.language) : 0);
            inputField.setChoiceModel(choices);
            inputField.separator = ",";
            addItem(inputField);
            if(!focusSet){
              focusSet = true;
              focusIndex3 = items.size() - 1;
            }

            if (selectedText.equals("")) {
            }
          } else {
            addItem(new TextItem(item.label, LayoutConstants.leftMenuStyle, false));
            addChoiceItems(new ChoiceList("", 2, this), item);
          }
          break;
        case 3:
          if (item.text == null) {
            item.text = " ";
          }
          inputField = new InputItem(item.label, (item.value != null ? item.value : ""), 1000, AppCanvas.toFlag(item.selected), 3, 1,
                                     item.required ? 1 : 0,
                                     item.required ? LanguageCodes.languageIndex(AppCanvas.activeItem.language) : 0);
          addItem(new ScrollControl(5));
          addItem(inputField);
          if(!focusSet){
             focusSet = true;
             focusIndex3 = items.size() - 1;
           }
          addItem(new ScrollControl(5));
          if (item.listener != null) {
            item.count = i;
            final FormButton button = item.listener;
            final EditableTextItem field = new EditableTextItem(new StringBuffer().append("").append(button.name).toString(), "", 3, 10, 1, 0);
            field.cursorLine = item.count;
            addItem(field);
          }
          break;
        case 4:
          if (page.selectedItems.size() > 0) {
            okCommand.title = ((FormCommand) page.selectedItems.elementAt(0)).name;
          }
          screen = new LoadingScreen(null, item.label, 1);
          screen.addCommand(okCommand);
          break;
        case 5:
          AppCanvas.showAlert(null, item.label, 2, null, null, null, null, false, false);
          break;
        case 6:
          if (page.checkable) {
            addItem(new TextItem(item.label, LayoutConstants.leftMenuStyle, false));
            addItem(new ScrollControl(3));
            for (int optionIdx = 0; optionIdx < item.options.size(); optionIdx++) {
              final MenuEntry option = (MenuEntry) item.options.elementAt(optionIdx);
              final String url = option.url;
              if(!focusSet){
                 focusSet = true;
                 focusIndex3 = items.size();
               }
              Image image = null;
              if (option.label != null) {
                image = (Image) MainCanvas.images.get(option.label);
              }
              if (image == null) {
                image = (Image) MainCanvas.images.get("default");
              }
              addItem(new ResultItem(image, true, url, ResultItem.TEXT, false, url));
              addItem(new ScrollControl(7));
            }
          } else {
            addItem(new TextItem(item.label, LayoutConstants.leftMenuStyle, false));
            for (int optionIdx = 0; optionIdx < item.options.size(); optionIdx++) {
              final MenuEntry option = (MenuEntry) item.options.elementAt(optionIdx);
              if (MainCanvas.hasPointer) {
                addItem(new ScrollControl(7));
              }
              addItem(new TextItem(option.url, TextItem.defaultColor, true));
              if(!focusSet){
                focusSet = true;
                focusIndex3 = items.size() - 1;
              }
              addItem(new ScrollControl(1));
              if (MainCanvas.hasPointer) {
                addItem(new ScrollControl(7));
              }
            }
            addItem(new ScrollControl(3));
          }
          break;
        case 7:
          Image image = (Image) AppCanvas.listScreen.listAdapter.getCached(0, item.title, false);
          if (image == null) {
            image = (Image) MainCanvas.images.get("loadimg");
            final HttpRequest request = new HttpRequest(0, item.title, "GET", null, 1, this, false);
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
        case 9:
          try {
            String str = System.getProperty("supports.video.capture");
            String str2 = System.getProperty("fileconn.dir.photos");
            if(PlatformKeys.platform == 3){
              String platform = System.getProperty("microedition.platform");
              if (null != platform && platform.indexOf("S5233W") != -1) {
                break;
              }
            }
            if (null != str && str.equals("true")) {
              addItem(new ScrollControl(5));
              captureButton = new EditableTextItem((null != item.label ? item.label : "capture"), "", 3, 15, 0, 0);
              addItem(captureButton);
              if(!focusSet){
                focusSet = true;
                focusIndex3 = items.size() - 1;
              }
              captureIndex = items.size() - 1;
              addItem(new ScrollControl(5));
            }
            if (null != str2) {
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
    if (page.expanded) {
      String posValue = null;
      for (int i = 0; i < page.selectedItems.size(); i++) {
        final FormCommand formCommand = (FormCommand) page.selectedItems.elementAt(i);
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

    if (screen != null || item.kind == 5) {
      page.enabled = true;
      displayable = screen;
      if (displayable == null) {
        return; // info item: its alert is already shown
      }
      AppCanvas.navigator.setScreen(displayable);
    } else {
      addCommands(this);
      displayable = this;
      selectItem(focusIndex3);
      AppCanvas.navigator.setScreen(displayable);
    }
    displayable.commandListener = this;
  }

  public final void onRequestComplete(final HttpRequest request) {
    if (request.succeeded){
        switch (request.requestType) {
          case 0:
          case 5:
              PageCache.evictByUrl(request.url);
              AppCanvas.listScreen.listAdapter.putCached(0, new KeyValueEntry(request.url, request.payload, request.label));
              MainCanvas.getInstance();
              if (MainCanvas.current == this) {
                focusIndex3 = super.focusIndex;
                buildScreen();
              }
            break;
          case 2:
            new ResponseParser();
            PageResponse pageResponse =  ResponseParser.parseHomeResponse(request.payload);
            if (pageResponse != null) {
              if ("Success".equals(pageResponse.status)){
                if(null != page){
                  if(page.locked){
                      AppCanvas.firstLaunch = true;
                  }
                }
                TaskQueue.processAll();
                TaskQueue.remove(page);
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

  public final void commandAction(final IndiCommand command) {
    PhotoGalleryScreen.galleryLoaded = false;
    PhotoGalleryScreen.imagePaths.removeAllElements();
    if(page.locked){
      AppCanvas.lastSaved = true;
    }
    if (command == okCommand || command == cancelCommand) {
      AppCanvas.navigator.setScreen(returnScreen);
      return;
    }
    if (command == refreshCommand) {
      AppCanvas.navigator.setScreen(this);
      return;
    }
    for (int i = 0; i < page.selectedItems.size(); i++) {
      FormCommand formCommand = (FormCommand) page.selectedItems.elementAt(i);
      if (command.title.equals(formCommand.name)) {
        selectedAction = formCommand;
        page.enabled = true;
        submitForm();
      }
    }
  }

  private void addCommands(final CommandScreen screen) {
    for (int i = 0; i < page.selectedItems.size(); i++) {
      FormCommand formCommand = (FormCommand) page.selectedItems.elementAt(i);
      screen.addCommand(new IndiCommand(formCommand.name, null, null, (formCommand.type.equals("pos") ? 4 : 3), 1));
    }
    screen.commandListener = this;
}

  private void addChoiceItems(final ChoiceList choices, final ItemSpec item) {
    for (int i = 0; i < item.options.size(); i++) {
      MenuEntry option = (MenuEntry) item.options.elementAt(i);
      if (option.title.equals("eternoexclv")) {
        choices.defaultIndex = i;
      }
      choices.add(option.url, null);
      if (option.enabled) {
        choices.select(i);
      }
    }
    addItem(choices);
  }

  // Builds the payload from the form fields and hands it on for the chosen action.
private void submitForm() {

    StringBuffer buffer = new StringBuffer("");
    if (selectedIndex4 >= 0){
        BaseScreen baseScreen = null;
        baseScreen = getItem(selectedIndex4);
        if(baseScreen instanceof TextItem){
            selectedName = ((TextItem)baseScreen).text;
        }else if(baseScreen instanceof ResultItem){
            selectedName = ((ResultItem)baseScreen).text;
        }

    }

    int index = -1;
    StringBuffer msg = null;
    boolean isSelected = false;
    Vector choices = null;
    ChoiceList model = null;
    hasFile = false;
    if (selectedAction.type.equals("pos") && selectedAction.action != null) {
      for (int j = 0; j < page.items.size(); j++) {
        ItemSpec item = (ItemSpec) page.items.elementAt(j);
        switch (item.kind) {
          case 1:
            if (item.enabled == true) {
              do {
                index++;
              } while ((getItem(index) instanceof InputItem) == false);
              final int id = ((InputItem) getItem(index)).getSelectedIndex();
              if (id == -1) {
                AppCanvas.showAlert(null, AppCanvas.strings[80], 2, null, null, null, null, false, false);
                return;
              }
              final String selectedOption = ((MenuEntry) item.options.elementAt(id)).title;
              buffer.append(replaceToken(item.template, item.text, selectedOption));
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
              if (isSelected == false) {
                AppCanvas.showAlert(null, AppCanvas.strings[80], 2, null, null, null, null, false, false);
                return;
              }
              final int id = ((ChoiceList) getItem(index)).selectedIndex();
              buffer.append(replaceToken(item.template, item.text, ((MenuEntry) item.options.elementAt(id)).title));
              buffer.append(ChoiceList.FIELD_SEPARATOR);
            }
            break;
          case 2:
            isSelected = false;
            if (item.enabled) {
              do {
                index += 1;
              } while (!(getItem(index) instanceof InputItem));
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
              boolean flag = Integer.parseInt((String) choices.elementAt(i)) == 1;
              if (flag) {
                msg.append(((MenuEntry) item.options.elementAt(i)).title);
                msg.append(ChoiceList.ITEM_SEPARATOR);
              }
            }
            msg.deleteCharAt(msg.length() - ChoiceList.ITEM_SEPARATOR.length());
            buffer.append(replaceToken(item.template, item.text, msg.toString()));
            buffer.append(ChoiceList.FIELD_SEPARATOR);
            break;
          case 3:
            do {
              index += 1;
            } while (!(getItem(index) instanceof InputItem));
            if (!(item.listener != null)) {
              String text = (((InputItem) getItem(index)).getValue());
              if( page.readOnly && (null == text || 0 == text.length()) && null == item.value){
                  AppCanvas.showAlert(null, "Please fill up the empty fields !!!", 2, null, null, null, null, false, false);
                  return;
              }
              if (text == null || text.length() == 0) {
                text = " ";
              }
              buffer.append(replaceToken(item.template, item.text, text));
              buffer.append(ChoiceList.FIELD_SEPARATOR);
            }
            break;
          case 4:

            buffer = buffer.append(selectedAction.submitText);
            buffer.append(ChoiceList.FIELD_SEPARATOR);
            break;
          case 6:

            int optionIndex = 0;
            isSelected = false;
            while (optionIndex < item.options.size()) {
              MenuEntry option = (MenuEntry) item.options.elementAt(optionIndex);
              if (option.url.equals(selectedName)) {
                String optionTitle = ((MenuEntry) item.options.elementAt(optionIndex)).title;
                buffer.append(replaceToken(item.template, item.text, optionTitle));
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
            if(null == capturedData){
              break;
            }
            buffer.append(replaceToken(template, item.text, (null != capturedData ? capturedData : "")));
            buffer.append(ChoiceList.FIELD_SEPARATOR);
            hasFile = true;
            capturedData = "";
            break;
        }
      }

      String payloadData = buffer.toString();
      if (payloadData.endsWith(ChoiceList.FIELD_SEPARATOR)) {
        payloadData = payloadData.substring(0, payloadData.length() - ChoiceList.FIELD_SEPARATOR.length());
      }
      if (responseListener != null) {
        if (null != selectedAction.method && selectedAction.method.equals("GET")) {
          String val = replaceToken(selectedAction.dest, selectedAction.replaceText, payloadData);
          responseListener.accept(val, null);
          return;
        } else {
          final String payload = replaceToken(selectedAction.submitText, selectedAction.replaceText, payloadData);
          responseListener.accept(selectedAction.dest, payload);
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
    TaskQueue.remove(page);
    AppCanvas.navigator.setScreen(returnScreen);
  }

  private void sendRequest(final String payload) {
    if (selectedAction.action.equals("sendSMS")) {
      AppCanvas.navigator.setScreen(returnScreen);
      new Thread(new SmsSender(selectedAction.dest, payload, true, this, null)).start();
    } else if (selectedAction.action.equals("http")) {
      if (!selectedAction.dest.startsWith("http")) {
          selectedAction.dest = new StringBuffer().append(AppCanvas.baseUrl).append(selectedAction.dest).toString();
      }
      AppCanvas.navigator.setScreen(returnScreen);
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

  public final void onValueChanged(final boolean success) {
    if (success) {
      AppCanvas.showAlert(null, selectedAction.confText, 1, null, okCommand, this, null, false, false);
      TaskQueue.remove(page);
    } else {
      AppCanvas.showAlert(null, AppCanvas.strings[82], 2, null, null, this, returnScreen, false, false);
    }
  }

  // Replaces every occurrence of token in url; url is returned unchanged when token or replacement is empty.
  public static String replaceToken(final String url, final String token, final String replacement) {
    if (token == null || token.equals("") || replacement == null || replacement.equals("")) {
      return url;
    }
    final StringBuffer buffer = new StringBuffer();
    int start = 0;
    int end = 0;
    while ((end = url.indexOf(token, start)) >= 0) {
      buffer.append(url.substring(start, end));
      buffer.append(replacement);
      start = end + token.length();
    }
    buffer.append(url.substring(start));

    return buffer.toString();
  }

  public final void onRequestError(final Exception ex, final HttpRequest request) {
    AppCanvas.handleError(ex, request);
  }

  public final void setItem(final BaseScreen item) {
    if (item instanceof TextItem || (item instanceof ResultItem && ((ResultItem) (item)).selectable)) {
      int count = 0;
      int firstIndex = -1;
      for (int i = 0; i < page.selectedItems.size(); i++) {
        final FormCommand formCommand = (FormCommand) page.selectedItems.elementAt(i);
        if (formCommand.type.equals("pos")) {
          count += 1;
          if (firstIndex == -1) {
            firstIndex = i;
          }
        }
      }
      if (count == 1) {
        final FormCommand choice = (FormCommand) page.selectedItems.elementAt(firstIndex);
        commandAction(new IndiCommand(choice.name, null, null, 4, 1));
      }
    } else if (item instanceof EditableTextItem) {
      final EditableTextItem field = ((EditableTextItem) item);
      FormCommand choice = null;
      for (int i = 0; i < page.selectedItems.size(); i++) {
        choice = ((FormCommand) page.selectedItems.elementAt(i));
        if (choice.name.equals(field.getText())) {
          commandAction(new IndiCommand(choice.name, null, null, 4, 1));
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
        captureTask = new VideoCapture();
        captureTask.callback = this;
        captureTask.paint();
        return;
      } else {
        ItemSpec itemSpec = null;
        StringBuffer buffer = new StringBuffer("");
        for (int i = 0; i < page.items.size(); i++) {
          itemSpec = ((ItemSpec) page.items.elementAt(i));
          if (itemSpec.kind == 3 && itemSpec.count == field.cursorLine) {
            final String value = ((InputItem) getItem(indexOfItem(field) - 2)).getValue(); // the field's input, 2 rows above the button
            buffer.append(replaceToken(itemSpec.listener.responseText, itemSpec.listener.replaceText, value));
            break;
          }
        }
        if (responseListener != null) {
          if (itemSpec.listener.action.equals("GET")) {
            String val = replaceToken(itemSpec.listener.dest, itemSpec.listener.replaceText, buffer.toString());
            responseListener.accept(val, null);
          } else {
            responseListener.accept(itemSpec.listener.dest, buffer.toString());
          }
        } else {
          if (selectedAction == null) { // no command chosen yet: the button posts to its own dest
            selectedAction = new FormCommand();
            selectedAction.action = "http";
            selectedAction.dest = itemSpec.listener.dest;
          }
          sendRequest(buffer.toString());
        }
      }
    }
  }

  public final Image loadImage(final String url) {
    return null;
  }

  public final synchronized void onImageCaptured(final byte[] imageData, boolean isErroredResponse, String strataMessage) {
    if (captureTask != null) {
      captureTask = null;
    }
    if (imageData == null) {
      MainCanvas.getInstance().setScreen(this);
      if(isErroredResponse){
          String strataMessage_ = null;
          strataMessage_ = (null != strataMessage ? strataMessage : "Unable to capture image.!!!");
          CommandScreen ls = new LoadingScreen(null, strataMessage_, 1);
          ls.addCommand(refreshCommand);
          ls.commandListener = this;
          AppCanvas.navigator.setScreen(ls);
      }
      repaint();
      return;
    }
      try {
        capturedData = Base64.encode(imageData);
        Image image__ = Image.createImage(imageData, 0, imageData.length);
        capturedImage = new ResultItem(image__, false, null, ResultItem.IMAGE, false, null);
        applyCapturedImage();
      } catch (Exception ex) {

      }
    MainCanvas.getInstance().setScreen(this);
    repaint();
  }

  private void applyCapturedImage(){
      try {
        if (imageIndex != -1) {
          selectIndex(imageIndex);
        } else {
          imageIndex = captureIndex - 1;
        }
        insertItem(capturedImage, imageIndex);
      } catch (Exception ex) {
      }
  }
  public final synchronized void onFileLoaded(final byte[] imageData,boolean isErroredResponse, String strataMessage) {
    if (imageData == null) {
      MainCanvas.getInstance().setScreen(this);
      if (isErroredResponse) {
        String strataMessage_ = null;
        strataMessage_ = (null != strataMessage ? strataMessage : "Unable to accses file images.!!!");
        CommandScreen ls = new LoadingScreen(null, strataMessage_, 1);
        ls.addCommand(refreshCommand);
        ls.commandListener = this;
        AppCanvas.navigator.setScreen(ls);
      }
      repaint();
      return;
    }
      try {
        MainCanvas.getInstance().setScreen(this);
        final ScrollList testScrollList = new ScrollList("");
        testScrollList.addItem(new TextItem("Adding your choice....", -16777216, false));
        MainCanvas.getInstance().setScreen(testScrollList);
        capturedData = Base64.encode(imageData);
        Image image__ = Image.createImage(imageData, 0, imageData.length);
        Image scaledImage = ImageScaler.scale(image__, ((Displayable)MainCanvas.getInstance()).getWidth() >> 1 , -1);
        capturedImage = new ResultItem(scaledImage, false, null, ResultItem.IMAGE, false, null);
          applyCapturedImage();
      } catch (Exception ex) {

      }
    MainCanvas.getInstance().setScreen(this);
    repaint();
  }

}
