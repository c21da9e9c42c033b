/*
 * Callback for an expired CountdownTimer; PowerChallenge ends its round here.
 */
package unnamed;

public interface TimeUpListener
{
    public abstract void onTimeUp(CountdownTimer countdowntimer);
}
