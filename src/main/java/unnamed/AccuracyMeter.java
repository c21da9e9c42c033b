/*
 * Drives a two-axis aim meter whose indicators sweep along sine waves. start sets state 1. update
 * advances the active axis's phase by elapsed times speed and maps its sine from -1..1 onto the
 * slide. advanceState steps to the next axis and finally stops and notifies. loadSettings must run
 * before any drop can exist, because setActive only records the request until configured is set,
 * and loadSettings then replays it. The constructor registers the meter with GameObject; delete
 * unregisters it and tears the drops down.
 */
package unnamed;

import com.oblario.data.DataStorage;

import oblario.webdriver.WTAudioClip;
import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTDrop;

/**
 * Two-axis aim meter: the horizontal indicator oscillates until the first advanceState, then the
 * vertical one until the second, which notifies the listener.
 */
public class AccuracyMeter extends GameObject implements Activatable
{
    /**
     * Set only by loadSettings; until then setActive stores the flag but builds nothing.
     */
    private boolean configured;
    private boolean enabled;
    /**
     * 0 means idle, 1 means the horizontal indicator moves, and 2 means the vertical one moves.
     */
    private int state;
    private int width;
    private int height;
    private int selectWidth;
    private int selectHeight;
    private int slideWidth;
    private int slideHeight;
    private int slideOffsetX;
    private int slideOffsetY;
    /**
     * Y coordinate given to the horizontal indicator; verticalAxis is the X coordinate of the
     * vertical one, and loadSettings subtracts half the select size from both.
     */
    private int horizontalAxis;
    private int verticalAxis;
    private String meterBitmapName;
    private String meterAlphaName;
    private String selectAlphaName;
    /**
     * Last sine sample, in -1..1; callers read it through the getters once the listener fires.
     */
    private float horizontalValue;
    private float verticalValue;
    /**
     * Sum of elapsed times speed; loadSettings and setSpeed reset it.
     */
    private float horizontalPhase;
    private float verticalPhase;
    private WTDrop meterDrop;
    private WTDrop horizontalIndicator;
    private WTDrop verticalIndicator;
    private int posX;
    private int posY;
    private float speed;
    /**
     * Gates update and advanceState; it is cleared when the second advance completes.
     */
    private boolean running;
    private AccuracyMeterListener listener;
    private WTAudioClip clickSound;

    public AccuracyMeter()
    {
        state = 0;
        speed = 1.0F;
        GameObject.register(this);
    }

    public final void setActive(boolean active)
    {
        // Stored before the configured check so that loadSettings can apply it later.
        enabled = active;
        if(!configured)
        {
            return;
        }
        // Activation builds the meter drop and its two indicator drops once; deactivation tears
        // them down and destroys the indicator bitmap.
        if(active && meterDrop == null)
        {
            WTBitmap meterBitmap = GameObject.assets.getMaskedBitmap(meterBitmapName, meterAlphaName);
            meterBitmap.setColorKey(255, 0, 255);
            meterDrop = GameObject.assets.scene.camera.addDrop(meterBitmap, true);
            meterDrop.setFiltering(false);
            meterDrop.make3d(true);
            WTBitmap indicatorBitmap = GameObject.webDriver.createBlankBitmap(16, 16);
            indicatorBitmap.setColor(47, 232, 69);
            indicatorBitmap.setTextureOpacityMask(GameObject.assets.getSharedBitmap(selectAlphaName));
            indicatorBitmap.setColorKey(255, 0, 255);
            horizontalIndicator = meterDrop.addDrop(indicatorBitmap);
            horizontalIndicator.setFiltering(false);
            horizontalIndicator.make3d(true);
            // Both indicators share one bitmap, so it is destroyed once.
            verticalIndicator = meterDrop.addDrop(indicatorBitmap);
            verticalIndicator.setFiltering(false);
            verticalIndicator.make3d(true);
            // setPosition before activation only stored posX and posY, so they are applied here.
            meterDrop.setPosition(posX, posY);
            // Places both indicators from their current values, so a reactivated meter shows the
            // last positions.
            updateHorizontalIndicator();
            updateVerticalIndicator();
        } else
        if(!active && meterDrop != null)
        {
            // The drops are removed from the camera and from the meter before each is detached.
            // All three references are then cleared so the next activation rebuilds them.
            GameObject.assets.scene.camera.removeDrop(meterDrop);
            meterDrop.removeDrop(horizontalIndicator);
            meterDrop.removeDrop(verticalIndicator);
            horizontalIndicator.getBitmap().destroy();
            meterDrop.detach();
            horizontalIndicator.detach();
            verticalIndicator.detach();
            meterDrop = null;
            horizontalIndicator = null;
            verticalIndicator = null;
        }
    }

    public final float getVerticalValue()
    {
        return verticalValue;
    }

