/*
 * Builds a panel on the camera from a configured image with six text labels taken from the text
 * table, and slides it between two y positions read from the data entry. onInit must run before
 * attach, since createDrops needs imageName, the texture rects and startY. showAfterDelay and
 * hideAfterDelay set up a state that onUpdate advances each frame, moving the button and its root
 * drop together. A click flips which of two texture rects the root shows, and RadioButton adds its
 * own drop to the root it gets from getRoot.
 */
package unnamed;

import com.oblario.data.DataStorage;
import com.oblario.ui.Button;
import com.oblario.ui.InterfaceMgr;

import oblario.webdriver.WT;
import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTCamera;
import oblario.webdriver.WTDrop;
import oblario.webdriver.WTObject;

public class SkillChallengeButton extends Button
{
    /**
     * Unlike PlayerButton, ANIM_SLIDE_DOWN here raises currentY toward finalY and is used for
     * showing, while ANIM_SLIDE_UP lowers it toward startY for hiding.
     */
    private static final int ANIM_NONE = 0;
    private static final int ANIM_DELAY = 1; // delay, then transition to nextState
    private static final int ANIM_SLIDE_DOWN = 2; // uses currentY
    private static final int ANIM_SLIDE_UP = 3; // uses currentY

    private WTDrop root;
    private WTDrop bodyDrop;
    private WTDrop option1Drop;
    private WTDrop option2Drop;
    private WTDrop option3Drop;
    private WTDrop option4Drop;
    private WTDrop badgeDrop;
    
    private String imageName;
    private boolean selected;
    
    private boolean initialized;
    /**
     * Both values come from onInit. Showing moves toward finalY, and hiding moves toward startY.
     */
    private int startY = 0, finalY = 0;
    /**
     * Units per second; replaced by the speed value in onInit.
     */
    private float speed = 320f;
    private float currentY;
    private float delayRemaining;
    private int animState;
    private int nextState;

    /**
     * Rects as u0, v0, u1, v1 on the root image: foreUv when not selected and foreAltUv when
     * selected. Both stay all zero until onInit fills them.
     */
    private float[] foreUv = new float[]{0f,0f,0f,0f};
    private float[] foreAltUv = new float[]{0f,0f,0f,0f};

    public final void onAttach()
    {
        createDrops();
    }

    public final void onDestroy()
    {
        releaseDrops();
    }

    public final void onBringToFront()
    {
    }

    public final void onDetach()        
    {
        releaseDrops();
    }

    public final void onActivate()
    {
    }

    public final void onDeactivate()
    {
    }

    public final void onVisibilityChange()
    {
    }

    public final void onResize()
    {

    }

    public final void onMove()
    {

    }

    public final void onMouseOver()
    {
    }

    public final void onMouseOut()
    {
    }

    /**
     * Each click flips the selection and updates the root texture at once.
     */
    public final void onClick()
    {
        setSelected(!selected);
    }

    public final void onKeyEvent(int keyCode, boolean pressed)
    {
    }

    /**
     * The && keeps getBitmap from being called before onInit has set imageName; after that, it
     * waits until the image bitmap reports loaded.
     */
    public final boolean isLoaded()
    {
        if (initialized && ((WTObject)getManager().getBitmap(imageName)).isLoaded())
        {
            return true;
        }
        return false;
    }

