package unnamed;

// Configuration setting class for floating point values
class FloatSetting
{

    String label;
    String settingKey;
    int index;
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
            listener.onStatus(index, settingKey, value);
        }
    }

    // Construct a new float setting with listener
    FloatSetting(InputBase inputbase, String s, int i, String s1, StatusListener statuslistener)
    {
        owner = inputbase;
        value = 0.0F;
        scale = 1.0F;
        label = s;
        settingKey = s1;
        index = i;
        listener = statuslistener;
    }

}
