// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

/** The engine's own vector: every getter hands out a fresh copy. */
final class Vec3 implements WTVector3D
{
    private float x, y, z;

    Vec3(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public float getZ() { return z; }

    public void setX(float x) { this.x = x; }

    public void setY(float y) { this.y = y; }

    public void setZ(float z) { this.z = z; }
}
