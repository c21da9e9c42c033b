package unnamed;

public interface SwingMeterListener
{

    /**
     * Called when the needle has passed its peak, by a press or at maxAngle.
     */
    public abstract void onPeakReached(SwingMeter meter);

    /**
     * Called once per swing, by a press in phase 3 or on reaching minAngle; getResult() already
     * holds the new value.
     */
    public abstract void onSwingFinished(SwingMeter meter);

    /**
     * Called on the starting press, after angle, peak and result are zeroed.
     */
    public abstract void onSwingStarted(SwingMeter meter);
}
