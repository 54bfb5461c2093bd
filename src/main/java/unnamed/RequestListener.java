package unnamed;

// Called back by RequestQueue when a queued HttpRequest is done.
// run() calls onRequestComplete even after onRequestError: check request.succeeded.
public interface RequestListener {
	public void onRequestComplete(HttpRequest request);

	public void onRequestError(Exception e, HttpRequest request);
}
