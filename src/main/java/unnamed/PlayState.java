package unnamed;

/**
 * Result object for database request code 4, the code endRound uses for the skill update.
 */
public class PlayState extends DbResult
{
	final DbLink owner3;
	
	public PlayState(DbLink link) 
	{
		super(link);
		owner3 = link;
		code = 4;
	}
}
