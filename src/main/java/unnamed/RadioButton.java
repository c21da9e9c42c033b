/*
 * Draws a 32 by 32 radio image whose top or bottom texture half shows the unchecked or checked
 * state. onInit decides whether the drop lives on the camera or on the drop of a
 * SkillChallengeButton, PanelButton or MessageBox parent. createRadioDrop at attach and
 * releaseRadioDrop at detach follow the same branch, so the drop is removed from the owner it was
 * added to.
 */
package unnamed;

import com.oblario.data.DataStorage;
import com.oblario.ui.Button;
import com.oblario.ui.InterfaceMgr;

import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTDrop;

public class RadioButton extends Button
{
    private WTDrop radioDrop;
    private boolean checked;
    /**
     * Set in onInit when the parent is one of the three container types; it picks where the drop
     * is added.
     */
    private boolean attachedToParent = false;

    public final void onAttach()
    {
        createRadioDrop();
    }

    public final void onDestroy()
    {
    }

    public final void onBringToFront()
    {
    }

    public final void onDetach()        
    {
        releaseRadioDrop();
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

    public final void onClick()
    {
    }

    public final void onKeyEvent(int keyCode, boolean pressed)
    {
    }

    public final boolean isLoaded()
    {
        return true;
    }

    public final void onUpdate(float dt)
    {
    }

    public final void onInit(Button _parent, InterfaceMgr im, DataStorage ds)
    {
        if (_parent instanceof SkillChallengeButton || _parent instanceof PanelButton || _parent instanceof MessageBox)
        {
            attachedToParent = true;
        }
    }

    /**
     * Can be called before attach: only the flag is stored, and createRadioDrop applies it later.
     */
    public final void setChecked(boolean _checked)
    {
        checked = _checked;
        if (radioDrop != null)
        {
            updateTexture();
        }
    }

    /**
     * Unchecked uses the top half of radiobutton.wjp, and checked the bottom half.
     */
    private final void updateTexture()
    {
        if (!checked)
        {
            radioDrop.setTextureRect(0f,0f,1f,0.5f);
        } else
        {
            radioDrop.setTextureRect(0f,0.5f,1f,1f);
        }
    }

    private final void createRadioDrop()
    {
        WTBitmap bmp = getManager().getBitmap("images/ui/radiobutton.wjp");
        if (!attachedToParent)
        {
            radioDrop = getManager().getCamera().addDrop(bmp, true);
        } else
        {
            Button _parent = getParent();
            if (_parent instanceof SkillChallengeButton)
            {
                radioDrop = ((SkillChallengeButton)_parent).getRoot().addDrop(bmp);
            } else if (_parent instanceof PanelButton)
            {
                radioDrop = ((PanelButton)_parent).getDrop().addDrop(bmp);
            } else if (_parent instanceof MessageBox)
            {
                radioDrop = ((MessageBox)_parent).getFrameDrop().addDrop(bmp);
            }
        }
        radioDrop.setFiltering(false);
        radioDrop.make3d(true);
        radioDrop.setSize(32,32);
        radioDrop.setPosition(getX(), getY());
        radioDrop.bringToFront();
        // Applies any state set through setChecked before the drop existed.
        updateTexture();
    }

    /**
     * Does nothing when no drop exists, so repeated detaches are no-ops.
     */
    private final void releaseRadioDrop()
    {
        if (radioDrop != null)
        {
            if (!attachedToParent)
            {
                getManager().getCamera().removeDrop(radioDrop);
            } else
            {
                Button _parent = getParent();
                if (_parent instanceof SkillChallengeButton)
                {
                    ((SkillChallengeButton)getParent()).getRoot().removeDrop(radioDrop);
                } else if (_parent instanceof PanelButton)
                {
                    ((PanelButton)getParent()).getDrop().removeDrop(radioDrop);
                } else if (_parent instanceof MessageBox)
                {
                    ((MessageBox)getParent()).getFrameDrop().removeDrop(radioDrop);
                }
            }

            radioDrop.detach();
            radioDrop = null;
        }
    }

}
