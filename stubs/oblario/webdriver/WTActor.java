// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

/** An actor: no mesh is read; every motion lasts one second. */
public class WTActor extends WTGroup
{
    private String motion;
    private int opacity = 255;

    WTActor()
    {
        super(262198);
    }

    public String getMotionName(int index) { return "motion" + index; }

    public void playMotion(String name) { motion = name; }

    public void blendMotion(String name, float weight, float start, float blend, float f4, float f5, int loop)
    {
        motion = name;
    }

    /** Seconds. */
    public float getMotionLength(String name) { return 1.0f; }

    public void stopMotion() { motion = null; }

    public void stopMotion(String name)
    {
        if (name != null && name.equals(motion))
            motion = null;
    }

    public void setTexture(WTBitmap bitmap, String material) {}

    public void setOpacity(int opacity) { this.opacity = opacity; }

    public void setScale(float s) { setAbsoluteScale(s); }

    public void setLODMax(float f) {}

    public void setLODQuality(float f) {}
}
