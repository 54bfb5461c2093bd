package unnamed;

import com.galneno.newshunt.Main;
import com.galneno.newshunt.NotificationHandler;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Sharing of the open article: the share types offered in the share popup, the share server,
 * and the account (user name, password) of the login form.
 */
public final class ShareScreen implements CommandListener, BooleanListener {
    // share server base URL (shareServerUrl of the share popup)
    public static String serverUrl = "";
    // option actions of the share popup the client can handle
    public static Vector shareTypes = new Vector(3);

    static {
        shareTypes.addElement("facebook");
        shareTypes.addElement("twitter");
        shareTypes.addElement("sms");
    }

    public String userName;
    public String password;
    private ShareLoginForm form;
    private TextBox numberBox;
    private Command sendCommand;
    private Command cancelCommand;

    // Opens the form of a share type: 1 Twitter, 2 Facebook, 3 SMS.
    public final void share(String type) {
        int mode = type.equals("facebook") ? 2 : (type.equals("twitter") ? 1 : 3);
        form = new ShareLoginForm(mode, this);
        if (mode == 3) {
            form.messageText = "";
            form.linkUrl = FormScreen.replaceToken(AppCanvas.shareMessage, AppCanvas.shareReplaceText,
                    Main.isNotificationView ? NotificationHandler.viewer.articleUid : AppCanvas.articlePage.articleUid);
        }
        form.buildForm(false);
    }

    // SMS share: asks for the friend's number, then sends the message and the link.
    public final void showSmsForm() {
        numberBox = new TextBox(AppCanvas.strings[64], "", 20, TextField.PHONENUMBER);
        sendCommand = new Command(AppCanvas.strings[53], Command.OK, 1);
        cancelCommand = new Command(AppCanvas.strings[1], Command.BACK, 1);
        numberBox.addCommand(sendCommand);
        numberBox.addCommand(cancelCommand);
        numberBox.setCommandListener(this);
        MainCanvas.setDisplayable(numberBox);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == sendCommand) {
            String number = numberBox.getString();
            if (number.length() == 0) {
                AppCanvas.showAlert(AppCanvas.strings[65], AppCanvas.strings[66], 2, null, null, null, form, false, false);
                return;
            }
            AppCanvas.showScreen(form.returnScreen);
            String text = form.sendMessageField.getValue();
            text = (text == null || text.length() == 0) ? form.linkUrl : text + "\n" + form.linkUrl;
            new Thread(new SmsSender(number, text, true, this, null)).start();
        } else {
            AppCanvas.showScreen(form);
        }
    }

    public final void onSmsSent(boolean sent) {
        AppCanvas.showAlert(null, AppCanvas.strings[sent ? 73 : 74], 2, null, null, null, null, false, false);
    }
}
