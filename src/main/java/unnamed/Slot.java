package unnamed;

class Slot
{
  public DbResultListener target;
  public String label;
  public int count;
  final MatchFactory owner;

  Slot(MatchFactory owner)
  {
    this.owner = owner;

    this.count = 0;
  }
}
