/*
 * Shows a fixed image as a child drop of the parent PanelButton's drop, so it moves with the panel
 * and is placed at the button's x and y relative to that drop. Nothing is created or released when
 * the parent is not a PanelButton.
 */
package unnamed;

import com.oblario.data.DataStorage;
import com.oblario.ui.Button;
import com.oblario.ui.InterfaceMgr;

import oblario.webdriver.WTDrop;

public class PictureButton
  extends Button
{
  private WTDrop picture;
  private String imagePath;
  private String alphaPath;
  /**
   * True only when onInit found a non-empty alpha path; it selects the image-plus-alpha bitmap in
   * createPicture.
   */
  private boolean hasAlpha;

  public final void onMouseOver()
  {
  }

  public final void onKeyEvent(int keyCode, boolean pressed)
  {
  }

  public final void onUpdate(float delta)
  {
  }

  public final void onDeactivate()
  {
  }

  public final void onDestroy()
  {
  }

  public final void onAttach()
  {
    createPicture();
  }

  public final void onVisibilityChange()
  {
  }

  public final void onActivate()
  {
  }

  public final boolean isLoaded()
  {
    return true;
  }

  private final void releasePicture()
  {
    // Removal goes through the panel's drop because createPicture attached the picture there.
    if (picture != null)
    {
      Button parent = getParent();
      if ((parent instanceof PanelButton))
      {
        ((PanelButton)parent).getDrop().removeDrop(picture);
        picture.detach();
        picture = null;
      }
    }
  }

  public final void onClick()
  {
  }

  public final void onResize()
  {
  }

  public final void onDetach()
  {
    releasePicture();
  }

  public final void onInit(Button b, InterfaceMgr manager, DataStorage data)
  {
    imagePath = data.getValueAsString("image");
    alphaPath = data.getValueAsString("alpha");
    if ((alphaPath != null) && (!alphaPath.equalsIgnoreCase(""))) {
      hasAlpha = true;
    }
  }

  public final void onBringToFront()
  {
  }

  public final void onMouseOut()
  {
  }

  private final void createPicture()
  {
    // The null check keeps a repeated attach from adding a second picture.
    if (picture == null)
    {
      Button parent = getParent();
      if ((parent instanceof PanelButton))
      {
        PanelButton panel = (PanelButton)parent;
        WTDrop panelDrop = panel.getDrop();

        if (hasAlpha) {
          picture = panelDrop.addDrop(getManager().getAlpha(imagePath, alphaPath, false));
        } else {
          String fileName = imagePath;
          // "~help~" picks a help image per language, using the language set through
          // Main.setLanguage.
          if (imagePath.equalsIgnoreCase("~help~"))
          {
            fileName = "images/ui/help" + GameConfig.getLanguage() + ".wjp";
          }
          picture = panelDrop.addDrop(getManager().getBitmap(fileName));
        }
        // Filtering is turned off and the drop is made 3d, as the other buttons here do for their
        // images.
        picture.setFiltering(false);
        picture.make3d(true);
        picture.setPosition(getX(), getY());
      }
    }
  }
  
	public final void onMove()
	{
	}

}
