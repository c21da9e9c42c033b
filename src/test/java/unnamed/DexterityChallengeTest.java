package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DexterityChallengeTest
{
    /**
     * Plays the round to its end with the arrow keys and the goal kick, a tenth of a second at a
     * time: to the loose ball, then with it toward the goal attacked, where the goal kick pokes it
     * in. The defenders play at random, so the keys follow the ball instead of a fixed script.
     */
    static void playToTheEnd(PageRun run, DexterityChallenge view)
    {
        List<String> held = new ArrayList<>();
        String last = "";
        // The limit is 3000 ticks of 0.1 s, which is 300 s of play.
        for (int tick = 0; tick < 3000 && (Integer) PageRun.field(view, "state") != 0; tick++)
        {
            SoccerPlayer player = view.teams[0].getAt(0);
            // The target is the ball while the player is loose, and team 1's anchor (the goal
            // attacked) once the player has it.
            Vector3 to = player.hasBall ? view.teams[1].anchor : view.ball.getPhysicsVector();
            // The arrows follow the end attacked: "up" runs toward team 1's goal.
            float sign = view.teams[0].anchor.z < 0 ? 1 : -1;
            // Flipping by the side attacked keeps dz > 0 meaning "toward team 1's goal" after the
            // ends swap.
            float dx = (to.x - player.position.x) * sign, dz = (to.z - player.position.z) * sign;
            List<String> keys = new ArrayList<>();
            // Outside state 6 the key list stays empty, so all held arrows are released.
            if ((Integer) PageRun.field(view, "state") == 6)
            {
                // A 30-unit dead zone stops the keys from flickering once the player is level with
                // the target.
                if (Math.abs(dx) > 30) keys.add(dx > 0 ? "RIGHT" : "LEFT");
                if (Math.abs(dz) > 30) keys.add(dz > 0 ? "UP" : "DOWN");
            }
            // Keys are pressed again when the ends swap or play resumes: the view reads them on change.
            if (!(keys + " " + sign).equals(last))
            {
                for (String k : held) run.run("key KEY_" + k + "_ARROW up");
                for (String k : keys) run.run("key KEY_" + k + "_ARROW down");
                held = keys;
                last = keys + " " + sign;
            }
            // Shoots once within 250 along z of the goal, regardless of x.
            if (player.hasBall && Math.abs(to.z - player.position.z) < 250)
                run.run("key KEY_S down", "key KEY_S up");
            run.run("wait 0.1");
        }
    }

    @Test
    void goalsAgainstTheGrowingDefenceCountUntilTimeIsUp() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run("wait 1", "start 4", "wait 1", "click 400 326", "wait 3");
            Settings team = (Settings) PageRun.field(run.game(), "currentMatch");
            // matrix[0][0] is the id sent as player_id. matrix[0][5] is the stored value that the
            // new score, goals * 2, must beat.
            int player = team.matrix[0][0], old = team.matrix[0][5];
            // Card 1, dexterity, the intro panel's OK; any key skips the walk-in.
            run.run("click 115 200", "click 519 370", "wait 4", "click 320 286", "wait 1", "key KEY_A down", "key KEY_A up");
            DexterityChallenge view = (DexterityChallenge) run.game().currentView;
            playToTheEnd(run, view);

            int goals = view.teams[0].state;
            // The defence is random, so only a range is checked; below 10 keeps the score to one
            // digit.
            assertTrue(goals >= 1 && goals < 10);
            assertEquals(0f, ((CountdownTimer) PageRun.field(view, "timer")).getTime());
            assertArrayEquals(new int[] {0, goals}, (int[]) PageRun.field(PageRun.field(view, "scoreboard"), "digits"));
            // Each goal swaps the ends and brings one more defender in, up to four.
            assertEquals(goals % 2 == 0 ? -1000f : 1000f, view.teams[0].anchor.z);
            assertEquals(Math.min(goals + 1, 4), PageRun.field(view, "round"));
            // The new value is two per goal. For example, 3 goals against a stored 4 gives 6, and
            // 2 is reported.
            boolean better = goals * 2 > old;
            assertEquals(5, run.messageBox().getMessageId());
            assertEquals(run.game().textTable.getLine(better ? 13 : 14), run.message());
            // The trailing space stops value=2 from matching value=20.
            assertEquals(better, run.log().contains("end_skilltraining.jsp player_id=" + player + "&skill=4&value=" + (goals * 2 - old) + " "));

            run.run("wait 1", "click 320 132", "wait 2");
            assertEquals(6, run.state());
            PlayerButton card = (PlayerButton) run.game().menuManager.getMenu(0).getChildByID(100);
            // The card's fourth bar only changes when the server was told of a better value.
            assertEquals(better ? goals * 2 : old, ((int[]) PageRun.field(card, "barValues"))[3]);
        }
    }

    @Test
    void roundEndsOnTheLevelsGoalsToWin() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run("wait 1", "start 4", "wait 1", "click 400 326", "wait 3");
            run.run("click 115 200", "click 519 370", "wait 4", "click 320 286", "wait 1", "key KEY_A down", "key KEY_A up");
            DexterityChallenge view = (DexterityChallenge) run.game().currentView;
            // Waits up to 20 s for play (state 6) to start.
            for (int s = 0; s < 40 && (Integer) PageRun.field(view, "state") != 6; s++)
                run.run("wait 0.5");
            // A level that is won with two goals.
            PageRun.setField(view, "winTarget", 2);
            for (int goal = 1; goal <= 2; goal++)
            {
                assertEquals(6, PageRun.field(view, "state"));
                // Only a loose ball counts: whoever holds it lets go.
                for (ActorGroup team : view.teams)
                    for (int i = 0; i < team.items.size(); i++)
                        team.getAt(i).deactivate();
                // The ball is put inside team 1's goal at height 15, where one short step scores
                // it.
                view.ball.setPosition(view.teams[1].anchor.x, 15, view.teams[1].anchor.z);
                run.run("wait 0.05");
                assertEquals(goal, view.teams[0].state);
                // After a goal, waits for play to resume, or for the end (state 0) once winTarget
                // is reached.
                for (int s = 0; s < 40 && (Integer) PageRun.field(view, "state") != 6 && (Integer) PageRun.field(view, "state") != 0; s++)
                    run.run("wait 0.5");
            }
            assertEquals(0, PageRun.field(view, "state"));
            assertEquals(5, run.messageBox().getMessageId());
        }
    }
}
