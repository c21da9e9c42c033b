/*
 * Runs a timed arena mini-game where the player picks up a token that hops between four spots in a
 * cage, while a countdown runs. loadState builds the scene, ball, sounds, countdown, token,
 * scoreboard, key tracker and camera from a DataStorage tree. onInput delivers the Settings that
 * spawnPlayers, endRound and computeScore read. onTick then steps a state machine: spawn, wait for
 * the actors to load, show everything, a scripted intro that raises and lowers the cage door, the
 * round start, the running countdown, and a scripted waypoint walk. onStatus turns key events into
 * player moves, mirrored by which end of the cage holds the token. The round ends through
 * endRound, either after numToWin pickups or when the countdown calls onTimeUp, and delete
 * releases everything.
 */
package unnamed;

import com.oblario.data.DataStorage;

import java.util.Enumeration;

import oblario.webdriver.WTActor;
import oblario.webdriver.WTAudioClip;
import oblario.webdriver.WTConstants;
import oblario.webdriver.WTContainer;
import oblario.webdriver.WTGroup;
import oblario.webdriver.WTObject;
import oblario.webdriver.WTOnLoadEvent;
import oblario.webdriver.WTVector3D;

/**
 * arena mini-game: the player chases a token around the cage while a
 * countdown runs.
 *
 */
