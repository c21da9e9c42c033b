package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SpeedChallengeTest
{
    /**
     * One run from token to token: each step holds its arrow keys for its time, then all keys go up
     * while the token moves on. The player always runs "up", toward the token: the controls mirror
     * with the token's end of the cage.
     */
    static String[] leg(Object... steps)
    {
        List<String> lines = new ArrayList<>();
        List<String> held = List.of();
        // The extra pass at i == steps.length releases every held key and waits 0.8 s while the
        // token moves on.
        for (int i = 0; i <= steps.length; i += 2)
        {
            List<String> keys = i < steps.length ? List.of(((String) steps[i]).split(" ")) : List.of();
            // Only changes are sent, so a key held over from one step to the next stays down: "UP
            // RIGHT" then "UP" sends just RIGHT up.
            for (String k : held)
                if (!keys.contains(k)) lines.add("key KEY_" + k + "_ARROW up");
            for (String k : keys)
                if (!held.contains(k)) lines.add("key KEY_" + k + "_ARROW down");
            lines.add("wait " + (i < steps.length ? steps[i + 1] : 0.8));
            held = keys;
        }
        return lines.toArray(new String[0]);
    }

    /** Eight tokens in the 60 s: the first, then seven more round the four corners of the cage. */
    static void dribbleEightTokens(PageRun run)
    {
        String[][] corners = {
            leg("UP RIGHT", 3.25, "UP", 4.05),
            leg("UP", 0.85, "UP LEFT", 0.55, "UP", 4.95),
            leg("UP LEFT", 3.25, "UP", 4.05),
            leg("UP LEFT", 0.8, "UP RIGHT", 1.15, "UP", 4.85)};
        run.run(leg("UP RIGHT", 1.75, "UP", 1.6));
        // Seven legs go round the four corners once, then through the first three again.
        for (int i = 0; i < 7; i++)
            run.run(corners[i % 4]);
    }

    @Test
    void tokensDribbledInTheMinuteRaiseTheSpeedRating() throws Exception
    {
        for (int mode : new int[] {4, 1})
        {
            try (PageRun run = new PageRun(1))
            {
                run.run("wait 1", "start " + mode, "wait 1", "click 400 326", "wait 3");
                Settings team = (Settings) PageRun.field(run.game(), "currentMatch");
                int player = team.matrix[2][0], old = team.matrix[2][3];
                // Card 3, speed; the intro panel's OK; any key skips the walk-in; the ball is free 2 s later.
                run.run("click 525 200", "click 253 370", "wait 4", "click 320 286", "wait 1", "key KEY_A down", "key KEY_A up", "wait 2.5");
                dribbleEightTokens(run);
                run.run("wait 8");
                SpeedChallenge view = (SpeedChallenge) run.game().currentView;
                assertEquals(8, PageRun.field(view, "tokens"));
                assertEquals(5, run.messageBox().getMessageId());
                assertEquals(run.game().textTable.getLine(13), run.message());
                // The report carries the change from the old rating, so the card ends at 16
                // whatever the old value.
                assertTrue(run.log().contains("end_skilltraining.jsp player_id=" + player + "&skill=2&value=" + (16 - old) + " "));

                run.run("click 320 132", "wait 2");
                assertEquals(6, run.state());
                assertTrue(run.game().menuManager.getMenu(0).isVisible());
                PlayerButton card = (PlayerButton) run.game().menuManager.getMenu(0).getChildByID(102);
                assertEquals(16, ((int[]) PageRun.field(card, "barValues"))[0]);
                // Only mode 1 checks the host's rating; mode 4 is checked through the card alone.
                if (mode == 1)
                    assertEquals(16, run.server.getRating(player, 2));
            }
        }
    }
}
