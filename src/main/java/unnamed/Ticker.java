package unnamed;

/**
 * Marker for the objects GameObject.register keeps in its tickers list; it has no members.
 */
public interface Ticker
{
}
