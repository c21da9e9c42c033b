package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MatchRulesTest
{
    @Test
    void goalCountsOnlyInsideTheGoalBox() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            SoccerGame game = MatchTest.kickOff(run, "start 2");
            run.run("wait 1");
            assertEquals(6, MatchTest.state(game));
            // Team 1's box: x and z within 100 of (0, 0, 1000), below height 100.
            float[][] outside = {{110, 15, 1000}, {0, 15, 890}, {0, 150, 1000}};
            for (float[] at : outside)
            {
                game.ball.setFillLight(at[0], at[1], at[2]);
                run.run("wait 0.02");
                assertEquals(0, game.players[0].state);
                assertEquals(6, MatchTest.state(game));
            }
            game.ball.setFillLight(90, 15, 1000);
            run.run("wait 0.02");
            assertEquals(1, game.players[0].state);
            assertEquals(0, game.players[1].state);
            assertEquals(10, MatchTest.state(game));
        }
    }

    /** Ends the match by its timer with the score given; returns the result message. */
    static String timeUp(PageRun run, String start, int goals0, int goals1)
    {
        SoccerGame game = MatchTest.kickOff(run, start);
        run.run("wait 1");
        game.players[0].state = goals0;
        game.players[1].state = goals1;
        ((CountdownTimer) PageRun.field(game, "timer")).setTime(0.5f);
        run.run("wait 1");
        assertTrue(MatchTest.state(game) >= 12);
        run.run("wait 3");
        assertEquals(0, MatchTest.state(game));
        return run.message();
    }

    @Test
    void timeUpEndsTheMatchWithItsResult() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            String draw = timeUp(run, "start 2", 0, 0);
            TextLoader text = run.game().teamLogo;
            assertEquals(text.getLine(11), draw);
            run.run("click 320 132", "wait 1");
            assertEquals(text.getLine(10), timeUp(run, "start 2", 0, 1));
            run.run("click 320 132", "wait 1");
            assertEquals(text.getLine(11) + "~" + text.getLine(12), timeUp(run, "start 0", 1, 1));
            assertTrue(run.server.getMatches().isEmpty());
        }
    }
}
