package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import oblario.webdriver.WTCamera;
import oblario.webdriver.WTDrop;

import org.junit.jupiter.api.Test;

class SkillRulesTest
{
    /** Page mode 4, card 1 and the skill's radio; the intro panel's OK; any key skips the walk-in. */
    static PageRun startSkill(int radioX, int radioY) throws Exception
    {
        // Callers pick the skill by its radio: 120 power, 253 speed, 386 accuracy and 519
        // dexterity on row 370, and 319, 460 the tutorial, as the views each test casts show.
        PageRun run = new PageRun(1);
        run.run("wait 1", "start 4", "wait 1", "click 400 326", "wait 3", "click 115 200", "click " + radioX + " " + radioY,
            "wait 4", "click 320 286", "wait 1", "key KEY_A down", "key KEY_A up");
        return run;
    }

    @Test
    void aTokenCountsOnlyWhileTheBallIsDribbled() throws Exception
    {
        try (PageRun run = startSkill(253, 370))
        {
            SpeedChallenge view = (SpeedChallenge) run.game().currentView;
            CountdownTimer timer = (CountdownTimer) PageRun.field(view, "timer");
            PlayerButton card = (PlayerButton) run.game().menuManager.getMenu(0).getChildByID(100);
            // A copy, so the final assertArrayEquals compares with the bars from before the run
            // even if the card writes into the same array.
            int[] bars = ((int[]) PageRun.field(card, "barValues")).clone();
            // Round the ball, then up the side wall through the token at (400, 900) without it.
            run.run("wait 2.5", "key KEY_RIGHT_ARROW down", "wait 1.3", "key KEY_RIGHT_ARROW up", "key KEY_UP_ARROW down", "wait 3.5",
                "key KEY_UP_ARROW up");
            // Passing through the token without the ball neither counts it nor moves it on (z
            // still 900), and the minute has not started.
            assertEquals(0, PageRun.field(view, "tokens"));
            assertEquals(900f, ((Vector3) PageRun.field(view, "tokenPos")).z);
            assertEquals(60f, timer.getTime());

            // Back down and left onto the ball: the minute starts with the first touch, then runs out.
            run.run("key KEY_DOWN_ARROW down", "wait 2.6", "key KEY_DOWN_ARROW up", "key KEY_LEFT_ARROW down", "wait 1.5",
                "key KEY_LEFT_ARROW up", "wait 1");
            assertNotEquals(60f, timer.getTime());
            // 60 s of game time: frames of 16 ms stand for 1/60 s of the page's wait.
            run.run("wait 64");
            assertEquals(0, PageRun.field(view, "tokens"));
            assertEquals(run.game().textTable.getLine(14), run.message());
            assertFalse(run.log().contains("end_skilltraining"));
            assertArrayEquals(bars, (int[]) PageRun.field(card, "barValues"));
        }
    }

    @Test
    void onlyALooseBallInTheAttackedGoalCounts() throws Exception
    {
        try (PageRun run = startSkill(519, 370))
        {
            run.run("wait 6");
            DexterityChallenge view = (DexterityChallenge) run.game().currentView;
            // The goal checks run in state 6; a counted goal moves the view to 7, checked at the
            // end.
            assertEquals(6, PageRun.field(view, "state"));
            SoccerPlayer player = view.teams[0].getAt(0), defender = view.teams[1].getAt(0);
            // The player takes the ball, as a steal does, and carries it into team 1's goal.
            defender.deactivate();
            player.activate();
            player.setPosition(0, 0, 950);
            // 0.05 s is three frames of 1/60 s, enough for the view to test the ball's position
            // once.
            run.run("wait 0.05");
            assertEquals(0, view.teams[0].state);
            // Loose in the player's own goal, it does not count either.
            player.deactivate();
            view.ball.setPosition(0, 15, -1000);
            run.run("wait 0.05");
            assertEquals(0, view.teams[0].state);

            view.ball.setPosition(0, 15, 1000);
            run.run("wait 0.05");
            assertEquals(1, view.teams[0].state);
            assertEquals(1000f, view.teams[0].anchor.z);
            assertEquals(-1000f, view.teams[1].anchor.z);
            assertEquals(7, PageRun.field(view, "state"));
        }
    }

