/*
 * Drives the menus through page clicks and checks their effects: which menus are shown, the run
 * state, engine and window calls, game settings and the views that start. SETUP and PLAY are
 * shared step lists that reach the setup screen or play, and tests add further clicks after them.
 * shown and card read menus and player cards from the live menu manager. Two tests work without a
 * full page: a menu load that fails, and a font's line break.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import com.oblario.data.DataStorage;

import oblario.webdriver.WTAudioClip;
import oblario.webdriver.WTConstants;
import oblario.webdriver.WTDrop;

/** Clicks at the screen centres of ui.wdat's click table, from the page. */
class MenusTest
{
    /** Own-team skill training up to the setup screen; 509 keeps the resolution. */
    static final String[] SETUP = {"wait 1", "start 6", "wait 2", "click 400 326", "wait 3"};
    /** Local match up to play; 600 closes the match panel. */
    static final String[] PLAY = {"wait 1", "start 2", "wait 2", "click 400 326", "wait 2", "click 320 286", "wait 1"};

    /**
     * True when the menu manager's menu at this index is visible.
     */
    static boolean shown(PageRun run, int menu)
    {
        return run.game().menuManager.getMenu(menu).isVisible();
    }

    /**
     * Cards sit in menu 0 under IDs from 100 up, one per team member, left to right.
     */
    static PlayerButton card(PageRun run, int id)
    {
        return (PlayerButton) run.game().menuManager.getMenu(0).getChildByID(id);
    }

