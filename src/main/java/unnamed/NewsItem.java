package unnamed;

import java.util.Vector;

/**
 * A news item of a list page (an <item>, or a next/previous/topsearch row): a headline with its
 * article text, images and "read more" link.
 */
public final class NewsItem
{
    public String url;
    public short port;
    public String host;
    public short defaultPort;
    public byte[] body;
    public boolean secure;
    public String path;
    public int timeout;
    public long contentLength;
    public String query;
    public String fragment;
    public int retryCount;
    public int maxRedirects;
    public boolean followRedirects;
    public String userAgent;
    public boolean keepAlive;
    public int statusCode;
    public String method = "GET";
    public String contentType;
    public boolean chunked;
    public Vector headers = new Vector();
    public String acceptHeader = "";
    public String cookie = "";
    public String referer = "";
    public String origin = "";
    public String authToken;
    public boolean compressed;
    public int attempts = 0;
    public String username = "";
    public String password = "";
    public String realm = "";
    public boolean cacheEnabled;
    public MenuSettings requestListener;
    public MenuSettings responseListener;
    public boolean debug;
    public Vector params = new Vector(1, 1);
    public boolean allowCache = true;
    public String tag = "";
    public String label = "";
    public String note = "";
    public boolean closed;
    public boolean openDirect;
}
