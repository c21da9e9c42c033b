package unnamed;

public abstract interface PowerMeterListener
  {
    /**
     * Invoked with the PowerMeter that raised the event.
     */
    public abstract void handleEvent(PowerMeter o);
  }
