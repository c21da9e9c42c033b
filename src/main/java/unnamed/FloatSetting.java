package unnamed;

// Configuration setting class for floating point values
class FloatSetting
{

    String label;
    String action;
    int keyCode;
    StatusListener listener;
    float value;
    float scale;
    final InputBase owner;

    // Set the new value and notify listener if different
    final void setValue(float f)
    {
        // Changes under 0.01 are ignored, so a slow drift in small steps is never stored or
        // reported.
        if(Math.abs(value - f) < 0.01F)
        {
            return;
        }
        value = f;
        if(listener != null)
        {
            listener.onStatus(keyCode, action, value);
        }
    }

    // Construct a new float setting with listener
    FloatSetting(InputBase inputBase, String inputName, int code, String actionName, StatusListener statusListener)
    {
        owner = inputBase;
        value = 0.0F;
        scale = 1.0F;
        label = inputName;
        action = actionName;
        keyCode = code;
        listener = statusListener;
    }

}
