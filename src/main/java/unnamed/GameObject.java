/*
 * Holds the engine handles that every game object shares, plus a registry of all live objects and
 * typed lists of those that are Updatable, MouseEventListener, KeyHandler or Ticker. initialize
 * must run once before the other methods; it allocates the lists and applies options to webDriver.
 * register appends an object to each list it qualifies for and stores its slot index in the
 * object, which lets unregister remove it by swapping in the last entry. shutdown and trimObjects
 * repeatedly delete and unregister the last object; shutdown then releases all shared state and
 * stops webDriver.
 */
package unnamed;

import java.applet.Applet;
import java.util.Hashtable;

import netscape.javascript.JSObject;

import oblario.webdriver.WT;

// Base class for all game objects
public abstract class GameObject
{
    
    /**
     * Set to 0 by initialize and not read in this class.
     */
    public static int mode;
    public static WT webDriver;
    public static SceneManager assets;
    public static Applet applet;
    public static JSObject jsWindow;
    public static String basePath;
    /**
     * Live entries occupy indexes 0 to objectCount - 1, and the same holds for each typed list and
     * its count.
     */
    public static GameObject[] objects;
    public static Updatable[] sprites;
    public static MouseEventListener[] widgets;
    public static KeyHandler[] effects;
    public static Ticker[] tickers;
    public static int objectsCapacity;
    public static int objectCount;
    public static int spritesCapacity;
    public static int spriteCount;
    public static int widgetsCapacity;
    public static int widgetCount;
    public static int effectsCapacity;
    public static int effectCount;
    public static int tickersCapacity;
    public static int tickerCount;
    /**
     * Created by initialize and cleared by shutdown; nothing in this class stores entries in it.
     */
    private static Hashtable registry;
    
    /**
     * Each index is the object's slot in the matching list, or -1 when the object is not in that
     * list; unregister keeps these in step when entries move.
     */
    public int objectIndex = -1;
    private int spriteIndex = -1;
    private int widgetIndex = -1;
    private int effectIndex = -1;
    private int tickerIndex = -1;

    public GameObject()
    {
    }

    public static final synchronized void unregister(GameObject previousOwner)
    {
        // Swap-with-last removal: with tickers {A, B, C} and A at index 0, the count drops to 2, C
        // moves to slot 0 with its index set to 0, and slot 2 is cleared. The casts rely on
        // register only putting GameObjects into the typed lists. When the object is itself the
        // last entry, it is moved onto itself and its index then reset to -1.
        if(previousOwner.tickerIndex != -1)
        {
            GameObject.tickers[previousOwner.tickerIndex] = GameObject.tickers[--GameObject.tickerCount];
            ((GameObject) tickers[previousOwner.tickerIndex]).tickerIndex = previousOwner.tickerIndex;
            GameObject.tickers[GameObject.tickerCount] = null;
            previousOwner.tickerIndex = -1;
        }
        if(previousOwner.effectIndex != -1)
        {
            GameObject.effects[previousOwner.effectIndex] = GameObject.effects[--GameObject.effectCount];
            ((GameObject) effects[previousOwner.effectIndex]).effectIndex = previousOwner.effectIndex;
            GameObject.effects[GameObject.effectCount] = null;
            previousOwner.effectIndex = -1;
        }
        if(previousOwner.widgetIndex != -1)
        {
            GameObject.widgets[previousOwner.widgetIndex] = GameObject.widgets[--GameObject.widgetCount];
            ((GameObject) widgets[previousOwner.widgetIndex]).widgetIndex = previousOwner.widgetIndex;
            GameObject.widgets[GameObject.widgetCount] = null;
            previousOwner.widgetIndex = -1;
        }
        if(previousOwner.spriteIndex != -1)
        {
            GameObject.sprites[previousOwner.spriteIndex] = GameObject.sprites[--GameObject.spriteCount];
            ((GameObject) sprites[previousOwner.spriteIndex]).spriteIndex = previousOwner.spriteIndex;
            GameObject.sprites[GameObject.spriteCount] = null;
            previousOwner.spriteIndex = -1;
        }
        // Every index ends at -1, so a second unregister of the same object does nothing.
        if(previousOwner.objectIndex != -1)
        {
            GameObject.objects[previousOwner.objectIndex] = GameObject.objects[--GameObject.objectCount];
            ((GameObject) objects[previousOwner.objectIndex]).objectIndex = previousOwner.objectIndex;
            GameObject.objects[GameObject.objectCount] = null;
            previousOwner.objectIndex = -1;
        }
    }

