// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The driver. Frames run only when the host asks (runFrames, runSeconds); each frame first
 * delivers queued load notifications, then the render event. Input comes from sendKey/sendMouse.
 */
public class WT
{
    private static final int DEFAULT_WIDTH = 640, DEFAULT_HEIGHT = 480;

    private final List<WTObject> loadQueue = new ArrayList<WTObject>();
    private final Map<Integer, Integer> renderOptions = new HashMap<Integer, Integer>();
    private final List<String> calls = new ArrayList<String>();
    private int fps = 60;
    private int width = DEFAULT_WIDTH, height = DEFAULT_HEIGHT;
    private boolean resolutionSet;
    private boolean started;
    private int joystickCount;
    private int focusCount;
    private WTEventCallback onRender, onKeyboard, onMouse;

    public WT() {}

    // ---- host side (the page and tests) ----

    /** n frames of 1/fps s each. */
    public void runFrames(int n)
    {
        for (int i = 0; i < n; i++)
        {
            for (WTObject o : new ArrayList<WTObject>(loadQueue))
            {
                WTOnLoadEvent listener = o.onLoad;
                if (listener != null)
                {
                    loadQueue.remove(o);
                    listener.onLoadComplete(o);
                }
            }
            if (started && onRender != null)
                onRender.onRenderEvent(new WTEvent(1000 / fps, 0, 0, 0, 0, 0, 0));
        }
    }

    public void runSeconds(float seconds)
    {
        runFrames(Math.round(seconds * fps));
    }

    public void sendKey(int code, boolean down)
    {
        if (onKeyboard != null)
            onKeyboard.onKeyboardEvent(new WTEvent(0, code, down ? 1 : 0, 0, 0, 0, 0));
    }

    /** type 2 = move, 6 = press. */
    public void sendMouse(int type, int x, int y)
    {
        if (onMouse != null)
            onMouse.onMouseEvent(new WTEvent(0, 0, 0, type, x, y, type == 6 ? 1 : 0));
    }

    public void setJoystickCount(int n) { joystickCount = n; }

    public int getJoystickCount() { return joystickCount; }

    /** How many times the game asked for the focus. */
    public int getFocusCount() { return focusCount; }

    public List<String> getCalls() { return calls; }

    // ---- factories ----

    private <T extends WTObject> T loads(T o)
    {
        loadQueue.add(o);
        return o;
    }

    public WTStage createStage() { return new WTStage(); }

    public WTGroup createGroup() { return new WTGroup(); }

    public WTActor createActor(String path, int mode) { return loads(new WTActor()); }

    /** Art is not read: every image reports 64x64. */
    public WTBitmap createBitmap(String path, int mode) { return loads(new WTBitmap(64, 64)); }

    public WTBitmap createBlankBitmap(int w, int h) { return new WTBitmap(w, h); }

    public WTAudioClip createAudioClip(String path, int mode) { return loads(new WTAudioClip()); }

    public WTLight createLight(int type) { return new WTLight(); }

    public WTModel createPatch(int a, int b, int c, int d, float e, float f, boolean g) { return new WTModel(); }

    public WTModel createPlane(float w, float h, boolean flag) { return new WTModel(); }

    public WTSurfaceShader createSurfaceShader() { return new WTSurfaceShader(); }

    public WTFile readFile(String url) { return loads(new WTFile(url)); }

    public WTFile readFile(String url, int mode) { return readFile(url); }

    // ---- settings and queries ----

    public void designedForVersion(String version) {}

    public void setMaxDownloads(int n) {}

    public void setMaxFramesPerSecond(int fps) { this.fps = fps; }

    public void setRenderOption(int option, int value) { renderOptions.put(option, value); }

    public int getRenderOption(int option)
    {
        Integer v = renderOptions.get(option);
        return v == null ? 0 : v;
    }

    public void setOption(int option, int value) {}

    public void setErrorHandling(int mode) {}

    /** 5 = the 640x480 resolution is on; 2 (low detail), 3 and the rest are false. */
    public boolean getInitStatus(int what)
    {
        return what == 5 && resolutionSet;
    }

    public boolean setResolution(int w, int h)
    {
        width = w;
        height = h;
        resolutionSet = true;
        return true;
    }

    public void restoreResolution()
    {
        width = DEFAULT_WIDTH;
        height = DEFAULT_HEIGHT;
        resolutionSet = false;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    // ---- events, lifecycle, misc ----

    public void setOnExceptionEvent(WTEventCallback cb) {}

    public void setOnRenderEvent(WTEventCallback cb) { onRender = cb; }

    public void setOnKeyboardEvent(WTEventCallback cb) { onKeyboard = cb; }

    public void setOnMouseEvent(WTEventCallback cb) { onMouse = cb; }

    public void setNotifyExceptionEvent(boolean on) {}

    public void setNotifyRenderEvent(boolean on) {}

    public void setNotifyKeyboardEvent(boolean on) {}

    public void setNotifyMouseEvent(int mode) {}

    public void start() { started = true; }

    public void stop() { started = false; }

    public void focus() { focusCount++; }

    public void outDebugString(String s) { System.out.println(s); }

    public Object call(String name, Object[] args)
    {
        calls.add(name);
        System.out.println("WT.call " + name);
        return null;
    }
}
