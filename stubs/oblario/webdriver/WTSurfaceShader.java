// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

public class WTSurfaceShader extends WTObject
{
    WTSurfaceShader()
    {
        super(0x4002);
    }

    public void setNumLayers(int n) {}

    public void setFrameBufferOperation(int op) {}

    public void setTexture(int layer, WTBitmap bitmap) {}

    public void setLayerSource(int layer, int source) {}

    public void setDepthOption(int option, float value) {}
}