    @Test
    void onlyAnUnknownInputLeavesATutorialStepToItsTime() throws Exception
    {
        try (PageRun run = startSkill(319, 460))
        {
            // The first step's input window opens about 8 s after the intro panel.
            run.run("wait 9");
            TrainingView view = (TrainingView) run.game().currentView;
            SoccerPlayer player = (SoccerPlayer) PageRun.field(view, "playerActor");
            // The goal kick alone, and the special key with kick and goal kick, make no move.
            run.run("key KEY_S down", "key KEY_S up", "key KEY_F down", "key KEY_D down", "key KEY_D up", "key KEY_S down",
                "key KEY_S up", "key KEY_F up");
            assertNotEquals(SoccerPlayer.SPECIAL_MOVE, player.stateId);
            // Its 30 s (31.25 s of the page's wait) run out, and the next step comes.
            run.run("wait 25");
            // The window opened near 8 s. At 34 s about 26 of its 31.25 s of wait are used, and at
            // 41 s about 33, past its end.
            assertEquals(0, PageRun.field(view, "stepIndex"));
            run.run("wait 7");
            assertEquals(1, PageRun.field(view, "stepIndex"));
        }
    }

    @Test
    void theSixSpecialMovesAreReadOnlyWhileTheSpecialKeyIsHeld()
    {
        KeySequenceTracker keys = new KeySequenceTracker();
        // Row i is the arrow input for KeySequenceTracker.sequenceIds[i]. The goal kick pressed
        // after the arrows is when the result is read.
        String[][] inputs = {{"movedown", "movedown"}, {"moveup", "moveup"}, {"moveup"}, {"movedown"}, {"moveleft"}, {"moveright"}};
        for (int i = 0; i < inputs.length; i++)
        {
            keys.setKeyState(0, "specialmove", 1);
            for (String input : inputs[i])
            {
                keys.setKeyState(0, input, 1);
                keys.setKeyState(0, input, 0);
            }
            keys.setKeyState(0, "goalkick", 1);
            assertEquals(KeySequenceTracker.sequenceIds[i], keys.getSequenceResult());
            keys.setKeyState(0, "goalkick", 0);
            keys.setKeyState(0, "specialmove", 0);
            // Each move is cleared here, so its arrows do not lead into the next one. The last
            // check shows the clearing takes effect.
            keys.onSpecialReleased(0);
        }
        // Without the special key the same keys are plain moves and kicks.
        keys.setKeyState(0, "moveup", 1);
        keys.setKeyState(0, "moveup", 0);
        keys.setKeyState(0, "goalkick", 1);
        assertEquals(-1, keys.getSequenceResult());
        keys.setKeyState(0, "goalkick", 0);
        // Letting the special key go drops the arrows entered so far.
        keys.setKeyState(0, "specialmove", 1);
        keys.setKeyState(0, "moveup", 1);
        keys.setKeyState(0, "moveup", 0);
        keys.setKeyState(0, "specialmove", 0);
        keys.onSpecialReleased(0);
        keys.setKeyState(0, "specialmove", 1);
        keys.setKeyState(0, "goalkick", 1);
        assertEquals(-1, keys.getSequenceResult());
    }

    /** The power view reads a locked meter: 2 the target falls forward (and counts), 1 it wobbles back, 0 nothing. */
    static int kick(PowerChallenge view, SwingMeter meter, PulseSoundAnimation target, float power, float swing)
        throws ReflectiveOperationException
    {
        PageRun.setField(meter, "peakAngle", power);
        PageRun.setField(meter, "result", swing);
        // Both phases start at 0, so the nextPhase read back comes from this kick alone.
        PageRun.setField(target, "phase", 0);
        PageRun.setField(target, "nextPhase", 0);
        view.onSwingFinished(meter);
        return (Integer) PageRun.field(target, "nextPhase");
    }

