/*
 * Declares the lifecycle a ball game must provide: input and status callbacks, start, per-frame
 * ticks, a finished check, end, and loading state from storage.
 */
package unnamed;

import com.oblario.data.DataStorage;

public abstract class BallGameBase extends GameObject
        implements StatusListener {

    public abstract void onInput(DbResult input);

    public abstract void onStatus(int code, String reason, float progress);

    public abstract void onStart();

    public abstract int onTick(float dt);

    public abstract boolean isFinished();

    public abstract void onEnd();

    public abstract void loadState(GameController controller,
    DataStorage storage);
}
