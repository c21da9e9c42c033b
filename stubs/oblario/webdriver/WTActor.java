// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

/** An actor: no mesh is read; every motion lasts one second; its one child stands for the model's first bone group. */
public class WTActor extends WTGroup
{
    private String motion;

    WTActor()
    {
        super(262198);
        addObject(new Bone());
    }

    /** The model's first child group, where a held ball sits: at the actor's origin. */
    static class Bone extends WTGroup
    {
        /** The positions of the groups above it added up (no rotation or scale). */
        @Override
        public WTVector3D getAbsolutePosition()
        {
            float x = 0, y = 0, z = 0;
            for (WTContainer c = parent; c != null; c = c.parent)
            {
                WTVector3D p = c.getAbsolutePosition();
                x += p.getX();
                y += p.getY();
                z += p.getZ();
            }
            return new Vec3(x, y, z);
        }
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

    public void setOpacity(int opacity) {}

    public void setScale(float s) {}

    public void setLODMax(float f) {}

    public void setLODQuality(float f) {}
}
