/*
 * Holds a row and column, both starting at -1, plus an empty label.
 */
package unnamed;

public final class Cell
{
    public int row = -1;
    public int column = -1;
    public String label = "";

}
