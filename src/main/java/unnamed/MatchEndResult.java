package unnamed;

/**
 * Result with code 2 that keeps its own link to the MatchFactory.
 */
public class MatchEndResult extends DbResult
{

    final MatchFactory link;

    /**
     * The factory is stored in DbResult and again in this final field.
     */
    public MatchEndResult(MatchFactory link)
    {
        super(link);
        this.link = link;
        code = 2;
    }
}
