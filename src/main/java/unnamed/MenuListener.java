package unnamed;

public interface MenuListener
{

    /**
     * Called after an item is added.
     */
    public abstract void onItemAdded(SwingMeter menuitem);

    public abstract void onItemRemoved(SwingMeter menuitem);

    public abstract void onItemChanged(SwingMeter menuitem);
}
