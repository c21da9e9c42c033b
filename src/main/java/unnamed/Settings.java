/*
 * Result record with code 3, holding team, index, name and a 3-by-6 integer matrix.
 */
package unnamed;

public class Settings extends DbResult
{
  public int team;
  public int[][] matrix;
  public int index;
  public String name;
  final MatchFactory factory;

  public Settings(MatchFactory owner)
  {
    super(owner);

    this.factory = owner;super.code = 3;

    this.matrix = new int[3][6];
  }
}
