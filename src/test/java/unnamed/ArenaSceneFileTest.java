/*
 * Drives Arena scene loading end to end on a WT engine. Each test writes an arena config and a
 * scene text file into a temporary directory, reads the config with DataStorage, and passes it to
 * Arena.loadConfig. It then runs one frame so the scene file is delivered and parsed, and the
 * arena's load listener records the arena in loaded. Assertions read the arena's props, indexed
 * target slots and group, and compare actor positions with the absolute positions of the engine
 * nodes.
 */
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
        // initialize and shutdown are static, so the engine state set up by one test ends here
        // rather than carrying into the next.
        GameObject.shutdown();
    }

    /**
     * JUnit makes a new instance for each test by default, so these fields start null in every
     * test, and wt == null marks the first scene call.
     */
    private WT wt;
    private Arena arena;
    private Arena loaded;

    /** Writes the scene file and an arena config naming it; the first call also starts the engine and the arena. */
    private DataStorage scene(String name, String... lines) throws Exception {
        // The config's sceneFile names the .txt written next; arenaPath is the prefix that later
        // appears on prop model names.
        Files.writeString(dir.resolve(name + ".wdat"), "arenaPath = \"actors/arena/\"\nsceneFile = \"" + name + ".txt\"\n");
        Files.writeString(dir.resolve(name + ".txt"), String.join("\n", lines) + "\n");
        if (wt == null) {
            wt = new WT();
            assertEquals(0, GameObject.initialize(wt));
            GameObject.basePath = dir.toUri().toString();
            arena = new Arena();
            arena.setLoadListener(a -> loaded = a);
        }
        DataStorage config = new DataStorage();
        config.WTReadFromFile(wt, GameObject.basePath + name + ".wdat");
        // One frame delivers the config file before it is returned.
        wt.runFrames(1);
        return config;
    }

    /** Loads the scene as the games do: loadConfig, then the engine delivers the file on the next frame. */
    private void load(DataStorage config) {
        // Cleared first so that a listener call from an earlier load is not mistaken for this one.
        loaded = null;
        arena.loadConfig(config);
        wt.runFrames(1);
    }

    @Test
    void sceneLinesApplyEveryAttribute() throws Exception {
        load(scene("scene",
            "<light type=\"1\" name=\"sun\" color=\"255 255 255\" position=\"0 500 0\">",
            "<prop name=\"bench\" position=\"10 20 30\" scale=\"2 2 2\">",
            "<cprop name=\"post\" position=\"-5 0 7.5\" rotation=\"0 1 0 90\">",
            "<target name=\"tgt\" position=\"100 50 -200\" index=\"2\" rotation=\"0 1 0 0\">"));

        assertSame(arena, loaded);
        assertEquals(2, arena.props.size());
        CollidableActor prop = (CollidableActor) arena.props.m_rgoArr[0];
        // arenaPath, then the prop name, then ".wsad".
        assertEquals("actors/arena/bench.wsad", ((oblario.webdriver.WTObject) prop.actor).getName());
        assertPosition(10f, 20f, 30f, prop);
        CollidableActor post = (CollidableActor) arena.props.m_rgoArr[1];
        assertPosition(-5f, 0f, 7.5f, post);
        // The engine's forward and up vectors go to the forward and up axes.
        assertVector(0f, 0f, 1f, post.forward);
        assertVector(0f, 1f, 0f, post.up);

        assertEquals(1, arena.getNumTargets());
        // Index 2 gives a two-slot array; a target's slot is its index minus one, so slot 0 stays
        // empty and startIndex is 1.
        assertEquals(2, arena.m_indexedProps.length);
        assertNull(arena.m_indexedProps[0]);
        SoundAnimation target = arena.m_indexedProps[1];
        assertEquals(1, target.startIndex);
        assertPosition(100f, 50f, -200f, target);
        assertVector(0f, 0f, 1f, target.forward);
    }

    @Test
    void attributesLoadInAnyOrder() throws Exception {
        load(scene("scene", "<prop position=\"10 20 30\" name=\"bench\">"));

        assertSame(arena, loaded);
        assertEquals(1, arena.props.size());
        assertPosition(10f, 20f, 30f, (CollidableActor) arena.props.m_rgoArr[0]);
    }

    @Test
    void targetsWithoutAFreeSlotAreNeitherAwaitedNorCounted() throws Exception {
        // The lines have no index, an unparsable index, and index 1 twice; only the index-1 lines
        // get a slot, and the second replaces the first.
        load(scene("scene",
            "<target name=\"tgt\" position=\"0 0 0\">",
            "<target name=\"tgt\" index=\"x\">",
            "<target name=\"tgt\" index=\"1\">",
            "<target name=\"tgt\" index=\"1\">"));

        assertSame(arena, loaded);
        assertTrue(arena.isLoaded());
        assertEquals(1, arena.getNumTargets());
        // The later duplicate takes the slot; the group holds only that one.
        assertEquals(1, arena.group.getChildCount());
        assertSame(((CollidableActor) arena.m_indexedProps[0]).actor, arena.group.getChildByIndex(0));
    }

    @Test
    void removingATargetKeepsTheHolesAfterIt() throws Exception {
        load(scene("scene", "<target name=\"tgt\" index=\"1\">", "<target name=\"tgt\" index=\"4\">"));
        SoundAnimation last = arena.m_indexedProps[3];

        arena.removeProp(arena.m_indexedProps[0]);

        // Indices 1 and 4 made four slots; removing slot 0 shifts the rest down by one, so the
        // holes move to 0 and 1 and the last target moves from slot 3 to slot 2 with startIndex 2.
        assertEquals(3, arena.m_indexedProps.length);
        assertNull(arena.m_indexedProps[0]);
        assertNull(arena.m_indexedProps[1]);
        assertSame(last, arena.m_indexedProps[2]);
        assertEquals(2, last.startIndex);
    }

    @Test
    void reloadingLeavesOnlyTheNewScene() throws Exception {
        // A bad light type ends the parse after the ambient light, a prop and a target are made.
        load(scene("broken", "<light type=\"0\" name=\"ambient\">", "<prop name=\"bench\">",
            "<target name=\"tgt\" index=\"1\">", "<light type=\"x\">"));
        assertFalse(arena.isLoaded());
        DataStorage good = scene("scene", "<light type=\"0\" name=\"ambient\">", "<target name=\"tgt\" index=\"1\">");
        // The good config is loaded twice, and each pass must leave one target and two group
        // children, so nothing from the broken load or the previous pass remains.
        for (int i = 0; i < 2; i++) {
            load(good);
            assertSame(arena, loaded);
            assertEquals(1, arena.getNumTargets());
            assertEquals(2, arena.group.getChildCount());
        }
    }

    private static void assertPosition(float x, float y, float z, CollidableActor actor) {
        assertVector(x, y, z, actor.position);
        // The engine node's absolute position must match the actor's position field.
        WTVector3D p = ((WTContainer) actor.actor).getAbsolutePosition();
        assertVector(x, y, z, new Vector3(p.getX(), p.getY(), p.getZ()));
    }

    private static void assertVector(float x, float y, float z, Vector3 v) {
        assertEquals(x, v.x, 1e-6f);
        assertEquals(y, v.y, 1e-6f);
        assertEquals(z, v.z, 1e-6f);
    }
}
