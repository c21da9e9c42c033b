/*
 * Receives a key code with its pressed or released state and returns an int.
 */
package unnamed;

public interface KeyHandler {
    public abstract int onKeyEvent(int keyCode, boolean isDown);
}
