package unnamed;

/**
 * Carries out a form submission whose action is neither sendSMS nor http:
 * a share type opens its share form, anything else is opened as a link.
 */
public final class UrlDispatcher {
    public static void dispatch(String data) {
        if (ShareScreen.shareTypes.contains(data.toLowerCase())) {
            AppCanvas.shareScreen.share(data.toLowerCase());
            return;
        }
        AppCanvas.openUrl(data.startsWith("http") ? data : AppCanvas.baseUrl + data);
    }
}
