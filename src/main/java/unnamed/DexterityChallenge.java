/*
 * Runs a timed soccer drill in which one player on team 0 scores against team 1, which gains one
 * more opponent after each goal until four are on the pitch. loadState reads the level, builds the
 * arena, sounds, timer, scoreboard, input tracker and camera, and only then sets initialized.
 * onTick then walks a numbered state machine through spawning, loading, a scripted walk-on behind
 * a sliding cage door, ball placement, opponent substitution and play. onStatus turns key events
 * into moves and actions for team 0's flagged player, mirrored by the sign of the anchors' z. A
 * goal swaps ends, and reaching winTarget or running out of time calls finishRound, which may
 * raise a rating in the match data and queues a message.
 */
package unnamed;

import com.oblario.data.DataStorage;

import java.util.Enumeration;

import oblario.webdriver.WTAudioClip;
import oblario.webdriver.WTConstants;
import oblario.webdriver.WTContainer;
import oblario.webdriver.WTObject;
import oblario.webdriver.WTOnLoadEvent;
import oblario.webdriver.WTVector3D;

final public class DexterityChallenge
 extends BallGameBase
 implements WTConstants, WTOnLoadEvent, Handler, TimeUpListener
{
    private GameController game;
   /**
    * Step of the onTick state machine; 0 is idle, where onTick still updates actors, props, ball
    * and input but runs no step.
    */
   private int state;
   private boolean initialized;
   private boolean active;
   public Arena scene = null;
   /**
    * Index 0 is the human side, which gets one player in spawnActors; index 1 gets four opponents
    * that start hidden.
    */
   public ActorGroup[] teams = new ActorGroup[2];
   /**
    * Reused scratch vector: most uses set it right before passing it on, and updateCamera
    * overwrites it with a direction.
    */
   private Vector3 cameraTarget;
   private Vector3 kickPosition;
   protected boolean tracking;
   protected float cageHeight;
   protected float cageBaseY;
   protected float cageRadius;
   public BallActor ball;
   public CameraRig camera;
   public int possession;
   private float goalTimer;
   /**
    * Shared countdown for states 7, 8, 10 and 13 and for updateSubstitution, which clamps it at 0
    * so it can test for exact zero.
    */
   private float stateTimer;
   private DataStorage storage;
   public Vector3 boundsMin;
   public Vector3 boundsMax;
   private boolean hasSettings;
   private boolean loaded;
   public Vector3[] playerStarts;
   /**
    * Eight floats per round, as x then z for each of four opponents: index round * 8 + player * 2
    * holds x and the next slot holds z. Row 0 is never set, so in the first round every opponent's
    * home is the origin.
    */
   private float[] formationOffsets;
   /**
    * Roam radius per round: 500 in rounds 0 and 1, 250 in round 2 and 300 in round 3.
    */
   private float[] opponentRanges;
   private WTAudioClip[] crowdSounds;
   private WTAudioClip netSound;
   private WTAudioClip slidingSound;
   private WTAudioClip whistleSound;
   /**
    * Two crowd channels that run independently; each counts down the length of its current clip
    * plus up to one random second.
    */
   private float[] crowdTimers;
   /**
    * Per-channel index into crowdSounds, advanced before each play, so the first clip either
    * channel plays is index 1.
    */
   private int[] crowdIndexes;
   /**
    * Set in loadState from the first clip alone, then recomputed by onLoadComplete across all
    * three clips.
    */
   private boolean crowdReady;
   private float crowdDelay;
   private WTAudioClip reactionSound;
   private CollidableActor cageDoor;
   /**
    * Height added to cageDoorPosition.y; it moves between 0 and 200.
    */
   private float cageDoorOffset;
   private Vector3 cageDoorPosition;
   /**
    * Cage door phase: 0 holds the offset at 0, 1 holds it at 200, 2 raises it to 200 and then
    * becomes 1, and 3 lowers it to 0 and then becomes 0.
    */
   private int playPhase;
   private CountdownTimer timer;
   private int kickCount;
   private int passCount;
   private float kickTimer;
   /**
    * Countdown for updateScriptedMoves, clamped at 0 so its steps can compare with exact zero.
    */
   private float phaseTimer;
   /**
    * Shared by updateScriptedMoves (steps 1, 2, 3, 5) and updateSubstitution (steps 7, 8, 9); it
    * starts at 1, and state 5 switches it to 7.
    */
   private int sequenceStep;
   /**
    * Delivered by onInput. Matrix rows are picked by game.getSelection(): column 0 is the player
    * id, columns 1 to 5 are the skills given to spawnActor, and column 5 also serves as the rating
    * in finishRound.
    */
   private Settings matchData;
   private DataStorage sourceStorage;
   public Vector3[] goalPositions;
   private float goalRadius;
   private float goalHeight;
   /**
    * Opponents brought on so far, 0 to 4; it picks the next opponent and its formation row.
    */
   private int round;
   private KeySequenceTracker input;
   private boolean waiting;
   private SpriteGroup corona;
   private DigitDisplay scoreboard;
   /**
    * Read from the level's "numtowin"; onGoalScored compares team 0's goal count with it.
    */
   private int winTarget;

   /**
    * Plays the walk-on one step per tick. Step 1 places the player at x 650, step 2 sends it on to
    * x 300, step 3 waits one second, sends it home and lowers the door, and step 5 waits three
    * seconds and hands over to state 5.
    */
   private final void updateScriptedMoves(float elapsed)
    {
        // Clamping at zero is what lets steps 3 and 5 test phaseTimer == 0 exactly.
        phaseTimer -= elapsed;

        if (phaseTimer < 0.0F)
        {
            phaseTimer = 0.0F;
        }

        switch (sequenceStep)
            {
            case 1:
                {
                    SoccerPlayer player = teams[0].getAt(0);
                    player.setPosition(650.0F, 0.0F, 0.0F);
                    player.setActorVisible(true);
                    player.inPlay = false;
                    player.canKick = false;
                    cameraTarget.setZero();
                    player.setMoveTarget(((Actor)player).position, cameraTarget);
                    // The door must be fully raised (phase 1) before the player walks in. Until
                    // then this step repeats every tick and re-places the player; setPlayPhase(2)
                    // plays the sliding sound only on the first change from 0.
                    if (playPhase != 1)
                    {
                        setPlayPhase(2);
                        return;
                    }

                    sequenceStep = 2;
                    phaseTimer = 0.75F;
                    resetAim();
                    return;
                }
    
            case 2:
                // Guards against the door having moved out of phase 1 between steps, restarting
                // the raise and retrying on the next tick.
                if (playPhase != 1)
                {
                    setPlayPhase(2);
                    return;
                }
                resetAim();
                sequenceStep = 3;
                SoccerPlayer player2 = teams[0].getAt(0);
                kickPosition.set(300.0F, 0.0F, 0.0F);
                cameraTarget.set(300.0F, 0.0F, 0.0F);
                player2.setMoveTarget(kickPosition, cameraTarget);
                phaseTimer = 1.0F;
                break;
    
            case 3:
                // Reached one second after step 2 set phaseTimer to 1.0; the player goes back to
                // its home position with team 1's anchor as the second target and becomes able to
                // play.
                if (phaseTimer == 0.0F)
                {
                    teams[0].getAt(0);
                    setPlayPhase(3);
                    sequenceStep = 5;
                    phaseTimer = 3.0F;
                    SoccerPlayer player1 = teams[0].getAt(0);
                    player1.setMoveTarget(player1.homePosition, teams[1].anchor);
                    player1.inPlay = true;
                    player1.canKick = true;
                    setPlayPhase(3);
                    sequenceStep = 5;
                }
                break;
    
            case 5:
                // Three seconds after step 3 this moves onTick to state 5; a key press in state 4
                // can get there sooner through finishPreparation.
                if (phaseTimer == 0.0F)
                {
                    state = 5;
                    return;
                }
    
                break;
            }
    }

   /**
    * Builds a new ball from one child storage: the start point becomes both spawn point and
    * position, and the ball begins enabled but inactive, with a 2 second countdown and its arrow
    * shown. It is handed boundsMax and boundsMin, so the bounds must be read first, as
    * loadLevelSettings does before walking its children.
    */
   public final void loadBall(DataStorage source)
    {
        float ballStartX = source.getValueAsFloat("startX");
        float ballStartY = source.getValueAsFloat("startY");
        float ballStartZ = source.getValueAsFloat("startZ");
        float ballElasticity = source.getValueAsFloat("elasticity");

        // An elasticity of zero falls back to 0.15.
        if (ballElasticity == 0.0F)
        {
            ballElasticity = 0.15F;
        }

        String ballTexture = source.getValueAsString("ballTexture");
        String ballEffect = source.getValueAsString("ballReflection");
        String ballMesh = source.getValueAsString("ballPath");
        ball = null;
        ball = new BallActor(ballMesh, ballTexture, ballEffect, 0, boundsMax, boundsMin, ballElasticity);
        ball.setSpawnPoint(ballStartX, ballStartY, ballStartZ);
        ball.setPosition(ballStartX, ballStartY, ballStartZ);
        ball.setEnabled(true);
        ball.setCountdown(2.0F);
        ball.setActive(false);
        ball.setArrowVisible(true);
    }

   private final void resetAim()
    {

    }

   private final void finishRound()
    {
        int lineNumber = 14;
        int selection = game.getSelection();
        int playerId = matchData.matrix[selection][0];
        int ratingColumn = 5;
        int skillId = 4;
        int score = getScoreDifference();
        String message = "";
        TextLoader textLoader = GameController.instance.textTable;

        if (score > 0)
        {
            int newRating = Math.max(10, Math.min(20, matchData.matrix[selection][ratingColumn] + score));
            matchData.matrix[selection][ratingColumn] = newRating;
            game.updatePlayerButtons();

            // The skill query goes through matchFactory as request type 4, but only when the
            // controller's mode is not 7.
            if (7 != GameController.instance.getMode())
            {
                String query = GameController.instance.matchFactory.buildSkillQuery(playerId, skillId, score);
                GameController.instance.matchFactory.request(4, query, GameController.instance);
            }

            lineNumber = 13;
        }

        message = textLoader.getLine(lineNumber);
        GameController.instance.menuManager.enqueueMessage(5, message, 1);
        timer.stop();
        state = 0;
    }

   /**
    * Only objects of type 32770 count here: crowdReady becomes true only when every crowdSounds
    * entry reports loaded, so a single unloaded clip keeps the crowd quiet.
    */
   public final void onLoadComplete(WTObject object)
    {
        switch (object.getObjectType())
        {
            default:
                break;
            case 32770:
                crowdReady = true;
                for (int sount = 0; sount < crowdSounds.length; ++sount)
                {
                    if (!((WTObject)crowdSounds[sount]).isLoaded())
                    {
                        crowdReady = false;
                    }
                }
                break;
        }
    }

   /**
    * Listener callback registered in loadState; state 12 freezes all players and blows the whistle
    * on the next tick.
    */
   public final void onTimeUp(CountdownTimer sender)
    {
        timer.stop();
        setState(12);
    }

   /**
    * The cast requires a Settings object. loaded feeds isFinished, and spawnActors reads
    * matchData, so this must arrive before the first tick in state 1.
    */
   public final void onInput(DbResult source)
    {
        matchData = (Settings)source;
        loaded = true;
    }

   /**
    * Team 0 gets one player at playerStarts[0], with skills from columns 1 to 5 of the selected
    * matrix row. Team 1 is configured with the value 9 and gets four opponents with random skills,
    * parked hidden at x 600 until updateSubstitution brings them on one at a time. Each team is
    * configured against the other team and its own goal.
    */
   private final void spawnActors()
    {
       
        cameraTarget.setZero();
        this.teams[0].configure(matchData.team, this.teams[1], boundsMax, boundsMin, goalPositions[0], 0, goalRadius, goalHeight);
        cameraTarget.setZero();
        int selection = game.getSelection();
        int currentPlayerNumber = 1;
        int[] skillData = new int[5];
        // The offset of 1 takes the five skills from columns 1 to 5 and leaves the id in column 0
        // out.
        skillData[0] = matchData.matrix[selection][0 + currentPlayerNumber];
        skillData[1] = matchData.matrix[selection][1 + currentPlayerNumber];
        skillData[2] = matchData.matrix[selection][2 + currentPlayerNumber];
        skillData[3] = matchData.matrix[selection][3 + currentPlayerNumber];
        skillData[4] = matchData.matrix[selection][4 + currentPlayerNumber];

        this.teams[0].spawnActor(cameraTarget, 0.0F, playerStarts[0], skillData, 1, true, 1, false);
        int opponent = 9;
        cameraTarget.setZero();
        this.teams[1].configure(opponent, this.teams[0], boundsMax, boundsMin, goalPositions[1], 1, goalRadius, goalHeight);
        cameraTarget.setZero();
        int count = 0;

        do
        {
            // The first value falls in 1..23, and the other four in 0..19.
            skillData[0] = (int)((float)Math.random() * 23.0F) + 1;
            skillData[1] = (int)((float)Math.random() * 20.0F);
            skillData[2] = (int)((float)Math.random() * 20.0F);
            skillData[3] = (int)((float)Math.random() * 20.0F);
            skillData[4] = (int)((float)Math.random() * 20.0F);
            cameraTarget.setZero();
            // skillData is reused for each call. The position argument is the zero vector, but
            // setPosition overrides it right after.
            SoccerPlayer replacement = this.teams[1].spawnActor(cameraTarget, 0.0F, cameraTarget, skillData, 1, true, 0, false);
            replacement.setPersonality(3);
            replacement.setPosition(600.0F, 0.0F, 0.0F);
            replacement.setActorVisible(false);
            replacement.setState(2);
            replacement.setMode(0);
            ++count;
        }
        while (count < 4);
    }

    /**
     * Sets defaults, registers with GameObject and allocates the teams and the start and goal
     * vectors. Level data arrives later through loadState.
     */
    public DexterityChallenge()
    {
        this.state = 0;
        this.initialized = false;
        this.active = false;
        this.cameraTarget = new Vector3();
        this.kickPosition = new Vector3();
        this.tracking = false;
        this.cageHeight = 0.0F;
        this.cageBaseY = 0.0F;
        this.cageRadius = 10.0F;
        this.goalTimer = 20.0F;
        this.stateTimer = 0.0F;
        this.boundsMin = new Vector3();
        this.boundsMax = new Vector3();
        this.hasSettings = false;
        this.loaded = false;
        this.playerStarts = new Vector3[8];
        this.formationOffsets = new float[32];
        this.opponentRanges = new float[]{500.0F, 500.0F, 250.0F, 300.0F};
        this.crowdSounds = new WTAudioClip[3];
        this.crowdTimers = new float[2];
        this.crowdIndexes = new int[crowdTimers.length];
        this.crowdReady = false;
        this.crowdDelay = 0.0F;
        this.kickTimer = 0.0F;
        this.cageDoorPosition = new Vector3();
        this.playPhase = 0;
        this.kickCount = 0;
        this.passCount = 0;
        this.phaseTimer = 0.0F;
        this.sequenceStep = 1;
        this.goalPositions = new Vector3[2];
        this.waiting = true;
        this.winTarget = 0;
        GameObject.register(this);
        // Only rows 1 to 3 are filled. Row 1, for example, gives pairs (30, 500), (-30, -500), (0,
        // 0), (0, 0), and every slot left unset stays 0.
        this.formationOffsets[8] = 30.0F;
        this.formationOffsets[9] = 500.0F;
        this.formationOffsets[10] = -30.0F;
        this.formationOffsets[11] = -500.0F;
        this.formationOffsets[16] = 300.0F;
        this.formationOffsets[17] = 300.0F;
        this.formationOffsets[18] = -300.0F;
        this.formationOffsets[19] = 300.0F;
        this.formationOffsets[21] = -300.0F;
        this.formationOffsets[24] = 150.0F;
        this.formationOffsets[25] = 200.0F;
        this.formationOffsets[26] = -150.0F;
        this.formationOffsets[27] = 250.0F;
        this.formationOffsets[28] = 150.0F;
        this.formationOffsets[29] = -250.0F;
        this.formationOffsets[30] = -50.0F;
        this.formationOffsets[31] = -200.0F;
        this.ball = null;
        this.possession = 0;
        this.initialized = false;

        for (int i = 0; i < this.teams.length; ++i)
        {
            this.teams[i] = new ActorGroup();
        }

        for (int i = 0; i < this.playerStarts.length; ++i)
        {
            this.playerStarts[i] = new Vector3();
        }

        for (int i = 0; i < this.goalPositions.length; ++i)
        {
            this.goalPositions[i] = new Vector3();
        }

        this.round = 0;
        this.waiting = true;
    }

    /**
     * Returns -1 or 1 only: 1 when team 1's range check passes, and -1 otherwise or while the ball
     * is still counting down after placement or a goal. onTick treats any result other than -1 as
     * a goal for team 0.
     */
    public final int getGoalReached()
    {
        if (this.ball.isCountingDown())
        {
            return -1;
        }
        else
        {
            int team = -1;

            if (this.teams[1].checkWithinRange())
            {
                team = 1;
            }

            return team;
        }
    }

   public final void setState(int state)
    {
        this.state = state;
    }

   /**
    * Cuts the walk-on short: only in state 4 does it reset team 0 and jump to ball placement in
    * state 5.
    */
   private final void finishPreparation()
    {
        if (this.state == 4)
        {
            this.teams[0].resetAll();
            this.state = 5;
        }
    }

 /**
  * Before loadState finishes, only the flag is stored, because the scene, timer and scoreboard do
  * not exist yet; loadState later applies the stored flag to the scene and timer.
  */
 public final void setActive(boolean flag)
    {
        active = flag;

        if (initialized)
        {
            scene.setVisible(flag);
            timer.setActive(flag);
            scoreboard.setActive(flag);
        }
    }

  /**
   * Handles one key event, where a nonzero value means pressed. The key goes to the tracker; a
   * completed sequence starts an action and ends the handling. Otherwise direction keys choose a
   * move and the named buttons act. Moves mirror with the sign of team 0's anchor z, because ends
   * swap after each goal.
   */
  public final void onStatus(int key, String name, float value)
    {

         // The tracker exists only once loadState has created it, and until delete; events outside
         // that window are dropped.
         if (this.input == null || this.teams == null || this.teams[0] == null)
        {
            return;
        }

        boolean keyDown = value != 0.0F;

        // Any key event during the scripted moves jumps ahead to state 5.
        if (this.state == 4)
        {
            this.finishPreparation();
        }

        // With no flagged player in team 0, the key is not even recorded in the tracker.
        SoccerPlayer currentPlayer = this.teams[0].findFirstFlagged();

        if (currentPlayer == null)
        {
            return;
        }

        this.input.setKeyState(key, name, value);
        int sequenceResult = this.input.getSequenceResult();

        if (sequenceResult != -1)
        {
            currentPlayer.startAction(sequenceResult, true);
            return;
        }

        // Holding key index 8 blocks both movement and the button actions below.
        if (this.input.keysDown[8])
        {
            return;
        }

        // With no direction held, the player stops. Two-key diagonals are tested before single
        // keys, and indices 9 to 12 act as diagonals on their own. Example: keys 0 and 3 with the
        // anchor at z -50 give moveBackRight, and after a goal flips it to +50 they give
        // moveForwardRight.
        if (!this.input.keysDown[0] && !this.input.keysDown[3] && !this.input.keysDown[1] && !this.input.keysDown[2])
        {
            currentPlayer.stopMoving();
        }
        else if (this.input.keysDown[0] && this.input.keysDown[3] || this.input.keysDown[10])
        {
            if (this.teams[0].anchor.z < 0.0F)
            {
                currentPlayer.moveBackRight(true);
            }
            else
            {
                currentPlayer.moveForwardRight(true);
            }
        }
        else if (this.input.keysDown[0] && this.input.keysDown[2] || this.input.keysDown[9])
        {
            if (this.teams[0].anchor.z < 0.0F)
            {
                currentPlayer.moveForwardLeft(true);
            }
            else
            {
                currentPlayer.moveBackLeft(true);
            }
        }
        else if (this.input.keysDown[1] && this.input.keysDown[3] || this.input.keysDown[12])
        {
            if (this.teams[0].anchor.z < 0.0F)
            {
                currentPlayer.moveBackLeft(true);
            }
            else
            {
                currentPlayer.moveForwardLeft(true);
            }
        }
        else if (this.input.keysDown[1] && this.input.keysDown[2] || this.input.keysDown[11])
        {
            if (this.teams[0].anchor.z < 0.0F)
            {
                currentPlayer.moveForwardRight(true);
            }
            else
            {
                currentPlayer.moveBackRight(true);
            }
        }
        else if (this.input.keysDown[0])
        {
            if (this.teams[0].anchor.z < 0.0F)
            {
                currentPlayer.moveForward(true);
            }
            else
            {
                currentPlayer.moveBackward(true);
            }
        }
        else if (this.input.keysDown[2])
        {
            if (this.teams[0].anchor.z < 0.0F)
            {
                currentPlayer.moveRight(true);
            }
            else
            {
                currentPlayer.moveLeft(true);
            }
        }
        else if (this.input.keysDown[1])
        {
            if (this.teams[0].anchor.z < 0.0F)
            {
                currentPlayer.moveBackward(true);
            }
            else
            {
                currentPlayer.moveForward(true);
            }
        }
        else if (this.input.keysDown[3])
        {
            if (this.teams[0].anchor.z < 0.0F)
            {
                currentPlayer.moveLeft(true);
            }
            else
            {
                currentPlayer.moveRight(true);
            }
        }

        // Each button does something different depending on whether the player holds the ball (hasBall).
        if (name.equalsIgnoreCase("kick"))
        {
            if (currentPlayer.hasBall)
            {
                currentPlayer.tryLob(keyDown);
            }
            else
            {
                currentPlayer.trySwitchPlayer(keyDown);
            }
        }

        // Names match without regard to case, and keyDown is passed on, so both press and release
        // reach the player.
        if (name.equalsIgnoreCase("goalkick"))
        {
            if (currentPlayer.hasBall)
            {
                currentPlayer.tryChipPass(keyDown);
            }
            else
            {
                currentPlayer.trySlide(keyDown);
            }
        }

        if (name.equalsIgnoreCase("pass"))
        {
            if (currentPlayer.hasBall)
            {
                currentPlayer.tryPassTo(keyDown);
            }
            else
            {
                currentPlayer.tryShoot(keyDown);
            }
        }
 
    }

   /**
    * Keeps two crowd channels going. When a channel's timer drops below zero, it moves to the next
    * clip, wrapping after index 2. Its timer becomes that clip's playback length divided by 1000,
    * plus up to one random second, and the clip plays with a random second argument of 32 to 63.
    * Example: a clip of length 4000 plays again after about 4 to 5 seconds.
    */
   private final void updateCrowdSounds(float elapsed)
    {
        if (this.crowdReady)
        {
            this.crowdDelay -= elapsed;

            // crowdDelay starts at 0, so the channels tick from the first call.
            if (this.crowdDelay <= 0.0F)
            {
                this.crowdDelay = 0.0F;

                for (int i = 0; i < this.crowdTimers.length; ++i)
                {
                    this.crowdTimers[i] -= elapsed;

                    if (this.crowdTimers[i] < 0.0F)
                    {
                        ++this.crowdIndexes[i];

                        if (this.crowdIndexes[i] >= this.crowdSounds.length)
                        {
                            this.crowdIndexes[i] = 0;
                        }

                        if (this.crowdSounds[this.crowdIndexes[i]] != null)
                        {
                            this.crowdTimers[i] = (float)this.crowdSounds[this.crowdIndexes[i]].getPlaybackLength() / 1000.0F;
                        }
                        else
                        {
                            this.crowdTimers[i] = 0.0F;
                        }

                        this.crowdTimers[i] += (float)Math.random();
                        GameController.playClip(this.crowdSounds[this.crowdIndexes[i]], 32 + (int)(Math.random() * 32.0D), false);
                    }
                }

            }
        }
    }

   public final void onStart()
    {
    }

  /**
   * Per-frame driver that always returns 0. Until loadState completes, nothing runs. After that,
   * teams, scene props, ball and input update every tick, and then the current state's step runs.
   */
  public final int onTick(float elapsed)
    {
       if (!this.initialized)
        {
            return 0;
        }
        else
        {
            int returnCode = 0;
            int i;

            for (i = 0; i < this.teams.length; ++i)
            {
                if (this.teams[i] != null)
                {
                    this.teams[i].updateAll(elapsed);
                }
            }

            if (this.scene != null)
            {
                this.scene.advanceProps(elapsed);
            }

            if (this.ball != null)
            {
                this.ball.update(elapsed);
            }

            if (this.input != null)
            {
                this.input.onSpecialReleased(elapsed);
            }

            // State 0 is where finishRound leaves the game, so the world keeps moving but no step
            // runs.
            if (this.state == 0)
            {
                return 0;
            }
            else
            {
                switch (this.state)
                {
                    // The states run 1 spawn, 2 wait for load, 3 open, 4 scripted moves, 5 place
                    // ball, 9 substitution, 8 pause, 10 short delay, then 6 play. After a goal, 7
                    // runs, then 9 again. A time-up moves to 12 and then 13.
                    case 1:
                        // The scene stays hidden until state 3 calls setActive(true).
                        this.scene.setVisible(false);
                        this.spawnActors();
                        this.findCageObjects();
                        this.state = 2;
                        this.teams[0].setAllActive(false);
                        this.teams[1].setAllActive(false);
                        break;
                    case 2:
                        // Only team 0's loading is awaited; team 1's players are hidden at this
                        // point.
                        if (this.teams[0].allLoaded())
                        {
                            this.state = 3;
                            this.kickCount = 0;
                            this.passCount = 0;
                            SoccerPlayer controlledPlayer = this.teams[0].getAt(0);
                            controlledPlayer.setHumanControlled(true);
                            this.camera.setTarget(controlledPlayer);
                            this.camera.setAcceleration(800.0F);
                            this.camera.setFollowsTarget(true);
                            this.camera.setDistance(1000.0F);
                            this.camera.setBounds(-1000.0F, -100.0F, -1000.0F, 1000.0F, 1000.0F, 1000.0F);
                            this.camera.setSteering(true);
                            this.updateCamera();
                            // Starts the door at rest at offset 0, ready for the walk-on to raise
                            // it.
                            this.setPlayPhase(0);
                            this.phaseTimer = 0.0F;
                        }
                        break;
                    case 3:
                        // The true argument is what makes the scene, timer and scoreboard visible,
                        // because setActive forwards the flag as visibility.
                        this.setActive(true);
                        this.updateCageDoor(elapsed);
                        this.updateCrowdSounds(elapsed);
                        this.state = 4;
                        this.phaseTimer = 0.0F;
                        break;
                    case 4:
                        this.updateCageDoor(elapsed);
                        this.updateCrowdSounds(elapsed);
                        this.updateScriptedMoves(elapsed);
                        break;
                    // Puts the ball 150 units in front of the player's home, toward the middle.
                    // The side is chosen from the current position z, but the offset is taken from
                    // home z, so a home z of -600 gives a spawn z of -450. Play does not start
                    // yet: state 9 with step 7 brings on the first opponent.
                    case 5:
                        this.updateCageDoor(elapsed);
                        this.updateCrowdSounds(elapsed);
                        SoccerPlayer player = this.teams[0].getAt(0);
                        this.camera.setTarget(player);
                        player.setMoveTarget(((Actor)player).position, this.teams[1].anchor);
                        this.updateCamera();
                        this.ball.setActive(true);

                        if (((Actor)player).position.z < 0.0F)
                        {
                            this.ball.spawnPoint.set(0.0F, 300.0F, player.homePosition.z + 150.0F);
                        }
                        else
                        {
                            this.ball.spawnPoint.set(0.0F, 300.0F, player.homePosition.z - 150.0F);
                        }

                        this.ball.setPosition(this.ball.spawnPoint.x, this.ball.spawnPoint.y, this.ball.spawnPoint.z);
                        this.ball.setTargetPosition(this.ball.spawnPoint.x, this.ball.spawnPoint.y, this.ball.spawnPoint.z);
                        this.setPlayPhase(3);
                        // The timer only ticks in state 6, so calling start here does not make
                        // time run during substitution.
                        this.timer.start();
                        this.state = 9;
                        this.sequenceStep = 7;
                        this.updateCamera();
                        player.setForward(0.0F, 0.0F, -1.0F);
                        break;
                    // The only state that ticks the countdown, so the time limit runs only during
                    // open play; onTimeUp is the listener that moves on to state 12.
                    case 6:
                        this.timer.tick(elapsed);
                        this.updateCageDoor(elapsed);
                        this.updateCrowdSounds(elapsed);

                        if (this.getGoalReached() != -1)
                        {
                            this.onGoalScored();
                        }

                        break;
                    // Runs 3 seconds after onGoalScored. It removes the corona, replaces the 25
                    // second ball countdown with 5 seconds, respawns the ball in front of team 0's
                    // player as in state 5, and then brings on the next opponent.
                    case 7:
                        this.updateCageDoor(elapsed);
                        this.updateCrowdSounds(elapsed);
                        this.stateTimer -= elapsed;

                        if (this.stateTimer <= 0.0F)
                        {
                            GameObject.assets.remove(this.corona.group);
                            this.stateTimer = 0.0F;
                            this.ball.setCountdown(5.0F);
                            SoccerPlayer checkPlayer = this.teams[0].getAt(0);

                            if (((Actor)checkPlayer).position.z < 0.0F)
                            {
                                this.ball.spawnPoint.set(0.0F, 300.0F, checkPlayer.homePosition.z + 150.0F);
                            }
                            else
                            {
                                this.ball.spawnPoint.set(0.0F, 300.0F, checkPlayer.homePosition.z - 150.0F);
                            }

                            this.ball.setPosition(this.ball.spawnPoint.x, this.ball.spawnPoint.y, this.ball.spawnPoint.z);
                            this.ball.setTargetPosition(this.ball.spawnPoint.x, this.ball.spawnPoint.y, this.ball.spawnPoint.z);
                            this.setState(9);
                            this.sequenceStep = 7;
                        }

                        break;
                    // After substitution, waits 2 seconds, then clears the ball countdown so goals
                    // count again and gives state 10 half a second.
                    case 8:
                        this.updateCageDoor(elapsed);
                        this.updateCrowdSounds(elapsed);
                        SoccerPlayer activePlayer = this.teams[0].getAt(0);
                        this.stateTimer -= elapsed;

                        if (this.stateTimer <= 0.0F)
                        {
                            this.stateTimer = 0.5F;
                            BallActor.getInstance().setCountdown(0.0F);
                            this.updateCamera();
                            this.setState(10);
                            // pickNearest with null hands team 0's control to the player nearest the
                            // ball before play resumes.
                            this.teams[0].pickNearest(null);
                            activePlayer.setMode(1);
                        }

                        break;
                    case 9:
                        this.updateCageDoor(elapsed);
                        this.updateCrowdSounds(elapsed);
                        this.updateSubstitution(elapsed);
                        break;
                    // After the half-second delay, play resumes and the timer restarts.
                    case 10:
                        this.updateCageDoor(elapsed);
                        this.updateCrowdSounds(elapsed);
                        this.stateTimer -= elapsed;

                        if (this.stateTimer <= 0.0F)
                        {
                            this.setState(6);
                            this.timer.start();
                        }

                        break;
                    // Time is up: every player on both teams gets type 0 and restarts motion 0
                    // with a random third argument. The whistle plays, and stateTimer 0 lets state
                    // 13 finish on the next tick.
                    case 12:
                        for (i = 0; i < this.teams.length; ++i)
                        {
                            this.teams[i].setAllType(0);

                            for (int j = 0; j < this.teams[i].items.size(); ++j)
                            {
                                this.teams[i].getAt(j).stopMotion();
                                this.teams[i].getAt(j).playMotion(0, true, (float)Math.random(), true);
                            }
                        }

                        GameController.playClip(this.whistleSound, -1, false);
                        this.stateTimer = 0.0F;
                        this.setState(13);
                        break;
                    // finishRound already sets state 0, so this setState(0) repeats it.
                    case 13:
                        this.stateTimer -= elapsed;

                        if (this.stateTimer <= 0.0F)
                        {
                            this.finishRound();
                            this.setState(0);
                        }
                }

                return returnCode;
            }
        }
    }

  public final void handle(Arena scene)
    {
    }

    /**
     * Ready once onInput has delivered match data and the arena reports loaded; scene must exist,
     * so this is only meaningful after loadState.
     */
    public final boolean isFinished()
    {
     if (this.loaded && this.scene.isLoaded())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

   /**
    * Moves the door at 200 units per second in phases 2 and 3 and stops the sliding sound at the
    * end of travel. Example: with elapsed 0.5, a raise goes 0, 100, 200 and then switches to phase
    * 1. Phases 0 and 1 write the position only when they have to snap the offset.
    */
   private final void updateCageDoor(float elapsed)
    {
        if (this.cageDoor == null)
        {
            return;
        }
        else
        {
            boolean requiresUpdate = false;

            switch (this.playPhase)
            {
                case 0:
                    if (this.cageDoorOffset != 0.0F)
                    {
                        this.cageDoorOffset = 0.0F;
                        requiresUpdate = true;
                    }

                    break;
                case 1:
                    if (this.cageDoorOffset != 200.0F)
                    {
                        this.cageDoorOffset = 200.0F;
                        requiresUpdate = true;
                    }

                    break;
                case 2:
                    this.cageDoorOffset += 200.0F * elapsed;

                    if (this.cageDoorOffset >= 200.0F)
                    {
                        this.cageDoorOffset = 200.0F;
                        this.playPhase = 1;
                        this.slidingSound.stop();
                    }

                    requiresUpdate = true;
                    break;
                case 3:
                    this.cageDoorOffset -= 200.0F * elapsed;

                    if (this.cageDoorOffset <= 0.0F)
                    {
                        this.cageDoorOffset = 0.0F;
                        this.playPhase = 0;
                        this.slidingSound.stop();
                    }

                    requiresUpdate = true;
            }

            // The door moves by absolute position, using the base captured in findCageObjects.
            if (requiresUpdate)
            {
                ((WTContainer)this.cageDoor.actor).setAbsolutePosition(this.cageDoorPosition.x, this.cageDoorPosition.y + this.cageDoorOffset, this.cageDoorPosition.z);
            }

        }
    }

   /**
    * Scores a goal for team 0. Both teams are stunned, the goal is counted, the ball is locked
    * with a countdown and set at team 1's anchor, and the sounds, corona and scoreboard update.
    * Ends swap, and state 7 waits 3 seconds before the next substitution.
    */
   private final void onGoalScored()
    {
        SoccerPlayer player = this.teams[0].getAt(0);

        for (int i = 0; i < this.teams.length; ++i)
        {
            this.teams[i].stunAll(0.0F);
        }

        ActorGroup scoringTeam = this.teams[0];
        // ActorGroup.state is used as team 0's goal count; the scoreboard, getScoreDifference and
        // the win check all read it.
        scoringTeam.state += 1;
        this.ball.setCountdown(25.0F);
        this.corona.setPosition(0.0F, 75.0F, this.teams[1].anchor.z);
        this.resetAim();
        GameController.playClip(this.netSound, -1, false);
        GameController.playClip(this.whistleSound, -1, false);

        // In low detail the corona is never added, though state 7 still removes it.
        if (!GameConfig.isLowDetail())
        {
            GameObject.assets.add(this.corona.group);
        }

        this.ball.setPosition(this.teams[1].anchor.x, this.teams[1].anchor.y + this.ball.getRadius(), this.teams[1].anchor.z);
        this.scoreboard.setValue(this.teams[0].state);
        // Flipping the z of both anchors and of the player's home swaps the ends after every goal.
        // updateCamera and the movement mapping in onStatus depend on these signs.
        this.teams[1].anchor.z *= -1.0F;
        this.teams[0].anchor.z *= -1.0F;
        player.homePosition.z *= -1.0F;
        player.setMoveTarget(player.homePosition, this.teams[1].anchor);
        this.stateTimer = 3.0F;
        this.setState(7);
        this.updateCamera();

        // The level's goals-to-win count ends the round at once. finishRound then sets state 0,
        // which overrides the state 7 set above.
        if (this.teams[0].state >= this.winTarget)
        {
            this.finishRound();
        }

    }

   /**
    * Scans the scene props by name. It keeps the cage door and its absolute position as the base
    * for updateCageDoor, and sets opacity 128 on vertical posts and on horizontal posts with y
    * between 50 and 300, except in low detail. If several props match the door, the last one wins;
    * if none match, cageDoor stays null and updateCageDoor does nothing.
    */
   private final void findCageObjects()
    {
        this.cageDoor = null;

        for (int i = 0; i < this.scene.props.size(); ++i)
        {
            CollidableActor obj = (CollidableActor)this.scene.props.m_rgoArr[i];
            String name = ((WTObject)obj.actor).getName();

            if (name.equalsIgnoreCase("actors/arena/cage_door.wsad"))
            {
                this.cageDoor = obj;
                WTVector3D position = ((WTContainer)this.cageDoor.actor).getAbsolutePosition();
                this.cageDoorPosition.set(position.getX(), position.getY(), position.getZ());
            }
            else if (name.equalsIgnoreCase("actors/arena/cage_vpost.wsad"))
            {
                if (!GameConfig.isLowDetail())
                {
                    obj.actor.setOpacity(128);
                }
            }
            else if (name.equalsIgnoreCase("actors/arena/cage_hpost.wsad"))
            {
                float height = ((Actor)obj).position.y;

                if (height > 50.0F && height < 300.0F && !GameConfig.isLowDetail())
                {
                    obj.actor.setOpacity(128);
                }
            }
        }

    }

    /**
     * Clears held keys and stops the flagged player, so no movement carries over, and stops the
     * timer's sound; each object is checked first because onEnd may come before loadState created
     * it.
     */
    public final void onEnd()
    {
        if (this.input != null)
        {
            this.input.reset();
        }

        if (this.teams != null && this.teams[0] != null && this.teams[0].findFirstFlagged() != null)
        {
            this.teams[0].findFirstFlagged().stopMoving();
        }

        if (this.timer != null)
        {
            this.timer.stopSound();
        }

    }

   /**
    * Reads bounds, goal positions and goal size, where a zero radius or height becomes 60, and
    * then walks the child keys. A child with startID sets playerStarts[startID] at y 0, and ids of
    * 8 or more are dropped. Any other child with ballPath builds the ball. The bounds are read
    * before the children because loadBall needs them.
    */
   private final void loadLevelSettings(DataStorage config)
    {
        this.boundsMin.x = config.getValueAsFloat("BoundsLLX");
        this.boundsMin.y = config.getValueAsFloat("BoundsLLY");
        this.boundsMin.z = config.getValueAsFloat("BoundsLLZ");
        this.boundsMax.x = config.getValueAsFloat("BoundsURX");
        this.boundsMax.y = config.getValueAsFloat("BoundsURY");
        this.boundsMax.z = config.getValueAsFloat("BoundsURZ");
        this.goalPositions[0].x = config.getValueAsFloat("team0GoalX");
        this.goalPositions[0].y = config.getValueAsFloat("team0GoalY");
        this.goalPositions[0].z = config.getValueAsFloat("team0GoalZ");
        this.goalPositions[1].x = config.getValueAsFloat("team1GoalX");
        this.goalPositions[1].y = config.getValueAsFloat("team1GoalY");
        this.goalPositions[1].z = config.getValueAsFloat("team1GoalZ");
        this.goalRadius = config.getValueAsFloat("goalRadius");
        this.goalHeight = config.getValueAsFloat("goalHeight");

        if (this.goalRadius == 0.0F)
        {
            this.goalRadius = 60.0F;
        }

        if (this.goalHeight == 0.0F)
        {
            this.goalHeight = 60.0F;
        }

        Enumeration keys = config.m_hKeys.elements();

        while (keys.hasMoreElements())
        {
            DataStorage child = (DataStorage)keys.nextElement();
            String compareId;

            // A child with startID is never read as a ball, even if it also has ballPath.
            if ((compareId = child.getValueAsString("startID")) != null)
            {
                float startX = child.getValueAsFloat("startX");
                float startZ = child.getValueAsFloat("startZ");
                int playerID = child.getValueAsInt("startID");

                if (playerID < this.playerStarts.length)
                {
                    this.playerStarts[playerID].set(startX, 0.0F, startZ);
                }
            }
            else
            {
                String ballMesh;

                // If more than one child has ballPath, each builds a new ball and the last one
                // enumerated replaces the others.
                if ((ballMesh = child.getValueAsString("ballPath")) != null)
                {
                    this.loadBall(child);
                }
            }
        }

    }

   /**
    * Must run before ticks do anything. It stores the controller, reads the level, and builds the
    * arena with this as load listener, the sounds, timer, corona, scoreboard, input and camera,
    * and finally sets state 1 for spawning. If the "timer" or "scoreboard" key is missing it
    * returns early, so initialized stays false and onTick stays idle.
    */
   public final void loadState(GameController game, DataStorage state)
    {
        this.game = game;
        this.sourceStorage = state;
        this.loadLevelSettings(this.sourceStorage);
        this.state = 1;
        this.scene = new Arena();
        this.scene.setLoadListener(this);
        this.scene.loadConfig(state);
        this.setPlayPhase(0);
      
        this.crowdSounds[0] = GameObject.assets.getSharedAudioClip("sounds/crowd.wwv");
        this.crowdSounds[1] = GameObject.assets.getSharedAudioClip("sounds/crowd2.wwv");
        this.crowdSounds[2] = GameObject.assets.getSharedAudioClip("sounds/crowd3.wwv");
        // Provisional; onLoadComplete rechecks once every clip has loaded.
        this.crowdReady = this.crowdSounds[0] != null;
        this.reactionSound = GameObject.assets.getSharedAudioClip("sounds/big reaction.wwv");
        this.netSound = GameObject.assets.getSharedAudioClip("sounds/net.wwv");
        this.slidingSound = GameObject.assets.getSharedAudioClip("sounds/sliding1.wwv");
        this.whistleSound = GameObject.assets.getSharedAudioClip("sounds/meeeep.wwv");
      

        for (int i = 0; i < this.crowdTimers.length; ++i)
        {
            // Channel i first fires after i * 2.5 seconds, so the second channel starts 2.5
            // seconds after the first.
            this.crowdTimers[i] = (float)i * 2.5F;
            this.crowdIndexes[i] = 0;
        }

        // Read before the early returns below, so it is set even when loading stops partway.
        this.winTarget = state.getValueAsInt("numtowin");
        this.timer = new CountdownTimer();
        this.timer.setListener(this);
        this.timer.setPosition(519, 0);
        DataStorage timerSettings = state.getKey("timer");

        if (timerSettings == null)
        {
            return;
        }

        this.timer.load(timerSettings);
        this.timer.setMode(1);
        // The limit comes from the level's "timeLimit".
        this.timer.setTime(state.getValueAsFloat("timeLimit"));
        this.timer.start();
        GameObject.assets.scene.addDrawable(this.timer);
        this.corona = new SpriteGroup();
        this.corona.createSprite("images/corona/corona_red.wjp");
        // Applies any active flag that setActive stored before the scene existed.
        this.scene.setVisible(this.active);
        this.timer.setActive(this.active);
       
        this.scoreboard = new DigitDisplay();
        this.scoreboard.setPosition(30, 42);
        DataStorage scoreboardSettings = state.getKey("scoreboard");

        if (scoreboardSettings == null)
        {
            return;
        }

        this.scoreboard.load(scoreboardSettings);
        GameObject.assets.scene.addDrawable(this.scoreboard);
      
        this.input = new KeySequenceTracker();
        // The camera starts in a fixed side view that follows no target; state 2 switches it to
        // follow the player.
        this.cameraTarget.set(0.0F, 100.0F, 0.0F);
        this.camera = new CameraRig();
        this.camera.setAcceleration(800.0F);
        this.camera.setTargetPosition(this.cameraTarget);
        this.camera.setTarget((Actor)null);
        this.camera.setFollowsTarget(false);
        this.camera.setDistance(1000.0F);
        this.camera.setDirection(-1.0F, 0.1F, 0.0F);
        ((Actor)this.camera).setPosition(-500.0F, 200.0F, 0.0F);
        this.camera.setBounds(-1000.0F, -100.0F, -1000.0F, 1000.0F, 1000.0F, 1000.0F);
        this.camera.setSteering(false);
        this.camera.update(0.0F);
        // Set last, so onTick and setActive touch the scene objects only once everything above has
        // been built.
        this.initialized = true;
      
       
    }

   /**
    * The sliding sound plays only when motion starts from the matching rest phase, 0 to 2 or 1 to
    * 3. Repeated calls with the same value, and any other change, are silent.
    */
   public final void setPlayPhase(int value)
    {
        if (this.playPhase == 0 && value == 2 || this.playPhase == 1 && value == 3)
        {
            GameController.playClip(this.slidingSound, 96, false);
        }

        this.playPhase = value;
    }

   /**
    * Unregisters and releases everything this owns. The scene, ball, camera, timer, scoreboard and
    * teams are deleted, and the crowd and reaction clips are stopped. Meant for a single call,
    * since teams is null afterwards.
    */
   public final void delete()
    {
        GameObject.unregister(this);
        this.game = null;

        if (this.scene != null)
        {
            this.scene.delete();
        }

        this.scene = null;

        if (this.ball != null)
        {
            this.ball.delete();
        }

        this.ball = null;
        this.storage = null;

        if (this.camera != null)
        {
            this.camera.delete();
        }

        this.camera = null;            
    
                if (this.crowdSounds != null)
        {
            for (int i = 0; i < this.crowdSounds.length; ++i)
            {
                if (this.crowdSounds[i] != null)
                {
                    this.crowdSounds[i].stop();
                }

                this.crowdSounds[i] = null;
            }
        }

        this.crowdSounds = null;

        if (this.reactionSound != null)
        {
            this.reactionSound.stop();
        }

        this.reactionSound = null;
        this.cageDoor = null;

        if (this.timer != null)
        {
            this.timer.delete();
        }

        this.timer = null;

        if (this.scoreboard != null)
        {
            this.scoreboard.delete();
        }

        this.scoreboard = null;
        this.kickPosition = null;
        this.cameraTarget = null;
        this.storage = null;

        for (int i = 0; i < this.teams.length; ++i)
        {
            this.teams[i].delete();
            this.teams[i] = null;
        }

        this.teams = null;
        this.reactionSound = null;

        for (int i = 0; i < this.playerStarts.length; ++i)
        {
            this.playerStarts[i] = null;
        }

        this.playerStarts = null;
        this.opponentRanges = null;
        this.input = null;

        for (int i = 0; i < this.goalPositions.length; ++i)
        {
            this.goalPositions[i] = null;
        }

        this.goalPositions = null;
        this.netSound = null;
        this.slidingSound = null;
        this.whistleSound = null;
    }

  /**
   * Twice team 0's goals minus the value in column 5. Example: 4 goals against a stored 10 gives
   * -2, so finishRound leaves the rating alone.
   */
  private final int getScoreDifference()
    {
        int selection = game.getSelection();
        return this.teams[0].state * 2 - matchData.matrix[selection][5];
    }

  /**
   * Aims the camera by which end team 1 holds. With team 1's anchor at negative z, the camera sits
   * at z 1500 with direction z +1, and otherwise at -1500 with -1. The bounds pin x to within 100
   * and y to 300 and let z range over 2000 either way, and update(0) applies this at once.
   */
  public final void updateCamera()
    {
        this.cameraTarget.set(0.0F, 0.4F, this.teams[1].anchor.z < 0.0F ? 1.0F : -1.0F);
        this.camera.setDirection(this.cameraTarget);
        ((Actor)this.camera).position.set(0.0F, 300.0F, this.teams[1].anchor.z < 0.0F ? 1500.0F : -1500.0F);
        this.camera.setSteering(true);
        this.camera.setBounds(-100.0F, 300.0F, -2000.0F, 100.0F, 300.0F, 2000.0F);
        this.camera.setDistance(800.0F);
        this.camera.update(0.0F);
    }

   /**
    * Brings on the next opponent in three steps. Step 7 reveals opponent [round] at x 600, raises
    * the door and gives all four this round's homes and roam radius. Step 8 waits for the door and
    * sends the first round + 1 home. Step 9 waits 2 seconds, lowers the door, bumps round and puts
    * the first round opponents in play. Example: after two goals, three opponents play.
    */
   private final void updateSubstitution(float elapsed)
    {
        // Clamping at zero lets step 9 test for exact zero.
        this.stateTimer -= elapsed;

        if (this.stateTimer < 0.0F)
        {
            this.stateTimer = 0.0F;
        }

        switch (this.sequenceStep)
        {
            case 7:
                // With all four opponents on, the reveal and re-formation are skipped and step 9
                // simply restarts play.
                if (this.round >= 4)
                {
                    this.sequenceStep = 9;
                }
                else
                {
                    this.teams[0].stunAll(0.0F);
                    SoccerPlayer player = this.teams[1].getAt(this.round);
                    player.setPosition(600.0F, 0.0F, 0.0F);
                    player.setActorVisible(true);
                    this.cameraTarget.setZero();
                    player.setMoveTarget(((Actor)player).position, this.cameraTarget);
                    this.setPlayPhase(2);
                    this.sequenceStep = 8;

                    // each round has four (x, z) formation pairs in formationOffsets
                    for (int i = 0; i < this.teams[1].items.size(); ++i)
                    {
                        SoccerPlayer newPlayer = this.teams[1].getAt(i);
                        newPlayer.roamCenter.set(this.formationOffsets[this.round * 8 + i * 2], 0.0F, this.formationOffsets[this.round * 8 + i * 2 + 1]);
                        newPlayer.homePosition.set(this.formationOffsets[this.round * 8 + i * 2], 0.0F, this.formationOffsets[this.round * 8 + i * 2 + 1]);
                        // opponentRanges holds four entries, one per round, so round must stay in
                        // 0..3 here. The guard at case 7 stops at round 4 before this index is
                        // reached.
                        newPlayer.roamRadius = this.opponentRanges[this.round];
                        newPlayer.setMode(0);
                        newPlayer.inPlay = false;
                        newPlayer.canKick = false;
                    }

                    return;
                }

                break;
            case 8:
                // Waits until the door is fully raised; stateTimer only starts counting for step 9
                // once this happens.
                if (this.playPhase == 1)
                {
                    Actor focus = this.teams[0].getAt(0);
                    this.sequenceStep = 9;
                    this.stateTimer = 2.0F;

                    // round + 1 includes the opponent just revealed at index round.
                    for (int i = 0; i < this.round + 1; ++i)
                    {
                        SoccerPlayer newPlayer = this.teams[1].getAt(i);
                        newPlayer.setMoveTarget(newPlayer.homePosition, focus.position);
                    }
                }

                return;
            case 9:
                if (this.stateTimer == 0.0F)
                {
                    this.setPlayPhase(3);

                    // The cap keeps round within the four spawned opponents.
                    if (this.round < 4)
                    {
                        ++this.round;
                    }

                    for (int i = 0; i < this.round; ++i)
                    {
                        SoccerPlayer newPlayer = this.teams[1].getAt(i);
                        newPlayer.setMode(1);
                        newPlayer.inPlay = true;
                        newPlayer.canKick = true;
                    }

                    // Hands back to onTick, where state 8 waits 2 seconds before play resumes.
                    this.state = 8;
                    this.stateTimer = 2.0F;
                }
        }

    }
}
