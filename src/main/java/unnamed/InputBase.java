package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import oblario.webdriver.WTConstants;

/**
 * Binds engine input names (the KEY_* and JOY_* constants of WTConstants) to actions. Each binding
 * is a FloatSetting that a press sets to 1 and a release to 0, which reports
 * onStatus(code, action, value) to its listener. Joystick buttons and stick directions arrive as
 * key events with the JOY_* codes, so nothing is polled.
 */
public abstract class InputBase extends GameObject implements KeyHandler
{
    /** One setting per action, so binding an action again replaces its earlier input. */
    private Hashtable bindings;

    public InputBase()
    {
        bindings = new Hashtable();
        // Registering puts it in the keyboard list, the only route for key events.
        GameObject.register(this);
    }

    /**
     * The name must match a public int field of WTConstants exactly; any lookup failure becomes
     * IllegalArgumentException.
     */
    public void bind(String inputName, String action, StatusListener listener)
    {
        int code;
        try
        {
            code = WTConstants.class.getField(inputName).getInt(null);
        }
        catch(Exception e)
        {
            throw new IllegalArgumentException("Invalid input name " + inputName);
        }
        bindings.put(action, new FloatSetting(this, inputName, code, action, listener));
    }

    public int getJoystickCount()
    {
        return webDriver.getJoystickCount();
    }

    /**
     * Every binding with this code is updated, so one input can drive several actions. The return
     * value is always 0.
     */
    public int onKeyEvent(int keyCode, boolean isDown)
    {
        for(Enumeration e = bindings.elements(); e.hasMoreElements();)
        {
            FloatSetting setting = (FloatSetting)e.nextElement();
            if(setting.keyCode == keyCode)
            {
                setting.setValue(isDown ? 1.0F : 0.0F);
            }
        }
        return 0;
    }

    public abstract void clearInput();

    public abstract void releaseInput();

    /**
     * After this no key events arrive and no bindings remain.
     */
    public void delete()
    {
        GameObject.unregister(this);
        bindings.clear();
    }
}
