/*
 * Runs a game's lifecycle as a numbered state machine that update advances once per tick. It waits
 * for the data file, text table, UI and fonts to load, then turns on menus for the chosen mode and
 * builds match data either locally or through matchFactory. Once start is requested it creates a
 * view and then passes ticks to it. The load callbacks and onResult only set flags or store the
 * current match, and update polls those flags on later ticks. Menus drive the machine through the
 * setters for mode, skill, team, confirmed, ready, animationDone and requestStart, while pause,
 * resume and reset move it between play, paused and menu states.
 */
package unnamed;

import com.oblario.data.DataStorage;
import com.oblario.data.DataStorageLoadListener;
import com.oblario.ui.InterfaceLoadListener;
import com.oblario.ui.InterfaceMgr;

import oblario.webdriver.WTAudioClip;
import oblario.webdriver.WTConstants;

/**
 * The constructor publishes the live controller in instance, and delete clears it.
 */
public class GameController extends GameObject
    implements Updatable, MouseEventListener, WTConstants, StatusListener, DataStorageLoadListener, DbResultListener, InterfaceLoadListener
{
    /**
     * Indexed by skill (0 to 4) to choose the dataStorage key for the challenge view built in
     * state 6, so this order must match the skill switch there; for example, skill 1 looks up
     * "speed".
     */
    public static final String SKILL_NAMES[] = {
            "power", "speed", "accuracy", "dexterity", "tutorial"
        };
    /**
     * Values 1, 3, 4 and 6 lead to a SoccerGame view and 2, 5 and 7 to a skill challenge, while
     * reset sets 0, for which state 4 starts no ambient loop and state 6 builds no view.
     */
    private int mode;
    private int skill;
    private int selection;
    /**
     * States 1 to 9 follow update's sequence and 10 is paused play; 0 has no case in update, so
     * once there only the menus keep updating until reset changes the state.
     */
    private int state;
    public BallGameBase currentView;
    public static GameController instance;
    private DataStorage dataStorage;
    private boolean dataLoaded;
    private boolean interfaceLoaded;
    private boolean matchLoaded;
    private boolean startRequested;
    public BitmapFont smallFont;
    public BitmapFont bigFont;
    private boolean paused;
    /**
     * Holds the last result accepted by onResult with code 3 or 1, is cleared before each new
     * request, and is handed to the view through onInput.
     */
    private DbResult currentMatch;
    public MatchFactory matchFactory;
    public ActionNames inputBinder;
    public MainMenuController menuManager;
    public TextLoader textTable;
    private boolean animationDone;
    private boolean confirmed;
    public int team;
    private WTAudioClip ambientClip;
    private WTAudioClip musicClip;
    private boolean soundEnabled;
    private boolean ready;
    /**
     * Every ambient and music start uses this volume; passing -1 to playClip would keep the clip's
     * current volume instead.
     */
    private static int clipVolume = 64;

    /**
     * Copies rows 0 to 2 of the current match's matrix onto the player buttons 100 to 102 of menu
     * 0: column 1 becomes the card index and columns 2 to 5 the four bar values.
     */
    public final void updatePlayerButtons()
    {
        Settings teamData;
        // When currentMatch is not a Settings the cast throws and the method returns without
        // touching any button.
        try
        {
            teamData = (Settings)currentMatch;
        }
        catch(Exception e1)
        {
            return;
        }
        PlayerButton button = (PlayerButton)menuManager.getMenu(0).getChildByID(100);
        button.setCardIndex(teamData.matrix[0][1]);
        button.setBarValues(teamData.matrix[0][2], teamData.matrix[0][3], teamData.matrix[0][4], teamData.matrix[0][5]);
        button = (PlayerButton)menuManager.getMenu(0).getChildByID(101);
        button.setCardIndex(teamData.matrix[1][1]);
        button.setBarValues(teamData.matrix[1][2], teamData.matrix[1][3], teamData.matrix[1][4], teamData.matrix[1][5]);
        button = (PlayerButton)menuManager.getMenu(0).getChildByID(102);
        button.setCardIndex(teamData.matrix[2][1]);
        button.setBarValues(teamData.matrix[2][2], teamData.matrix[2][3], teamData.matrix[2][4], teamData.matrix[2][5]);
    }

    public final void setSkill(int i)
    {
        skill = i;
    }

    public final void setConfirmed(boolean flag)
    {
        confirmed = flag;
    }

    private final void startProduct()
    {
        webDriver.call("start_product", null);
    }

    public final boolean isPaused()
    {
        return paused;
    }

    /**
     * Deletes the view, silences audio and trims objects, then either goes back to the team screen
     * in state 6 or hides every menu and returns to state 2 with mode 0.
     */
    public final void reset()
    {
        if(currentView != null)
            currentView.delete();
        currentView = null;
        stopClip(ambientClip);
        stopClip(musicClip);
        assets.stopAllAudio();
        GameObject.trimObjects();
        // In both branches startRequested is cleared, so state 6 waits for a new requestStart
        // before it builds another view.
        if((mode == 2 || mode == 5 || mode == 7) && startRequested)
        {
            if(!isClipPlaying(ambientClip) && GameConfig.isSoundEnabled())
                playClip(ambientClip, clipVolume, true);
            menuManager.setMenuActive(4, true);
            menuManager.setMenuActive(0, true);
            menuManager.setMenuActive(1, true);
            startRequested = false;
            state = 6;
        } else
        {
            // Restores the resolution only when the driver reports init status 5.
            if(webDriver.getInitStatus(5))
                webDriver.restoreResolution();
            menuManager.setMenuActive(4, false);
            menuManager.setMenuActive(1, false);
            menuManager.setMenuActive(3, false);
            menuManager.setMenuActive(2, false);
            menuManager.setMenuActive(0, false);
            menuManager.setMenuActive(6, false);
            webDriver.call("hide", null);
            startRequested = false;
            matchLoaded = false;
            state = 2;
            mode = 0;
        }
        System.gc();
    }

    /**
     * Status events reach the view only in state 9, because the view is not running in any other
     * state.
     */
    public final void onStatus(int i, String s, float f)
    {
        if(state != 9)
        {
            return;
        } else
        {
            currentView.onStatus(i, s, f);
            return;
        }
    }

    public final void loadTextTable()
    {
        // Languages outside 1 to 7 fall back to 3, and the 1-based language indexes the 0-based
        // textFiles; for example, language 9 becomes 3 and loads textFiles[2].
        int i = GameConfig.getLanguage();
        if(i > 7 || i < 1)
            i = 3;
        textTable.load(webDriver, (new StringBuffer()).append(basePath).append(GameConfig.textFiles[i - 1]).toString());
    }

    /**
     * Steps one state per call: 1 loads data and the text table, 2 loads the UI and fonts, 4 sets up the
     * chosen mode, 5 waits for confirm and ready, 6 builds the view once start is requested, 7
     * waits for the view to finish, 8 waits for the animation, and 9 runs the view. The return
     * value is always 0.
     */
    public final int update(float f)
    {
        // The menus update on every tick, even while a state returns early to wait.
        menuManager.update(f);
        switch(state)
        {
        case 1: // '\001'
            // Neither the constructor nor update starts the text table load, so loadTextTable must
            // be called elsewhere or this state never passes.
            if(!dataLoaded || !textTable.isLoaded())
                return 0;
            System.gc();
            state = 2;
            break;

        case 2: // '\002'
            // ensureLoaded is polled on each tick until both fonts report ready.
            if(!interfaceLoaded || !smallFont.ensureLoaded() || !bigFont.ensureLoaded())
                return 0;
            state = 3;
            break;

        // State 3 only passes control to 4 on the next tick.
        case 3: // '\003'
            state = 4;
            break;

        case 4: // '\004'
            // Mode setup waits until no message box is open and the message queue is empty.
            if(menuManager.isMessageBoxOpen() || !menuManager.isMessageQueueEmpty())
                return 0;
            // ready is cleared here, so state 5 needs a fresh setReady(true) after this setup.
            ready = false;
            if(mode != 0 && !isClipPlaying(ambientClip))
                playClip(ambientClip, clipVolume, true);
            switch(mode)
            {
            // Soccer modes need no team data at this point; their match is built in state 6.
            case 1: // '\001'
            case 3: // '\003'
            case 4: // '\004'
            case 6: // '\006'
                System.gc();
                menuManager.setMenuActive(4, true);
                menuManager.setMenuActive(3, true);
                menuManager.setMenuActive(6, true);
                state = 5;
                break;

            // The demo team gets three rows: column 0 is 5+j, column 1 the card index j+1, and
            // columns 2 to 5 are 10 + (int)(random*4), which gives 10 to 13. The code-3 result
            // goes through onResult synchronously to fill the player buttons.
            case 5: // '\005'
            {
                System.gc();
                menuManager.setMenuActive(4, true);
                menuManager.setMenuActive(3, true);
                matchLoaded = false;
                currentMatch = null;
                Settings demo = matchFactory.createSettingsResult();
                demo.resultId = 0;
                demo.code = 3;
                demo.team = 1;
                demo.index = 37;
                demo.name = "Demo Team";
                int j = 0;
                do
                {
                    demo.matrix[j][0] = 5 + j;
                    demo.matrix[j][1] = j + 1;
                    demo.matrix[j][2] = 10 + (int)(Math.random() * 4D);
                    demo.matrix[j][3] = 10 + (int)(Math.random() * 4D);
                    demo.matrix[j][4] = 10 + (int)(Math.random() * 4D);
                    demo.matrix[j][5] = 10 + (int)(Math.random() * 4D);
                } while(++j < 3);
                menuManager.setMenuActive(6, true);
                state = 5;
                onResult(demo);
                break;
            }

            // Mode 2 asks matchFactory for a code-3 result; onResult later stores it and updates
            // the buttons, and until then currentMatch stays null.
            case 2: // '\002'
                System.gc();
                menuManager.setMenuActive(4, true);
                menuManager.setMenuActive(3, true);
                matchLoaded = false;
                currentMatch = null;
                menuManager.setMenuActive(6, true);
                state = 5;
                matchFactory.request(3, null, this);
                break;

            // Fixed team data for the selected team: card indexes are (team-1)*3+k+1, so team 2
            // gets 4, 5 and 6, and every stat is 10. teamNames[team-1] depends on setTeam keeping
            // team within 1 to 8.
            case 7: // '\007'
            {
                System.gc();
                menuManager.setMenuActive(4, true);
                menuManager.setMenuActive(3, true);
                matchLoaded = false;
                currentMatch = null;
                Settings m1 = matchFactory.createSettingsResult();
                m1.resultId = 0;
                m1.code = 3;
                m1.team = team;
                m1.index = team;
                m1.name = GameConfig.teamNames[team - 1];
                int k = 0;
                do
                {
                    m1.matrix[k][0] = 5 + k;
                    m1.matrix[k][1] = (team - 1) * 3 + k + 1;
                    m1.matrix[k][2] = 10;
                    m1.matrix[k][3] = 10;
                    m1.matrix[k][4] = 10;
                    m1.matrix[k][5] = 10;
                } while(++k < 3);
                menuManager.setMenuActive(6, true);
                state = 5;
                onResult(m1);
                break;
            }
            }
            break;

        // Both flags must be set; confirmed is not reset by update, so a confirm given earlier
        // still counts.
        case 5: // '\005'
            if(confirmed && ready)
                state = 6;
            break;

        case 6: // '\006'
            // The view is built only after requestStart, and a missing data key returns early
            // here, so the next tick builds a fresh view while the request is still set.
            if(!startRequested)
                return 0;
            switch(mode)
            {
            // Mode 1 fetches its match asynchronously; onResult loads the view's state from the
            // result's kind once it arrives.
            case 1: // '\001'
                System.gc();
                currentView = new SoccerGame();
                matchLoaded = false;
                currentMatch = null;
                matchFactory.request(1, null, this);
                break;

            // Modes 3 and 4 build a local match with two empty, zero-id teams and kind "match",
            // and pass it on synchronously through onResult.
            case 3: // '\003'
                System.gc();
                currentView = new SoccerGame();
                MatchSettings sa3 = matchFactory.createStatsResult();
                sa3.resultId = 0;
                sa3.mode = 3;
                sa3.teamIds[0] = sa3.teamIds[1] = 0;
                sa3.teamNames[0] = sa3.teamNames[1] = "";
                sa3.kind = "match";
                onResult(sa3);
                break;

            case 4: // '\004'
                System.gc();
                currentView = new SoccerGame();
                MatchSettings sa2 = matchFactory.createStatsResult();
                sa2.resultId = 0;
                sa2.mode = 4;
                sa2.teamIds[0] = sa2.teamIds[1] = 0;
                sa2.teamNames[0] = sa2.teamNames[1] = "";
                sa2.kind = "match";
                onResult(sa2);
                break;

            // Mode 6 labels the match as mode 5. Rows 0 to 2 of table hold the player's cards and
            // rows 3 to 5 the opponent's; column 0 is the card index and columns 1 to 4 are all
            // set to 10.
            case 6: // '\006'
                System.gc();
                currentView = new SoccerGame();
                MatchSettings sa1 = matchFactory.createStatsResult();
                sa1.kind = "match";
                sa1.resultId = 0;
                sa1.mode = 5;
                sa1.teamIds[0] = team;
                sa1.teams[0] = team;
                sa1.teamNames[0] = GameConfig.teamNames[team - 1];
                int i1 = 0;
                do
                {
                    sa1.table[i1][0] = (team - 1) * 3 + i1 + 1;
                    sa1.table[i1][2] = sa1.table[i1][3] = sa1.table[i1][1] = sa1.table[i1][4] = 10;
                } while(++i1 < 3);
                // random opponent team, never the player's own
                int opponent = (int)(Math.random() * 8D) + 1;
                // A roll equal to team moves to team+1, and 9 wraps to 1; for example, team 3 with
                // a roll of 3 gets 4, and team 8 with a roll of 8 gets 1. For teams 1 to 8 the
                // result therefore never equals team.
                if(opponent == team)
                    opponent++;
                if(opponent > 8)
                    opponent = 1;
                sa1.teamIds[1] = opponent;
                sa1.teams[1] = opponent;
                sa1.teamNames[1] = GameConfig.teamNames[opponent - 1];
                i1 = 3;
                do
                {
                    sa1.table[i1][0] = (opponent - 1) * 3 + (i1 - 3) + 1;
                    sa1.table[i1][2] = sa1.table[i1][3] = sa1.table[i1][1] = sa1.table[i1][4] = 10;
                } while(++i1 < 6);
                onResult(sa1);
                break;

            case 2: // '\002'
            case 5: // '\005'
            case 7: // '\007'
                // Each skill builds its own challenge view, loads the layout stored under its
                // SKILL_NAMES key, and passes the current team data to it.
                switch(skill)
                {
                case 0: // '\0'
                {
                    System.gc();
                    currentView = new PowerChallenge();
                    DataStorage datastorage = dataStorage.getKey(SKILL_NAMES[skill]);
                    if(datastorage == null)
                        return 0;
                    currentView.loadState(this, datastorage);
                    currentView.onInput(currentMatch);
                    break;
                }

                case 1: // '\001'
                {
                    System.gc();
                    currentView = new SpeedChallenge();
                    DataStorage datastorage1 = null;
                    // Chooses one of three speed layouts with about equal odds: below 0.33 it uses
                    // "speed", below 0.66 "speed2", and otherwise "speed3".
                    float f1 = (float)Math.random();
                    if(f1 < 0.33F)
                        datastorage1 = dataStorage.getKey(SKILL_NAMES[skill]);
                    else
                    if(f1 < 0.66F)
                        datastorage1 = dataStorage.getKey("speed2");
                    else
                        datastorage1 = dataStorage.getKey("speed3");
                    if(datastorage1 == null)
                        return 0;
                    currentView.loadState(this, datastorage1);
                    currentView.onInput(currentMatch);
                    break;
                }

                case 2: // '\002'
                {
                    System.gc();
                    currentView = new AccuracyChallenge();
                    DataStorage datastorage2 = dataStorage.getKey(SKILL_NAMES[skill]);
                    if(datastorage2 == null)
                        return 0;
                    currentView.loadState(this, datastorage2);
                    currentView.onInput(currentMatch);
                    break;
                }

                case 3: // '\003'
                {
                    System.gc();
                    currentView = new DexterityChallenge();
                    DataStorage datastorage3 = dataStorage.getKey(SKILL_NAMES[skill]);
                    if(datastorage3 == null)
                        return 0;
                    currentView.loadState(this, datastorage3);
                    currentView.onInput(currentMatch);
                    break;
                }

                case 4: // '\004'
                {
                    currentView = new TrainingView();
                    System.gc();
                    DataStorage datastorage4 = dataStorage.getKey(SKILL_NAMES[skill]);
                    if(datastorage4 == null)
                        return 0;
                    currentView.loadState(this, datastorage4);
                    currentView.onInput(currentMatch);
                    break;
                }
                }
                break;
            }
            // If mode matched no branch, currentView stays null and the machine drops to state 0.
            if(currentView != null)
            {
                // Menu 3 stays visible while the view runs and is hidden in state 7 once the view
                // reports that it has finished.
                menuManager.setMenuActive(3, true);
                state = 7;
            } else
            {
                state = 0;
                System.gc();
            }
            break;

        case 7: // '\007'
            // The view is polled until it finishes, and then the result menu for the mode is
            // shown: skills 0 to 4 use menus 10, 8, 9, 11 and 12, and soccer modes use menu 7.
            if(!currentView.isFinished())
                return 0;
            menuManager.setMenuActive(3, false);
            // Cleared before state 8 so that it waits for a fresh setAnimationDone(true).
            animationDone = false;
            switch(mode)
            {
            case 2: // '\002'
            case 5: // '\005'
            case 7: // '\007'
                switch(skill)
                {
                case 0: // '\0'
                    menuManager.setMenuActive(10, true);
                    break;

                case 1: // '\001'
                    menuManager.setMenuActive(8, true);
                    break;

                case 2: // '\002'
                    menuManager.setMenuActive(9, true);
                    break;

                case 3: // '\003'
                    menuManager.setMenuActive(11, true);
                    break;

                case 4: // '\004'
                    menuManager.setMenuActive(12, true);
                    break;
                }
                break;

            case 1: // '\001'
            case 3: // '\003'
            case 4: // '\004'
            case 6: // '\006'
                menuManager.setMenuActive(7, true);
                break;
            }
            System.gc();
            state = 8;
            break;

        case 8: // '\b'
            if(!animationDone)
                return 0;
            // Once the result animation is done, the driver is told to start and the menus switch
            // to the in-play set before the view starts receiving ticks.
            startProduct();
            menuManager.setMenuActive(5, false);
            menuManager.setMenuActive(4, false);
            menuManager.setMenuActive(1, true);
            System.gc();
            soundEnabled = false;
            state = 9;
            break;

        case 9: // '\t'
            // Audio is reconciled on every tick, so turning the sound option on or off during play
            // takes effect on the next tick.
            if(isClipPlaying(ambientClip))
                stopClip(ambientClip);
            if(!isClipPlaying(musicClip) && GameConfig.isSoundEnabled())
                playClip(musicClip, clipVolume, true);
            if(isClipPlaying(musicClip) && !GameConfig.isSoundEnabled())
                stopClip(musicClip);
            currentView.onTick(f);
            break;
        }
        return 0;
    }

    /**
     * Keyboard bindings also include togglecamera, which has no joystick binding, while joystick
     * bindings are used when the config's joystick bit is set.
     */
    public final void bindControls()
    {
        if(GameConfig.isJoystickBitSet())
        {
            inputBinder.bind("JOY_Y_NEG", "moveup", this);
            inputBinder.bind("JOY_Y_POS", "movedown", this);
            inputBinder.bind("JOY_X_NEG", "moveleft", this);
            inputBinder.bind("JOY_X_POS", "moveright", this);
            inputBinder.bind("JOY_BUTTON1", "goalkick", this);
            inputBinder.bind("JOY_BUTTON2", "kick", this);
            inputBinder.bind("JOY_BUTTON3", "pass", this);
            inputBinder.bind("JOY_BUTTON4", "specialmove", this);
            inputBinder.bind("JOY_BUTTON9", "pause", this);
        } else
        {
            inputBinder.bind("KEY_UP_ARROW", "moveup", this);
            inputBinder.bind("KEY_DOWN_ARROW", "movedown", this);
            inputBinder.bind("KEY_LEFT_ARROW", "moveleft", this);
            inputBinder.bind("KEY_RIGHT_ARROW", "moveright", this);
            inputBinder.bind("KEY_D", "kick", this);
            inputBinder.bind("KEY_S", "goalkick", this);
            inputBinder.bind("KEY_A", "pass", this);
            inputBinder.bind("KEY_P", "pause", this);
            inputBinder.bind("KEY_C", "togglecamera", this);
            inputBinder.bind("KEY_F", "specialmove", this);
        }
    }

    /**
     * A second call does nothing. In play, moving to state 10 stops the view's ticks, because
     * update has no case 10, while the menus keep updating. In state 6 the team screen fades out
     * and its buttons hide at staggered times; in other states only the flag and onEnd change.
     */
    public final void pause()
    {
        if(paused)
            return;
        if(currentView != null)
            currentView.onEnd();
        paused = true;
        switch(state)
        {
        case 9: // '\t'
            state = 10;
            menuManager.setMenuActive(2, true);
            menuManager.getMenu(1).setActive(false);
            break;

        case 6: // '\006'
            menuManager.setMenuActive(2, true);
            menuManager.setMenuActive(1, false);
            menuManager.beginFadeOut(1.5F, false);
            ((PlayerButton)menuManager.getMenu(0).getChildByID(100)).hideAfterDelay(0.5F);
            ((PlayerButton)menuManager.getMenu(0).getChildByID(101)).hideAfterDelay(0.0F);
            ((PlayerButton)menuManager.getMenu(0).getChildByID(102)).hideAfterDelay(0.5F);
            ((SkillChallengeButton)menuManager.getMenu(0).getChildByID(110)).hideAfterDelay(0.0F);
            break;
        }
    }

    public final void requestStart()
    {
        // State 6 reads this flag, and reset is the only place that clears it.
        startRequested = true;
    }

    public final void onDataStorageLoad(DataStorage datastorage)
    {
        dataLoaded = true;
    }

    public final void onInterfaceLoad(InterfaceMgr interfacemgr)
    {
        interfaceLoaded = true;
    }

    /**
     * When the sound option is off nothing plays; a volume of -1 keeps the clip's current volume,
     * and loop is passed to start as 1 or 0.
     */
    public static final void playClip(WTAudioClip wtaudioclip, int volume, boolean loop)
    {
        if(!GameConfig.isSoundEnabled())
            return;
        if(wtaudioclip != null)
        {
            if(volume != -1)
                wtaudioclip.setVolume(volume);
            wtaudioclip.start(loop ? 1 : 0);
        }
    }

    /**
     * Receives both asynchronous factory results and the local results built in update. A null
     * result during play shows message 7 and keeps the game running; at any other time it shows
     * message 6 and moves to state 0. Code 3 carries team data for the buttons, code 1 carries
     * match settings for the view, and any other code is ignored.
     */
    public final void onResult(DbResult result)
    {
        if(result == null)
        {
            if(state == 9)
            {
                menuManager.showStandardMessage(7);
                return;
            } else
            {
                menuManager.showStandardMessage(6);
                state = 0;
                return;
            }
        }
        switch(result.code)
        {
        case 3: // '\003'
            currentMatch = result;
            matchLoaded = true;
            menuManager.setMenuActive(3, false);
            menuManager.setMenuActive(0, true);
            menuManager.setMenuActive(1, true);
            updatePlayerButtons();
            break;

        case 1: // '\001'
            currentMatch = result;
            matchLoaded = true;
            MatchSettings sa1 = (MatchSettings)currentMatch;
            DataStorage datastorage = dataStorage.getKey(sa1.kind);
            // The view is null after reset, so a result that arrives late is stored but does not
            // load any view state.
            if(datastorage != null && currentView != null)
            {
                currentView.loadState(this, datastorage);
                currentView.onInput(currentMatch);
            }
            break;
        }
    }

    /**
     * Sets up options, input, loaders, menus and audio, then sets state 1 so the first update
     * starts polling the load flags.
     */
    public GameController()
    {
        skill = 0;
        selection = 0;
        state = 0;
        paused = false;
        team = 1;
        soundEnabled = true;
        ready = false;
        GameObject.register(this);
        GameConfig.initOptions();
        // Low-detail mode sets three driver render options before any asset is loaded.
        if(GameConfig.isLowDetail())
        {
            webDriver.setRenderOption(0, 0);
            webDriver.setRenderOption(3, 1);
            webDriver.setRenderOption(4, 1);
        }
        inputBinder = new ActionNames();
        bindControls();
        instance = this;
        matchLoaded = false;
        dataLoaded = false;
        startRequested = false;
        dataStorage = new DataStorage();
        dataStorage.WTReadFromFile(webDriver, (new StringBuffer()).append(basePath).append("gameconfig.wdat").toString());
        // onDataStorageLoad, registered here, sets dataLoaded, which state 1 polls.
        dataStorage.setOnLoad(this);
        smallFont = new BitmapFont("images/font/nikesmall.wpg", "images/font/nikesmall.txt");
        bigFont = new BitmapFont("images/font/nikebig.wpg", "images/font/nikebig.txt");
        textTable = new TextLoader();
        matchFactory = new MatchFactory(webDriver);
        interfaceLoaded = false;
        menuManager = new MainMenuController();
        menuManager.init(basePath, "ui.wdat", webDriver, SceneManager.stage, assets.scene.camera);
        // onInterfaceLoad, registered here, sets interfaceLoaded, which state 2 polls.
        menuManager.setOnLoad(this);
        state = 1;
        ambientClip = loadClip("sounds/ambient.wwv");
        musicClip = loadClip("sounds/music.wwv");
    }

    public final void setSelection(int i)
    {
        selection = i;
    }

    public final void setReady(boolean flag)
    {
        ready = flag;
    }

    public final int getSelection()
    {
        return selection;
    }

    /**
     * Undoes pause: a second call does nothing. State 10 returns to play, and in state 6 the
     * ambient loop is brought in line with the sound option and the team buttons are shown again
     * with staggered delays.
     */
    public final void resume()
    {
        if(!paused)
            return;
        if(currentView != null)
            currentView.onStart();
        paused = false;
        switch(state)
        {
        case 10: // '\n'
            state = 9;
            menuManager.setMenuActive(2, false);
            menuManager.getMenu(1).setActive(true);
            break;

        case 6: // '\006'
            if(isClipPlaying(musicClip))
                stopClip(ambientClip);
            if(!isClipPlaying(ambientClip) && GameConfig.isSoundEnabled())
                playClip(ambientClip, clipVolume, true);
            if(isClipPlaying(ambientClip) && !GameConfig.isSoundEnabled())
                stopClip(ambientClip);
            menuManager.setMenuActive(2, false);
            menuManager.setMenuActive(1, true);
            menuManager.setMenuActive(0, true);
            ((PlayerButton)menuManager.getMenu(0).getChildByID(100)).showAfterDelay(0.0F);
            ((PlayerButton)menuManager.getMenu(0).getChildByID(101)).showAfterDelay(0.5F);
            ((PlayerButton)menuManager.getMenu(0).getChildByID(102)).showAfterDelay(0.0F);
            ((SkillChallengeButton)menuManager.getMenu(0).getChildByID(110)).showAfterDelay(0.0F);
            break;
        }
    }

    public static final boolean isClipPlaying(WTAudioClip wtaudioclip)
    {
        if(wtaudioclip != null)
            return wtaudioclip.isPlaying();
        else
            return false;
    }

    public final void setMode(int i)
    {
        mode = i;
    }

    public final int getMode()
    {
        return mode;
    }

    /**
     * Divides the clip's playback length by 1000, so 2500 becomes 2.5, and returns 0 for a null
     * clip.
     */
    public static final float getClipLength(WTAudioClip wtaudioclip)
    {
        if(wtaudioclip != null)
            return wtaudioclip.getPlaybackLength() / 1000F;
        else
            return 0.0F;
    }

    /**
     * Values outside 1 to 8 become 1, which keeps teamNames[team-1] and the (team-1)*3 card index
     * arithmetic within range; for example, both 0 and 9 become 1.
     */
    public final void setTeam(int i)
    {
        if(i <= 0 || i >= 9)
            team = 1;
        else
            team = i;
    }

    public final void setAnimationDone(boolean flag)
    {
        animationDone = flag;
    }

    /**
     * Event ids 2 and 6 reach the menus with the flag false and true respectively; all other ids
     * are ignored.
     */
    public final void onMouseEvent(int eventId, int x, int y, int transform)
    {
        switch(eventId)
        {
        case 2: // '\002'
            menuManager.onMouseEvent(x, y, false);
            break;

        case 6: // '\006'
            menuManager.onMouseEvent(x, y, true);
            break;
        }
    }

    public static final WTAudioClip loadClip(String s)
    {
        return assets.getSharedAudioClip(s);
    }

    public static final void stopClip(WTAudioClip wtaudioclip)
    {
        if(wtaudioclip != null)
            wtaudioclip.stop();
    }

    /**
     * Nulls the menu manager, fonts and input binder, so no method that uses them may run after
     * this.
     */
    public final void delete()
    {
        GameObject.unregister(this);
        menuManager.destroy();
        menuManager = null;
        smallFont.delete();
        smallFont = null;
        bigFont.delete();
        bigFont = null;
        inputBinder = null;
        instance = null;
        stopClip(ambientClip);
        stopClip(musicClip);
        ambientClip = null;
        musicClip = null;
    }
}
