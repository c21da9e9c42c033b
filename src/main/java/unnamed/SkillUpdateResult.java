/*
 * Database result for a match-factory request, tagged with result code 4.
 */
package unnamed;

public class SkillUpdateResult extends DbResult
{
	final MatchFactory link;
	
	public SkillUpdateResult(MatchFactory link) 
	{
		super(link);
		this.link = link;
		code = 4;
	}
}