    public static final void shutdown()
    {
        // Returns at once when initialize has not succeeded or shutdown has already run.
        if(webDriver == null)
        {
            return;
        }
        GameObject currentObject = null;
        do
        {
            // Each pass removes the last object. delete may unregister the object itself, as
            // AccuracyMeter.delete does, in which case the following unregister finds nothing to
            // do. Each step has its own catch, so one failing delete does not stop the teardown.
            if(objectCount <= 0)
            {
                break;
            }
            int lastIndex = objectCount - 1;
            try
            {
                currentObject = objects[lastIndex];
            }
            catch(Exception e) { }
            try
            {
                currentObject.delete();
            }
            catch(Exception e) { }
            try
            {
                unregister(currentObject);
            }
            catch(Exception e) { }
            currentObject = null;
        } while(true);
        // Shared references are cleared only after every object is gone, so delete methods can
        // still reach assets and webDriver.
        registry.clear();
        registry = null;
        objects = null;
        sprites = null;
        widgets = null;
        effects = null;
        tickers = null;
        assets = null;
        applet = null;
        jsWindow = null;
        basePath = null;
        // webDriver is stopped and nulled last, which lets initialize run again.
        webDriver.stop();
        webDriver = null;
    }

    public static final void trimObjects()
    {
        if(webDriver == null)
        {
            return;
        }
        GameObject currentObject = null;
        do
        {
            // Removing from the end never moves the other entries, so the objects in slots 0 to 3
            // survive.
            if(objectCount <= 4)
            {
                break;
            }
            int lastIndex = objectCount - 1;
            try
            {
                currentObject = objects[lastIndex];
            }
            catch(Exception e) { }
            try
            {
                currentObject.delete();
            }
            catch(Exception e) { }
            try
            {
                unregister(currentObject);
            }
            catch(Exception e) { }
            currentObject = null;
        } while(true);
    }

    public static final int initialize(WT wt)
    {
        // Returns 0 on success, 1 if already initialized, 2 for a null argument and 3 if setup
        // threw; in the last case webDriver is cleared so a later call can try again.
        if(webDriver != null)
        {
            return 1;
        }
        if(wt == null)
        {
            return 2;
        }
        try
        {
            mode = 0;
            // The lists start at 100 or 10 slots; tickers is left for register to allocate when
            // the first Ticker arrives.
            GameObject.objects = new GameObject[100];
            GameObject.objectsCapacity = 100;
            GameObject.objectCount = 0;
            GameObject.sprites = new Updatable[100];
            GameObject.spritesCapacity = 100;
            GameObject.spriteCount = 0;
            GameObject.widgets = new MouseEventListener[10];
            GameObject.widgetsCapacity = 10;
            GameObject.widgetCount = 0;
            GameObject.effects = new KeyHandler[10];
            GameObject.effectsCapacity = 10;
            GameObject.effectCount = 0;
            GameObject.tickersCapacity = 100;
            GameObject.tickerCount = 0;
            GameObject.registry = new Hashtable();
            webDriver = wt;
            GameObject.webDriver.designedForVersion("2.1");
            GameObject.webDriver.setMaxDownloads(5);
            GameObject.webDriver.setMaxFramesPerSecond(60);
            GameObject.webDriver.setRenderOption(2, 1);
            GameObject.webDriver.setOption(0, 0);
            GameObject.webDriver.setErrorHandling(0);
            GameObject.webDriver.setRenderOption(1, 0);
            GameObject.webDriver.setRenderOption(2, 1);
            // assets and its scene are created last, so a return of 0 always leaves assets.scene
            // set.
            assets = new SceneManager();
            assets.scene = new ViewCamera();
            return 0;
        }
        catch(Exception e)
        {
            webDriver = null;
        }
        return 3;
    }

