/*
 * A two-state image button whose drop lives on a PanelButton parent's drop and shows one of two
 * texture rects from the same image. onInit reads the image name and both rects from the data
 * entry. onAttach creates the drop with the rect for the current state, and toggle or setPressed
 * later switch the state and the rect. Without a PanelButton parent no drop is made, and the state
 * is only stored.
 */
package unnamed;

import com.oblario.data.DataStorage;
import com.oblario.ui.Button;
import com.oblario.ui.InterfaceMgr;

import oblario.webdriver.WTDrop;

public final class ToggleButton extends Button
{
    private WTDrop imageDrop;
    private String imageName;
    /**
     * Rects as u0, v0, u1, v1, filled from the foreOn keys for pressed and the foreOff keys for
     * released.
     */
    private float[] pressedUv = new float[4];
    private float[] releasedUv = new float[4];
    private boolean pressed;
    /**
     * True from onInit until onDestroy; isLoaded returns it.
     */
    private boolean loaded = false;

    protected final void onAttach()
    {
        Button parent = getParent();
        WTDrop parentDrop = null;
        if (parent instanceof PanelButton)
        {
            parentDrop = ((PanelButton)parent).getDrop();
        }

        if (parentDrop == null)
        {
            return;
        }

        imageDrop = parentDrop.addDrop(getManager().getBitmap(imageName));
        imageDrop.setFiltering(false);
        imageDrop.make3d(true);
        imageDrop.setPosition(getX(), getY());
        imageDrop.setSize(getWidth(), getHeight());
        // Shows the state stored by setPressed before attach, if it was called.
        if (pressed)
        {
            imageDrop.setTextureRect(pressedUv[0], pressedUv[1], pressedUv[2], pressedUv[3]);
        } else
        {
            imageDrop.setTextureRect(releasedUv[0], releasedUv[1], releasedUv[2], releasedUv[3]);
        }
    }

    protected final void onDestroy()
    {
        loaded = false;
    }

    public final void onBringToFront()
    {
    }

    /**
     * Without a PanelButton parent there is nothing to remove, since onAttach made no drop in that
     * case.
     */
    protected final void onDetach()
    {
        Button parent = getParent();
        WTDrop parentDrop = null;
        if (parent instanceof PanelButton)
        {
            parentDrop = ((PanelButton)parent).getDrop();
        }

        if (parentDrop == null)
        {
            return;
        }
        parentDrop.removeDrop(imageDrop);
        imageDrop.detach();
        imageDrop = null;
    }

    protected final void onActivate()
    {
    }

    protected final void onDeactivate()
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

    protected final void onMouseOver()
    {
    }

    protected final void onMouseOut()
    {
    }

    /**
     * Ignores clicks while the button is inactive or not clickable; toggle repeats both checks, so
     * direct calls to toggle are filtered the same way.
     */
    protected final void onClick()
    {
        if (!isActive())
        {
            return;
        }
        if (!isClickable())
        {
            return;
        }
        toggle();
    }

    protected final void onKeyEvent(int keyCode, boolean pressed)
    {
    }

    public final boolean isLoaded()
    {
        return loaded;
    }

    protected final void onUpdate(float dt)
    {
    }

    protected final void onInit(Button _parent, InterfaceMgr im, DataStorage ds)
    {
        imageName = ds.getValueAsString("image");
        pressedUv[0] = ds.getValueAsFloat("foreOn_u0");
        pressedUv[1] = ds.getValueAsFloat("foreOn_v0");
        pressedUv[2] = ds.getValueAsFloat("foreOn_u1");
        pressedUv[3] = ds.getValueAsFloat("foreOn_v1");
        releasedUv[0] = ds.getValueAsFloat("foreOff_u0");
        releasedUv[1] = ds.getValueAsFloat("foreOff_v0");
        releasedUv[2] = ds.getValueAsFloat("foreOff_u1");
        releasedUv[3] = ds.getValueAsFloat("foreOff_v1");
        loaded = true;
    }

    public final boolean isPressed()
    {
        return pressed;
    }

    /**
     * Flips the state only when the button is both clickable and active.
     */
    public final void toggle()
    {
        if (!isClickable())
        {
            return;
        }
        if (!isActive())
        {
            return;
        }
        pressed = !pressed;
        // Without an image drop only the state is stored, as in setPressed.
        if (imageDrop != null)
        {
            if (pressed)
            {
                imageDrop.setTextureRect(pressedUv[0], pressedUv[1], pressedUv[2], pressedUv[3]);
            } else
            {
                imageDrop.setTextureRect(releasedUv[0], releasedUv[1], releasedUv[2], releasedUv[3]);
            }
        }
    }

    /**
     * Unlike toggle, applies the state regardless of whether the button is active or clickable.
     */
    public final void setPressed(boolean _pressed)
    {
        pressed = _pressed;
        if (imageDrop != null)
        {
            if (pressed)
            {
                imageDrop.setTextureRect(pressedUv[0], pressedUv[1], pressedUv[2], pressedUv[3]);
            } else
            {
                imageDrop.setTextureRect(releasedUv[0], releasedUv[1], releasedUv[2], releasedUv[3]);
            }
        }
    }
}
