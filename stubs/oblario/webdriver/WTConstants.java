// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

/** Input names the game binds: browser key codes, and joystick inputs that arrive as key events. */
public interface WTConstants
{
    public static final int KEY_LEFT_ARROW = 37;
    public static final int KEY_UP_ARROW = 38;
    public static final int KEY_RIGHT_ARROW = 39;
    public static final int KEY_DOWN_ARROW = 40;
    public static final int KEY_A = 65;
    public static final int KEY_C = 67;
    public static final int KEY_D = 68;
    public static final int KEY_F = 70;
    public static final int KEY_P = 80;
    public static final int KEY_S = 83;

    public static final int JOY_X_NEG = 1000;
    public static final int JOY_X_POS = 1001;
    public static final int JOY_Y_NEG = 1002;
    public static final int JOY_Y_POS = 1003;
    public static final int JOY_BUTTON1 = 1004;
    public static final int JOY_BUTTON2 = 1005;
    public static final int JOY_BUTTON3 = 1006;
    public static final int JOY_BUTTON4 = 1007;
    public static final int JOY_BUTTON9 = 1012;
}
