package unnamed;

public class Settings extends DbResult
{
  public int flags;
  public int[][] matrix;
  public int index;
  public String name;
  final MatchFactory owner2;

  public Settings(MatchFactory owner)
  {
    super(owner);

    this.owner2 = owner;super.code = 3;

    this.matrix = new int[3][6];
  }
}