    @Test
    void aTargetFallsOnlyWithEnoughPowerAndASmallEnoughSwingForItsBand() throws Exception
    {
        try (PageRun run = startSkill(120, 370))
        {
            PowerChallenge view = (PowerChallenge) run.game().currentView;
            AccuracyChallengeTest.untilAiming(run, view);
            SwingMeter meter = (SwingMeter) PageRun.field(view, "powerMeter");
            PulseSoundAnimation target = (PulseSoundAnimation) PageRun.field(view, "target");
            // First motion step of the band, least power, the swing that no longer knocks it down,
            // the swing from which a weak kick no longer makes it wobble.
            float[][] bands = {{0, 0.25f, 0.75f, 0.9f}, {3, 0.5f, 0.6f, 0.75f}, {8, 0.6f, 0.5f, 0.6f}, {13, 0.9f, 0.4f, 0.5f},
                {17, 1f, 0.3f, 0.3f}};
            for (float[] band : bands)
            {
                // The band is chosen by the target's motion step.
                target.fileIndex = (int) band[0];
                // The swing limit is strict. For band 3: power 0.5 with swing 0.59 knocks it down,
                // and swing 0.6 only wobbles it. Power 0.49 with swing 0.74 wobbles it, and swing
                // 0.75 does nothing.
                assertEquals(2, kick(view, meter, target, band[1], band[2] - 0.01f));
                // A swing to either side counts alike.
                assertEquals(2, kick(view, meter, target, band[1], 0.01f - band[2]));
                assertEquals(1, kick(view, meter, target, band[1], band[2]));
                assertEquals(1, kick(view, meter, target, band[1] - 0.01f, band[3] - 0.01f));
                assertEquals(0, kick(view, meter, target, band[1] - 0.01f, band[3]));
            }
        }
    }

    @Test
    void aGoalNeedsBothSweepsNearTheCentreAndTheFirstBounceNearTheBoard() throws Exception
    {
        try (PageRun run = startSkill(386, 370))
        {
            AccuracyChallenge view = (AccuracyChallenge) run.game().currentView;
            AccuracyMeter meter = (AccuracyMeter) PageRun.field(view, "accuracyMeter");
            Vector3 board = (Vector3) PageRun.field(view, "groupPos");
            // The wandering defender stays in a corner behind the kicker, out of every shot.
            ((ActorGroup[]) PageRun.field(view, "players"))[1].getAt(0).setPosition(-500, 0, 1000);
            PageRun.setField(view, "passTimer", 1000f);
            // Horizontal and vertical sweep, how far the board is moved aside during the flight.
            float[][] shots = {{0.24f, -0.24f, 0}, {0.25f, 0, 0}, {0, -0.25f, 0}, {0, 0, 400}};
            for (float[] shot : shots)
            {
                // Each shot waits for the next aiming phase; the 3 s wait lets the ball land
                // before the goal is read.
                AccuracyChallengeTest.untilAiming(run, view);
                PageRun.setField(meter, "horizontalValue", shot[0]);
                PageRun.setField(meter, "verticalValue", shot[1]);
                view.handleEvent(meter);
                board.x += shot[2];
                run.run("wait 3");
                assertEquals(1, PageRun.field(view, "goalsScored"));
            }
        }
    }

    @Test
    void aDeletedSkillViewTakesItsScoreboardOffTheScreen() throws Exception
    {
        for (int radioX : new int[] {120, 253, 386, 519})
        {
            try (PageRun run = startSkill(radioX, 370))
            {
                // 3 s lets the scoreboard's digits reach the camera before the view is deleted.
                run.run("wait 3");
                BallGameBase view = run.game().currentView;
                WTDrop shown = (WTDrop) PageRun.field(PageRun.field(view, "scoreboard"), "digitGroup");
                assertNotNull(shown);
                view.delete();
                WTCamera camera = GameObject.assets.scene.camera;
                for (int i = 0; i < camera.getDropCount(); i++)
                    assertNotSame(shown, camera.getDrop(i));
            }
        }
    }
}
