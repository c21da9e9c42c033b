/*
 * Base of parsed server replies; resultId and code start at -1.
 */
package unnamed;

public abstract class DbResult
{
	public int resultId;
	public int code;
	final MatchFactory owner;
	
	public DbResult(MatchFactory owner)
	{
		super();
		this.owner = owner;
		resultId = -1;
		code = -1;
	}

}
