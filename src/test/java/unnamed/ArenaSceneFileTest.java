package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import com.oblario.data.DataStorage;
import oblario.webdriver.WT;
import oblario.webdriver.WTContainer;
import oblario.webdriver.WTVector3D;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArenaSceneFileTest {
    @TempDir
    Path dir;

    @AfterEach
    void tearDown() {
        GameObject.shutdown();
    }

    @Test
    void sceneLinesApplyEveryAttribute() throws Exception {
        Files.writeString(dir.resolve("arena.wdat"), "arenaPath = \"actors/arena/\"\nsceneFile = \"scene.txt\"\n");
        Files.writeString(dir.resolve("scene.txt"), String.join("\n",
            "<light type=\"1\" name=\"sun\" color=\"255 255 255\" position=\"0 500 0\">",
            "<prop name=\"bench\" position=\"10 20 30\" scale=\"2 2 2\">",
            "<cprop name=\"post\" position=\"-5 0 7.5\" rotation=\"0 1 0 90\">",
            "<target name=\"tgt\" position=\"100 50 -200\" index=\"2\" rotation=\"0 1 0 0\">",
            ""));
        WT wt = new WT();
        assertEquals(0, GameObject.initialize(wt));
        GameObject.basePath = dir.toUri().toString();
        DataStorage config = new DataStorage();
        config.WTReadFromFile(wt, GameObject.basePath + "arena.wdat");
        wt.runFrames(1);

        Arena arena = new Arena();
        Arena[] loaded = new Arena[1];
        arena.setLoadListener(a -> loaded[0] = a);
        arena.loadConfig(config);
        wt.runFrames(1);

        assertSame(arena, loaded[0]);
        assertEquals(2, arena.objects2.size());
        CollidableActor prop = (CollidableActor) arena.objects2.m_rgoArr[0];
        assertEquals("actors/arena/bench.wsad", ((oblario.webdriver.WTObject) prop.actor).getName());
        assertPosition(10f, 20f, 30f, prop);
        CollidableActor post = (CollidableActor) arena.objects2.m_rgoArr[1];
        assertPosition(-5f, 0f, 7.5f, post);
        // The engine's forward and up vectors go to the forward and up axes.
        assertVector(0f, 0f, 1f, post.forward);
        assertVector(0f, 1f, 0f, post.up);

        assertEquals(1, arena.getNumTargets());
        assertEquals(2, arena.m_indexedProps.length);
        assertNull(arena.m_indexedProps[0]);
        SoundAnimation target = arena.m_indexedProps[1];
        assertEquals(1, target.startIndex);
        assertPosition(100f, 50f, -200f, target);
        assertVector(0f, 0f, 1f, target.forward);
    }

    private static void assertPosition(float x, float y, float z, CollidableActor actor) {
        assertVector(x, y, z, actor.position);
        WTVector3D p = ((WTContainer) actor.actor).getAbsolutePosition();
        assertVector(x, y, z, new Vector3(p.getX(), p.getY(), p.getZ()));
    }

    private static void assertVector(float x, float y, float z, Vector3 v) {
        assertEquals(x, v.x, 1e-6f);
        assertEquals(y, v.y, 1e-6f);
        assertEquals(z, v.z, 1e-6f);
    }
}
