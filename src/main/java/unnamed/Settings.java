package unnamed;

public class Settings extends BaseMatchData
{
  public int flags;
  public int[][] matrix;
  public int index;
  public String name;
  final DbLink owner2;

  public Settings(DbLink owner)
  {
    super(owner);

    this.owner2 = owner;super.code = 3;

    this.matrix = new int[3][6];
  }
}
