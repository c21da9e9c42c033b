package unnamed;

public interface MenuListener
{

    /**
     * Called after an item is added.
     */
    public abstract void onItemAdded(PowerMeter2 menuitem);

    public abstract void onItemRemoved(PowerMeter2 menuitem);

    public abstract void onItemChanged(PowerMeter2 menuitem);
}
