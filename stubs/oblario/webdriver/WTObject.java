// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

public class WTObject
{
    private final int objectType;
    private String name;
    private Object userData;
    WTOnLoadEvent onLoad;

    WTObject(int objectType)
    {
        this.objectType = objectType;
    }

    public int getObjectType() { return objectType; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public Object getUserData() { return userData; }

    public void setUserData(Object userData) { this.userData = userData; }

    /** Everything loads at once. */
    public boolean isLoaded() { return true; }

    public boolean isLoadedWithChildren() { return true; }

    /** The notification itself comes from a later frame (WT.runFrames). */
    public void setOnLoad(WTOnLoadEvent listener) { onLoad = listener; }

    public void setOnLoadedWithChildren(WTOnLoadEvent listener) { onLoad = listener; }
}
