// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

import java.util.ArrayList;
import java.util.List;

public class WTStage
{
    private final List<WTGroup> groups = new ArrayList<WTGroup>();

    WTStage() {}

    public void addObject(WTGroup group)
    {
        if (!groups.contains(group))
            groups.add(group);
    }

    public void removeObject(WTGroup group) { groups.remove(group); }

    public void setFogEnabled(boolean on) {}

    public void setFogStartDistance(float d) {}

    public void setFogEndDistance(float d) {}

    public void setFogColor(int r, int g, int b) {}

    public WTCamera createCamera() { return new WTCamera(); }
}
