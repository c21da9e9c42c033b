package unnamed;

/**
 * Match data with two team ids, team names and teams, and a 6 by 5 table.
 */
public class MatchSettings extends DbResult
{
    public int teamIds[];
    public String teamNames[];
    public int teams[];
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
        this.teamIds = new int[2];
        this.teamNames = new String[2];
        this.teams = new int[2];
        this.table = new int[6][5];
    }
}
