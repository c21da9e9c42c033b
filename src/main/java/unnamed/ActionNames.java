/*
 * Names the input actions as string constants, and both input hooks have empty bodies.
 */
package unnamed;

/**
 * String names of the input actions. The kick and goalkick values match the status strings that
 * AccuracyChallenge.onStatus accepts.
 */
public class ActionNames extends InputBase {
	public static final String KICK      = "kick";
	public static final String GOAL_KICK = "goalkick";
	public static final String PASS      = "pass";
	public static final String MOVE_UP   = "moveup";
	public static final String MOVE_RIGHT  = "moveright";
	public static final String MOVE_DOWN   = "movedown";
	public static final String MOVE_LEFT   = "moveleft";
	public static final String PAUSE       = "pause";
	public static final String TOGGLE_CAMERA = "togglecamera";
	public static final String SPECIAL_MOVE = "specialmove";
	public static final String MOVE_UP_RIGHT = "moveupright";
	public static final String MOVE_UP_LEFT  = "moveupleft";
	public static final String MOVE_DOWN_RIGHT = "movedownright";
	public static final String MOVE_DOWN_LEFT  = "movedownleft";


    /**
     * Empty body, so calling it has no effect.
     */
    public final void clearInput()
    {
    }

    /**
     * Also empty, so releasing input changes nothing here.
     */
    public final void releaseInput()
    {
    }
}
