package unnamed;

/**
 * Told by SmsSender whether its SMS was sent.
 */
public interface BooleanListener {
	/**
	 * @param sent whether the SMS was sent
	 */
	public void onSmsSent(boolean sent);
}
