// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

/** A bitmap that only knows its size; drawing into it changes nothing. */
public class WTBitmap extends WTObject
{
    private final int width, height;
    private boolean destroyed;

    WTBitmap(int width, int height)
    {
        super(0x1002);
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public void setColor(int r, int g, int b) {}

    public void setColorKey(int r, int g, int b) {}

    public void unsetColorKey() {}

    public void setDrawColor(int r, int g, int b) {}

    public void drawFillRect(int x, int y, int w, int h) {}

    public void setTextColor(int r, int g, int b) {}

    public void setTextBkColor(int r, int g, int b) {}

    public void setTextHeight(int h) {}

    public void drawText(int x, int y, String text) {}

    public void copyRect(WTBitmap src, int flags, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh) {}

    public void setTextureOpacityMask(WTBitmap mask) {}

    public void destroy() { destroyed = true; }
}
