// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

import java.util.ArrayList;
import java.util.List;

public class WTGroup extends WTContainer
{
    private final List<WTContainer> children = new ArrayList<WTContainer>();

    WTGroup()
    {
        this(54);
    }

    WTGroup(int objectType)
    {
        super(objectType);
    }

    /** Moves the object here from any group it was in before. */
    public void addObject(WTContainer object)
    {
        if (object.parent != null)
            object.parent.removeObject(object);
        children.add(object);
        object.parent = this;
    }

    public void removeObject(WTContainer object)
    {
        if (children.remove(object))
            object.parent = null;
    }

    public int getChildCount() { return children.size(); }

    /** null when there is no such child. */
    public WTObject getChildByIndex(int index)
    {
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }
}
