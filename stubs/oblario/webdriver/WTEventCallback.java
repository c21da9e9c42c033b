// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

public interface WTEventCallback
{
    void onExceptionEvent(WTEvent event);

    void onRenderEvent(WTEvent event);

    void onKeyboardEvent(WTEvent event);

    void onMouseEvent(WTEvent event);
}