    @Test
    void playerCardsShowTheTeamAndAClickSelectsOne() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run("team 3").run(SETUP);
            // For team 3, cards 100, 101 and 102 show card indices 7, 8 and 9.
            for (int k = 0; k < 3; k++)
                assertEquals(7 + k, PageRun.field(card(run, 100 + k), "cardIndex"));
            // (525, 200) is the third card: selection 2. (115, 200) then selects the first and
            // clears the third.
            run.run("click 525 200");
            assertEquals(2, run.game().getSelection());
            assertEquals(true, PageRun.field(card(run, 102), "selected"));
            run.run("click 115 200");
            assertEquals(0, run.game().getSelection());
            assertEquals(true, PageRun.field(card(run, 100), "selected"));
            assertEquals(false, PageRun.field(card(run, 102), "selected"));
        }
    }

    @Test
    void aNewCardIndexOnAShownCardShowsItsPortrait() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run(SETUP);
            // Setting the index on a card already shown loads its portrait at once, the same
            // bitmap object the manager caches for that path.
            card(run, 100).setCardIndex(5);
            WTDrop portrait = (WTDrop) PageRun.field(card(run, 100), "cardImage");
            assertSame(run.game().menuManager.getBitmap("images/playercards/5.wjp"), portrait.getBitmap());
        }
    }

    @Test
    void skillRadioSetsTheSkillFadesOutAndStartsIt() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            // (386, 370) is the radio for skill 2. It checks radio 105 and hides menu 1 at once; 3
            // s later menu 0 has faded, the run is in state 8, menu 9 is shown and the accuracy
            // view runs.
            run.run(SETUP).run("click 386 370");
            assertEquals(2, PageRun.field(run.game(), "skill"));
            assertEquals(true, PageRun.field(run.game().menuManager.getMenu(0).getChildByID(105), "checked"));
            assertFalse(shown(run, 1));
            run.run("wait 3");
            assertFalse(shown(run, 0));
            assertEquals(8, run.state());
            assertTrue(shown(run, 9));
            assertTrue(run.game().currentView instanceof AccuracyChallenge);
        }
    }

    @Test
    void resolutionDialogSwitchesOrKeepsAndTheGameGoesOn() throws Exception
    {
        // Each answer gets a fresh page. (240, 326) switches the resolution, setting init status
        // 5; (400, 326) keeps it.
        for (String[] answer : new String[][] {{"click 240 326", "true"}, {"click 400 326", "false"}})
        {
            try (PageRun run = new PageRun(1))
            {
                run.run("wait 1", "start 2", "wait 2", answer[0], "wait 2");
                assertEquals(Boolean.parseBoolean(answer[1]), run.page.getEngine().getInitStatus(5));
                assertFalse(shown(run, 6));
                assertEquals(8, run.state());
            }
        }
    }

    @Test
    void instructionPanelOkStartsPlay() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run("wait 1", "start 2", "wait 2", "click 400 326", "wait 2");
            // The instruction panel (menu 7) is up, and the product has not been started yet.
            assertTrue(shown(run, 7));
            assertFalse(run.page.getEngine().getCalls().contains("start_product"));
            // OK hides the panel, shows the game bar (menu 1), moves to state 9 and calls
            // start_product.
            run.run("click 320 286", "wait 1");
            assertFalse(shown(run, 7));
            assertTrue(shown(run, 1));
            assertEquals(9, run.state());
            assertTrue(run.page.getEngine().getCalls().contains("start_product"));
        }
    }

    @Test
    void gameBarTogglesTheResolutionAndQuitsToTheStart() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            // (616, 400) flips init status 5 on each click.
            run.run(PLAY).run("click 616 400");
            assertTrue(run.page.getEngine().getInitStatus(5));
            run.run("click 616 400");
            assertFalse(run.page.getEngine().getInitStatus(5));
            // Quit from the game bar: state 2, mode 0, the bar hidden and the page's hide call
            // made.
            run.run("click 616 464");
            assertEquals(2, run.state());
            assertEquals(0, run.game().getMode());
            assertFalse(shown(run, 1));
            assertTrue(run.page.getEngine().getCalls().contains("hide"));
        }
    }

    @Test
    void pauseOpensTheOptionsWhoseButtonsChangeTheSettings() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            // (616, 432) pauses: state 10 with the options menu 2 shown.
            run.run(PLAY).run("click 616 432", "wait 2");
            assertEquals(10, run.state());
            assertTrue(shown(run, 2));
            WTAudioClip music = (WTAudioClip) PageRun.field(run.game(), "musicClip");
            assertTrue(music.isPlaying());
            // Turning sound off also stops the music clip; the second click turns it back on.
            run.run("click 200 276");
            assertFalse(GameConfig.isSoundEnabled());
            assertFalse(music.isPlaying());
            // (200, 316) toggles extra detail: off after one click, on after the next.
            run.run("click 200 276", "click 200 316");
            assertTrue(GameConfig.isSoundEnabled());
            assertFalse(GameConfig.isExtraDetail());
            run.run("click 200 316", "click 200 356");
            assertTrue(GameConfig.isExtraDetail());
            assertFalse(GameConfig.isJoystickBitSet());
            // The earlier click at (200, 356) left the joystick bit clear. With one joystick
            // reported it is set, and kick moves to JOY_BUTTON2.
            run.run("joysticks 1", "click 200 356");
            assertTrue(GameConfig.isJoystickBitSet());
            Hashtable<?, ?> bindings = (Hashtable<?, ?>) PageRun.field(run.game().inputBinder, "bindings");
            assertEquals(WTConstants.JOY_BUTTON2, ((FloatSetting) bindings.get("kick")).keyCode);
            // A third click clears the bit again; (200, 396) opens help in the window.
            run.run("click 200 356", "click 200 396");
            assertFalse(GameConfig.isJoystickBitSet());
            assertTrue(run.page.getWindow().getCalls().contains("openHelp"));
            // (200, 436) closes the options; after 2 s the run is back in state 9.
            run.run("click 200 436", "wait 2");
            assertFalse(shown(run, 2));
            assertEquals(9, run.state());
        }
    }

    @Test
    void messageBoxOkActsByMessageId() throws Exception
    {
        // 6: the match request fails once the resolution is answered; OK resets to the start.
        try (PageRun run = new PageRun(1))
        {
            run.run("wait 1", "start 0", "wait 2");
            // Stopping the server before the resolution is answered makes the match request that
            // follows fail.
            run.server.stop();
            run.run("click 400 326", "wait 2");
            assertTrue(shown(run, 5));
            assertEquals(6, run.messageBox().getMessageId());
            run.run("click 320 132");
            assertFalse(shown(run, 5));
            assertEquals(2, run.state());
            assertEquals(0, run.game().getMode());
        }
        // 5: a power round runs out of time; OK goes back to the setup screen.
        try (PageRun run = new PageRun(1))
        {
            // (120, 370) picks the power round. After the intro, D skips the walk-in and 95 s run
            // its timer out.
            run.run(SETUP).run("click 120 370", "wait 4", "click 320 286", "wait 1", "key D down", "key D up", "wait 95");
            assertEquals(5, run.messageBox().getMessageId());
            assertTrue(shown(run, 5));
            run.run("click 320 132", "wait 1");
            assertFalse(shown(run, 5));
            assertTrue(shown(run, 0));
            assertEquals(6, run.state());
        }
    }

    @Test
    void theInterfaceHidesTwiceAndAnUnshownToggleTakesAClick() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run(SETUP);
            // Hiding twice must leave the interface hidden, not flip it back.
            run.game().menuManager.setVisible(false);
            run.game().menuManager.setVisible(false);
            assertFalse(shown(run, 0));
            ToggleButton sound = (ToggleButton) run.game().menuManager.getMenu(2).getChildByID(301);
            boolean pressed = sound.isPressed();
            // toggle flips the pressed state even while its menu is hidden.
            sound.toggle();
            assertEquals(!pressed, sound.isPressed());
        }
    }

    @Test
    void aMenuClassThatCannotBeCreatedFailsTheLoad()
    {
        DataStorage root = new DataStorage();
        DataStorage menu = new DataStorage();
        ((Hashtable) PageRun.field(menu, "m_hValues")).put("className", "unnamed.NoSuchMenu");
        root.m_hKeys.put("menu0", menu);
        // The load must turn the failed menu creation into an IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new MainMenuController().onDataStorageLoad(root));
    }

    @Test
    void aTildeBreaksTheLineInAFontWhoseFirstCharacterIsNotZero() throws Exception
    {
        try (PageRun run = new PageRun(1))
        {
            run.run("wait 2");
            BitmapFont font = run.game().smallFont;
            assertTrue(font.ensureLoaded());
            // firstChar 32 makes the font's first character non-zero, so "~" has to be handled
            // before the character lookup.
            PageRun.setField(font, "firstChar", 32);
            int[] y = new int[3];
            // y receives positions from the draw; the test takes y[2] below y[0] as B starting a
            // new line.
            assertTrue(font.drawText("A~B", 1, 0, 200, 0, -1, GameObject.webDriver.createBlankBitmap(200, 100), null, y));
            assertTrue(y[2] > y[0]);
        }
    }
}
