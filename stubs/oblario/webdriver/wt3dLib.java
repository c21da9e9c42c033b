// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

public class wt3dLib
{
    private wt3dLib() {}

    public static WT getWT(Object driver)
    {
        return driver instanceof WT ? (WT) driver : null;
    }
}
