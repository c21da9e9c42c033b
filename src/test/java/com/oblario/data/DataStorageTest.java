/*
 * Writes a small .wdat file to a temporary directory and reads it with DataStorage through a WT.
 * It checks that the listener is called only after a frame runs and that each typed getter
 * converts or defaults as documented. It also checks that nested blocks sit only under their
 * parent and that child blocks enumerate in file order.
 */
package com.oblario.data;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;

import oblario.webdriver.WT;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataStorageTest {
    @TempDir
    Path dir;

    @Test
    void readsTreeAndNotifiesOnNextFrame() throws Exception {
        File file = dir.resolve("test.wdat").toFile();
        Files.writeString(file.toPath(), String.join("\n",
            "# comment",
            "rootValue = 5",
            "power {",
            "  // comment",
            "  name = \"Big Kick\"",
            "  ID = 12.0",
            "  timeLimit = 60.5",
            "  clickable = yes",
            "  formula = a = b",
            "  timer {",
            "    rows = 4",
            "  }",
            "}",
            "zeta {",
            "}",
            "alpha {",
            "  on = 0",
            "}",
            ""));

        WT wt = new WT();
        DataStorage root = new DataStorage();
        root.WTReadFromFile(wt, file.toURI().toString());
        DataStorage[] told = new DataStorage[1];
        // The listener is set after the read has started and is still called, because nothing is
        // delivered until runFrames.
        root.setOnLoad(r -> told[0] = r);
        assertNull(told[0]);
        assertFalse(root.isLoaded());
        wt.runFrames(1);
        assertSame(root, told[0]);
        assertTrue(root.isLoaded());

        DataStorage power = root.getKey("power");
        assertEquals("Big Kick", power.getValueAsString("name"));
        // The line splits at its first '=', so everything after it, "a = b", becomes the value.
        assertEquals("a = b", power.getValueAsString("formula"));
        // "12.0" fails Integer.parseInt and falls back to Float.parseFloat, which gives 12.
        assertEquals(12, power.getValueAsInt("ID"));
        assertEquals(60.5f, power.getValueAsFloat("timeLimit"));
        assertTrue(power.getValueAsBoolean("clickable"));
        assertFalse(root.getKey("alpha").getValueAsBoolean("on"));
        assertEquals(4, power.getKey("timer").getValueAsInt("rows"));
        assertEquals(0, power.getKey("timer").m_hKeys.size());

        assertNull(power.getValueAsString("missing"));
        assertEquals(0, power.getValueAsInt("missing"));
        assertEquals(0f, power.getValueAsFloat("missing"));
        assertFalse(power.getValueAsBoolean("missing"));
        // timer sits under power, and getKey looks only at direct children.
        assertNull(root.getKey("timer"));

        // The order is power, zeta, alpha, which is file order rather than name order, and the
        // empty zeta block still counts.
        assertEquals(3, root.m_hKeys.size());
        Enumeration e = root.m_hKeys.elements();
        assertSame(power, e.nextElement());
        assertSame(root.getKey("zeta"), e.nextElement());
        assertSame(root.getKey("alpha"), e.nextElement());
    }
}
