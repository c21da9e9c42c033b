package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Path;

import host.GameServer;
import host.Page;

/** Test helper: the program as the README starts it, the page and the game server on any free port. */
class PageRun implements AutoCloseable
{
    /**
     * Server and page write here, so tests can search the output through log().
     */
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    final PrintStream out = new PrintStream(log, true);
    final GameServer server;
    final Page page;

    PageRun(int serverTeam) throws Exception
    {
        // Port 0 binds any free port; getPort() gives the one bound.
        server = new GameServer(0, Path.of("src/main/web"), serverTeam, out);
        server.start();
        String url = "http://127.0.0.1:" + server.getPort() + "/";
        page = new Page(url, url, out);
    }

    /** Runs script lines, as the page stand-in reads them. */
    PageRun run(String... lines)
    {
        for (String line : lines)
            page.exec(line);
        return this;
    }

    String log()
    {
        return log.toString();
    }

    GameController game()
    {
        return page.getMain().m_oGameMgr;
    }

    /** A field of the program's own classes that has no getter (the controller's state, a view's score). */
    static Object field(Object owner, String name)
    {
        try
        {
            return declaredField(owner, name).get(owner);
        }
        catch (IllegalAccessException e)
        {
            // Wrapped unchecked so field() can be used inside expressions and lambdas without a
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Sets such a field, to put a view straight into the case a rule is about. */
    static void setField(Object owner, String name, Object value) throws ReflectiveOperationException
    {
        declaredField(owner, name).set(owner, value);
    }

    private static Field declaredField(Object owner, String name)
    {
        // getDeclaredField sees only the class itself, so the search walks up through the
        // superclasses.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
        }
        // No class in the chain declares the name: fail with the name as message.
        throw new IllegalArgumentException(name);
    }

    int state()
    {
        return (Integer) field(game(), "state");
    }

    MessageBox messageBox()
    {
        return (MessageBox) game().menuManager.getMenu(5);
    }

    /** The text the message box shows. */
    String message()
    {
        return (String) field(messageBox(), "text");
    }

    @Override
    public void close()
    {
        // Ends the page before stopping the server it loaded from.
        page.exec("end");
        server.stop();
    }
}
