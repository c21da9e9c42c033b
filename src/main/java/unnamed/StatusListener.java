/*
 * Callback for status updates carrying a numeric code, text and a float value.
 */
package unnamed;

public abstract interface StatusListener
{
  public abstract void onStatus(int code, String text, float value);
}
