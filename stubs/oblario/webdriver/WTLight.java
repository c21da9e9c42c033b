// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

public class WTLight extends WTContainer
{
    WTLight()
    {
        super(150);
    }

    public void setColor(int r, int g, int b) {}

    public void setRange(float range) {}

    public void setUmbra(float degrees) {}

    public void setPenumbra(float degrees) {}
}
