/*
 * Renders one line from the text table into a bitmap the size of the button, keyed on magenta, and
 * places it at the button's position. onInit reads the line id, the alignment and the font choice.
 * onAttach builds the label once and onDetach removes it; for a parent that is not a PanelButton,
 * nothing is drawn or removed.
 */
package unnamed;

import com.oblario.data.DataStorage;
import com.oblario.ui.Button;
import com.oblario.ui.InterfaceMgr;

import oblario.webdriver.WT;
import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTDrop;

// A button that shows a text string as a drop attached to its parent panel's drop.
public class TextButton extends Button
{
    private WTDrop labelDrop;
    /**
     * -1 means no line has been chosen; isLoaded stays false until onInit or setStringId sets
     * another value.
     */
    private int stringId = -1;
    private int textAlign;
    /**
     * 0 picks the small font, and any other value the big font.
     */
    private int fontSize = 0;

    public final void onAttach()
    {
        createLabel();
    }

    public final void onDestroy()
    {
    }

    public final void onBringToFront()
    {
    }

    public final void onDetach()        
    {
        releaseLabel();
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
        if (stringId == -1)
        {
            return false;
        }
        return true;
    }

    public final void onUpdate(float dt)
    {
    }

    public final void onInit(Button _parent, InterfaceMgr im, DataStorage ds)
    {
        stringId = ds.getValueAsInt("stringId");
        textAlign = ds.getValueAsInt("textAlign");
        fontSize = ds.getValueAsInt("size");
    }

    /**
     * Only stores the id: a label that already exists is not redrawn, because createLabel returns
     * early once labelDrop is set.
     */
    public final void setStringId(int _stringId)
    {
        stringId = _stringId;
    }

    public final int getStringId()
    {
        return stringId;
    }

    private final void createLabel()
    {
        // Keeps repeated attaches from building a second label.
        if (labelDrop != null)
        {
            return;
        }
        Button parent = getParent();
        if (parent instanceof PanelButton)
        {
            WT wt = getManager().getWT();
            // create the text
            BitmapFont f;
            if (fontSize == 0)
            {
                f = GameController.instance.smallFont;
            } else
            {
                f = GameController.instance.bigFont;
            }
            TextLoader tt = GameController.instance.textTable;
            WTDrop parentDrop = ((PanelButton)parent).getDrop();
            WTBitmap b = wt.createBlankBitmap(getWidth(), getHeight());
            b.setColor(255,0,255);
            b.setColorKey(255,0,255);
            // Any exception from text drawing is caught and ignored, so the drop is still added,
            // showing whatever the bitmap holds.
            try
            {
                f.drawText(tt.getLine(stringId), textAlign, 0, getWidth(), 0, getHeight(), b, null, null);
            } catch (Exception e)
            {
            }
            labelDrop = parentDrop.addDrop(b);
            labelDrop.setPosition(getX(),getY());
        }
    }

    /**
     * Only a PanelButton parent has the label removed, matching createLabel, and the blank bitmap
     * made there is destroyed.
     */
    private final void releaseLabel()
    {
        if (labelDrop != null)
        {
            Button parent = getParent();
            if (parent instanceof PanelButton)
            {
                ((PanelButton)parent).getDrop().removeDrop(labelDrop);
                labelDrop.getBitmap().destroy();
                labelDrop.detach();
                labelDrop = null;
            }
        }
    }

}
