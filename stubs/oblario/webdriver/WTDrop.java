// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

import java.util.ArrayList;
import java.util.List;

/** A 2D overlay holding a bitmap; child drops sit relative to their parent. */
public class WTDrop extends WTObject
{
    private final List<WTDrop> drops = new ArrayList<WTDrop>();
    private final List<WTDrop> owner;
    private WTBitmap bitmap;

    WTDrop(WTBitmap bitmap, List<WTDrop> owner)
    {
        super(0x2002);
        this.bitmap = bitmap;
        this.owner = owner;
    }

    public WTDrop addDrop(WTBitmap bitmap)
    {
        WTDrop drop = new WTDrop(bitmap, drops);
        drops.add(drop);
        return drop;
    }

    public void removeDrop(WTDrop drop) { drops.remove(drop); }

    public int getDropCount() { return drops.size(); }

    public WTDrop getDrop(int index) { return drops.get(index); }

    public WTBitmap getBitmap() { return bitmap; }

    public void attach(WTBitmap bitmap) { this.bitmap = bitmap; }

    /** Releases the bitmap; the drop stays usable. */
    public void detach() { bitmap = null; }

    public void setPosition(int x, int y) {}

    public void setSize(int w, int h) {}

    public void setTextureRect(float u0, float v0, float u1, float v1) {}

    public void setVisible(boolean visible) {}

    public void setFiltering(boolean on) {}

    public void make3d(boolean on) {}

    public void setZOrder(int z) {}

    public void bringToFront()
    {
        if (owner.remove(this))
            owner.add(this);
    }
}