    /**
     * Appends the object to objects and to each typed list it belongs to, growing full arrays by a
     * fixed step. An object that is already registered is left where it is.
     */
    public static final synchronized void register(GameObject object)
    {
        if(object.objectIndex != -1)
        {
            return;
        }
        // Exceptions are swallowed, so a failure partway through leaves the object in whichever
        // lists it had already joined.
        try
        {
            // When full, objects grows by 300 slots: at 100 of 100 it is replaced by a 400-slot
            // array holding the same 100 entries. sprites also grows by 300; widgets, effects and
            // tickers grow by 10.
            if(objectCount == objectsCapacity)
            {
                if(objects == null)
                {
                    objects = new GameObject[objectsCapacity];
                }
                GameObject rebuiltArray[] = new GameObject[objectsCapacity + 300];
                if(objects != null)
                {
                    System.arraycopy(objects, 0, rebuiltArray, 0, objectCount);
                }
                objects = rebuiltArray;
                objectsCapacity += 300;
            }
            // The slot index is stored before the count is incremented, so it always equals the
            // entry's position.
            object.objectIndex = objectCount;
            objects[objectCount] = object;
            objectCount++;
            // An object implementing several of these interfaces is placed in each matching list.
            if(object instanceof Updatable)
            {
                if(sprites == null)
                {
                    sprites = new Updatable[spritesCapacity];
                }
                if(spriteCount == spritesCapacity)
                {
                    Updatable rebuiltArray2[] = new Updatable[spritesCapacity + 300];
                    if(sprites != null)
                    {
                        System.arraycopy(sprites, 0, rebuiltArray2, 0, spriteCount);
                    }
                    sprites = rebuiltArray2;
                    spritesCapacity += 300;
                }
                object.spriteIndex = spriteCount;
                sprites[spriteCount] = (Updatable) object;
                spriteCount++;
            } else
            {
                // Non-matching objects get -1 explicitly, so unregister skips that list.
                object.spriteIndex = -1;
            }
            if(object instanceof MouseEventListener)
            {
                if(widgets == null)
                {
                    widgets = new MouseEventListener[widgetsCapacity];
                }
                if(widgetCount == widgetsCapacity)
                {
                    MouseEventListener rebuiltArray3[] = new MouseEventListener[widgetsCapacity + 10];
                    if(widgets != null)
                    {
                        System.arraycopy(widgets, 0, rebuiltArray3, 0, widgetCount);
                    }
                    widgets = rebuiltArray3;
                    widgetsCapacity += 10;
                }
                object.widgetIndex = widgetCount;
                widgets[widgetCount] = (MouseEventListener) object;
                widgetCount++;
            } else
            {
                object.widgetIndex = -1;
            }
            if(object instanceof KeyHandler)
            {
                if(effects == null)
                {
                    effects = new KeyHandler[effectsCapacity];
                }
                if(effectCount == effectsCapacity)
                {
                    KeyHandler rebuiltArray4[] = new KeyHandler[effectsCapacity + 10];
                    if(effects != null)
                    {
                        System.arraycopy(effects, 0, rebuiltArray4, 0, effectCount);
                    }
                    effects = rebuiltArray4;
                    effectsCapacity += 10;
                }
                object.effectIndex = effectCount;
                effects[effectCount] = (KeyHandler) object;
                effectCount++;
            } else
            {
                object.effectIndex = -1;
            }
            if(object instanceof Ticker)
            {
                if(tickers == null)
                {
                    tickers = new Ticker[tickersCapacity];
                }
                if(tickerCount == tickersCapacity)
                {
                    Ticker rebuiltArray5[] = new Ticker[tickersCapacity + 10];
                    if(tickers != null)
                    {
                        System.arraycopy(tickers, 0, rebuiltArray5, 0, tickerCount);
                    }
                    tickers = rebuiltArray5;
                    tickersCapacity += 10;
                }
                object.tickerIndex = tickerCount;
                tickers[tickerCount] = (Ticker) object;
                tickerCount++;
            } else
            {
                object.tickerIndex = -1;
            }
        }
        catch(Exception e) { }
    }

    /**
     * Subclasses release their own resources here; shutdown and trimObjects call it before
     * unregister.
     */
    public abstract void delete();
}
