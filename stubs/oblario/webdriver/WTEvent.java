// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

public class WTEvent
{
    private final int interval, key, keyState, type, x, y, buttonState;

    WTEvent(int interval, int key, int keyState, int type, int x, int y, int buttonState)
    {
        this.interval = interval;
        this.key = key;
        this.keyState = keyState;
        this.type = type;
        this.x = x;
        this.y = y;
        this.buttonState = buttonState;
    }

    /** Milliseconds since the previous frame. */
    public int getInterval() { return interval; }

    public int getKey() { return key; }

    /** 1 = pressed, 0 = released. */
    public int getKeyState() { return keyState; }

    /** 2 = mouse move, 6 = button press. */
    public int getType() { return type; }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getButtonState() { return buttonState; }
}
