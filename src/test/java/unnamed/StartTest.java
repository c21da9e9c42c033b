/*
 * Drives the game through PageRun scripts of page commands and checks what each entry point leaves
 * behind: load progress and the page callback, then the mode, state, server request and visible
 * menus after start. It also covers team and language, focus reaching the engine, and shutdown.
 * The stdout helper swaps System.out so the messages that begin and end print can be checked.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class StartTest
{
    /** What the program prints to standard output while the page calls run. */
    static String stdout(Runnable calls)
    {
        // The old stream is kept so the finally block can put it back even when calls throws;
        // otherwise later tests would keep printing into this buffer.
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush is on so each println reaches the buffer before it is read.
        System.setOut(new PrintStream(bytes, true));
        try
        {
            calls.run();
        }
        finally
        {
            System.setOut(old);
        }
        // Decodes with the platform's default charset, the same one the PrintStream above encodes
        // with.
        return bytes.toString();
    }

    @Test
    void beginLoadsEverythingAndTellsThePage() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            // Progress is asked before and after one second of frames; the log must hold both 0.0
            // and 1.0 and the page's load-complete callback, but their order is not checked.
            run.run("progress", "wait 1", "progress");
            assertTrue(run.log().contains("progress 0.0"));
            assertTrue(run.log().contains("page onAssetLoadComplete"));
            assertTrue(run.log().contains("progress 1.0"));
        }
    }

    @Test
    void startReachesTheSetupScreen() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run("wait 1", "start 1", "wait 2");
            assertEquals(2, run.game().getMode());
            assertEquals(5, run.state());
            assertTrue(run.log().contains("server main/wt/start_skilltraining.jsp"));
            assertTrue(run.game().menuManager.getMenu(0).isVisible());
            assertTrue(run.game().menuManager.getMenu(6).isVisible());
        }
    }

    @Test
    void teamAndLanguageTakeEffectAtStart() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run("wait 1", "team 3", "language 1", "start 6", "wait 1");
            assertEquals(3, run.game().team);
            assertEquals("ENGLISH", run.game().textTable.getLine(0));
            // A second start with team 9 is expected to leave team 1, while language 3 does take
            // effect; both are read only when start runs.
            run.run("team 9", "language 3", "start 6", "wait 1");
            assertEquals(1, run.game().team);
            assertEquals("FRANCAIS", run.game().textTable.getLine(0));
        }
    }

    @Test
    void focusReachesTheEngine() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run("focus");
            assertEquals(1, run.page.getEngine().getFocusCount());
        }
    }

    @Test
    void endShutsDown() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run("wait 1");
            // Only end is run inside the capture, so just its shutdown message is checked;
            // afterwards both the game and the static webDriver must be null.
            String out = stdout(() -> run.run("end"));
            assertTrue(out.contains("APPLET SHUTDOWN COMPLETE"));
            assertNull(run.game());
            assertNull(GameObject.webDriver);
        }
    }

    @Test
    void beginWithoutTheEngineFails()
    {
        // Main is handed a String instead of the engine and no PageRun exists; begin must print
        // the failure rather than throw it, and must leave webDriver null.
        String out = stdout(() -> new Main().begin("not the engine"));
        assertTrue(out.startsWith("APPLET INITIALIZATION EXCEPTION:"));
        assertNull(GameObject.webDriver);
    }

    @Test
    void startBeforeLoadingEndsAsStartAfterIt() throws Exception
    {
        // The two scripts put start 2 before or after the first second of loading, and both must
        // reach the same mode 3, state 8 and visible menu 7.
        for (String[] start : new String[][] {{"start 2", "wait 1"}, {"wait 1", "start 2"}})
        {
            try (PageRun run = new PageRun(1))
            {
                run.run(start);
                run.run("wait 2", "click 400 326", "wait 2");
                assertEquals(3, run.game().getMode());
                assertEquals(8, run.state());
                assertTrue(run.game().menuManager.getMenu(7).isVisible());
            }
        }
    }
}
