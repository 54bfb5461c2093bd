/*
 * Polls a server about once a second for screen elements in two zones, "p1" and "p2", keeps the
 * latest element per zone, and hands the enabled ones to a listener. One shared instance runs as
 * its own thread, started by setActive; run calls sendRequest until the stopped flag is set. Each
 * tick lowers the span of cached enabled elements, and a zone is requested again once it has no
 * element or its span has run out. Replies reach onRequestComplete, which drops replies for a view
 * that is no longer current, decodes images, caches the elements and passes takeReadyItems to the
 * listener. Errors on polling requests, or empty replies, set stopped and end the loop.
 */
package unnamed;

import com.galneno.newshunt.Main;
import com.galneno.newshunt.NotificationHandler;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ContentFetcher implements Runnable, RequestListener {
	public static String baseUrl = "";
	public static String appId = "";
	public Callback listener;
	/**
	 * Built by appendId as comma-terminated ids, e.g. "a,b,".
	 */
	public StringBuffer pendingIds;
	/**
	 * Starts true, so nothing is polled until setActive(true) starts the thread.
	 */
	public boolean stopped;
	/**
	 * Keyed by ScreenElement.positionName(position); a new element for a zone replaces the old
	 * one.
	 */
	private Hashtable cache;
	/**
	 * Indexed by element position, where 1 means enabled; sendRequest reads indices 0 and 1
	 * directly, so it needs at least two entries.
	 */
	private int[] enabledFlags;
	
	private static ContentFetcher instance;
	/**
	 * Fixed when the class loads and sent as sessionid with every poll.
	 */
	public static long sessionId = System.currentTimeMillis();
	public static boolean active = true;
	// p1index and p2index of <adengine>
	public static int p1Index;
	public static int p2Index;
	

	private ContentFetcher() {
		this.pendingIds = new StringBuffer();
		this.stopped = true;
		this.cache = new Hashtable();
	}

	/**
	 * On reset the old instance is stopped and detached with both zones disabled before it is
	 * replaced. Its thread then exits after its current sleep, and it no longer calls a listener.
	 */
	public static ContentFetcher getInstance(boolean reset) {
		if (instance == null || reset) {
			if (instance != null) {
				int[] disabledElements = { 0, 0 };
				instance.stopped = true;
				instance.setListener(null, disabledElements);
			}

			instance = new ContentFetcher();
		}

		return instance;
	}

	public final void setListener(Callback listener, int[] enabledElements) {
		this.listener = listener;
		this.enabledFlags = enabledElements;
	}

	/**
	 * Returns only enabled cached elements and fires each one's beacon. When inactive the cache is
	 * cleared first, so the result is empty. The closing setActive call restarts polling if it is
	 * active but stopped.
	 */
	public final PageResponse takeReadyItems() {
		PageResponse response = new PageResponse();
		if (!active) {
			this.cache.clear();
		}

		Enumeration elements = this.cache.elements();

		while (elements.hasMoreElements()) {
			ScreenElement element = (ScreenElement) elements.nextElement();
			// The bounds check skips positions that have no flag instead of failing.
			if (element.position < enabledFlags.length && enabledFlags[element.position] == 1) {
				response.items.addElement(element);
				ContentFetcher.sendBeacon(element);
			}
		}

		ContentFetcher.setActive(active);
		return response;
	}

	public final void appendId(String id) {
		this.pendingIds.append(id).append(",");
	}

	/**
	 * Starts a thread only when the instance is stopped, so repeated calls with true do not start
	 * a second polling loop. Needs getInstance to have run first.
	 */
	public static void setActive(boolean active) {
		if (active) {
			ContentFetcher.active = true;
		} else {
			ContentFetcher.active = false;
			instance.stopped = true;
		}

		if (active && instance.stopped) {
			instance.stopped = false;
			(new Thread(instance)).start();
		}

	}

	public final void clearCache() {
		this.cache.clear();
	}

	public final void run() {
		while (!stopped) {
			this.sendRequest();

			try {
				Thread.sleep(1000L);
			} catch (Exception ex) {
			}
		}

		// Leaves the flag set so that a later setActive(true) sees the loop as stopped and can
		// start it again.
		stopped = true;
	}

	/**
	 * Skips the tick when there is no listener or no user input for 120000 ms (two minutes). The
	 * thread keeps running, so polling resumes on the next input.
	 */
	private void sendRequest() {
		if (listener == null) {
			return;
		}

		long now = System.currentTimeMillis();
		if (now - MainCanvas.lastInputTime > 120000L) {
			return;
		}

		try {
			String zones = "";
			if (cache.size() > 0) {
				Enumeration elements = cache.elements();

				while (elements.hasMoreElements()) {
					ScreenElement element = (ScreenElement) elements
							.nextElement();
					if (element.position < enabledFlags.length && enabledFlags[element.position] == 1) {
						// Span counts ticks of about one second. For example, span 30 triggers a
						// refetch of that zone roughly 30 ticks later.
						element.span--;
					}
				}
			}

			if (enabledFlags[0] == 1
					&& needsFetch((ScreenElement) this.cache.get("p1"))) {
				zones = zones + "p1:";
			}

			if (enabledFlags[1] == 1
					&& needsFetch((ScreenElement) this.cache.get("p2"))) {
				zones = zones + "p2:";
			}

			// With both zones due, "p1:p2:" is trimmed to "p1:p2".
			if (zones.length() > 0) {
				if (zones.charAt(zones.length() - 1) == ':') {
					zones = zones.substring(0, zones.length() - 1);
				}

				HttpRequest request;
				if (Main.isNotificationView) {
					request = new HttpRequest(2, baseUrl, "POST",
							buildNotificationUrl(zones),
							1, this,
							false);
					// The label records which key the poll was made for; onRequestComplete ignores
					// the reply if that key has changed since.
					request.label = NotificationHandler.npKey;

				} else {
					request = new HttpRequest(2, baseUrl, "POST",
							buildPageUrl(zones),
							1, this,
							false);
					request.label = AppCanvas.activePaperKey;
				}

				request.background = true;
				RequestQueue.getInstance().enqueue(request);
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Finds the active category through Vector.indexOf with a probe Resource holding activeKey,
	 * then builds the query string. The zone list sits just before imgFmt.
	 */
	private static String buildPageUrl(String zones) {
		Resource probe = new Resource();
		probe.key = AppCanvas.activeKey;
		Resource resource = (Resource) AppCanvas.activePaper.categories
				.elementAt(AppCanvas.activePaper.categories.indexOf(probe));

		String context = "cat=" + AppCanvas.activePaperKey + ":"
				+ resource.label + ";" + "fKey=" + AppCanvas.familyKey + ";"
				+ "npKey=" + AppCanvas.activePaperKey + ";" + "clientId="
				+ AppCanvas.clientId + ";" + "appver=" + AppCanvas.appVersion
				+ ";" + "client=j2me;";
		String url = "app-id=" + appId + "&" + "context=" + context + "&"
				+ "sessionid=" + sessionId + "&" + "resolution="
				+ CommandScreen.screenWidth + "x" + CommandScreen.screenHeight + "&" + "zone=" ;
		String imgFormat = "&imgFmt=" + AppCanvas.imageFormat;
		url = url + zones + imgFormat;
		return url;
	}

	private static String buildNotificationUrl(String zones) {
		// Same shape as buildPageUrl but built from notification state; cat uses the selected
		// item's label, or ctKey when nothing is selected.
		String context = "cat=" + NotificationHandler.npKey + ":"
				+ (NotificationHandler.selectedItem == null ? NotificationHandler.ctKey
						: NotificationHandler.selectedItem.label) + ";" + "fKey="
				+ NotificationHandler.fKey + ";" + "npKey="
				+ NotificationHandler.npKey + ";" + "clientId="
				+ AppCanvas.clientId + ";" + "appver=" + AppCanvas.appVersion
				+ ";" + "client=j2me;";
		String url = "app-id=" + appId + "&" + "context=" + context + "&"
				+ "sessionid=" + sessionId + "&" + "resolution="
				+ CommandScreen.screenWidth + "x" + CommandScreen.screenHeight + "&" + "zone=" ;
		String imgFormat = "&imgFmt=" + AppCanvas.imageFormat;
		url = url + zones + imgFormat;
		return url;
	}

	/**
	 * True when the zone has no element or its span is zero or below.
	 */
	private static boolean needsFetch(ScreenElement element) {
		if (element != null && element.span > 0) {
			return false;
		} else {
			return true;
		}
	}

	// Fires the ad's beacon URL once.
	private static void sendBeacon(ScreenElement element) {
		// Marked as fired before enqueueing, so a failed enqueue is not retried.
		if (element.beaconState != 1) {
			element.beaconState = 1;
			HttpRequest request = new HttpRequest(3, element.beaconUrl, "GET", null, 1, null, false);
			request.appendParams = false;
			request.background = true;

			try {
				RequestQueue.getInstance().enqueue(request);
			} catch (Exception ex) {
			}
		}

	}

	public final void onRequestError(Exception exception,
			HttpRequest httpRequest) {
		// Only polling requests (type 2) stop the loop; a failed beacon (type 3) is ignored.
		switch (httpRequest.requestType) {
		case 2:
			this.stopped = true;
			break;
		default:
			break;
		}
	}

	public final void onRequestComplete(HttpRequest httpRequest) {
		byte[] payload = httpRequest.payload;
		PageResponse response = ResponseParser.parseHomeResponse(payload);
		if (Main.isNotificationView) {
			if (!httpRequest.label.equals(NotificationHandler.npKey)) {
				return;
			}
		} else if (!httpRequest.label.equals(AppCanvas.activePaperKey)) {
			return;
		}

		if (response != null && response.items.size() > 0) {
			int i = 0;
			for (; i < response.items.size(); ++i) {
				if (response.items.elementAt(i) instanceof ScreenElement) {
					ScreenElement element = (ScreenElement) response.items.elementAt(i);
					// Keeps an element that has non-blank text, image bytes, or type 4. For type 2
					// it tries SpriteAnimator first: one frame becomes a still image, more frames
					// become an animation. If that load fails, the bytes are decoded as a plain
					// Image.
					if (!(element.text == null || element.text.trim()
							.equals(""))
							|| (element.imageBytes != null && element.imageBytes.length > 0)
							|| element.elementType == 4) {

						if (element.elementType == 2) {
							SpriteAnimator animator = new SpriteAnimator(
									element.imageBytes);

							if (animator.loadStatus == 0) {
								if (animator.frames.frameCount == 1) {
									element.image = animator.frames
											.getFrame(0);
								} else {
									element.animation = animator;
								}

							} else {
								try {
									element.image = Image
											.createImage(element.imageBytes, 0,
													element.imageBytes.length);
								} catch (Exception ex) {
								}
							}
						}
					}
					// An element with nothing to show is turned into type 4.
					if (element.animation == null && element.image == null 
							&&  element.text == null) {
						element.elementType = 4;
					}

					// Drops the raw bytes once decoding is done; only the decoded image or
					// animation is kept.
					element.imageBytes = null;
					cache.put(ScreenElement.positionName(element.position), element);
				}
			}

			if (listener != null) {
				synchronized ("Lumensoft") {
					listener.handle(this.takeReadyItems());
				}
			}

		} else {
			// A reply with no items stops polling until setActive(true) starts it again.
			stopped = true;
		}
	}
}