    public final void advanceState()
    {
        if(!running)
        {
            return;
        }
        // The click plays on every call while running, whatever the state.
        GameController.playClip(clickSound, -1, false);
        switch(state)
        {
        case 1:
            state = 2;
            return;

        case 2:
            // running and state are reset before the listener runs, so the listener may call start
            // again without this method overwriting it.
            running = false;
            state = 0;
            if(listener != null)
            {
                listener.handleEvent(this);
                return;
            }
            break;

        default:
            break;
        }
    }

    public final int update(float elapsed)
    {
        if(!running)
        {
            return 0;
        }
        switch(state)
        {
        case 0:
            return 0;

        case 1:
            // With speed 1, the value reaches 1 once the phase reaches about 1.571 (pi/2), which
            // puts the indicator at the far end of the slide. The sweep repeats every 2*pi/speed
            // of elapsed.
            horizontalPhase += elapsed * speed;
            horizontalValue = (float)Math.sin(horizontalPhase);
            updateHorizontalIndicator();
            break;

        case 2:
            verticalPhase += elapsed * speed;
            verticalValue = (float)Math.sin(verticalPhase);
            updateVerticalIndicator();
            break;

        default:
            break;
        }
        return 0;
    }

    public final float getHorizontalValue()
    {
        return horizontalValue;
    }

    public final void start()
    {
        running = true;
        state = 1;
    }

    public final void setListener(AccuracyMeterListener actorlistener)
    {
        listener = actorlistener;
    }

    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
        // Before loadSettings there is no meter drop to move.
        if(meterDrop != null)
        {
            meterDrop.setPosition(x, y);
        }
    }

    private final void updateHorizontalIndicator()
    {
        // Maps -1..1 onto slideOffsetX..slideOffsetX+slideWidth: with offset 10 and width 100,
        // value -1 gives 10, 0 gives 60 and 1 gives 110. The local posX shadows the field.
        int posX = slideOffsetX + (int)((float)slideWidth * ((horizontalValue + 1.0F) / 2.0F));
        if(horizontalIndicator != null)
        {
            horizontalIndicator.setPosition(posX, horizontalAxis);
        }
    }

    private final void updateVerticalIndicator()
    {
        // Same mapping on the vertical slide, using slideOffsetY and slideHeight.
        int posY = slideOffsetY + (int)((float)slideHeight * ((verticalValue + 1.0F) / 2.0F));
        if(verticalIndicator != null)
        {
            verticalIndicator.setPosition(verticalAxis, posY);
        }
    }

    public final void loadSettings(DataStorage datastorage)
    {
        width = datastorage.getValueAsInt("width");
        height = datastorage.getValueAsInt("height");
        selectWidth = datastorage.getValueAsInt("selectWidth");
        selectHeight = datastorage.getValueAsInt("selectHeight");
        slideWidth = datastorage.getValueAsInt("slideWidth");
        slideHeight = datastorage.getValueAsInt("slideHeight");
        slideOffsetX = datastorage.getValueAsInt("slideOffsetX");
        slideOffsetY = datastorage.getValueAsInt("slideOffsetY");
        horizontalAxis = datastorage.getValueAsInt("horizontalAxis");
        verticalAxis = datastorage.getValueAsInt("verticalAxis");
        // With horizontalAxis 40 and selectWidth 16, the stored value is 32.
        horizontalAxis -= selectWidth / 2;
        verticalAxis -= selectHeight / 2;
        meterBitmapName = datastorage.getValueAsString("meterBitmap");
        meterAlphaName = datastorage.getValueAsString("meterAlpha");
        selectAlphaName = datastorage.getValueAsString("selectBitmapAlpha");
        posX = datastorage.getValueAsInt("posX");
        posY = datastorage.getValueAsInt("posY");
        // Phases restart at zero, but the current values and indicator positions stay until the
        // next update or setSpeed.
        horizontalPhase = 0.0F;
        verticalPhase = 0.0F;
        configured = true;
        state = 0;
        clickSound = GameController.loadClip("sounds/button2.wwv");
        // Replays any activation requested before configuration. If the drops already exist
        // nothing is rebuilt, so new bitmap names only take effect after a deactivate and
        // reactivate.
        setActive(enabled);
    }

    public final void setSpeed(float f)
    {
        speed = f;
        // Values and phases are zeroed together, so the next sine sample continues from 0 and both
        // indicators jump to the middle of their slides.
        horizontalValue = 0.0F;
        verticalValue = 0.0F;
        horizontalPhase = 0.0F;
        verticalPhase = 0.0F;
        updateHorizontalIndicator();
        updateVerticalIndicator();
    }

    public final float getSpeed()
    {
        return speed;
    }

    public final void delete()
    {
        // Unregisters first; setActive(false) then releases the drops and also leaves enabled
        // false.
        GameObject.unregister(this);
        clickSound = null;
        setActive(false);
    }
}
