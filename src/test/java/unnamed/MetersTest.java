/*
 * Tests the HUD meters and the digit display inside a running power challenge. config reads a
 * skill's settings from the game's DataStorage, and camera gives the scene camera whose drop count
 * shows what is on screen. Each test compares the drop count before and after showing, loading and
 * deleting an element. One test checks that quitting the round destroys the needle bitmap.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblario.data.DataStorage;

import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTCamera;

import org.junit.jupiter.api.Test;

/** The HUD meters and the digit display, in the power challenge as the page runs it. */
class MetersTest
{
    /**
     * Two levels down the game's DataStorage: the skill key, then the element key.
     */
    static DataStorage config(PageRun run, String skill, String key)
    {
        return ((DataStorage) PageRun.field(run.game(), "dataStorage")).getKey(skill).getKey(key);
    }

    static WTCamera camera()
    {
        return GameObject.assets.scene.camera;
    }

    @Test
    void quittingWhileTheNeedleIsShownDestroysItsBitmap() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run(PowerChallengeTest.toPower(6));
            SwingMeter meter = (SwingMeter) PageRun.field(run.game().currentView, "powerMeter");
            WTBitmap needle = (WTBitmap) PageRun.field(meter, "needleBitmap");
            assertFalse((Boolean) PageRun.field(needle, "destroyed"));
            // Quitting from the game bar returns to state 6 and must destroy the needle bitmap.
            run.run("click 616 464", "wait 1");
            assertEquals(6, run.state());
            assertTrue((Boolean) PageRun.field(needle, "destroyed"));
        }
    }

    @Test
    void aDisplayShownBeforeItLoadsIsBuiltWhenShownAfterIt() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run(PowerChallengeTest.toPower(6));
            int drops = camera().getDropCount();
            DigitDisplay display = new DigitDisplay();
            // Shown before load: no drop yet. The second setActive(true), after load, adds exactly
            // one.
            display.setActive(true);
            display.load(config(run, "power", "scoreboard"));
            display.setActive(true);
            assertEquals(drops + 1, camera().getDropCount());
            // Hiding removes that one drop again.
            display.setActive(false);
            assertEquals(drops, camera().getDropCount());
            display.delete();
        }
    }

    @Test
    void aMeterShownBeforeItsSettingsOrTwiceKeepsOneDrop() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run(PowerChallengeTest.toPower(6));
            int drops = camera().getDropCount();
            AccuracyMeter meter = new AccuracyMeter();
            // Shown before its settings, then shown and loaded again: exactly one drop is on the
            // camera, and delete takes it off.
            meter.setActive(true);
            meter.setPosition(10, 352);
            meter.loadSettings(config(run, "accuracy", "accuracyMeter"));
            meter.setActive(true);
            meter.loadSettings(config(run, "accuracy", "accuracyMeter"));
            assertEquals(drops + 1, camera().getDropCount());
            meter.delete();
            assertEquals(drops, camera().getDropCount());
        }
    }
}
