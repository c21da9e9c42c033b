package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblario.data.DataStorage;

import oblario.webdriver.WTGroup;

import org.junit.jupiter.api.Test;

class AccuracyChallengeTest
{
    /** Runs single frames until the view aims again (the board slides a random distance) or has ended. */
    static int untilAiming(PageRun run, Object view)
    {
        while ((Integer) PageRun.field(view, "state") != 3 && (Integer) PageRun.field(view, "state") != 0)
            run.run("wait 0.0167");
        return (Integer) PageRun.field(view, "state");
    }

    @Test
    void demoTeamScoresTenGoalsAndReports() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run("wait 1", "start 4", "wait 3", "click 400 326", "wait 2",
                    "click 115 200", "wait 0.5", "click 386 370", "wait 3", "click 320 286");
            Object view = PageRun.field(run.game(), "currentView");
            assertTrue(view instanceof AccuracyChallenge);
            // The card value is read before play so the reported gain can be checked against it.
            int rating = PowerChallengeTest.card(run, 1);
            // Both sweeps start at the centre: press as aiming starts, again half a period later.
            // Now and then the wandering defender blocks a shot; the tenth goal ends the round.
            while (untilAiming(run, view) == 3)
            {
                float speed = ((AccuracyMeter) PageRun.field(view, "accuracyMeter")).getSpeed();
                // For a speed of 2π the second press comes π / 2π / 0.96 ≈ 0.52 s after the first.
                run.run("key D down", "key D up", "wait " + Math.PI / speed / 0.96, "key D down", "key D up", "wait 3");
            }
            assertEquals(10, PageRun.field(view, "goalsScored"));
            // Time left on the clock shows the round ended on the tenth goal, not on time.
            assertTrue(((CountdownTimer) PageRun.field(view, "timer")).getTime() > 0);
            assertEquals(run.game().textTable.getLine(13), run.message());
            run.run("wait 0.5", "click 320 132", "wait 1");
            assertEquals(6, run.state());
            assertTrue(run.game().menuManager.getMenu(0).isVisible());
            assertEquals(20, PowerChallengeTest.card(run, 1));
            // The value sent is the gain over the starting card value, not the new total of 20.
            assertTrue(run.log().contains("end_skilltraining.jsp player_id=5&skill=3&value=" + (20 - rating)));
        }
    }

    @Test
    void aHiddenViewTakesItsGoalTargetOutAndAViewLoadedWithoutDataStillDeletes() throws Exception
    {
        try (PageRun run = SkillRulesTest.startSkill(386, 370))
        {
            run.run("wait 3");
            AccuracyChallenge view = (AccuracyChallenge) run.game().currentView;
            WTGroup goal = (WTGroup) PageRun.field(view, "goalGroup");
            WTGroup world = (WTGroup) PageRun.field(goal, "parent");
            // Deactivating must take the goal target out of the parent it was added to.
            view.setActive(false);
            for (int i = 0; i < world.getChildCount(); i++)
                assertNotSame(goal, world.getChildByIndex(i));

            // Its data has no arena section: loading stops before the goal target is made.
            AccuracyChallenge empty = new AccuracyChallenge();
            empty.loadState(run.game(), new DataStorage());
            empty.delete();
            // delete() must work on a partly loaded view and leave its players null.
            assertNull(PageRun.field(empty, "players"));
        }
    }
}
