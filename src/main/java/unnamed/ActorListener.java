package unnamed;

public abstract interface ActorListener
  {
    /**
     * Invoked with the AccuracyMeter that raised the event.
     */
    public abstract void handleEvent(AccuracyMeter o);
  }
