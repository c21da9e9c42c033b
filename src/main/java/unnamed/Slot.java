package unnamed;

class Slot
{
  public DbResultListener target;
  public String label;
  public int count;
  final DbLink owner;

  Slot(DbLink owner)
  {
    this.owner = owner;

    this.count = 0;
  }
}
