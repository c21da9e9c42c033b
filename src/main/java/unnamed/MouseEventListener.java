package unnamed;

public interface MouseEventListener
{
	/**
	 * Called when a mouse event occurs
	 */
	public void onMouseEvent(final int eventid,final int x,final int y, int transform);
}
