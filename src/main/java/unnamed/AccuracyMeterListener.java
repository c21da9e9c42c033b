package unnamed;

/**
 * AccuracyMeter notifies it once per run, after the second accepted advanceState, and only if a
 * listener has been set.
 */
public abstract interface AccuracyMeterListener
  {
    /**
     * Invoked with the AccuracyMeter that raised the event.
     */
    public abstract void handleEvent(AccuracyMeter o);
  }
