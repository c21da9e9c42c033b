/*
 * Moves a panel image vertically between startY and finalY at a configured speed, with an optional
 * delay before the move starts. showAfterDelay and hideAfterDelay either start the move at once or
 * enter a wait state that onUpdate counts down. A looping sound plays while the panel moves; when
 * a move ends the sound stops and the manager, which must be a MainMenuController, is told.
 * LoadScreen and PictureButton attach their drops to this panel's drop, so they move with it.
 */
package unnamed;

import com.oblario.data.DataStorage;
import com.oblario.ui.Button;
import com.oblario.ui.InterfaceMgr;

import oblario.webdriver.WTAudioClip;
import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTCamera;
import oblario.webdriver.WTDrop;

public class PanelButton
  extends Button
{
  private static final int STATE_IDLE = 0;
  private static final int STATE_WAIT = 1;
  private static final int STATE_SHOWING = 2;
  private static final int STATE_HIDING = 3;
  private WTDrop drop;
  private int startY;
  private int finalY;
  private String imagePath;
  /**
   * One of the STATE_ codes; the default 0 is STATE_IDLE, in which onUpdate does nothing.
   */
  private int state;
  private float timer;
  private float waitDuration;
  /**
   * The state entered when a wait ends.
   */
  private int nextState;
  private float speed;
  private float currentY;
  private WTAudioClip sound;

  public final WTDrop getDrop()
  {
    return drop;
  }

  public final void onMouseOver()
  {
  }

  public final void onKeyEvent(int keyCode, boolean pressed)
  {
  }

  public final void onUpdate(float delta)
  {
    switch (state)
    {
    case STATE_WAIT:
      timer += delta;
      if (timer >= waitDuration)
      {
        // Reset so the next wait counts from zero.
        timer = 0.0F;
        state = nextState;

        GameController.playClip(sound, -1, true);
      }
      break;
    case STATE_SHOWING:
      // Showing moves toward larger y. Example: startY -300, finalY 0, speed 600 and delta 0.1
      // move the panel 60 pixels per frame, so it arrives after five frames.
      currentY += speed * delta;
      if (currentY >= finalY)
      {
        currentY = finalY;
        state = STATE_IDLE;

        GameController.stopClip(sound);
        
        ((MainMenuController)getManager()).onPanelShown(this);
      }
      setPosition(getX(), (int)currentY);
      drop.setPosition(getX(), (int)currentY);
      break;
    case STATE_HIDING:
      currentY -= speed * delta;
      boolean triggerMessage = false;
      // Clamped to startY so an overshoot never leaves the panel past its start.
      if (currentY <= startY)
      {
        currentY = startY;
        state = STATE_IDLE;

        GameController.stopClip(sound);
        
        triggerMessage = true;
      }
      // The final position is set before the manager is told, so the hidden callback sees the
      // panel at startY.
      setPosition(getX(), (int)currentY);
      drop.setPosition(getX(), (int)currentY);
      if (triggerMessage)
      {
        ((MainMenuController)getManager()).onPanelHidden(this);
        return;
      }
      break;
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

  public final void onVisibilityChange()
  {
  }

  public final void hideAfterDelay(float delay)
  {
    // A delay of zero or less starts hiding at once, with the sound; otherwise the wait state
    // switches to hiding later.
    if (delay <= 0.0F)
    {
      state = STATE_HIDING;

      GameController.playClip(sound, -1, true);
    }
    else
    {
      state = STATE_WAIT;
      nextState = STATE_HIDING;
      waitDuration = delay;
    }
  }

  public final void onActivate()
  {
  }

  public final boolean isLoaded()
  {
    return true;
  }

  private final void releaseDrop()
  {
    if (drop != null)
    {
      // The sound reference is dropped; createDrop loads it again on the next attach.
      sound = null;
      getManager().getCamera().removeDrop(drop);
      drop.detach();
      drop = null;
    }
  }

  public final void showAfterDelay(float delay)
  {
    if (delay <= 0.0F)
    {
      state = STATE_SHOWING;

      GameController.playClip(sound, -1, true);
    }
    else
    {
      state = STATE_WAIT;
      nextState = STATE_SHOWING;
      waitDuration = delay;
    }
  }

  public final void onResize()
  {
  }

  public final void onClick()
  {
  }

  public final void onDetach()
  {
    releaseDrop();
  }

  public final void onInit(Button b, InterfaceMgr manager, DataStorage data)
  {
    imagePath = data.getValueAsString("image");
    startY = data.getValueAsInt("startY");
    finalY = data.getValueAsInt("finalY");
    speed = data.getValueAsFloat("speed");
  }

  public final void onBringToFront()
  {
  }

  public final void onMouseOut()
  {
  }

  private final void createDrop()
  {
    // The null check keeps a repeated attach from adding a second drop to the camera.
    if (drop == null)
    {
      sound = getManager().getSound("sounds/chains.wwv", false);

      WTCamera camera = getManager().getCamera();

      WTBitmap bitmap = getManager().getBitmap(imagePath);
      bitmap.setColorKey(255, 0, 255);

      drop = camera.addDrop(bitmap, true);

      // The button and its drop both start at startY, and currentY matches so movement begins from
      // there.
      setPosition(getX(), startY);
      drop.setPosition(getX(), startY);
      currentY = startY;

      drop.bringToFront();
    }
  }

  public final void onMove()
  {
  }
}
