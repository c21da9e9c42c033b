package unnamed;

/**
 * Result object for database request code 4, the code endRound uses for the skill update.
 */
public class PlayState extends DbResult
{
	final MatchFactory owner3;
	
	public PlayState(MatchFactory link) 
	{
		super(link);
		owner3 = link;
		code = 4;
	}
}
