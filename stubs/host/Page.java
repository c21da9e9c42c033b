/*
 * Stand-in for the browser page that hosted the applet (missing): it creates the engine and
 * unnamed.Main, hands the applet its parameters and window, and plays a script of page calls and
 * player input, one command a line.
 */
package host;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Path;
import netscape.javascript.JSObject;
import oblario.webdriver.WT;
import oblario.webdriver.WTConstants;
import unnamed.Main;

public class Page
{
    private final PrintStream out;
    private final WT engine;
    private final Main main;
    private final PageWindow window;

    public Page(String baseUrl, String dbUrl, PrintStream out)
    {
        this.out = out;
        engine = new WT();
        main = new Main();
        // isActive is always true and the document base, code base and applet context are null
        // here, unlike a browser, which gives the page's and the code's URLs and a real context,
        // and reports the applet active only from just before start until just before stop.
        main.setStub(new AppletStub()
        {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name)
            {
                return "baseUrl".equals(name) ? baseUrl : "dbUrl".equals(name) ? dbUrl : null;
            }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) {}
        });
        window = new PageWindow(out);
        JSObject.setWindow(window);
        main.begin(engine);
    }

    public Main getMain() { return main; }

    public WT getEngine() { return engine; }

    public PageWindow getWindow() { return window; }

    /** Runs one script command; a bad line prints an error line and is skipped. */
    public void exec(String line)
    {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("#")) return;
        try
        {
            switch (w[0] + "/" + (w.length - 1))
            {
            case "team/1": main.setTeamId(Integer.parseInt(w[1])); break;
            case "language/1": main.setLanguage(Integer.parseInt(w[1])); break;
            case "start/1": main.startGame(Integer.parseInt(w[1])); break;
            case "progress/0": out.println("progress " + main.getLoadProgress()); break;
            case "focus/0": main.getFocus(); break;
            case "wait/1": engine.runSeconds(Float.parseFloat(w[1])); break;
            case "key/2":
                if (!w[2].equals("down") && !w[2].equals("up")) throw new IllegalArgumentException(w[2]);
                engine.sendKey(keyCode(w[1]), w[2].equals("down"));
                break;
            case "move/2": engine.sendMouse(2, Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
            case "click/2":
                engine.sendMouse(2, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                engine.sendMouse(6, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                break;
            case "joysticks/1": engine.setJoystickCount(Integer.parseInt(w[1])); break;
            case "end/0": main.end(); break;
            default: out.println("error: unknown command: " + line); break;
            }
        }
        catch (Exception e)
        {
            out.println("error: " + line + ": " + e);
        }
    }

    /** A number, a WTConstants field (KEY_LEFT_ARROW) or a KeyEvent VK_ name without the prefix (LEFT, F, SPACE). */
    static int keyCode(String name) throws ReflectiveOperationException
    {
        if (name.matches("-?\\d+")) return Integer.parseInt(name);
        try
        {
            return WTConstants.class.getField(name).getInt(null);
        }
        catch (NoSuchFieldException e)
        {
            return KeyEvent.class.getField("VK_" + name.toUpperCase()).getInt(null);
        }
    }

    public static void main(String[] args) throws Exception
    {
        GameServer server = new GameServer(Integer.getInteger("server.port", 8765),
            Path.of(System.getProperty("web.root", "src/main/web")), Integer.getInteger("server.team", 1));
        server.start();
        try
        {
            String url = "http://127.0.0.1:" + server.getPort() + "/";
            Page page = new Page(url, url, System.out);
            try (BufferedReader in = new BufferedReader(args.length > 0 ? new FileReader(args[0]) : new InputStreamReader(System.in)))
            {
                for (String line; (line = in.readLine()) != null;)
                    page.exec(line);
            }
        }
        finally
        {
            server.stop();
        }
    }
}
