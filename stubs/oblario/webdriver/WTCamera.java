// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

import java.util.ArrayList;
import java.util.List;

public class WTCamera extends WTContainer
{
    private final List<WTDrop> drops = new ArrayList<WTDrop>();

    WTCamera()
    {
        super(86);
    }

    /** A new top-level drop holding the very bitmap given. */
    public WTDrop addDrop(WTBitmap bitmap, boolean flag)
    {
        WTDrop drop = new WTDrop(bitmap, drops);
        drops.add(drop);
        return drop;
    }

    public void removeDrop(WTDrop drop) { drops.remove(drop); }

    public int getDropCount() { return drops.size(); }

    public WTDrop getDrop(int index) { return drops.get(index); }

    public void setViewRect(int x, int y, int w, int h) {}

    public void setClipping(float far, float near) {}

    public void setFieldOfView(float degrees) {}

    public void suspend() {}
}
