package unnamed;

// Interface for components that can be activated/deactivated
public interface Activatable
{
    /**
     * Turns the component on or off.
     */
    void setActive(boolean flag);
}
