/*
 * Shares match helpers with the other page tests and checks whole matches. kickOff drives the page
 * to play and returns the SoccerGame view. play steers team 0's player by pressing and releasing
 * arrows every 0.05 s. win repeats kickOff and play until team 0 scores. The tests cover steering,
 * the first-goal end, the special move, random-team and exhibition matches, and the league match
 * record sent to the server. state reads the view's private state through reflection, and every
 * helper reads the game that run.game() holds at that moment.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.GameServer;

class MatchTest
{
    /** The arrow keys for UP (+X), DOWN (-X), RIGHT (-Z) and LEFT (+Z), in move-code order 0..3. */
    static final String[] ARROWS = {"KEY_UP_ARROW", "KEY_DOWN_ARROW", "KEY_RIGHT_ARROW", "KEY_LEFT_ARROW"};

    /** From the page call to the kick-off: the resolution question, the intro panel, any key to skip the walk-in. */
    static SoccerGame kickOff(PageRun run, String start)
    {
        // The final 1.7 s wait brings the match to state 15, which the steering test expects right
        // after kickOff.
        run.run(start, "wait 2", "click 400 326", "wait 2", "click 320 286", "wait 1", "key KEY_LEFT_ARROW down", "key KEY_LEFT_ARROW up", "wait 1.7");
        return (SoccerGame) run.game().currentView;
    }

    static int state(SoccerGame game)
    {
        return (Integer) PageRun.field(game, "state");
    }

    /**
     * Plays team 0's controlled player while the match is in play: it runs at the loose ball, carries
     * the ball at the goal it attacks and shoots (S) from within 380 while facing it.
     */
    static void play(PageRun run, SoccerGame game, float seconds)
    {
        // held remembers which arrows are down between steps, so keys are released before the
        // direction changes.
        boolean[] held = new boolean[4];
        for (float t = 0; t < seconds && (state(game) == 6 || state(game) == 15); t += 0.05f)
        {
            SoccerPlayer p = game.players[0].findFirstFlagged();
            Vector3 ball = game.ball.getPhysicsVector();
            // A shot needs the ball, a distance under 380 to goal 1 in the XZ plane, and a facing
            // with forward.z over 0.85.
            boolean shoot = p.hasBall && p.position.distanceXZ(game.goals[1]) < 380 && p.forward.z > 0.85f;
            Vector3 to = p.hasBall ? game.goals[1] : ball;
            // atan2(dx, dz) in degrees, rounded to the nearest 45. For example dx = 10, dz = 10
            // gives 45; dx = 10, dz = -10 gives 135.
            long heading = Math.round(Math.toDegrees(Math.atan2(to.x - p.position.x, to.z - p.position.z)) / 45) * 45;
            // Indices follow ARROWS. 45 sets both UP (45..135) and LEFT (-45..45), a diagonal; 135
            // sets UP and RIGHT; 0 sets LEFT alone.
            boolean[] want = {heading >= 45 && heading <= 135, heading <= -45 && heading >= -135, Math.abs(heading) >= 135, Math.abs(heading) <= 45};
            for (int k = 0; k < 4; k++)
                if (held[k] && (shoot || !Arrays.equals(want, held)))
                {
                    run.run("key " + ARROWS[k] + " up");
                    held[k] = false;
                }
            if (shoot)
                run.run("key S down", "key S up");
            else
                for (int k = 0; k < 4; k++)
                    if (want[k] && !held[k])
                    {
                        run.run("key " + ARROWS[k] + " down");
                        held[k] = true;
                    }
            run.run("wait 0.05");
        }
    }

    /**
     * Kick-offs and play until team 0 wins a match that ends on its first goal. The opponents decide
     * at random, so a match may be lost; its message is closed with OK and the page starts again.
     */
    static SoccerGame win(PageRun run, String start, String... atKickOff)
    {
        // A random loss is retried up to six matches before the helper fails.
        for (int tries = 0; tries < 6; tries++)
        {
            SoccerGame game = kickOff(run, start);
            run.run(atKickOff);
            // play stops early once the state leaves 6 and 15, and the extra 5 s lets the end
            // message appear.
            play(run, game, 100);
            run.run("wait 5");
            // A team-0 count of 1 is taken as the win, since the match ends on the first goal.
            if (game.players[0].state == 1)
                return game;
            // OK on the loss message; the page then accepts the next start.
            run.run("click 320 132", "wait 1");
        }
        throw new AssertionError("no win in six matches");
    }

    @Test
    void localMatchIsSteeredWithTheArrowsAndEndsOnTheFirstGoal() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            SoccerGame game = kickOff(run, "start 2");
            assertEquals(15, state(game));
            SoccerPlayer player = game.players[0].findFirstFlagged();
            float z = player.position.z;
            // LEFT moves toward +Z, so 0.3 s of holding must move the player more than 50 along z.
            run.run("key KEY_LEFT_ARROW down", "wait 0.3", "key KEY_LEFT_ARROW up");
            assertTrue(player.position.z > z + 50);
            // The game bar's quit button (616, 464) leaves this match before win starts a new one.
            run.run("click 616 464", "wait 1");

            game = win(run, "start 2");
            assertEquals(0, state(game));
            assertEquals(1, game.players[0].state);
            assertEquals(0, game.players[1].state);
            assertEquals(4, run.messageBox().getMessageId());
            assertEquals(run.game().textTable.getLine(8), run.message());
            run.run("click 320 132", "wait 1");
            assertNull(run.game().currentView);
            assertEquals(0, run.game().getMode());
            assertEquals(4, run.state());
        }
    }

    @Test
    void specialMoveIsRecognised() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            SoccerGame game = kickOff(run, "start 2");
            SoccerPlayer player = game.players[0].findFirstFlagged();
            // F held around LEFT then S: this sequence must count one bonus and put the player at
            // move stage 17.
            run.run("key F down", "key KEY_LEFT_ARROW down", "key KEY_LEFT_ARROW up", "key S down", "key S up", "key F up", "wait 0.1");
            assertEquals(1, PageRun.field(game, "bonusCount"));
            assertEquals(17, PageRun.field(player, "moveStage"));
        }
    }

    @Test
    void randomTeamsMatchPlaysOnAfterAGoalUntilTimeUp() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            SoccerGame game = kickOff(run, "start 3");
            // Waits up to 85 s for the first goal by either side; the match must go on in state 6
            // afterwards, not end.
            for (int s = 0; s < 85 && game.players[0].state + game.players[1].state == 0; s++)
                run.run("wait 1");
            assertEquals(1, game.players[0].state + game.players[1].state);
            for (int s = 0; s < 10 && state(game) != 6; s++)
                run.run("wait 1");
            assertEquals(6, state(game));
            for (int s = 0; s < 200 && state(game) != 0; s++)
                run.run("wait 1");
            assertEquals(0, state(game));
            int d = game.players[0].state - game.players[1].state;
            assertEquals(run.game().textTable.getLine(d > 0 ? 8 : d < 0 ? 10 : 11), run.message());
        }
    }

    @Test
    void exhibitionMatchIsAgainstAnotherTeam() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            // "team 8" picks the page's own team before the start.
            run.run("team 8");
            SoccerGame game = kickOff(run, "start 5");
            assertEquals(8, PageRun.field(game.players[0], "typeIndex"));
            int other = (Integer) PageRun.field(game.players[1], "typeIndex");
            assertNotEquals(8, other);
            // The opponent must be another team, with a type index from 1 to 8.
            assertTrue(other >= 1 && other <= 8);
        }
    }

    @Test
    void leagueMatchWinIsReported() throws Exception
    {
        // PageRun(3) runs the page for player 3, who must appear as the winner in the server's
        // record.
        try (PageRun run = new PageRun(3))
        {
            // The special move is done right at kick-off, so the record shows one special move.
            SoccerGame game = win(run, "start 0", "key F down", "key KEY_LEFT_ARROW down", "key KEY_LEFT_ARROW up", "key S down", "key S up", "key F up");
            List<GameServer.MatchRecord> matches = run.server.getMatches();
            assertEquals(1, matches.size());
            GameServer.MatchRecord record = matches.get(0);
            assertEquals(3, record.winner());
            assertNotEquals(3, record.loser());
            assertEquals(1, record.specialMoves());
            assertEquals(1, record.goals());
            // The reported time is the elapsed seconds cut to an int: with 72.4 s left, 90 - 72.4
            // = 17.6 gives 17.
            assertEquals((int) (90 - ((CountdownTimer) PageRun.field(game, "timer")).getTime()), record.time());
            TextLoader text = run.game().textTable;
            assertEquals(text.getLine(9) + "~1 " + text.getLine(24) + "~ x 50 " + text.getLine(25) + "~ = 50 " + text.getLine(25), run.message());
        }
    }
}
