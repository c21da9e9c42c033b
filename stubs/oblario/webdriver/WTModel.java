// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

public class WTModel extends WTObject
{
    private WTBitmap texture;

    WTModel()
    {
        super(0x802);
    }

    public void setTexture(WTBitmap bitmap) { texture = bitmap; }

    public void setMaterial(int r, int g, int b, float f, int r2, int g2, int b2) {}
}
