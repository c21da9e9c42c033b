package unnamed;

/**
 * Match data with two-entry counts, labels and sizes, and a 6 by 5 table.
 */
public class MatchSettings extends DbResult
{
    public int counts[];
    public String labels[];
    public int sizes[];
    public int table[][];
    public String kind;
    public int mode;
    final MatchFactory factory;
    
    public MatchSettings(MatchFactory matchFactory) {
        super(matchFactory);
        this.factory = matchFactory;
        // Sets code to 1 in the base data.
        super.code = 1;
        this.kind = "match";
        this.counts = new int[2];
        this.labels = new String[2];
        this.sizes = new int[2];
        this.table = new int[6][5];
    }
}
