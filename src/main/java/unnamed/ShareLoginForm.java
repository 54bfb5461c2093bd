package unnamed;

import com.galneno.indiui.IndiCommand;
import com.galneno.newshunt.Main;
import com.galneno.newshunt.NotificationHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ShareLoginForm extends ScrollList implements ImageLoader,IndiCommandListener, RequestListener
{

    public ShareLoginForm(int mode, ShareScreen owner) 
    {
        super(mode==3 ? "SMS" : "");
        comment = "";
        this.owner = owner;
        this.mode = (short)mode;
        this.returnScreen = MainCanvas.current;
        configure();
    }

    // mode 2: Facebook, 1: Twitter, 3: SMS
    private void configure()
    {
        comment = "";
        if(mode == 2)
        {
            backgroundColor = 0xff3b5998;            
            signInCommand.title = "Share";
            storeName = "TwitterAccount";
            usernameLabel = "Email";
            passwordLabel = "Password";
            this.titleImage = (Image) MainCanvas.images.get("facebookTitle");
            this.progressMessage = "Posting to Facebook, please wait...";
            this.maxChars = 200;
            EditableTextItem.setColors(backgroundColor, 0xfff7f3f7, 0xffffffff, 0xff000000, backgroundColor, 0xffcecece);
            this.disclaimer = "Disclaimer\nYour Facebook account details will be used for sharing content from this application on Facebook. By continuing you are authorizing the NewsHunt application to be added to your Facebook account. This application is developed by Acme Mobile and uses Facebook APIs.";            
            return;
        }
        if(mode == 1)
        {
            backgroundColor = 0x5599bb;            
            signInCommand.title = "Tweet";
            storeName = "FaceBookAccount";
            usernameLabel = "Username or email";
            passwordLabel = "Password";
            this.titleImage = (Image) MainCanvas.images.get("twitterTitle");
            this.progressMessage ="Posting to Twitter, please wait...";
            this.maxChars = 100;
            EditableTextItem.setColors(0xff33bdf5, 0xfff7f3f7, 0xffffffff, 0xff000000, 0xff33bdf5, 0xffcecece);
            this.disclaimer = "Disclaimer\nYour Twitter account details will be used for sharing content from this application on Twitter. This application is developed by Acme Mobile and uses Twitter APIs.";            
            return;
        }
        else if(mode == 3)
        {            
            this.signInCommand.title = "Send";
            this.maxChars = 120;
        }
    }

    public final void buildForm(boolean passwordFocus)
    {    	
        if(this.mode == 3)
        {
	    	removeAllItems();
	        addItem(new ScrollControl(10));
	        sendMessageField = new InputItem("Your message", messageText, maxChars, 0, 3, 5, 0, 0);
	        addItem(sendMessageField);	        
	        addItem(new ScrollControl(10));
	        addItem(new TextItem("Link\n"+linkUrl, 0xff000000, false));
	        addItem(new ScrollControl(5));
	        EditableTextItem editableTextItem = new EditableTextItem(signInCommand.title, "", 3, 10, 1, 0);
	        addItem(new ScrollControl(5));
	        addItem(editableTextItem);
	        signInIndex = super.items.size() - 1;
	        listener = this;
	        addCommand(signInCommand);
	        addCommand(AppCanvas.listScreen.backCommand);
	        commandListener = this;            
	        selectItem(signInIndex);
	        AppCanvas.showScreen(this);
	        return;
        }
        else
        {
	        owner.userName = null;
	        owner.password = null;
	        loadCredentials();        
	        removeAllItems();
	        addItem(new ScrollControl(5));
	        addItem(new TextItem("Enter your account details", LayoutConstants.leftMenuStyle, false));
	        addItem(new ScrollControl(5));
	        usernameField = new InputItem(usernameLabel, owner.userName==null ? "" : owner.userName, 100, 0, 3, 1, 0, 0);
	        addItem(usernameField);
	        int usernameIndex = super.items.size() - 1;
	        addItem(new ScrollControl(5));
	        passwordField = new InputItem(passwordLabel, owner.password==null ? "" : owner.password, 100, TextField.PASSWORD, 3, 1, 0, 0);
	        addItem(passwordField);
	        passwordIndex = super.items.size() - 1;
	        addItem(new ScrollControl(5));
	        rememberMeBox = new ChoiceList("", 2, this);
	        rememberMeBox.add("Remember me", null);
	        rememberMeBox.select(0);
	        addItem(rememberMeBox);
	        EditableTextItem editableTextItem = new EditableTextItem(signInCommand.title, "", 3, 10, 1, 0);
	        addItem(new ScrollControl(5));
	        messageField = new InputItem("Your message (optional)", comment, this.maxChars, 0, 3, 3, 0, 0);
	        addItem(messageField);
	        addItem(new ScrollControl(7));
	        addItem(editableTextItem);
	        signInIndex = super.items.size() - 1;
	        addItem(new ScrollControl(10));
	        addItem(new TextItem(disclaimer, 0xff000000, false));
	        addCommand(signInCommand);
	        addCommand(AppCanvas.listScreen.backCommand);
	        listener = this;
	        commandListener = this; 
	        if(owner.userName == null || owner.password == null)
	        {
	            if(passwordFocus)
	                selectItem(passwordIndex);
	            else
	            	selectItem(usernameIndex);
	        }
	        else
	        	selectItem(signInIndex);
	        AppCanvas.showScreen(this);
        }
    }

    public final void onShowingChanged(boolean isShowing)
    {
        configure();
        if(busy)
            AppCanvas.progressBar.show(LayoutConstants.listPanel.fillColor);
    }

    public final void onFocusChanged(boolean hasFocus)
    {
        AppCanvas.progressBar.hide();
        EditableTextItem.resetColors();
    }

    public final void paintContent()
    {
    	if(this.mode != 3)
    	{
	        CommandScreen.graphics.setColor(backgroundColor);
	        CommandScreen.graphics.fillRect(0, 0, CommandScreen.screenWidth, CommandScreen.screenHeight - LayoutConstants.footerPanel.height);
	        if(titleImage != null)
	            CommandScreen.graphics.drawImage(titleImage, CommandScreen.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
	        super.paintContent();
	        if(progressMessage != null && busy)
	        {
	            int x = CommandScreen.screenWidth / 2;
	            int y = (CommandScreen.screenHeight / 2 - LayoutConstants.leftMenuStyle.lineHeight) - LayoutConstants.spinnerIcon.height / 2;
	            CommandScreen.drawWrappedText(progressMessage, x, y, LayoutConstants.leftMenuStyle.kind, LayoutConstants.leftMenuStyle.fontStyle, LayoutConstants.leftMenuStyle.size, LayoutConstants.leftMenuStyle.color, LayoutConstants.leftMenuStyle.wrapWidth, Graphics.HCENTER | Graphics.BOTTOM);
	            return;
	        }
    	}
    	else
    	{
    		super.paintContent();
    	}
    }

    public final void itemActivated(BaseScreen item)
    {
        if(item instanceof EditableTextItem)
            commandAction(signInCommand);
    }

    public final Image loadImage(String name)
    {
        return null;
    }

    public final void commandAction(IndiCommand command)
    {
        if(command == signInCommand)
        {
        	if(this.mode == 3)
        	{        		
        		this.owner.showSmsForm();
        		return;
        	}
        	else
        	{
        		this.owner.userName = this.usernameField.getValue();
        		this.owner.password = this.passwordField.getValue();
        		accountName = owner.userName;
        		passwordText = owner.password;
        		comment = messageField.getValue();
	            if(this.owner.userName == null || this.owner.password == null || this.owner.userName.equals("") || this.owner.password.equals(""))
	            {
	                AppCanvas.showAlert(null, "Please enter valid username and password to continue", 1, AppCanvas.okCommand, null, this, MainCanvas.previous, false, false);
	                return;
	            }
	            busy = true;
	            removeAllItems();
	            beginWait();
	            addItem(new ScrollControl(CommandScreen.screenHeight / 2 - LayoutConstants.leftMenuStyle.lineHeight * 3));
	            AppCanvas.progressBar.setY(CommandScreen.screenHeight / 2 + 3);
	            AppCanvas.progressBar.show(LayoutConstants.listPanel.fillColor);
	            repaint();
	            saveCredentials(owner.userName, rememberMeBox.isSelected(0) ? owner.password : null);
	            sendShareRequest(usernameField.getValue(), passwordField.getValue());
	            return;
        	}
        }
        if(command == AppCanvas.listScreen.backCommand)
        {
            AppCanvas.progressBar.hide();
            AppCanvas.navigator.setScreen(returnScreen);
            return;
        }
        if(command == AppCanvas.okCommand)
        {
            AppCanvas.navigator.setScreen(MainCanvas.previous);
            return;
        }
        if(command == AppCanvas.helpCommand)
        {
            if(serverResponse.action.equals("browser"))
            {
                AppCanvas.navigator.setScreen(returnScreen);
                AppCanvas.openUrl(serverResponse.url);
                return;
            }
            else if(serverResponse.action.equals("http"))
            {
                String body = "uname="+RequestQueue.urlEncode(accountName)+"&pwd="+RequestQueue.urlEncode(passwordText);
                HttpRequest request = new HttpRequest(2, serverResponse.url, "POST", body, 1, this, false);
                RequestQueue.getInstance().enqueue(request);
                return;
            }
            return;
        }
        if(command == AppCanvas.noCommand)
        {
            AppCanvas.navigator.setScreen(returnScreen);
        }
    }

    public final void onRequestComplete(HttpRequest request)
    {
        synchronized("Infotech")
        {
            AppCanvas.progressBar.hide();
            busy = false;
            if(!request.succeeded)
            {
                AppCanvas.navigator.setScreen(returnScreen);
                AppCanvas.showAlert(null, "Posting Failed Please try again...", 1, AppCanvas.okCommand, null, this, null, false, false);
                return;
            }
            switch(request.requestType)
            {
            case 2:
                try
                {
                    serverResponse = ResponseParser.parseResponseStatus(request.payload);
                    if(serverResponse != null)
                        if(serverResponse.status.equals("Success"))
                        {
                        	if(mode==2){
                        		AppCanvas.usageLog.append("<shareNews><uid>" + AppCanvas.articlePage.articleUid + "</uid><facebook>" + accountName + "</facebook></shareNews>");
                        	}else{
                        		AppCanvas.usageLog.append("<shareNews><uid>" + AppCanvas.articlePage.articleUid + "</uid><twitter>" + accountName + "</twitter></shareNews>");
                        	}                            
                            AppCanvas.navigator.setScreen(returnScreen);
                            AppCanvas.showAlert(null, serverResponse.message, 1, AppCanvas.okCommand, null, this, null, false, false);
                        } else
                        if(serverResponse.status.equals("FailureExit"))
                        {
                            AppCanvas.navigator.setScreen(returnScreen);
                            AppCanvas.showAlert(null, serverResponse.message, 1, AppCanvas.okCommand, null, this, null, false, false);
                        } else
                        if(serverResponse.action != null && serverResponse.action.equals("authenticate"))
                        {
                            saveCredentials(owner.userName, null);
                            buildForm(true);
                            AppCanvas.showAlert(null, serverResponse.message, 1, AppCanvas.okCommand, null, this, null, false, false);
                        } else
                        if(serverResponse.action != null && (serverResponse.action.equals("browser") || serverResponse.action.equals("http")))
                            AppCanvas.showAlert(null, serverResponse.message, 1, AppCanvas.helpCommand, AppCanvas.noCommand, this, null, false, false);
                        else
                        {
                            buildForm(false);
                            AppCanvas.showAlert(null, serverResponse.message, 1, AppCanvas.okCommand, null, this, null, false, false);
                        }
                } catch(Exception e)
                {
                }
                break;
            }
        }
    }

    public final void onRequestError(Exception exception, HttpRequest request)
    {
        busy = false;
        AppCanvas.navigator.setScreen(returnScreen);
        AppCanvas.showAlert(null, "Posting Failed Please try again...", 1, AppCanvas.okCommand, null, this, null, false, false);
    }

    // the progress text and bar are already shown by the caller
    private void beginWait()
    {
    }

    private void saveCredentials(String username, String password)
    {
        RecordStore recordstore = null;
        try
        {
            deleteStore(storeName);
            recordstore = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeUTF(encodeCredential(username));
            if(password != null)
            dataoutputstream.writeUTF(encodeCredential(password));
            byte record[] = bytearrayoutputstream.toByteArray();
            recordstore.addRecord(record, 0, record.length);
            dataoutputstream.close();
        }
        catch(Exception exception) { }
        finally
        {
            try
            {
                recordstore.closeRecordStore();
            }
            catch(Exception exception1) { }
        }
    }

    private static void deleteStore(String name)
    {
        try
        {
            RecordStore.deleteRecordStore(name);
        }
        catch(Exception exception) { }
    }

    private void loadCredentials()
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false);
            if(recordenumeration.hasNextElement())
            {
                int i = recordenumeration.nextRecordId();
                byte record[] = recordstore.getRecord(i);
                DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(record));
                owner.userName = datainputstream.readUTF();
                owner.password = datainputstream.readUTF();
                datainputstream.close();
                recordstore.closeRecordStore();
            }
        }
        catch(Exception exception) 
        { 
        }
        finally
        {
            try
            {
                recordstore.closeRecordStore();
            }
            catch(Exception exception1) { 
            }
        }
        try
        {
            owner.userName = decodeCredential(owner.userName);
            owner.password = decodeCredential(owner.password);
        }
        catch(Exception exception1) { }
    }

    // Turns each character into a 3-digit group (octal code * 3/4/5 + offset taken from the previous digit)
    private static String encodeCredential(String s)
    {
        int offset = 0;
        int multiplier = 0;
        String firstGroup = "";
        String encoded = "";
        char chars[] = s.toCharArray();
        for(int k = 0; k < chars.length; k++)
        {
            if(k == 0)
                offset = 13;
            else
                offset = Integer.parseInt(new StringBuffer().append(encoded.charAt(encoded.length() - 1)).append("").toString());
            if(k % 3 == 0)
                multiplier = 3;
            else
            if(k % 3 == 1)
                multiplier = 4;
            else
            if(k % 3 == 2)
                multiplier = 5;
            encoded += encodeChar(chars[k], multiplier, offset);
            if(k == 0)
                firstGroup = encoded;
        }
        int lastDigit = Integer.parseInt(new StringBuffer().append(encoded.charAt(encoded.length() - 1)).append("").toString());
        String s3 = new StringBuffer().append(Integer.parseInt(firstGroup) + lastDigit).append("").toString();
        s3 = new StringBuffer().append(s3).append(encoded.substring(3)).toString();
        return s3;
    }

    private static String encodeChar(char c, int multiplier, int offset)
    {
        String s = new StringBuffer().append(Integer.parseInt(Integer.toOctalString(c)) * multiplier + offset).append("").toString();
        if(s.length() < 3)
            s = new StringBuffer().append("0").append(s).toString();
        return s;
    }

    private static String decodeCredential(String s)
    {	    
        int multiplier = 0;
        String decoded = "";
        int group = 0;
        for(int i = 0; i < s.length(); i++)
        {
            int offset;
            if(group == 0)
                offset = 13 + Integer.parseInt(new StringBuffer().append(s.charAt(s.length() - 1)).append("").toString());
            else
            if(group == 1)
                offset = (Integer.parseInt(s.substring(0, 3)) - Integer.parseInt(new StringBuffer().append(s.charAt(s.length() - 1)).append("").toString())) % 10;
            else
                offset = Integer.parseInt(new StringBuffer().append(s.charAt(i - 1)).append("").toString());
            if(group % 3 == 0)
                multiplier = 3;
            else
            if(group % 3 == 1)
                multiplier = 4;
            else
            if(group % 3 == 2)
                multiplier = 5;
            decoded += (char)Integer.parseInt(decodeChar(s.substring(i, i + 3), multiplier, offset));
            i += 2;
            group++;
        }        
        return decoded;
    }

    private static String decodeChar(String group, int multiplier, int offset)
    {
        int code = Integer.parseInt(group);
        int octal = (code - offset) / multiplier;
        return new StringBuffer().append(Integer.parseInt(String.valueOf(octal), 8)).append("").toString();
    }

    private void sendShareRequest(String username, String password)
    {
        String name = mode == 2 ? "facebook" : "twitter";
        String base = ShareScreen.serverUrl;
        String requestUrl = base + "act=" + name + "&uid=" + (Main.isNotificationView ? NotificationHandler.viewer.articleUid : AppCanvas.articlePage.articleUid);        
        String payload = "uname=" + encodeCredential(username) + "&pwd=" + encodeCredential(password) + "&comment=" + RequestQueue.urlEncode(comment);
        HttpRequest httpRequest = new HttpRequest(2, requestUrl, "POST", payload, 1, this, false);
        RequestQueue.getInstance().enqueue(httpRequest);
    }

    private int backgroundColor;
    private InputItem usernameField;
    private InputItem passwordField;
    private InputItem messageField;
    private String accountName = "";
    private String passwordText = "";
    public CommandScreen returnScreen;
    private String progressMessage;
    private boolean busy;
    private short mode;
    private ShareScreen owner;
    public ChoiceList rememberMeBox = null;
    private IndiCommand signInCommand = new IndiCommand("Sign In", null, null, Command.OK, 1);
    private String storeName;
    public String usernameLabel;
    public String passwordLabel;
    private Image titleImage;
    private StringRecord serverResponse;
    private int signInIndex;
    private int passwordIndex;
    private String comment;
    private String disclaimer;
    public InputItem sendMessageField;
    public String linkUrl;
    public String messageText;
    private int maxChars;


}
