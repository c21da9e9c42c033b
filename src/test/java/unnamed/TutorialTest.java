package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTDrop;

import org.junit.jupiter.api.Test;

class TutorialTest
{
    @Test
    void eachSpecialMoveIsShownAndPlayedInTurn() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            // Card 1, tutorial, the intro panel's OK; the first input window opens about 8 s later.
            run.run("wait 1", "start 4", "wait 1", "click 400 326", "wait 3", "click 115 200", "click 319 460", "wait 4",
                "click 320 286", "wait 10");
            PlayerButton card = (PlayerButton) run.game().menuManager.getMenu(0).getChildByID(100);
            int[] bars = ((int[]) PageRun.field(card, "barValues")).clone();
            TrainingView view = (TrainingView) run.game().currentView;
            SoccerPlayer player = (SoccerPlayer) PageRun.field(view, "playerActor");
            WTBitmap[] icons = (WTBitmap[]) PageRun.field(view, "arrowBitmaps");
            // One countdown, the one each input window sets, ticks and shows.
            assertEquals(1, Arrays.stream(GameObject.objects, 0, GameObject.objectCount)
                .filter(o -> o instanceof CountdownTimer).count());
            String[] arrows = {"DOWN DOWN", "UP UP", "UP", "DOWN", "LEFT", "RIGHT"};
            for (int step = 0; step < 6; step++)
            {
                // Six steps of 15 s each fit only because every window is cut to 2 s. At the full
                // 30 s the step index would lag behind.
                assertEquals(step, PageRun.field(view, "stepIndex"));
                // The step's keys are shown: the special key, its arrows, the goal kick.
                WTDrop[] shown = (WTDrop[]) PageRun.field(view, "drops");
                String[] keys = ("SPECIAL " + arrows[step] + " KICK").split(" ");
                for (int i = 0; i < keys.length; i++)
                    assertSame(icons[List.of("UP", "DOWN", "RIGHT", "LEFT", "KICK", "SPECIAL").indexOf(keys[i])], shown[i].getBitmap());
                // The camera key turns mode 0 to 1, but the pass steps keep their fixed camera (mode 2).
                run.run("key KEY_C down", "key KEY_C up");
                assertEquals(step < 4 ? 1 : 2, PageRun.field(view, "cameraMode"));
                run.run("key KEY_F down");
                for (String arrow : arrows[step].split(" "))
                    run.run("key KEY_" + arrow + "_ARROW down", "key KEY_" + arrow + "_ARROW up");
                run.run("key KEY_S down");
                assertEquals(SoccerPlayer.SPECIAL_MOVE, player.stateId);
                assertEquals(KeySequenceTracker.sequenceIds[step], PageRun.field(player, "moveStage"));
                // A recognised move cuts the 30 s window to 2 s once it has played.
                run.run("key KEY_S up", "key KEY_F up", "wait 15");
            }

            assertEquals(5, run.messageBox().getMessageId());
            assertEquals(run.game().textTable.getLine(15), run.message());
            run.run("click 320 132", "wait 2");
            assertEquals(6, run.state());
            assertTrue(run.game().menuManager.getMenu(0).isVisible());
            // The tutorial changes no bar and reports nothing to end_skilltraining.
            assertArrayEquals(bars, (int[]) PageRun.field(card, "barValues"));
            assertFalse(run.log().contains("end_skilltraining"));
        }
    }
}
