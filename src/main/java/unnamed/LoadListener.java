package unnamed;

/**
 * Receives loading progress as a message, details and percent complete.
 */
public interface LoadListener
{
	/**
	 * Message from loader about progress
	 * @param message
	 * @param detailedinfo
	 * @param percentcomplete
	 */
	public void onMessage(String message, String detailedinfo, int percentcomplete);
}
