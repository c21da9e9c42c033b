package unnamed;

/**
 * Result with code 2 that keeps its own link to the MatchFactory.
 */
public class OverlayView extends DbResult
{

    final MatchFactory link;

    public OverlayView(MatchFactory link)
    {
        super(link);
        this.link = link;
        code = 2;
    }
}
