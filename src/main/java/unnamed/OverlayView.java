package unnamed;

/**
 * Result with code 2 that keeps its own link to the DbLink.
 */
public class OverlayView extends DbResult
{

    final DbLink link;

    public OverlayView(DbLink link)
    {
        super(link);
        this.link = link;
        code = 2;
    }
}
