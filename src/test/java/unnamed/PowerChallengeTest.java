package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PowerChallengeTest
{
    /** Setup screen, keep the resolution, first player card, power, the pre-round panel's OK. */
    static String[] toPower(int pageMode)
    {
        // The page mode goes into the start command; the clicks stay the same.
        return new String[] {"wait 1", "start " + pageMode, "wait 3", "click 400 326", "wait 2",
                "click 115 200", "wait 0.5", "click 120 370", "wait 3", "click 320 286", "wait 2"};
    }

    /**
     * One kick: the first press starts the needle, it peaks by itself, the third press comes as it
     * swings back past the contact angle (173 frames of 16 ms); then the ball resets for the next.
     */
    static final String[] KICK = {"key D down", "key D up", "wait 2.875", "key D down", "key D up", "wait 5.2"};

    static int card(PageRun run, int skillBar)
    {
        // Child 100 of menu 0 is the first card; bar index 2 is the power bar.
        return ((int[]) PageRun.field(run.game().menuManager.getMenu(0).getChildByID(100), "barValues"))[skillBar];
    }

    @Test
    void demoTeamKnocksATargetDownAndRunsOutOfTime() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run(toPower(4));
            Object view = PageRun.field(run.game(), "currentView");
            assertTrue(view instanceof PowerChallenge);
            int rating = card(run, 2);
            run.run(KICK);
            // One target down shows as arena version 1.
            assertEquals(1, ((Arena) PageRun.field(view, "arena")).getVersion());
            // Waiting 96 s lets the challenge time run out.
            run.run("wait 96");
            assertEquals(5, run.messageBox().getMessageId());
            assertEquals(run.game().textTable.getLine(14), run.message());
            // The click at (320, 132) presses the message box's OK.
            run.run("wait 0.5", "click 320 132", "wait 1");
            assertEquals(6, run.state());
            assertTrue(run.game().menuManager.getMenu(0).isVisible());
            assertEquals(rating, card(run, 2));
            assertFalse(run.log().contains("end_skilltraining"));
        }
    }

    @Test
    void localTeamKnocksAllTargetsDownWithoutReport() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run(toPower(6));
            Object view = PageRun.field(run.game(), "currentView");
            for (int i = 0; i < 10; i++)
                run.run(KICK);
            // Ten kicks, ten targets: version 10.
            assertEquals(10, ((Arena) PageRun.field(view, "arena")).getVersion());
            assertEquals(0, PageRun.field(view, "state"));
            assertEquals(run.game().textTable.getLine(13), run.message());
            run.run("wait 0.5", "click 320 132", "wait 1");
            assertEquals(6, run.state());
            assertEquals(11, card(run, 2));
            assertFalse(run.log().contains("end_skilltraining"));
        }
    }
}
