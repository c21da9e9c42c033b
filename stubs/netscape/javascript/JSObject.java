/*
 * Stand-in for the browser page's window object (netscape.javascript.JSObject), which JDK 17
 * no longer offers with getWindow(Applet). The page stand-in installs the window it supplies.
 */
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {
    private static JSObject window;

    public abstract Object call(String name, Object[] args);

    /**
     * Unlike the real class, this ignores the applet and returns whatever setWindow installed,
     * which is null before that call.
     */
    public static JSObject getWindow(Applet applet) {
        return window;
    }

    /** Host side: the page stand-in installs its window here. */
    public static void setWindow(JSObject pageWindow) {
        window = pageWindow;
    }
}
