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
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    final PrintStream out = new PrintStream(log, true);
    final GameServer server;
    final Page page;

    PageRun(int serverTeam) throws Exception
    {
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
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
            catch (IllegalAccessException e)
            {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    int state()
    {
        return (Integer) field(game(), "state");
    }

    @Override
    public void close()
    {
        page.exec("end");
        server.stop();
    }
}
