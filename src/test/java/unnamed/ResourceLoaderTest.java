/*
 * Starts Main directly on a WT driver and a stub page pointing at a temporary folder. The stubbed
 * JSObject window records the name of each call the applet makes to the page. One test writes a
 * resource list and checks that load progress follows the list's ranks and sizes and that
 * completion is announced once. The other checks how SceneManager caches masked bitmaps and places
 * groups on layers. tearDown ends main after each test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import netscape.javascript.JSObject;
import oblario.webdriver.WT;
import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTGroup;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceLoaderTest {
    @TempDir
    Path dir;

    private final List<String> pageCalls = new ArrayList<String>();
    private Main main;

    @AfterEach
    void tearDown() {
        main.end();
    }

    @Test
    void fetchesLowestRankFirstAndCompletesOnce() throws Exception {
        // The list's sizes are 100, 1 and 10, a total of 111. Ranks put first.txt, then small.txt,
        // then big.txt.
        Files.writeString(dir.resolve("resources.wdat"), "big.txt~100~3\nsmall.txt~1~2\nfirst.txt~10~1\n");
        // Each file holds its own name as content.
        for (String name : new String[] { "big.txt", "small.txt", "first.txt" })
            Files.writeString(dir.resolve(name), name);
        WT wt = begin();

        // Frame 1 reads the list and starts the first fetch; each later frame completes one file.
        float[] progress = new float[4];
        for (int i = 0; i < 4; i++) {
            wt.runFrames(1);
            progress[i] = main.getLoadProgress();
        }
        assertEquals(0f, progress[0]);
        // After first.txt (size 10): 10/111; after small.txt (size 1): 11/111; after big.txt: 1.
        assertEquals(10f / 111f, progress[1], 1e-6);
        assertEquals(11f / 111f, progress[2], 1e-6);
        assertEquals(1f, progress[3]);
        // Extra frames after loading give a repeated completion call a chance to show up.
        wt.runFrames(5);
        assertEquals(1, pageCalls.stream().filter("onAssetLoadComplete"::equals).count());
    }

    @Test
    void maskedBitmapsAndLayersKeepToTheirOwnObjects() throws Exception {
        begin();
        SceneManager assets = GameObject.assets;
        WTBitmap masked = assets.getMaskedBitmap("a.wjp", "m1.wjp");
        // A plain use and each mask of the same image get their own bitmap; a mask asked for as
        // shared is the shared bitmap of its name.
        assertNotSame(assets.getSharedBitmap("a.wjp"), masked);
        assertNotSame(masked, assets.getMaskedBitmap("a.wjp", "m2.wjp"));
        assertSame(masked, assets.getMaskedBitmap("a.wjp", "m1.wjp"));
        // A masked bitmap is cached under the mask's name.
        assertTrue(((Hashtable<?, ?>) PageRun.field(assets, "bitmaps")).containsKey("m1.wjp"));

        WTGroup effects = (WTGroup) PageRun.field(assets, "effectGroup");
        WTGroup group = GameObject.webDriver.createGroup();
        assets.addToLayer(group, 3);
        // Layer 3 places the group as the first child of effectGroup, and removing it from that
        // layer leaves none.
        assertSame(group, effects.getChildByIndex(0));
        assets.removeFromLayer(group, 3);
        assertEquals(0, effects.getChildCount());
    }

    /** Starts the applet as the page does, on the temporary folder. */
    private WT begin() {
        JSObject.setWindow(new JSObject() {
            public Object call(String name, Object[] args) {
                // The window records the call name and returns null to the applet.
                pageCalls.add(name);
                return null;
            }
        });
        main = new Main();
        main.setStub(new Page(dir.toUri().toString()));
        WT wt = new WT();
        main.begin(wt);
        return wt;
    }

    /** The page: answers the applet's parameters. */
    private static final class Page implements AppletStub {
        private final String baseUrl;

        Page(String baseUrl) { this.baseUrl = baseUrl; }

        public String getParameter(String name) {
            // Any other parameter name gets null.
            return name.equals("baseUrl") ? baseUrl : name.equals("dbUrl") ? "http://127.0.0.1:9/" : null;
        }

        public boolean isActive() { return true; }

        public URL getDocumentBase() { return null; }

        public URL getCodeBase() { return null; }

        public AppletContext getAppletContext() { return null; }

        public void appletResize(int width, int height) {}
    }
}
