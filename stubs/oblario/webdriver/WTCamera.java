// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

public class WTCamera extends WTContainer
{
    /** The camera's top-level drops are the children of a drop that is never shown. */
    private final WTDrop root = new WTDrop(null, null);

    WTCamera()
    {
        super(86);
    }

    /** A new top-level drop holding the very bitmap given. */
    public WTDrop addDrop(WTBitmap bitmap, boolean flag) { return root.addDrop(bitmap); }

    public void removeDrop(WTDrop drop) { root.removeDrop(drop); }

    public int getDropCount() { return root.getDropCount(); }

    public WTDrop getDrop(int index) { return root.getDrop(index); }

    public void setViewRect(int x, int y, int w, int h) {}

    public void setClipping(float far, float near) {}

    public void setFieldOfView(float degrees) {}

    public void suspend() {}
}