    /**
     * A delay that finishes switches state on this call, and movement starts on the next. root
     * must exist whenever a slide runs, because it is moved along with the button.
     */
    public final void onUpdate(float dt)
    {
        switch (animState)
        {
            case ANIM_DELAY:
                delayRemaining -= dt;
                if (delayRemaining <= 0f)
                {
                    delayRemaining = 0f;
                    animState = nextState;
                }
                return;
            // Showing: at speed 320 and dt 0.1, currentY gains 32 per call. From finalY - 20 that
            // step overshoots, so it is clamped to finalY and the animation ends. Starting at or
            // past finalY leaves the state as ANIM_SLIDE_DOWN with no movement.
            case ANIM_SLIDE_DOWN:
                if (currentY < finalY)
                {
                    currentY += speed * dt;
                    if (currentY > finalY)
                    {
                        currentY = finalY;
                        animState = ANIM_NONE;
                    }
                    setPosition(getX(), (int)currentY);
                    root.setPosition(getX(), (int)currentY);
                }
                return;
            // Hiding moves to startY with the same clamping; if it starts at or below startY, it
            // never leaves this state.
            case ANIM_SLIDE_UP:
                if (currentY > startY)
                {
                    currentY -= speed * dt;
                    if (currentY < startY)
                    {
                        currentY = startY;
                        animState = ANIM_NONE;
                    }
                    setPosition(getX(), (int)currentY);
                    root.setPosition(getX(), (int)currentY);
                }
                return;
        }
    }

    /**
     * Reads the image, both texture rects, the slide range, the speed and the initial selection;
     * initialized lets isLoaded begin checking the image.
     */
    public final void onInit(Button _parent, InterfaceMgr im, DataStorage ds)
    {
        imageName = ds.getValueAsString("image");
        foreUv[0] = ds.getValueAsFloat("fore_u0");
        foreUv[1] = ds.getValueAsFloat("fore_v0");
        foreUv[2] = ds.getValueAsFloat("fore_u1");
        foreUv[3] = ds.getValueAsFloat("fore_v1");
        foreAltUv[0] = ds.getValueAsFloat("foreAlt_u0");
        foreAltUv[1] = ds.getValueAsFloat("foreAlt_v0");
        foreAltUv[2] = ds.getValueAsFloat("foreAlt_u1");
        foreAltUv[3] = ds.getValueAsFloat("foreAlt_v1");
        startY = ds.getValueAsInt("startY");
        finalY = ds.getValueAsInt("finalY");
        speed = ds.getValueAsFloat("speed");
        selected = ds.getValueAsBoolean("selected");
        initialized = true;
    }

    /**
     * Parent drop for child buttons such as RadioButton; null before attach and after release.
     */
    public final WTDrop getRoot()
    {
        return root;
    }

    public final void setSpeed(float _speed)
    {
        speed = _speed;
    }

    /**
     * A positive delay waits first; otherwise the slide starts on the next onUpdate. currentY
     * starts from the button's present y, so a show begun during a hide continues from where the
     * panel is.
     */
    public final void showAfterDelay(float _delay)
    {
        if (_delay > 0f)
        {
            animState = ANIM_DELAY;
            nextState = ANIM_SLIDE_DOWN;
            delayRemaining = _delay;
        } else
        {
            animState = ANIM_SLIDE_DOWN;
        }
        currentY = getY();
    }

    /**
     * Mirror of showAfterDelay, heading to startY.
     */
    public final void hideAfterDelay(float _delay)
    {
        if (_delay > 0f)
        {
            animState = ANIM_DELAY;
            nextState = ANIM_SLIDE_UP;
            delayRemaining = _delay;
        } else
        {
            animState = ANIM_SLIDE_UP;
        }
        currentY = getY();
    }

    /**
     * Before attach only the flag changes; createDrops applies it through updateTexture.
     */
    public final void setSelected(boolean _selected)
    {
        selected = _selected;
        updateTexture();
    }

    private final void updateTexture()
    {
        if (root == null)
        {
            return;
        }
        if (!selected)
        {
            root.setTextureRect(foreUv[0], foreUv[1], foreUv[2], foreUv[3]);
        } else
        {
            root.setTextureRect(foreAltUv[0], foreAltUv[1], foreAltUv[2], foreAltUv[3]);
        }
    }

