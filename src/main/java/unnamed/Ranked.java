package unnamed;

/**
 * Interface for comparing objects based on some ranking metric.
 */
public interface Ranked
{
	//	METHODS:

	/**
	 * Returns a boolean value that indicates whether the calling object is greater than the other object.
	 * @param	other	Object to compare to
	 * @return	True if the calling object should be ranked higher than the other object, false otherwise.
	 */
	public boolean isGreaterThan(Ranked other);
}
