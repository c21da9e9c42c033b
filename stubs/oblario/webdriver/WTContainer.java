// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

/** A scene node. Positions and orientation are kept as given; no transforms are computed. */
public class WTContainer extends WTObject
{
    private float x, y, z;
    private float fx, fy, fz = 1f, ux, uy = 1f, uz;
    private WTObject attached;
    WTGroup parent;

    WTContainer()
    {
        this(6);
    }

    WTContainer(int objectType)
    {
        super(objectType);
    }

    public void setPosition(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setAbsolutePosition(float x, float y, float z)
    {
        setPosition(x, y, z);
    }

    public WTVector3D getAbsolutePosition()
    {
        return new Vec3(x, y, z);
    }

    public void moveBy(float dx, float dy, float dz)
    {
        setPosition(x + dx, y + dy, z + dz);
    }

    public void setOrientationVector(float fx, float fy, float fz, float ux, float uy, float uz)
    {
        this.fx = fx;
        this.fy = fy;
        this.fz = fz;
        this.ux = ux;
        this.uy = uy;
        this.uz = uz;
    }

    public void setAbsoluteOrientationVector(float fx, float fy, float fz, float ux, float uy, float uz)
    {
        setOrientationVector(fx, fy, fz, ux, uy, uz);
    }

    public WTVector3D getAbsoluteOrientationVector()
    {
        return new Vec3(fx, fy, fz);
    }

    public WTVector3D getAbsoluteOrientationUp()
    {
        return new Vec3(ux, uy, uz);
    }

    public void setRotation(float ax, float ay, float az, float degrees) {}

    public void setScale(float sx, float sy, float sz) {}

    public void setAbsoluteScale(float s) {}

    public void setVisible(boolean visible) {}

    public void setCollisionMask(int mask) {}

    public void makeCollisionBox(int kind) {}

    /** Nothing is ever hit. */
    public WTCollisionInfo checkCollision(float x, float y, float z, boolean flag, int mask, int mode)
    {
        return null;
    }

    /** A unit box in model space: min corner (-1,-1,-1), max corner (1,1,1). */
    public WTVector3D getGeometryExtents(boolean max)
    {
        float v = max ? 1f : -1f;
        return new Vec3(v, v, v);
    }

    public void attach(WTObject geometry) { attached = geometry; }

    public WTObject getAttached() { return attached; }

    public void attachSurfaceShader(WTSurfaceShader shader, float w, float h, int cols, int rows) {}

    /** Releases what is attached; the object itself stays usable. */
    public void detach() { attached = null; }
}