    private final void createDrops()
    {
        WTCamera cam = getManager().getCamera();
        WT wt = getManager().getWT();

        WTBitmap b = getManager().getBitmap(imageName);
        b.setColorKey(255, 0, 255);
        root = cam.addDrop(b, true);
        root.setSize(getWidth(), getHeight());
        
        // build the text labels
        int xd = 0, yd = 130;
        b = wt.createBlankBitmap(133, 30);
        b.setColor(255,0,255);
        b.setColorKey(255,0,255);
        GameController.instance.smallFont.drawText(GameController.instance.textTable.getLine(18), 1, 0,133,0,30, b, null, null);
        option1Drop = root.addDrop(b);
        option1Drop.setPosition(xd, yd);
        xd += 133;
        b = wt.createBlankBitmap(133, 30);
        b.setColor(255,0,255);
        b.setColorKey(255,0,255);
        GameController.instance.smallFont.drawText(GameController.instance.textTable.getLine(19), 1, 0,133,0,30, b, null, null);
        option2Drop = root.addDrop(b);
        option2Drop.setPosition(xd, yd);
        xd += 133;
        b = wt.createBlankBitmap(133, 30);
        b.setColor(255,0,255);
        b.setColorKey(255,0,255);
        GameController.instance.smallFont.drawText(GameController.instance.textTable.getLine(20), 1, 0,133,0,30, b, null, null);
        option3Drop = root.addDrop(b);
        option3Drop.setPosition(xd, yd);
        xd += 133;
        b = wt.createBlankBitmap(133, 30);
        b.setColor(255,0,255);
        b.setColorKey(255,0,255);
        GameController.instance.smallFont.drawText(GameController.instance.textTable.getLine(21), 1, 0,133,0,30, b, null, null);
        option4Drop = root.addDrop(b);
        option4Drop.setPosition(xd, yd);

        b = wt.createBlankBitmap(180, 30);
        b.setColor(255,0,255);
        b.setColorKey(255,0,255);
        GameController.instance.smallFont.drawText(GameController.instance.textTable.getLine(22), 1, 0,180,0,30, b, null, null);
        badgeDrop = root.addDrop(b);
        badgeDrop.setPosition(283, 185);

        b = wt.createBlankBitmap(400, 30);
        b.setColor(255,0,255);
        b.setColorKey(255,0,255);
        GameController.instance.bigFont.drawText(GameController.instance.textTable.getLine(23), 1, 0,400,0,30, b, null, null);
        bodyDrop = root.addDrop(b);
        bodyDrop.setPosition(67, 60);
        
        // Applies the initial selection from onInit, then places panel and button at startY, where
        // a hide also ends.
        updateTexture();

        root.setPosition(getX(), startY);
        setPosition(getX(), startY);
    }

    /**
     * Removes the root from the camera, then each label from the root. Every label bitmap is
     * destroyed, since all six were made with createBlankBitmap, while the root image came from
     * the manager and is only detached. root is cleared outside the check, so a second call, such
     * as onDestroy after onDetach, skips all of it.
     */
    private final void releaseDrops()
    {
        WTCamera cam = getManager().getCamera();
        
        if (root != null)
        {
            cam.removeDrop(root);
            root.removeDrop(option2Drop);
            option2Drop.getBitmap().destroy();
            option2Drop.detach();
            option2Drop = null;
            root.removeDrop(bodyDrop);
            bodyDrop.getBitmap().destroy();
            bodyDrop.detach();
            bodyDrop = null;
            root.removeDrop(option4Drop);
            option4Drop.getBitmap().destroy();
            option4Drop.detach();
            option4Drop = null;
            root.removeDrop(option3Drop);
            option3Drop.getBitmap().destroy();
            option3Drop.detach();
            option3Drop = null;
            root.removeDrop(option1Drop);
            option1Drop.getBitmap().destroy();
            option1Drop.detach();
            option1Drop = null;
            root.removeDrop(badgeDrop);
            badgeDrop.getBitmap().destroy();
            badgeDrop.detach();
            badgeDrop = null;
            
            root.detach();
        }
        root = null;
    }
}
