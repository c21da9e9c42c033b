package unnamed;

public interface DbResultListener
{
	/**
	 * Receives the parsed result of a request, or null if it failed
	 */
	public void onResult( DbResult result );
}
