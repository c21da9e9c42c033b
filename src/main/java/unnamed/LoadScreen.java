package unnamed;

import com.oblario.data.DataStorage;
import com.oblario.ui.Button;
import com.oblario.ui.InterfaceMgr;

import oblario.webdriver.WT;
import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTDrop;
import oblario.webdriver.WTFont;

public class LoadScreen
  extends Button
{
  private WTFont font;
  private WTDrop drop;
  private float elapsed;
  private int animStep;
  private int textIndex;
  private String[] loadingTexts = {"Loading.", "Loading..", "Loading..."};
  private boolean initialized;

  public final void onMouseOver()
  {
  }

  public final void onKeyEvent(int keyCode, boolean pressed)
  {
  }

  public final void onUpdate(float delta)
  {
    // -1 means the drop has been released, so there is nothing to draw into.
    if (animStep == -1)
    {
      return;
    }
    elapsed += delta;
    // Example: with delta 0.3 per frame, elapsed reaches 0.9 on the third frame; the text advances
    // and elapsed restarts at 0, dropping the 0.15 overshoot.
    if (elapsed >= 0.75F)
    {
      renderText();
      elapsed = 0.0F;
      animStep += 1;
    }
  }

  public final void onDeactivate()
  {
  }

  public final void onDestroy()
  {
    releaseDrop();
  }

  public final void onAttach()
  {
    createDrop();
  }

  public final void onVisibilityChange() {}

  public final void onActivate()
  {
  }

  public final boolean isLoaded()
  {
    // Ready only after onInit ran and the shared big font reports it is loaded.
    if ((initialized) && (GameController.instance.bigFont.ensureLoaded()))
    {
      return true;
    }
    return false;
  }

  private final void releaseDrop()
  {
    if (drop == null)
    {
      return;
    }
    getManager().getCamera().removeDrop(this.drop);
    // createDrop made this bitmap, so it is destroyed here along with the drop.
    drop.getBitmap().destroy();
    drop.detach();
    drop = null;
    animStep = -1;
  }

  public final void onClick()
  {
  }

  public final void onResize() {}

  public final void onDetach()
  {
    releaseDrop();
  }

  public final void onInit(Button b, InterfaceMgr manager, DataStorage data)
  {
    TextLoader t = GameController.instance.textTable;
    loadingTexts[0] = (t.getLine(26) + ".");
    loadingTexts[1] = (t.getLine(26) + "..");
    loadingTexts[2] = (t.getLine(26) + "...");
    initialized = true;
  }

  public final void onBringToFront()
  {
  }

  public final void onMouseOut()
  {
  }

  private final void createDrop()
  {
    TextLoader t = GameController.instance.textTable;
    loadingTexts[0] = (t.getLine(26) + ".");
    loadingTexts[1] = (t.getLine(26) + "..");
    loadingTexts[2] = (t.getLine(26) + "...");
    
    initialized = true;

    WT wt = getManager().getWT();
    getManager().getCamera();
    wt.getWidth();
    wt.getHeight();
    
    // The bitmap is the full button width by 50 pixels; filling it with the color that is also the
    // color key makes the background transparent.
    WTBitmap bmp = wt.createBlankBitmap(getWidth(), 50);
    bmp.setColor(255, 0, 255);
    bmp.setColorKey(255, 0, 255);
    // Requires the parent to be a PanelButton; the label sits at 0, 100 relative to the panel's
    // drop and moves with it.
    drop = ((PanelButton)getParent()).getDrop().addDrop(bmp);
    drop.setPosition(0, 100);
    renderText();
    animStep = 0;
  }

  public final void onMove() {}

  private final void renderText()
  {
    WTBitmap bm = drop.getBitmap();
    // Clears the previous text to the transparent color before drawing the next one.
    bm.setColor(255, 0, 255);
    // Advances before drawing and wraps after the last entry, so the indices go 1, 2, 0, 1; the
    // first draw from createDrop shows the two-dot text.
    textIndex += 1;
    if (textIndex > this.loadingTexts.length - 1)
    {
      textIndex = 0;
    }
    GameController.instance.bigFont.drawText(loadingTexts[textIndex], 1, 0, bm.getWidth(), 0, bm.getHeight(), bm, null, null);
  }
}
