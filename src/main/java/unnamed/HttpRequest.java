package unnamed;

// One request queued on RequestQueue (also called ConnectionRequest, NetworkReply).
public class HttpRequest {
	// 0 = image, 2 = XML/POST, 3 = beacon/test; 4 and 5 are image-like
	public int requestType;
	public String url;
	public String method;
	public String data;
	public String contentType = "application/x-www-form-urlencoded";
	// priority: lower is served first
	public int timeout;
	public RequestListener listener;
	// reply body
	public byte[] payload;
	// reply: HTTP status, Content-Type, Content-Encoding, Location, Packing-Mask
	public int retryCount;
	public String authToken;
	public String sessionId;
	public String cookies;
	public String host;
	// gzip wanted
	public boolean followRedirects;
	// taken by a worker (in progress)
	public boolean hasPayload;
	// owner label
	public String charset = "";
	// survives RequestQueue.removeIdle()
	public boolean debug;
	// set when the fetch succeeded
	public boolean retryOnFail;
	public boolean showErrors;
	// append RequestQueue.extraParams to the url
	public boolean async = true;

	public HttpRequest(int requestType, String url, String method, String data, int priority,
			RequestListener listener, boolean showErrors) {
		this.requestType = requestType;
		this.url = url;
		this.method = method;
		this.data = data;
		this.timeout = priority;
		this.listener = listener;
		this.showErrors = showErrors;
	}
}
