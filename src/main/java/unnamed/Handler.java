/*
 * Callback contract for code that acts on a given Arena.
 */
package unnamed;

public abstract interface Handler
{
  public abstract void handle(Arena arena);
}
