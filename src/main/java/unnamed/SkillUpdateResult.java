package unnamed;

/**
 * Result object for database request code 4, the code endRound uses for the skill update.
 */
public class SkillUpdateResult extends DbResult
{
	final MatchFactory owner3;
	
	public SkillUpdateResult(MatchFactory link) 
	{
		super(link);
		owner3 = link;
		code = 4;
	}
}