final public class SpeedChallenge extends BallGameBase implements
    WTConstants, WTOnLoadEvent, Handler, TimeUpListener {
    /** the controller that started this game. */
    private GameController game;
    /**
     * token positions as x-z pairs; the token moves from one pair
     * to the next each time it is picked up.
     */
    private static final float[] tokenPositions =
        new float[] { 400, 900, -400, -900, -400, 900, 400, -900 };
    /**
     * x-z waypoints the scripted player walks between.
     */
    private static final float[] waypoints =
        new float[] { 0, -950, 0, -429, 227, -20, 8, 320, 0, 950 };
    /** the state. */
    private int state = 0;
    /** set once loadState has loaded the timer settings. */
    private boolean loaded;
    /** visible. */
    private boolean visible;
    /** the world. */
    public Arena scene;
    /** the actors in the scene. */
    public ActorGroup actors[] = new ActorGroup[1];
    /** scratch vector. */
    private Vector3 startingPos = new Vector3();
    /** point #2 */
    private Vector3 point2 = new Vector3();
    /** started */
    protected boolean started = false;
    protected float mouseX = 0, mouseY = 0;
    /** gravity. */
    protected float gravity = 10;
    /** the ball. */
    public BallActor ball;
    /** the camera. */
    public CameraRig camera;
    /** points. */
    public int pts;
    private float ballDelay = 20, ballTimer = 0;
    private DataStorage dataMap;
    /** world bounds. */
    public Vector3 boundaryLow = new Vector3(), boundaryHigh =
        new Vector3();
    private boolean ballTimerStarted = false;
    /** set once the game settings arrived. */
    private boolean initialized = false;
    /** markers for positions in the world. */
    public Vector3 starts[] = new Vector3[8];
    /** crowd sounds. */
    private WTAudioClip crowdClips[] = new WTAudioClip[3];
    /** cage sliding sound. */
    private WTAudioClip cageSound;
    /** time left on each crowd sound channel. */
    private float[] clipTimers = new float[2];
    /** clip played on each crowd sound channel. */
    private int[] clipTimersIndex = new int[clipTimers.length];
    /** all crowd sounds are loaded. */
    private boolean crowdEnabled = false;
    /** delay timer */
    private float delayTimer = 0;
    /** sound clip */
    private WTAudioClip hoot;
    /** the cage door. */
    private CollidableActor fence;
    /** how far the door is raised. */
    private float fenceZ = 0;
    /** door resting position. */
    private Vector3 fencePosition = new Vector3();
    /** the fence state: 0 down, 1 up, 2 sliding up, 3 sliding down. */
    private int fenceState = 0;
    /** round countdown. */
    private CountdownTimer timer;
    /**
     * Both counters are set back to 0 once every actor has loaded in state 2.
     */
    private int ballsInPlay = 0;
    private int ballsShot = 0;
    /**
     * Set to 2.0 when the actors finish loading in state 2.
     */
    private float startDelay = 0;
    /** countdown used by the scripted player moves. */
    private float aiTimer = 0;
    /** state of the scripted player moves. */
    private int aiState = 1;
    /** game settings. */
    private Settings config;
    /** time since the ball stopped being kicked. */
    private float respawnTimer;
    /** the token. */
    private WTGroup tokenGroup;
    /** token position. */
    private Vector3 tokenPos = new Vector3();
    /** index into tokenPositions. */
    private int tokenIndex = 0;
    /** token animation state. */
    private int tokenState = 1;
    /** token scale. */
    private float tokenScale = 1.0F;
    /** tokens picked up this round. */
    private int tokens = 0;
    /**
     * Played at volume 255 on each token pickup and again when the round ends.
     */
    private WTAudioClip meeepSound;
    /** current waypoint in waypoints. */
    private int waypointIndex;
    /** waypoint step direction. */
    private int waypointStep;
    private boolean humanInput;
    /** shows the token count. */
    private DigitDisplay scoreboard;
    /**
     * Read from the "numtowin" key in loadState; updateToken compares the pickup count against it,
     * so a value of 0 ends the round on the first pickup in state 6, when tokens becomes 1.
     */
    private int numToWin = 0;
    /** the round countdown has started. */
    private boolean timerStarted = false;
    /** keyboard state. */
    private KeySequenceTracker keyTracker;

    /**
     * ends the round: resets the player, rewards the score and shows
     * the result.
     *
     */
    private final void endRound() {
        // Row 0 of the only actor group is the player; it loses human control and its move target
        // is set to its own position, so it holds still.
        SoccerPlayer player = actors[0].getAt(0);
        player.setHumanControlled(false);
        player.setMoveTarget(player.position, player.position);
        player.setState(3);
        // State 0 matches no case in onTick, so later ticks only update the actors, props, ball
        // and key tracker.
        setState(0);
        GameController.playClip(meeepSound, 255, false);

        // The selection picks the row of config.matrix; column 0 of that row is the team and
        // column 3 is the rating that the score is measured against.
        int qv = game.getSelection();
        int team = config.matrix[qv][0];
        int ratingColumn = 3;
        // computeScore gives tokens * 2 minus the current rating; e.g. 12 tokens at rating 19 give
        // 24 - 19 = 5, and 19 + 5 = 24 is clamped below to 20.
        int score = computeScore();
        TextLoader strings =
            GameController.instance.textTable;
        String mess;

        if (score > 0) {
            /* keep it between 10 and 20. */
            int bal =
                Math.max(10,
                    Math.min(20, config.matrix[qv][ratingColumn] + score));

            config.matrix[qv][ratingColumn] = bal;
            game.updatePlayerButtons();

            // In mode 7 the rating change stays local; in any other mode a skill query built from
            // the team, 2 and the score is sent through matchFactory as request 4, with the
            // controller as listener.
            if (GameController.instance.getMode() != 7) {
                String msg = GameController.instance.matchFactory.buildSkillQuery(team, 2, score);

                GameController.instance.matchFactory.request(4, msg,
                    GameController.instance);
            }

            mess = strings.getLine(13);
        } else {
            mess = strings.getLine(14);
        }

        GameController.instance.menuManager.enqueueMessage(5, mess, 1);

        timer.stop();
        state = 0;
    }

    /**
     * load ball state from config.
     * @param ds config ref
     */
    public final void loadBall(DataStorage ds) {
        // loadBounds calls this for the child node that carries "ballPath", so the spawn
        // coordinates come from that node.
        float sx = ds.getValueAsFloat("startX");
        float sy = ds.getValueAsFloat("startY");
        float sz = ds.getValueAsFloat("startZ");

        float elasticity = ds.getValueAsFloat("elasticity");

        // A value of 0 is replaced by 0.15, so the ball always gets a non-zero elasticity.
        if (elasticity == 0) {
            elasticity = 0.15F;
        }

        String ballTexture = ds.getValueAsString("ballTexture");
        String ballReflection = ds.getValueAsString("ballReflection");
        String ballPath = ds.getValueAsString("ballPath");

        ball = null;

        // The ball takes boundaryHigh and boundaryLow, which loadBounds fills before it walks the
        // child nodes that lead here.
        ball =
            new BallActor(ballPath, ballTexture, ballReflection, 1,
                boundaryHigh, boundaryLow, elasticity);

        ball.setSpawnPoint(sx, sy, sz);
        ball.setPosition(sx, sy, sz);
        ball.setEnabled(true);
        // The ball starts inactive; state 5 of onTick activates it and puts it back at its spawn
        // point.
        ball.setCountdown(2);
        ball.setActive(false);
        ball.setArrowVisible(true);
    }

    private final void resetBallState() {
    }

    // WTOnLoadEvent -------------------------------------------------------------------------------------
    public final void onLoadComplete(WTObject source) {
        // Events for other object types are ignored.
        switch (source.getObjectType()) {
        case 32770: /* audio clip. */
            // Recomputed on every audio load event, it stays true only if each of the three crowd
            // clips reports that it has loaded.
            crowdEnabled = true;

            for (int i = 0; i < crowdClips.length; i++) {
                if (!crowdClips[i].isLoaded()) {
                    crowdEnabled = false;
                }
            }

            break;
        }
    }

    /**
     * Called by the countdown, which gets this object as its listener in loadState.
     */
    public final void onTimeUp(CountdownTimer cd) {
        timer.stop();
        endRound();
    }

    /**
     * A result that is not a Settings fails the cast; once set, initialized and a loaded scene
     * make isFinished return true.
     */
    public final void onInput(DbResult result) {
        config = (Settings) result;
        initialized = true;
    }

    /**
     * spawn players.
     */
    private final void spawnPlayers() {
        startingPos.setZero();

        // Replaces the random team index that loadBounds configured with the team from the
        // settings.
        actors[0].configure(config.team, null, boundaryHigh,
            boundaryLow, startingPos, 0, 60, 60);
        startingPos.setZero();
        // The spawned player's five starting values are columns 1 to 5 of the selected matrix row;
        // it is placed at start marker 0 with personality 5.
        int qv = game.getSelection();

        final int[] initial =
            new int[] { config.matrix[qv][1],
                config.matrix[qv][2], config.matrix[qv][3],
                config.matrix[qv][4], config.matrix[qv][5] };
        actors[0].spawnActor(startingPos, 0,
            starts[0], initial, 1, false, 1, false).setPersonality(5);
    }

    // Constructor ---------------------------------------
    /**
     * create the world.
     */
    public SpeedChallenge() {
        // Registration here is undone by the unregister call at the start of delete.
        GameObject.register(this);
        ball = null;
        pts = 0;
        loaded = false;

        for (int i = 0; i < actors.length; ++i) {
            actors[i] = new ActorGroup();
        }

        for (int i = 0; i < starts.length; ++i) {
            starts[i] = new Vector3();
        }

        respawnTimer = 0;
        // Starting at -1 with step 1 makes the first waypoint step in updateScriptedMoves land on
        // waypoint 0.
        waypointIndex = -1;
        waypointStep = 1;
        humanInput = true;
    }

    /**
     * animates the token and checks whether the player picked it up.
     * @param rawTime real, unscaled time.
     */
    public final void updateToken(float rawTime) {
        // tokenGroup stays null until loadState gets past the timer settings, and until then
        // nothing is animated.
        if (tokenGroup != null) {
            // Scale changes by 2.5 per unit of time, so growing from 1.0 to 1.5 takes 0.2 and
            // shrinking from 1.5 to 0.25 takes 0.5.
            float animRate = 2.5F;
            SoccerPlayer player = actors[0].getAt(0);

            switch (tokenState) {
            case 0: /* wait for the player. */

                // the player touches the token.
                if ((player.position.distanceXZ(tokenPos) < (player.radius * 2)) &&
                        player.hasBall) {
                    // Moving straight to state 3 keeps the same touch from being counted again on
                    // the next tick while the player still stands on the token.
                    tokenState = 3;
                    resetBallState();

                    // Pickups count only in state 6; in the scripted walk of state 9 the token
                    // still animates and moves on, but the score does not change.
                    if (state == 6) {
                        tokens++;
                        scoreboard.setValue(tokens);

                        // The level's numtowin tokens end the round early, before the countdown
                        // runs out.
                        if (tokens >= numToWin) {
                            endRound();
                        }
                    }

                    GameController.playClip(meeepSound, 255, false);

                    return;
                }

                break;

            case 1: /* grow. */
                tokenScale += animRate * rawTime;

                if (tokenScale >= 1.5F) {
                    tokenState = 2;
                }

                ((WTContainer) tokenGroup).setAbsoluteScale(tokenScale);

                break;

            case 2: /* shrink. */
                tokenScale -= animRate * rawTime;

                if (tokenScale <= 1.0F) {
                    tokenScale = 1.0F;
                    tokenState = 0;
                }

                ((WTContainer) tokenGroup).setAbsoluteScale(tokenScale);

                break;

            case 3: /* grow. */
                tokenScale += animRate * rawTime;

                if (tokenScale >= 1.5F) {
                    tokenState = 4;
                }

                ((WTContainer) tokenGroup).setAbsoluteScale(tokenScale);

                break;

            case 4: /* shrink. */
                tokenScale -= animRate * rawTime;

                if (tokenScale <= 0.25F) {
                    tokenState = 5;
                }

                ((WTContainer) tokenGroup).setAbsoluteScale(tokenScale);

                break;

            case 5: /* move the token to the next position. */
                // The index steps by 2 through eight floats, so it visits 0, 2, 4 and 6 and then
                // wraps to 0, giving the x-z spots (400, 900), (-400, -900), (-400, 900) and (400,
                // -900).
                tokenIndex += 2;

                if (tokenIndex >= tokenPositions.length) {
                    tokenIndex = 0;
                }

                tokenPos.set(tokenPositions[tokenIndex], 100,
                    tokenPositions[tokenIndex + 1]);
                ((WTContainer) tokenGroup).setPosition(tokenPos.x,
                    tokenPos.y,
                    tokenPos.z);
                tokenState = 1;
                tokenScale = 1.0F;
                ((WTContainer) tokenGroup).setAbsoluteScale(tokenScale);
                // The z sign alternates between the four spots, so after each pickup the camera
                // swings to the other end of the cage.
                updateCamera();

                break;
            }
        }
    }

    // Set State ---------------------------------
    public final void setState(int s) {
        state = s;
    }

    /**
     * resets all actors and moves on to state 5.
     */
    private final void finishPreparation() {
        // Only acts in state 4: it cuts the scripted intro short and goes straight to the round
        // start in state 5.
        if (state == 4) {
            for (int i = 0; i < actors.length; i++) {
                actors[i].resetAll();
            }

            state = 5;
        }
    }

    /**
     * (active)
     * @param a value
     */
    public final void setActive(boolean a) {
        // Only a change of value does anything; before loadState sets loaded, just the flag is
        // stored and the scene, timer, token and scoreboard keep the visibility loadState gave
        // them.
        if (visible != a) {
            visible = a;

            if (loaded) {
                scene.setVisible(a);

                timer.setActive(a);

                ((WTContainer) tokenGroup).setVisible(a);

                scoreboard.setActive(a);
            }
        }
    }

    /**
     * onStatus
     *
     * @param key ...
     * @param name ...
     * @param value ...
     */
    public final void onStatus(int key, String name, float value) {
        // The key tracker is created late in loadState, only when the scoreboard settings exist;
        // until then every key event is ignored.
        if (keyTracker == null) {
            return;
        }

        // Any key event during the scripted intro skips the rest of it.
        if (state == 4) {
            finishPreparation();
        }

        // get the player.
        SoccerPlayer player = actors[0].findFirstFlagged();

        if (player == null) {
            return;
        }

        keyTracker.setKeyState(key, name, value);

        keyTracker.getSequenceResult();

        // if not moving.
        if (!keyTracker.keysDown[0] && !keyTracker.keysDown[3] &&
                !keyTracker.keysDown[1] && !keyTracker.keysDown[2]) {
            player.stopMoving();
        } else if (tokenPos.z > 0) { // token on the positive z side
            if ((keyTracker.keysDown[0] && keyTracker.keysDown[3]) ||
                    keyTracker.keysDown[10]) {
                player.moveBackRight(true);
            } else if ((keyTracker.keysDown[0] && keyTracker.keysDown[2]) ||
                    keyTracker.keysDown[9]) {
                player.moveForwardLeft(true);
            } else if ((keyTracker.keysDown[1] && keyTracker.keysDown[3]) ||
                    keyTracker.keysDown[12]) {
                player.moveBackLeft(true);
            } else if ((keyTracker.keysDown[1] && keyTracker.keysDown[2]) ||
                    keyTracker.keysDown[11]) {
                player.moveForwardRight(true);
            } else if (keyTracker.keysDown[0]) {
                player.moveForward(true);
            } else if (keyTracker.keysDown[2]) {
                player.moveRight(true);
            } else if (keyTracker.keysDown[1]) {
                player.moveBackward(true);
            } else if (keyTracker.keysDown[3]) {
                player.moveLeft(true);
            }
        } else { // mirrored controls
            if (keyTracker.keysDown[0] && keyTracker.keysDown[3]) {
                player.moveForwardRight(true);
            } else if (keyTracker.keysDown[0] && keyTracker.keysDown[2]) {
                player.moveBackLeft(true);
            } else if (keyTracker.keysDown[1] && keyTracker.keysDown[3]) {
                player.moveForwardLeft(true);
            } else if (keyTracker.keysDown[1] && keyTracker.keysDown[2]) {
                player.moveBackRight(true);
            } else if (keyTracker.keysDown[0]) {
                player.moveBackward(true);
            } else if (keyTracker.keysDown[2]) {
                player.moveLeft(true);
            } else if (keyTracker.keysDown[1]) {
                player.moveForward(true);
            } else if (keyTracker.keysDown[3]) {
                player.moveRight(true);
            }
        }

        // Any input that reaches a player keeps humanInput true, so state 9 returns to state 5.
        humanInput = true;
    }

    /**
     * plays the crowd sounds one after another on each channel.
     * @param timeAdjust delta of time
     */
    private final void updateCrowdSounds(float timeAdjust) {
        // crowdEnabled needs all three clips loaded; delayTimer is clamped at 0, so once it has
        // run out each tick reaches the channel loop.
        if (crowdEnabled) {
            delayTimer -= timeAdjust;

            if (delayTimer <= 0) {
                delayTimer = 0;
                for (int i = 0; i < clipTimers.length; ++i) {
                    // With the timers that loadState sets, 0 and 2.5, channel 0 fires on the first
                    // tick with positive time and channel 1 fires after 2.5; the index is advanced
                    // before playing, so the first clip heard on each channel is clip 1.
                    clipTimers[i] -= timeAdjust;

                    if (clipTimers[i] < 0) {
                        clipTimersIndex[i]++;

                        if (clipTimersIndex[i] >= crowdClips.length) {
                            clipTimersIndex[i] = 0;
                        }

                        if (crowdClips[clipTimersIndex[i]] != null) {
                            // The channel then waits the clip's playback length divided by 1000,
                            // plus a random 0 to 1, before moving on; a missing clip gives a wait
                            // of the random part alone.
                            clipTimers[i] =
                                crowdClips[clipTimersIndex[i]].getPlaybackLength() /
                                1000F;
                        } else {
                            clipTimers[i] = 0;
                        }

                        clipTimers[i] += (float) Math.random();
                        // The volume is 32 plus a random whole number from 0 to 31, so it ranges
                        // from 32 to 63.
                        GameController.playClip(crowdClips[clipTimersIndex[i]],
                                32 +
                                        (int) ((32 * Math.random())),
                                        false);
                    }
                }
            }
        }
    }

    public final void onStart() {
    }

    public final int onTick(float timePassed) {
        // Until loadState has loaded the timer settings, loaded stays false and no tick runs.
        if (!loaded) {
            return 0;
        }

        // update ... all the things.
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null) {
                actors[i].updateAll(timePassed);
            }
        }

        if (scene != null) {
            scene.advanceProps(timePassed);
        }

        if (ball != null) {
            ball.update(timePassed);
        }

        if (keyTracker != null) {
            keyTracker.onSpecialReleased(timePassed);
        }

        switch (state) {
        // set up the actors and the cage.
        case 1:
            // Runs for one tick: spawnPlayers needs the settings from onInput, and findCageParts
            // needs the scene's props.
            spawnPlayers();
            findCageParts();
            state = 2;
            actors[0].setAllActive(false);

            break;

        // wait for actors to load.
        case 2:

            // Polled each tick until every actor has loaded; then the camera follows the player
            // from (-500, 200, 0), and setPhase(0) puts the door down without a sound.
            if (actors[0].allLoaded()) {
                state = 3;
                ballsShot = 0;
                ballsInPlay = 0;

                SoccerPlayer player = actors[0].getAt(0);

                camera.setTarget(player);
                camera.setAcceleration(800);
                camera.setFollowsTarget(true);
                camera.setDistance(1000);
                camera.setDirection(-1, 0.1F, 0);
                camera.setPosition(-500, 200, 0);
                camera.setBounds(-1000, -100, -1000, 1000, 1000, 1000);
                camera.setSteering(false);

                startDelay = 2.0F;
                setPhase(0);
                aiTimer = 0;
            }

            break;

        // Runs for one tick, making the scene, timer, token and scoreboard visible through
        // setActive before the intro starts.
        case 3:
            setActive(true);
            updateCageDoor(timePassed);
            updateCrowdSounds(timePassed);

            state = 4;
            aiTimer = 0;

            break;

        // scripted player moves.
        case 4:
            // Leaves this state when updateScriptedMoves reaches aiState 8, or earlier when a key
            // event calls finishPreparation.
            updateCageDoor(timePassed);
            updateCrowdSounds(timePassed);
            updateScriptedMoves(timePassed);
            break;

        // start the round.
        case 5:
            // Every entry into state 5, including a return from state 9, puts the ball back at its
            // spawn point and the player at its home position, facing +z.
            updateCageDoor(timePassed);
            updateCrowdSounds(timePassed);

            SoccerPlayer player = actors[0].getAt(0);

            camera.setTarget(player);
            updateCamera();
            ball.setActive(true);

            ball.setPosition(ball.spawnPoint.x, ball.spawnPoint.y,
                ball.spawnPoint.z);
            ball.setTargetPosition(ball.spawnPoint.x,
                ball.spawnPoint.y, ball.spawnPoint.z);

            actors[0].setAllType(1);

            SoccerPlayer player2 = actors[0].getAt(0);

            player2.setHumanControlled(true);
            player2.setCanKickBall(true);
            player2.deactivate();

            player.inPlay = true;
            player2.canKick = true;

            player2.setPosition(player2.homePosition);
            player2.setForward(0, 0, 1);

            // Starts the door sliding down; the sliding sound plays only if the door was fully up.
            setPhase(3);

            // If humanInput is false the round waits in state 9, with the scripted waypoint walk in place
            // of human control.
            if (!humanInput) {
                state = 9;
                aiState = 6;
                player2.activate();
                player2.setHumanControlled(false);
                player2.setCanKickBall(false);
            } else {
                state = 6;
            }
            ((WTContainer) tokenGroup).setVisible(true);
            updateCamera();

            break;

        /* countdown timer running. */
        case 6:

            // The countdown starts on the first tick that the player holds the ball; timerStarted
            // then keeps it from being started again.
            if (!timerStarted &&
                    (actors[0].getAt(0)).hasBall) {
                timerStarted = true;
                timer.start();
            }

            timer.tick(timePassed);
            updateCageDoor(timePassed);
            updateCrowdSounds(timePassed);
            updateToken(timePassed);

            // put the ball back in front of the player when it lies still too long.
            if (!ball.stopped && timerStarted) {
                respawnTimer += timePassed;

                if (respawnTimer > 20) {
                    respawnTimer = 0;

                    Actor dude = actors[0].getAt(0);

                    startingPos.copy(dude.forward);
                    startingPos.scale(50);
                    startingPos.add(dude.position);
                    startingPos.y = 35;
                    ball.setPosition(startingPos.x, startingPos.y, startingPos.z);
                }

                break;
            }

            respawnTimer = 0;

            break;

        // The scripted walk runs and the token animates, but pickups are not counted outside state
        // 6.
        case 9:
            updateCageDoor(timePassed);
            updateCrowdSounds(timePassed);
            updateScriptedMoves(timePassed);

            updateToken(timePassed);

            if (humanInput) {
                state = 5;
            }

            break;

        case 10:

            // Stops the player exactly as endRound does, without scoring or showing a message.
            SoccerPlayer actor = actors[0].getAt(0);

            actor.setHumanControlled(false);
            actor.setMoveTarget(actor.position, actor.position);
            actor.setState(3);
            setState(0);

            break;
        }

        return 0;
    }

    public final void handle(Arena arena) {
    }

    public final boolean isFinished() {
        // True only after onInput has delivered the settings and the scene reports that it has
        // loaded.
        if (initialized && scene.isLoaded()) {
            return true;
        }

        return false;
    }

    /**
     * moves the cage door to the height of its current state.
     * @param delta time passed.
     */
    private final void updateCageDoor(float delta) {
        // fence stays null until findCageParts finds the door prop, so the door is left alone
        // until state 1 has run.
        if (fence == null) {
            return;
        }

        boolean changed = false;

        // fenceZ is a height offset from 0 (down) to 200 (up) added to the door's resting y;
        // states 0 and 1 snap to those heights, while states 2 and 3 move at 200 per unit of time,
        // so a full slide takes 1, e.g. four ticks of 0.25.
        switch (fenceState) {
        case 0:

            if (fenceZ != 0) {
                fenceZ = 0;
                changed = true;
            }

            break;

        case 1:

            if (fenceZ != 200) {
                fenceZ = 200;
                changed = true;
            }

            break;

        case 2: /* slide up. */
            fenceZ += 200 * delta;

            if (fenceZ >= 200) {
                fenceZ = 200;
                fenceState = 1;
                cageSound.stop();
            }

            changed = true;

            break;

        case 3: /* slide down. */
            fenceZ -= 200 * delta;

            if (fenceZ <= 0) {
                fenceZ = 0;
                fenceState = 0;
                cageSound.stop();
            }

            changed = true;

            break;

        default:
            break;
        }

        // The door is repositioned only on ticks where its height changed.
        if (changed) {
            ((WTContainer) fence.actor).setAbsolutePosition(fencePosition.x,
                fencePosition.y + fenceZ, fencePosition.z);
        }
    }

    /**
     * finds the cage door and makes the cage posts half transparent.
     *
     */
    private final void findCageParts() {
        // Every prop is cast to CollidableActor and matched by its actor's name; if several door
        // props exist, the last one found is kept.
        fence = null;

        for (int i = 0; i < scene.props.size(); ++i) {
            CollidableActor in =
                (CollidableActor) scene.props.m_rgoArr[i];
            String check = ((WTObject) in.actor).getName();

            if (check.equalsIgnoreCase("actors/arena/cage_door.wsad")) {
                fence = in;

                WTVector3D wtv =
                    ((WTContainer) fence.actor).getAbsolutePosition();

                // This is the door's lowered resting position, which every fenceZ offset is added
                // to.
                fencePosition.set(wtv.getX(), wtv.getY(), wtv.getZ());
            } else if (check.equalsIgnoreCase("actors/arena/cage_vpost.wsad")) {
                // The posts are made half transparent unless the low-detail bit is set. Horizontal posts
                // only are changed between heights 50 and 300.
                if (!GameConfig.isLowDetail()) {
                    in.actor.setOpacity(128);
                }
            } else if (check.equalsIgnoreCase("actors/arena/cage_hpost.wsad")) {
                if ((in.position.y > 50) && (in.position.y < 300) &&
                        !GameConfig.isLowDetail()) {
                    in.actor.setOpacity(128);
                }
            }
        }
    }

    // onEnd ------------------------------------------
    public final void onEnd() {
        // Releases the key state and stops the player so no held key keeps it moving, then stops
        // the countdown's sound; each step is guarded because onEnd may run before loadState has
        // finished.
        if (keyTracker != null) {
            keyTracker.reset();
        }

        if ((actors != null) && (actors[0] != null) &&
                (actors[0].findFirstFlagged() != null)) {
            (actors[0].findFirstFlagged()).stopMoving();
        }

        if (timer != null) {
            timer.stopSound();
        }
    }

    private final void loadBounds(DataStorage dataMap) {
        /* the bounds. */
        boundaryLow.x = dataMap.getValueAsFloat("BoundsLLX");
        boundaryLow.y = dataMap.getValueAsFloat("BoundsLLY");
        boundaryLow.z = dataMap.getValueAsFloat("BoundsLLZ");
        boundaryHigh.x = dataMap.getValueAsFloat("BoundsURX");
        boundaryHigh.y = dataMap.getValueAsFloat("BoundsURY");
        boundaryHigh.z = dataMap.getValueAsFloat("BoundsURZ");

        startingPos.setZero();

        // Gives a whole number from 1 to 8, e.g. a random 0.99 gives 8.92, which truncates to 8;
        // spawnPlayers later replaces it with the team from the settings.
        int index =
            (int) (Math.random() * 8.0 + 1.0);

        actors[0].configure(index, null, boundaryHigh, boundaryLow,
            startingPos, 0, 60, 60);

        dataMap.m_hKeys.elements();

        // read start markers and the ball.
        Enumeration sub = dataMap.m_hKeys.elements();

        // A child node with "startID" is a start marker stored at y 0, and ids of 8 or more are
        // ignored; because of the continue, only a node without "startID" can supply the ball, and
        // if several do, the last one read is kept.
        while (sub.hasMoreElements()) {
            DataStorage subData = (DataStorage) sub.nextElement();

            String startId;

            if ((startId = subData.getValueAsString("startID")) != null) {
                float startX = subData.getValueAsFloat("startX");
                float startZ = subData.getValueAsFloat("startZ");
                int id = subData.getValueAsInt("startID");
                if (id < starts.length) {
                    starts[id].set(startX, 0, startZ);
                }
                continue;
            }

            String ballPath;

            if ((ballPath = subData.getValueAsString("ballPath")) != null) {
                loadBall(subData);
            }
        }
    }

    /**
     * onLoad
     *
     * @param game the controller.
     * @param dataMap map's data
     */
    public final void loadState(GameController game, DataStorage dataMap) {
        // The bounds are read first because loadBall, reached from loadBounds, builds the ball
        // with them.
        this.game = game;
        loadBounds(dataMap);

        state = 1;
        scene = new Arena();
        scene.setLoadListener(this);
        scene.loadConfig(dataMap);
        // Phase 0 puts the door down without the sliding sound.
        setPhase(0);

        numToWin = dataMap.getValueAsInt("numtowin");

        // load audio clips.
        crowdClips[0] =
            GameObject.assets.getSharedAudioClip("sounds/crowd.wwv");
        crowdClips[1] =
            GameObject.assets.getSharedAudioClip("sounds/crowd2.wwv");
        crowdClips[2] =
            GameObject.assets.getSharedAudioClip("sounds/crowd3.wwv");
        // A first guess based on clip 0 only; onLoadComplete recomputes it once the clips report
        // that they have loaded.
        crowdEnabled = crowdClips[0] != null;

        hoot =
            GameObject.assets.getSharedAudioClip("sounds/big reaction.wwv");
        cageSound =
            GameObject.assets.getSharedAudioClip("sounds/sliding1.wwv");
        meeepSound =
            GameObject.assets.getSharedAudioClip("sounds/meeeep.wwv");

        for (int i = 0; i < clipTimers.length; ++i) {
            // Staggers the two crowd channels so that channel 1 starts 2.5 after channel 0.
            clipTimers[i] = 2.5F * i;
            clipTimersIndex[i] = 0;
        }

        timer = new CountdownTimer();
        timer.setPosition(519, 0);
        timer.setListener(this);

        // timer information
        DataStorage timerInfo = dataMap.getKey("timer");

        // Without timer settings loadState returns early, loaded stays false and the game never
        // ticks.
        if (timerInfo == null) {
            return;
        }

        timer.load(timerInfo);
        timer.setMode(1);
        timer.setTime(dataMap.getValueAsFloat("timeLimit"));
        GameObject.assets.scene.addDrawable(timer);

        // Everything stays hidden until state 3 calls setActive(true); visible starts false, so
        // that call counts as a change.
        scene.setVisible(false);
        timer.setActive(false);

        // loaded is set here, so onTick starts running even if the loading below stops early.
        loaded = true;

        tokenGroup = GameObject.webDriver.createGroup();

        WTActor token =
            GameObject.webDriver.createActor(GameObject.basePath +
                "actors/token/token.wsad",
                2);
        tokenGroup.addObject(token);

        scoreboard = new DigitDisplay();
        scoreboard.setPosition(30, 42);

        DataStorage scoreboardInfo = dataMap.getKey("scoreboard");

        // Without scoreboard settings, loading stops here, before the key tracker, the token
        // placement and the camera are set up.
        if (scoreboardInfo == null) {
            return;

        }
        scoreboard.load(scoreboardInfo);

        GameObject.assets.scene.addDrawable(scoreboard);

        keyTracker = new KeySequenceTracker();

        GameObject.assets.add(tokenGroup);
        ((WTContainer) tokenGroup).setVisible(false);
        // The first token spot is index 0, which is (400, 100, 900).
        tokenPos.set(tokenPositions[tokenIndex], 100,
            tokenPositions[tokenIndex + 1]);
        ((WTContainer) tokenGroup).setPosition(tokenPos.x, tokenPos.y,
            tokenPos.z);

        // Until state 2 retargets it at the player, the camera holds on the point (0, 100, 0) and
        // does not follow anything.
        startingPos.set(0, 100, 0);
        camera =
            new CameraRig();
        camera.setAcceleration(800);
        camera.setTargetPosition(startingPos);

        camera.setTarget(null);
        camera.setFollowsTarget(false);
        camera.setDistance(1000);
        camera.setDirection(-1, 0.1F, 0);
        camera.setPosition(-500, 200, 0);
        camera.setBounds(-1000, -100, -1000, 1000, 1000, 1000);
        camera.setSteering(false);
        camera.update(0);
    }

    /**
     * sets the cage door state, playing the sliding sound when it
     * starts to move.
     * @param phase the fence phase.
     */
    public final void setPhase(int phase) {
        // The sound plays only when a slide starts from rest, down (0) to sliding up (2) or up (1)
        // to sliding down (3), so calling this again every tick during a slide does not replay it.
        if ((fenceState == 0) && (phase == 2) ||
                (fenceState == 1) && (phase == 3)) {
            GameController.playClip(cageSound, 96, false);
        }

        fenceState = phase;
    }

    /**
     * delete up.
     */
    public final void delete() {
        GameObject.unregister(this);

        // With loaded cleared, any later onTick returns at once.
        loaded = false;
        game = null;

        if (scene != null) {
            scene.delete();
        }

        scene = null;

        if (ball != null) {
            ball.delete();
        }

        ball = null;
        dataMap = null;

        if (camera != null) {
            camera.delete();
        }

        camera = null;

        // sounds
        if (crowdClips != null) {
            for (int i = 0; i < crowdClips.length; ++i) {
                if (crowdClips[i] != null) {
                    crowdClips[i].stop();
                }

                crowdClips[i] = null;
            }
        }

        crowdClips = null;

        if (hoot != null) {
            hoot.stop();
        }

        hoot = null;
        fence = null;

        if (timer != null) {
            timer.delete();
        }

        timer = null;
        point2 = null;
        startingPos = null;
        dataMap = null;

        for (int i = 0; i < actors.length; ++i) {
            actors[i].delete();
            actors[i] = null;
        }

        actors = null;
        hoot = null;

        for (int i = 0; i < starts.length; ++i) {
            starts[i] = null;
        }

        starts = null;
        GameObject.assets.remove(tokenGroup);
        tokenGroup = null;
        tokenPos = null;
        meeepSound = null;
        cageSound = null;

        if (scoreboard != null) {
            scoreboard.delete();
        }

        scoreboard = null;
        keyTracker = null;
    }

    private final int computeScore() {
        int qv = game.getSelection();
        int ratingColumn = 3;

        // E.g. 5 tokens at rating 12 give 10 - 12 = -2, and endRound then grants nothing.
        return (tokens * 2) - config.matrix[qv][ratingColumn];
    }

    /**
     * points the camera along the cage towards the token's side.
     */
    public final void updateCamera() {
        // The camera sits at the end of the cage opposite the token and looks back along z: the
        // direction is its offset from the player it follows, slightly raised.
        startingPos.set(0, 0.4F, (tokenPos.z < 0) ? 1 : -1);
        camera.setDirection(startingPos);
        // With the token at (-400, -900) the direction is (0, 0.4, 1) and the camera sits at (0,
        // 300, 1500); the bounds keep x between -100 and 100 and y at 300, and update(0) applies
        // this at once.
        camera.position.set(0, 300, (tokenPos.z < 0) ? 1500
            : -1500);
        camera.setSteering(true);
        camera.setBounds(-100, 300, -2000, 100, 300, 2000);
        camera.setDistance(800);
        camera.update(0);
    }

    /**
     * drives the scripted player moves between rounds.
     */
    private final void updateScriptedMoves(float timePassed) {
        // Clamping at 0 lets the checks for exactly 0 below fire once a wait has run out.
        aiTimer -= timePassed;

        if (aiTimer < 0) {
            aiTimer = 0;
        }

        SoccerPlayer player = actors[0].getAt(0);

        switch (aiState) {
            /* reposition the player. */
        case 1:
            player.setPosition(600, 0, 0);
            player.setActorVisible(true);
            startingPos.setZero();
            player.inPlay = false;
            player.canKick = false;
            player.setMoveTarget(player.position, startingPos);

            // setPhase(2) is repeated on each tick until the door reports fully up (state 1), and
            // the player stays at (600, 0, 0) meanwhile.
            if (fenceState != 1) { // slide the cage up first.
                setPhase(2);

                return;
            }

            aiState = 2;
            aiTimer = 0.75F;
            resetBallState();

            return;

        case 2:
            startingPos.setZero();
            point2.set(400, 0, 0);

            player.setMoveTarget(point2, startingPos);

            // After 0.75 of walking toward (400, 0, 0) the script moves on, and aiTimer is then
            // already 0, so state 3 sends the player home on the very next tick.
            if (aiTimer == 0) {
                aiState = 3;

                return;
            }

            break;

        case 3:

            if (aiTimer == 0) {
                aiState = 4;
                startingPos.setZero();
                player.setMoveTarget(player.homePosition, startingPos);

                return;
            }

            break;

        case 4:

            // The player walks home while the door slides down, and aiState 8 is reached only when
            // the door is down and the player has arrived.
            if (fenceState != 0) { // slide the cage down first.
                setPhase(3);

                return;
            }

            if (player.arrived) {
                aiState = 8;
                aiTimer = 1;

                return;
            }

            break;

        /* walk to the next waypoint. */
        case 6:
            // The index runs 0 to 4 over the five x-z pairs and back. On stepping past either end,
            // the player heads for the token instead, and the index is pinned at that end with the
            // step reversed; e.g. after waypoint 4 comes the token, then 3, 2, 1, 0, the token
            // again, then 0.
            waypointIndex += waypointStep;

            if ((waypointIndex < waypoints.length / 2) && (waypointIndex >= 0)) {
                startingPos.set(waypoints[waypointIndex * 2], 0,
                    waypoints[(waypointIndex * 2) + 1]);
            } else {
                startingPos.copy(tokenPos);

                if (waypointIndex < 0) {
                    waypointIndex = -1;
                    waypointStep = 1;
                }

                if (waypointIndex >= waypoints.length / 2) {
                    waypointIndex = waypoints.length / 2 - 1;
                    waypointStep = -1;
                }
            }

            // The player always faces the token while walking toward the chosen point.
            player.setMoveTarget(startingPos, tokenPos);
            aiState = 7;

            return;

        case 7:

            // moveTarget close to the current position is taken as the sign to pick the next
            // waypoint.
            if (player.position.distanceXZ(player.moveTarget) <
                    (player.radius * 1.5F)) {
                aiState = 6;

                return;
            }

            break;

        case 8:
            // aiState stays 8, so the next intro run would go straight to state 5.
            state = 5;

            return;

        default:
            break;
        }
    }
}
