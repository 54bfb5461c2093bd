package unnamed;

// One request queued on RequestQueue.
public class HttpRequest {
	// 0 = image, 2 = XML/POST, 3 = beacon/test; 4 and 5 are image-like
	public int requestType;
	public String url;
	public String method;
	public String data;
	public String contentType = "application/x-www-form-urlencoded";
	// lower is served first
	public int priority;
	public RequestListener listener;
	// reply body
	public byte[] payload;
	// reply: HTTP status, Content-Type, Content-Encoding, Location, Packing-Mask
	public int statusCode;
	public String replyContentType;
	public String replyEncoding;
	public String location;
	public String packingMask;
	public boolean acceptGzip;
	// taken by a worker (in progress)
	public boolean taken;
	// owner label
	public String label = "";
	// survives RequestQueue.removeIdle()
	public boolean background;
	public boolean succeeded;
	public boolean showErrors;
	// append RequestQueue.extraParams to the url
	public boolean appendParams = true;

	public HttpRequest(int requestType, String url, String method, String data, int priority,
			RequestListener listener, boolean showErrors) {
		this.requestType = requestType;
		this.url = url;
		this.method = method;
		this.data = data;
		this.priority = priority;
		this.listener = listener;
		this.showErrors = showErrors;
	}
}
