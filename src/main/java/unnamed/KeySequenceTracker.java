/*
 * Turns named input actions into move codes, records which codes are held, and recognises short
 * combos entered while the special move (code 8) is held. Qualifying presses are appended to a
 * ten-entry history. A goal kick (code 5) compares the last three entries with each triple in
 * sequencePatterns, stores the matching id for getSequenceResult and clears the history.
 * setKeyState must receive releases as well as presses, since a release is what lets the same key
 * count again.
 */
package unnamed;

public final class KeySequenceTracker {

    /**
     * Last ten recorded codes, newest at the end, with -1 meaning empty.
     */
    private int[] history = new int[10];
    public static int[] sequenceIds = {7, 14, 5, 10, 16, 19};
    // Three move codes per pattern; pattern n yields sequenceIds[n].
    public static final int[] sequencePatterns = {1, 1, 5, 0, 0, 5, -1, 0, 5, -1, 1, 5, -1, 3, 5,
            -1, 2, 5};
    private int sequenceResult = -1;
    private int lastKey = -1;
    public int moveCode = -1;
    private int lastCode = -1;
    private boolean specialActive = false;
    /**
     * Held state indexed by move codes 0 to 12; reset clears every entry, including the special
     * key.
     */
    public boolean[] keysDown = new boolean[13];
    public static KeySequenceTracker instance = null;

    public KeySequenceTracker() {
        sequenceResult = -1;
        KeySequenceTracker.instance = this;
        reset();
    }

    public final void setKeyState(int code, String key, float value) {
        sequenceResult = -1;
        moveCode = -1;
        if (key.equalsIgnoreCase("moveleft")) {
            moveCode = 3;
        } else if (key.equalsIgnoreCase("moveright")) {
            moveCode = 2;
        } else if (key.equalsIgnoreCase("moveup")) {
            moveCode = 0;
        } else if (key.equalsIgnoreCase("movedown")) {
            moveCode = 1;
        } else if (key.equalsIgnoreCase("moveupleft")) {
            moveCode = 10;
        } else if (key.equalsIgnoreCase("movedownright")) {
            moveCode = 11;
        } else if (key.equalsIgnoreCase("moveupright")) {
            moveCode = 9;
        } else if (key.equalsIgnoreCase("movedownleft")) {
            moveCode = 12;
        } else if (key.equalsIgnoreCase("kick")) {
            moveCode = 4;
        } else if (key.equalsIgnoreCase("goalkick")) {
            moveCode = 5;
        } else if (key.equalsIgnoreCase("pass")) {
            moveCode = 6;
        } else if (key.equalsIgnoreCase("togglecamera")) {
            moveCode = 7;
        }
        if (key.equalsIgnoreCase("specialmove")) {
            moveCode = 8;
        }
        // Unrecognised names leave moveCode at -1 and return here with no result.
        if (moveCode == -1) {
            return;
        }
        // Any non-zero value marks the key held, but only 0.5 or more counts as a press; lower
        // values take the release branch and clear lastKey.
        keysDown[moveCode] = value != 0.0f;
        if (value >= 0.5f) {
            // A press with the same code as the last press is ignored until a release comes in
            // between.
            if (moveCode == lastKey) {
                return;
            }
            lastKey = moveCode;
            if (!keysDown[8]) {
                return;
            }
            // The first press after the special key goes down clears the history; reset also
            // clears keysDown, so the special flag is set again right after.
            if (!specialActive) {
                reset();
            }
            keysDown[8] = true;
            specialActive = true;
            // A code is recorded only when the history's last slot is empty, repeats the last
            // code, or is a goal kick. For example up, release, up, then goal kick leaves 0, 0, 5,
            // matching the second triple and giving 14; up then goal kick leaves -1, 0, 5 and
            // gives 5.
            if (moveCode != 8 && (history[history.length - 1] == -1 || history[history.length - 1] == moveCode || moveCode == 5)) {
                pushHistory(moveCode);
            }
            if (moveCode == 5) {
                sequenceResult = -1;
                int i = 0;
                while (i < sequencePatterns.length && sequenceResult == -1) {
                    int idx = history.length;
                    if (history[idx - 3] == sequencePatterns[i] && history[idx - 2] == sequencePatterns[i + 1] && history[idx - 1] == sequencePatterns[i + 2]) {
                        sequenceResult = sequenceIds[i / 3];
                    }
                    i += 3;
                }
                // Clearing after a goal kick also clears keysDown[8] while specialActive stays
                // true, so another combo needs the special key pressed again.
                reset();
            }
        } else {
            sequenceResult = -1;
            lastKey = -1;
        }
    }

    /**
     * The value is ignored; the combo state ends only once the special key's held flag is already
     * false.
     */
    public final void onSpecialReleased(float value) {
        if (!keysDown[8] && specialActive) {
            specialActive = false;
            reset();
        }
    }

    public final void reset() {
        for (int i = 0; i < keysDown.length; i++) {
            keysDown[i] = false;
        }
        for (int i = 0; i < history.length; i++) {
            history[i] = -1;
        }
    }

    private final void pushHistory(int code) {
        // Shifts every entry one place left, dropping the oldest.
        for (int i = 0; i < history.length - 1; i++) {
            history[i] = history[i + 1];
        }
        history[history.length - 1] = code;
    }

    public final int getSequenceResult() {
        // Valid until the next setKeyState call, which sets it back to -1 first.
        return sequenceResult;
    }
}
