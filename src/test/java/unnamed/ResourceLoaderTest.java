package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import netscape.javascript.JSObject;
import oblario.webdriver.WT;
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
        Files.writeString(dir.resolve("resources.wdat"), "big.txt~100~3\nsmall.txt~1~2\nfirst.txt~10~1\n");
        for (String name : new String[] { "big.txt", "small.txt", "first.txt" })
            Files.writeString(dir.resolve(name), name);
        JSObject.setWindow(new JSObject() {
            public Object call(String name, Object[] args) {
                pageCalls.add(name);
                return null;
            }
        });
        main = new Main();
        main.setStub(new Page(dir.toUri().toString()));
        WT wt = new WT();
        main.begin(wt);

        // Frame 1 reads the list and starts the first fetch; each later frame completes one file.
        float[] progress = new float[4];
        for (int i = 0; i < 4; i++) {
            wt.runFrames(1);
            progress[i] = main.getLoadProgress();
        }
        assertEquals(0f, progress[0]);
        assertEquals(10f / 111f, progress[1], 1e-6);
        assertEquals(11f / 111f, progress[2], 1e-6);
        assertEquals(1f, progress[3]);
        wt.runFrames(5);
        assertEquals(1, pageCalls.stream().filter("onAssetLoadComplete"::equals).count());
    }

    /** The page: answers the applet's parameters. */
    private static final class Page implements AppletStub {
        private final String baseUrl;

        Page(String baseUrl) { this.baseUrl = baseUrl; }

        public String getParameter(String name) {
            return name.equals("baseUrl") ? baseUrl : name.equals("dbUrl") ? "http://127.0.0.1:9/" : null;
        }

        public boolean isActive() { return true; }

        public URL getDocumentBase() { return null; }

        public URL getCodeBase() { return null; }

        public AppletContext getAppletContext() { return null; }

        public void appletResize(int width, int height) {}
    }
}
