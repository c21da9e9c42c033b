/*
 * Request entry holding an input string, a kind starting at 0, and a DbResultListener target.
 */
package unnamed;

class Slot
{
  public DbResultListener target;
  public String input;
  public int kind;
  final MatchFactory owner;

  Slot(MatchFactory owner)
  {
    this.owner = owner;

    this.kind = 0;
  }
}
