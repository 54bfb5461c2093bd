package unnamed;

/**
 * Callback receiving a boolean value.
 */
public interface BooleanListener {
	/**
	 * @param value the boolean value
	 */
	public void onValueChanged(boolean value);
}
