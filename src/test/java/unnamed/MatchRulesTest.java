/*
 * Checks match rules on a live page. A goal counts only inside the goal box, and only for the team
 * that touched the ball last. A computer holder in its own half picks action 4 when a teammate is
 * upfield. The wall sound comes after the floor bounce. An animation played backward at once ends
 * on the same motion as a delayed one. When time runs out, the result message follows the score.
 * Every test starts through MatchTest.kickOff and reads private fields through PageRun.field.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import oblario.webdriver.WTAudioClip;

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
            // Each point breaks exactly one bound of the box: x 110 is 10 past the 100 limit, z
            // 890 is 110 from 1000, and height 150 is over 100.
            for (float[] at : outside)
            {
                game.ball.setPosition(at[0], at[1], at[2]);
                run.run("wait 0.02");
                // Neither the score nor state 6 may change for any of the three points.
                assertEquals(0, game.players[0].state);
                assertEquals(6, MatchTest.state(game));
            }
            // Team 0's player touches the ball last; it then plays its reaction (motion 11) out.
            SoccerPlayer scorer = game.players[0].findFirstFlagged();
            // Activating and then deactivating hands the ball to this player and lets it go at
            // once, so the ball is loose with team 0 as its last toucher.
            scorer.activate();
            scorer.deactivate();
            // x 90 is inside the 100 limit, so this point is a goal.
            game.ball.setPosition(90, 15, 1000);
            run.run("wait 0.02");
            assertEquals(1, game.players[0].state);
            assertEquals(0, game.players[1].state);
            // After the goal the match is expected to be in state 10, and team 1's count stays 0.
            assertEquals(10, MatchTest.state(game));
            // One more 0.1 s step lets the scorer's reaction start, so its motion and sub-state
            // can be read.
            run.run("wait 0.1");
            assertEquals(11, PageRun.field(scorer, "motionId"));
            assertEquals(1, scorer.getSubState());
        }
    }

    @Test
    void computerHolderOnItsOwnSidePassesToATeammateUpfield() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            SoccerGame game = MatchTest.kickOff(run, "start 2");
            run.run("wait 1");
            // Team 1 defends z = 1000: the holder is in its own half, a teammate in the other.
            SoccerPlayer holder = game.players[1].getAt(0);
            // Team 1 defends z = 1000. The teammate at z -300 is past the centre line, while the
            // holder at z 500 is on its own side.
            game.players[1].getAt(1).setPosition(0, 0, -300);
            holder.setPosition(0, 0, 500);
            holder.setPersonality(1);
            // Activating makes this player the holder; a single 0.02 s step is enough for its
            // action to be set.
            holder.activate();
            run.run("wait 0.02");
            assertEquals(4, PageRun.field(holder, "aiAction"));
        }
    }

    @Test
    void wallHitSoonAfterABounceIsHeard() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            SoccerGame game = MatchTest.kickOff(run, "start 2");
            run.run("wait 1");
            // Players in mode 0 take no ball.
            for (ActorGroup team : game.players)
                for (int i = 0; i < team.items.size(); i++)
                {
                    // Deactivating makes everyone let go of the ball, and mode 0 keeps them from
                    // taking it, so only physics moves the ball.
                    team.getAt(i).deactivate();
                    team.getAt(i).setMode(0);
                }
            WTAudioClip floor = (WTAudioClip) PageRun.field(game.ball, "bounceSound");
            WTAudioClip wall = (WTAudioClip) PageRun.field(game.ball, "metalBounceSound");
            // Both clips are stopped first, so isPlaying below shows only sounds started by this
            // throw.
            floor.stop();
            wall.stop();
            // Thrown flat at the side wall from height 300: it lands after 0.77 s, hits the wall 0.18 s later.
            game.ball.setPosition(0, 300, 0);
            game.ball.getVelocity().set(5.5f, 0, 0);
            // At 0.8 s the ball has landed (0.77 s) but has not reached the wall (0.95 s): only
            // the floor sound plays.
            run.run("wait 0.8");
            assertTrue(floor.isPlaying());
            assertFalse(wall.isPlaying());
            // At 1.0 s the ball is past the wall hit at 0.95 s.
            run.run("wait 0.2");
            assertTrue(wall.isPlaying());
        }
    }

    /** A target played backward at once plays the backward motion, as a delayed one does. */
    @Test
    void targetPlayedBackwardAtOncePlaysTheBackwardMotion() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            // The game must be past the resolution question before actors can be created.
            run.run("start 2", "wait 2", "click 400 326", "wait 2");
            PulseSoundAnimation now = new PulseSoundAnimation(), later = new PulseSoundAnimation();
            now.createActor("actors/arena/target.wsad", 0);
            later.createActor("actors/arena/target.wsad", 0);
            // "now" starts backward with no delay. "later" waits 0.1 s, then update(0.2) carries
            // it past that delay, so both should end on the same motion.
            now.playBackward(0.0F, null);
            later.playBackward(0.1F, null);
            later.update(0.2F);
            assertEquals(PageRun.field(later.actor, "motion"), PageRun.field(now.actor, "motion"));
        }
    }

    /** Ends the match by its timer with the score given; returns the result message. */
    static String timeUp(PageRun run, String start, int goals0, int goals1)
    {
        SoccerGame game = MatchTest.kickOff(run, start);
        run.run("wait 1");
        // The goal counts are written straight into each team's state, so the result depends only
        // on these numbers.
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
            TextLoader text = run.game().textTable;
            assertEquals(text.getLine(11), draw);
            run.run("click 320 132", "wait 1");
            assertEquals(text.getLine(10), timeUp(run, "start 2", 0, 1));
            run.run("click 320 132", "wait 1");
            assertEquals(text.getLine(11) + "~" + text.getLine(12), timeUp(run, "start 0", 1, 1));
            // The server stays empty after that draw: no match record is sent for it.
            assertTrue(run.server.getMatches().isEmpty());
        }
    }
}
