/*
 * Builds a stage with four layer groups (world, player, enemy, effect), registers itself for the
 * driver's render, keyboard, mouse and exception callbacks, and then starts the driver. Render
 * events advance the sprites, key events go to the effects and mouse events go to the widgets.
 * Bitmaps, audio clips, shaders and masked bitmaps are cached by name in hashtables unless a
 * unique copy is requested. delete stops the driver, tears the groups down recursively, clears the
 * caches and nulls the stage, the groups and the tables, so no layer or cache method may be called
 * afterwards.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import oblario.webdriver.WTActor;
import oblario.webdriver.WTAudioClip;
import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTCamera;
import oblario.webdriver.WTContainer;
import oblario.webdriver.WTDrop;
import oblario.webdriver.WTEvent;
import oblario.webdriver.WTEventCallback;
import oblario.webdriver.WTGroup;
import oblario.webdriver.WTLight;
import oblario.webdriver.WTMousePollInfo;
import oblario.webdriver.WTObject;
import oblario.webdriver.WTStage;
import oblario.webdriver.WTSurfaceShader;

public class SceneManager extends GameObject implements WTEventCallback, InputListener
{
  public ViewCamera scene = null;

  /**
   * Seconds for the current frame, capped at 0.1; it is passed to every sprite's update.
   */
  private float frameTime;
  private WTMousePollInfo mousePollInfo = null;
  private Hashtable audioClips, bitmaps, maskedBitmaps, shaders;
  private int reserved1 = 0, reserved2 = 0, reserved3 = 0, reserved4 = 0, reserved5 = 0;

  public static WTStage stage; 

  /**
   * These groups and stage are static, so constructing another SceneManager replaces them for
   * every instance.
   */
  private static WTGroup worldGroup, playerGroup, enemyGroup, effectGroup;

  public final void remove(WTObject object)
  {
    removeFromLayer(object, 0);
  }

  public final void removeFromLayer(WTObject object, int layerID)
  {
    // getLayerGroup can return null once delete has cleared the groups, so both null checks end
    // the call quietly.
    if(object == null) return;
    WTGroup layer = getLayerGroup(layerID);
    if(layer == null) return;
    // The type code selects which removeObject overload and cast to use. Unlisted codes try the
    // group overload, and any exception from that attempt is swallowed.
    switch(object.getObjectType())
    {
      case 6:
        layer.removeObject((WTContainer) object);
        break;
      case 54:
        layer.removeObject((WTGroup) object);
        break;
      case 86:
        layer.removeObject((WTCamera) object);
        break;
      case 150:
        layer.removeObject((WTLight) object);
        break;
      case 262198:
        layer.removeObject((WTActor) object);
        break;
      default:
        try { layer.removeObject((WTGroup) object); } catch(Exception e) {}
        break;
    }
  }

  /**
   * Clears user data and detaches the group, then tears down its children recursively; it is
   * static because delete and the recursion call it without an instance.
   */
  public static final void detachGroup(WTGroup group)
  {    
    if(group == null) return;    
    ((WTObject) group).setUserData(null);
    ((WTContainer) group).detach();
    // Walking from the last child to the first keeps the indices still to visit valid as children
    // are removed.
    for(int i = group.getChildCount() - 1; i >= 0; i--)
    {
      WTObject drop = group.getChildByIndex(i);
      drop.setUserData(null);
      switch(drop.getObjectType())
      {
        case 6:
          ((WTContainer) drop).detach();
          group.removeObject((WTContainer) drop);
          break;
        case 54:
          detachGroup((WTGroup) drop);
          group.removeObject((WTGroup) drop);
          break;
        case 86:
          detachCamera((WTCamera) drop);
          group.removeObject((WTCamera) drop);
          break;
        case 150:
          ((WTLight) drop).detach();
          group.removeObject((WTLight) drop);
          break;
        case 262198:
          // An actor is passed to detachGroup like a group, so its own children are torn down too.
          detachGroup((WTActor) drop);
          group.removeObject((WTActor) drop);
          break;
        // Children with other type codes keep their user data cleared but stay attached and in the
        // group.
        default: break;
      }
    }    
  }

  public final void stopAllAudio()
  {
    // Only clips in the shared cache are reached; clips from getAudioClip(name, true) are never
    // tracked, so they keep playing.
    Enumeration e = audioClips.elements();
    while(e.hasMoreElements())
      ((WTAudioClip) (e.nextElement())).stop();
  }

  /**
   * Exception events are ignored, and the constructor also turns their notification off.
   */
  public final void onExceptionEvent(WTEvent event){}

  public SceneManager()
  {
    // Setup runs in order: create the groups and caches, set collision masks, add the groups to
    // the stage, hook the callbacks, and only then register and start the driver, so callbacks
    // never see uninitialised tables.
    stage = GameObject.webDriver.createStage();    
    worldGroup = GameObject.webDriver.createGroup();
    playerGroup = GameObject.webDriver.createGroup();
    enemyGroup = GameObject.webDriver.createGroup();
    effectGroup = GameObject.webDriver.createGroup();    
    audioClips = new Hashtable();
    bitmaps = new Hashtable();
    maskedBitmaps = new Hashtable();
    shaders = new Hashtable();    
     
    ((WTContainer) worldGroup).setCollisionMask(0x00);
    ((WTContainer) playerGroup).setCollisionMask(0x01);
    ((WTContainer) enemyGroup).setCollisionMask(0x02);
    ((WTContainer) effectGroup).setCollisionMask(0x04);
    // By this point world has mask 0 and player, enemy and effect each hold a separate bit (1, 2,
    // 4); the groups join the stage in layer order 0 to 3.
    stage.addObject(worldGroup);
    stage.addObject(playerGroup);
    stage.addObject(enemyGroup);
    stage.addObject(effectGroup);
    GameObject.webDriver.setOnExceptionEvent(this);
    GameObject.webDriver.setOnRenderEvent(this);
    GameObject.webDriver.setOnKeyboardEvent(this);
    GameObject.webDriver.setOnMouseEvent(this);
    GameObject.webDriver.setNotifyExceptionEvent(false);
    GameObject.webDriver.setNotifyRenderEvent(true);
    GameObject.webDriver.setNotifyKeyboardEvent(true);
    GameObject.webDriver.setNotifyMouseEvent(3);
      
    GameObject.register(this);
    GameObject.webDriver.start();
  }

  public static final void detachCamera(WTCamera camera)
  {
    ((WTObject) camera).setUserData(null);
    ((WTContainer) camera).detach();
    // Drops are removed from last to first, each torn down depth-first by detachDrop before
    // removal.
    for(int i = camera.getDropCount() - 1; i >= 0; i--)
    {
      WTDrop drop = camera.getDrop(i);
      detachDrop(drop);
      camera.removeDrop(drop);
    }
  }

  public static final void detachDrop(WTDrop drop)
  {    
    ((WTObject) drop).setUserData(null);
    // Recursion clears each descendant before this drop detaches and removes its child, so
    // teardown runs from the leaves upward.
    for(int i = drop.getDropCount() - 1; i >= 0; i--)
    {
      WTDrop drp = drop.getDrop(i);
      detachDrop(drp);
      drp.detach();
      drop.removeDrop(drp);
    }
  }
 
  public final void onKeyboardEvent(WTEvent event)
  {
    // A key state of 1 reaches each effect as pressed; any other value arrives as released.
    for(int i = 0; i < effectCount; i++)
      effects[i].onKeyEvent(event.getKey(), event.getKeyState() == 1);
  }

  public final void add(WTContainer container)
  {
    addToLayer(container, 0);
  }

  public final WTBitmap getSharedBitmap(String name)
  {
    return getBitmap(name, false);
  }

  /**
   * Shared bitmaps are created once per name and cached. Unique ones are built fresh on every call
   * and never cached, so clearCaches will not destroy them and the caller owns them.
   */
  public final WTBitmap getBitmap(String name, boolean isUnique)
  {
    if(!isUnique)
    {
      WTBitmap bitmap = (WTBitmap) bitmaps.get(name);
      if(bitmap != null) return bitmap;
      bitmap = GameObject.webDriver.createBitmap(basePath + name, 2);
      ((WTObject) bitmap).setName("Shared WTBitmap: " + name);
      bitmaps.put(name, bitmap);
      return bitmap;
    } 
 
    WTBitmap bitmap = GameObject.webDriver.createBitmap(basePath + name, 2);
    ((WTObject) bitmap).setName("Unique WTBitmap: " + name);
    return bitmap;
  }

  public final WTBitmap getMaskedBitmap(String bitmap, String mask)
  {
    return loadMaskedBitmap(bitmap, mask, false, false);
  }

  private final WTGroup getLayerGroup(int levelID)
  {
    // Maps layer IDs 0 to 3 to world, player, enemy and effect; addToLayer and removeFromLayer
    // both route through this.
    switch(levelID)
    {
      case 0: 
        return worldGroup;
      case 1:
        return playerGroup;
      case 2:
        return enemyGroup;
      case 3:
        return effectGroup;
      default:
        // Unknown layer IDs fall back to the world group.
        return worldGroup;
    }
  }

  public final void onRenderEvent(WTEvent event)
  {      
     // The interval is divided by 1000 and capped. For example, 250 becomes 0.25, which is clamped
     // to 0.1, so one slow frame never advances sprites by more than 0.1.
     frameTime = event.getInterval() / (float) 1000;
     frameTime = (Math.min(0.1f, frameTime));
     for(int i = 0; i < spriteCount; i++) 
     { 
       // A sprite whose update returns -1 is deleted. An exception from one sprite is swallowed so
       // the remaining sprites still update this frame.
       try{ if(sprites[i].update(frameTime) == -1){ ((GameObject) sprites[i]).delete(); }} catch(Exception e){}
     }     
  }

  public final void onMouseEvent(WTEvent event)
  {
    int evtType = event.getType(), mouseX = event.getX(), mouseY = event.getY(), buttonState = event.getButtonState();
    // The event fields are read once and the same values are handed to every widget.
    for(int i = 0; i < widgetCount; i++) widgets[i].onMouseEvent(evtType, mouseX, mouseY, buttonState);
  }

  public final void addToLayer(WTContainer container, int layerID)
  {
    // Unknown layer IDs land in the world group; the container is made visible only after it is
    // added.
    getLayerGroup(layerID).addObject(container);
    container.setVisible(true);
  }

  public final WTAudioClip getSharedAudioClip(String name)
  {
    return getAudioClip(name, false);
  }

  /**
   * Same caching rule as getBitmap: shared clips are cached by name, unique clips are created
   * fresh and untracked.
   */
  public final WTAudioClip getAudioClip(String name, boolean isUnique)
  {
    if(!isUnique)
    {
      WTAudioClip clip = (WTAudioClip) audioClips.get(name);
      if(clip != null) return clip;
      clip = GameObject.webDriver.createAudioClip(basePath + name, 2);
      ((WTObject) clip).setName("Shared WTAudioClip: " + name);
      audioClips.put(name, clip);
      return clip;
    }
    WTAudioClip clip = GameObject.webDriver.createAudioClip(basePath + name, 2);
    ((WTObject) clip).setName("Unique WTAudioClip: " + name);
    return clip;
  }

  public final void delete()
  {
    // Teardown order: stop the driver, remove the groups from the stage, detach them recursively,
    // then drop the static references.
    GameObject.webDriver.stop();
    stage.removeObject(worldGroup);
    stage.removeObject(playerGroup);
    stage.removeObject(enemyGroup);
    stage.removeObject(effectGroup);
    detachGroup(worldGroup);
    detachGroup(playerGroup);
    detachGroup(enemyGroup);
    detachGroup(effectGroup);
    worldGroup = playerGroup = enemyGroup = effectGroup = null;
    stage = null;
    // clearCaches must run before the next line nulls the tables, or it would throw a
    // NullPointerException.
    clearCaches();
    audioClips = maskedBitmaps = shaders = bitmaps = null;
    GameObject.unregister(this);
    System.gc();
  }

  public final WTSurfaceShader getShader(String name)
  {
    return getShader(false, name);
  }

  /**
   * The boolean comes first here, unlike getBitmap and getAudioClip. Shaders are keyed only by
   * name, and only the suffix of the given name tells shared and unique apart.
   */
  public final WTSurfaceShader getShader(boolean isUnique, String name)
  {
    if(isUnique)
    {
      WTSurfaceShader newShader = GameObject.webDriver.createSurfaceShader();
      ((WTObject) newShader).setName(name + " unique shader");
      return newShader;
    }
    WTSurfaceShader shader = (WTSurfaceShader) shaders.get(name);
    if(shader != null) return shader;
    WTSurfaceShader newShader = GameObject.webDriver.createSurfaceShader();
    ((WTObject) newShader).setName(name + " non-unique shader");
    shaders.put(name, newShader);
    return newShader;
  }
  
  public final void clearCaches()
  {
    audioClips.clear();
    // Only shared and masked bitmaps are destroyed; audio clips and shaders are just dropped from
    // their caches.
    Enumeration maskedIter = maskedBitmaps.elements();
    // Masked bitmaps are unique copies and never appear in bitmaps, so no bitmap is destroyed
    // twice. Masks made with uniqueMask are in neither table and are not destroyed.
    while(maskedIter.hasMoreElements())
      ((WTBitmap) maskedIter.nextElement()).destroy();
    maskedBitmaps.clear();
    shaders.clear();
    Enumeration bitmapIter = bitmaps.elements();
    while(bitmapIter.hasMoreElements())
      ((WTBitmap) bitmapIter.nextElement()).destroy();
    bitmaps.clear();
    System.gc();
  }

  public final WTBitmap loadMaskedBitmap(String bitmapName, String maskName, boolean uniqueBitmap, boolean uniqueMask)
  {
    // The cache key joins both names, e.g. "hero.png" and "mask.png" give "hero.png,mask.png".
    String key = bitmapName + "," + maskName;  
    if(!uniqueBitmap)
    {
      // The lookup ignores uniqueMask, so a cached pair is returned even when a unique mask was
      // asked for.
      WTBitmap bitmap = (WTBitmap) maskedBitmaps.get(key);
      if(bitmap != null) return bitmap;
      // Each pair gets a bitmap of its own, so its mask leaves plain shared uses of that name and
      // other masks of it alone.
      bitmap = getBitmap(bitmapName, true);
      bitmap.setTextureOpacityMask(getBitmap(maskName, uniqueMask));
      maskedBitmaps.put(key, bitmap);
      return bitmap;
    } 
    // With uniqueBitmap set, the pair is built fresh and left out of every cache, so clearCaches
    // never destroys it.
    WTBitmap bitmap = getBitmap(bitmapName, true);
    bitmap.setTextureOpacityMask(getBitmap(maskName, uniqueMask));
    return bitmap;
  }
}
