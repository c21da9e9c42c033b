/*
 * Callback receiving a rectangular region as position plus width and height.
 */
package unnamed;

public abstract interface RegionListener
{
  public abstract void onRegion(int x, int y, int width, int height);
}
