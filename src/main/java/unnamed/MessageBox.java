/*
 * Slides a framed message down from above the screen. onInit reads the frame image, text rectangle
 * and speed, setMessage or setMessageById supply the text and flags, and onAttach draws that text
 * once into a bitmap attached to the frame drop. Becoming visible starts the slide-in from minus
 * the button's height. onUpdate then moves the box each frame and tells the manager, which must be
 * a MainMenuController, when the slide-in arrives or a slide-out ends.
 */
package unnamed;

import com.oblario.data.DataStorage;
import com.oblario.ui.Button;
import com.oblario.ui.DropButton;
import com.oblario.ui.InterfaceMgr;

import oblario.webdriver.WT;
import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTCamera;
import oblario.webdriver.WTDrop;

public class MessageBox
  extends DropButton
{
  public static final int OPENING = 1;
  private static final int IDLE = 0;
  private static final int SLIDING_IN = 1;
  private static final int SLIDING_OUT = 2;
  private WTDrop frameDrop;
  private WTDrop textDrop;
  private WTDrop placeholderDrop;
  private WTDrop spareDrop;
  private String imagePath;
  /**
   * Drawn only in createDrops, so it must be set before onAttach to appear.
   */
  private String text = "";
  /**
   * Bit 0x1 makes the child with id 400 visible and active when the box is shown.
   */
  private int flags;
  /**
   * x, y, width and height of the text area, relative to the frame drop.
   */
  private int[] textArea = new int[4];
  private float speed;
  private float offset;
  private boolean built = false;
  private int slideState;
  private int messageId;

  public final int getMessageId()
  {
    return messageId;
  }

  public final WTDrop getFrameDrop()
  {
    return frameDrop;
  }

  /**
   * Reports the frame as the fore drop, so base-class code asking for the fore drop works on the
   * frame.
   */
  public final WTDrop getForeDrop()
  {
    return frameDrop;
  }

  public final void onMouseOver()
  {
  }

  public final void onKeyEvent(int keyCode, boolean pressed)
  {
  }

  public final void onUpdate(float delta)
  {
    if (!built) {
      return;
    }
    switch (slideState)
    {
    case SLIDING_IN:
      // Example: speed 400 and delta 0.05 move the box 20 pixels per frame, so a box 120 high
      // coming from -120 reaches 0 after six frames.
      offset += speed * delta;
      // Slide-in ends at y = 0 and tells the menu controller via onMessageBoxShown.
      if (offset >= 0.0F)
      {
        offset = 0.0F;
        slideState = IDLE;

        ((MainMenuController)getManager()).onMessageBoxShown();
      }
      setPosition(getX(), (int)offset);
      frameDrop.setPosition(getX(), (int)offset);
      break;
    case SLIDING_OUT:
      offset -= speed * delta;
      // The slide-out ends once the box sits fully above the top edge, at minus its height.
      if (offset <= -getHeight())
      {
        offset = (-getHeight());
        slideState = IDLE;

        ((MainMenuController)getManager()).activateMenuButtons();
      }
      setPosition(getX(), (int)offset);
      frameDrop.setPosition(getX(), (int)offset);
    }
  }

  public final void onDeactivate()
  {
  }

  public final void onDestroy()
  {
    releaseDrops();
  }

  public final void setMessage(int id, String message, int flags)
  {
    messageId = id;
    text = message;
    this.flags = flags;
  }

  public final void setMessageById(int id, int flags)
  {
    messageId = id;
    text = GameController.instance.textTable.getLine(id);
    this.flags = flags;
  }
  
  public final void onAttach()
  {
    createDrops();
  }

  public final void onVisibilityChange()
  {
    if (isVisible())
    {
      slideState = SLIDING_IN;
      offset = (-getHeight());
      boolean isOpening = (flags & 0x1) > 0;
      getChildByID(400).setVisible(isOpening);
      getChildByID(400).setActive(isOpening);
    }
  }

  public final void onActivate()
  {
  }

  /**
   * Ready once the shared small font used for the message reports it is loaded.
   */
  public final boolean isLoaded()
  {
    return GameController.instance.smallFont.ensureLoaded();
  }

  private final void releaseDrops()
  {
    // built makes a second release a no-op, so onDetach followed by onDestroy frees the drops only
    // once.
    if (!built) {
      return;
    }
    getManager().getCamera().removeDrop(frameDrop);

    frameDrop.removeDrop(textDrop);
    // Only the text bitmap was created here; the frame bitmap came from the manager and is not
    // destroyed.
    textDrop.getBitmap().destroy();
    textDrop.detach();
    textDrop = null;

    frameDrop.detach();
    frameDrop = null;

    built = false;
  }

  public final void onClick()
  {
  }

  public final void onDetach()
  {
    releaseDrops();
  }

  public final void onInit(Button b, InterfaceMgr manager, DataStorage data)
  {
    imagePath = data.getValueAsString("image");
    textArea[0] = data.getValueAsInt("textArea_x");
    textArea[1] = data.getValueAsInt("textArea_y");
    textArea[2] = data.getValueAsInt("textArea_width");
    textArea[3] = data.getValueAsInt("textArea_height");
    speed = data.getValueAsFloat("speed");
  }

  public final void onBringToFront()
  {
  }

  public final void onMouseOut()
  {
  }

  private final void createDrops()
  {
    WT wt = getManager().getWT();
    WTCamera camera = getManager().getCamera();

    WTBitmap bitmap = getManager().getBitmap(imagePath);
    // The color key on both bitmaps makes magenta pixels transparent, including the unfilled part
    // of the text area.
    bitmap.setColorKey(255, 0, 255);
    frameDrop = camera.addDrop(bitmap, true);

    WTBitmap textBmp = wt.createBlankBitmap(textArea[2], textArea[3]);
    textBmp.setColor(255, 0, 255);
    textBmp.setColorKey(255, 0, 255);
    GameController.instance.smallFont.drawText(text, 1, 0, textArea[2], 0, textArea[3], textBmp, null, null);
    textDrop = frameDrop.addDrop(textBmp);
    textDrop.setPosition(textArea[0], textArea[1]);
    textDrop.setFiltering(false);
    textDrop.make3d(true);

    // The frame starts hidden above the top edge until the slide-in moves it down.
    offset = (-getHeight());
    frameDrop.setPosition(getX(), (int)offset);

    built = true;
  }
}
