/*
 * Drives one soccer player per call to update(): timers advance, then updateAI runs the handler
 * for the current stateId (or the cutscene sub-state sequence) and steers toward moveTarget,
 * updateMovement picks and plays an animation and moves by its velocity, and the ball is picked
 * up, released or kept at the feet. stateId and playMode together choose the logic, and handlers
 * talk to the movement code only through moveTarget, mTargetPos, moveSpeed and turnRate.
 * Possession changes only through activate and deactivate, which flip hasBall, the ball's stopped
 * flag, the player radius and the state together. Animations are looked up by numeric id in a data
 * file shared by all instances, and lockMotion makes playMotion refuse new requests until the
 * current motion runs out. initialize must run before update or setActorVisible, because it
 * creates the actor, group, shadow and marker they use.
 */
package unnamed;

import com.oblario.data.DataStorage;

import java.util.Enumeration;

import oblario.webdriver.WTActor;
import oblario.webdriver.WTAudioClip;
import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTConstants;
import oblario.webdriver.WTGroup;
import oblario.webdriver.WTObject;
import oblario.webdriver.WTOnLoadEvent;
import oblario.webdriver.WTVector3D;

// WTOnLoadEvent = Web Driver event
public class SoccerPlayer extends SweepQuery implements WTOnLoadEvent, WTConstants {

    // sound stuff
    public static SoccerPlayer lastPlayed = null;
    /**
     * Loaded in initialize by the first player initialized (recorded in lastPlayed); kickBallAt
     * and the dribble sound in update pick one of each pair at random, so each pair gives two
     * alternating variants.
     */
    public static WTAudioClip gameKick, gameKickB, gameLightKick, gameLightKickB; // kick audios
    /**
     * These four are cleared in delete together with the kick clips when the player that loaded
     * the clips is deleted.
     */
    public static WTAudioClip gameCrowdCheer;
    public static WTAudioClip gameWhistle;
    public static WTAudioClip gameGoalSound;
    public static WTAudioClip gameFoul;

    // turns the player to face the given direction
    public final void setForward(float f, float f1, float f2)
	{
		// The direction is normalized and its angle from +Z turned into degrees with 57.29578
		// (180/pi); that angle has no sign, so a negative x is mirrored to 360 minus it, e.g.
		// (-1,0,0) gives 90 and then 270, the heading that moveLeft uses.
		tempVector.set(f, f1, f2);
		tempVector.normalize();
		scratch2.set(0.0F, 0.0F, 1.0F);
		float f6 = tempVector.angleTo(scratch2) * 57.29578F;
		if(f < 0.0F)
			f6 = 360.0F - f6;
		
		// Sets heading and targetHeading together, so turnToHeading has nothing left to turn back.
		setHeading(f6);
	}


    /**
     * Called once the actor and its children finish loading, as registered by
     * setOnLoadedWithChildren in initialize; textures set before that point would have no loaded
     * parts to land on, and update reapplies them later on a timer.
     */
    public final void onLoadComplete(WTObject object) {

        if(mClothesTexture != null) // if it is not empty
		{
			actor.setTexture(mClothesTexture, "clothes");
		}

		if(mShoeTexture != null)
		{
			actor.setTexture(mShoeTexture, "shoe");
		}


    }




    /**
     * Shared by every player; the first constructor call reads it from the data file and delete
     * sets it back to null, so the next player constructed reads the file again.
     */
    static DataStorage animationData = null;

    /**
     * Name of the motion now playing; playMotion moves the old value into prevMotionName before
     * replacing it.
     */
    protected java.lang.String motionName = new java.lang.String();
    /**
     * The name updateMotionTimer stops when the motion time runs out; an empty string means
     * nothing to stop.
     */
    protected java.lang.String prevMotionName = new java.lang.String();

    protected WTActor actor;
    /**
     * -1 means no motion; playMotion ignores a request equal to motionId, so setting -1 lets any
     * id, including the same one, play again.
     */
    protected int motionId, prevMotionId;

    /**
     * Read from the animation entry in playMotion and passed to blendMotion; stopMotion sets it to
     * zero.
     */
    protected float blendingTime;
    protected boolean motionPlaying;
    /**
     * Seconds left in the current motion, taken from the actor in playMotion and counted down in
     * updateMotionTimer.
     */
    protected float motionLength;




    /**
     * Only takes effect while playMode is MODE_PLAYING, as isHumanInControl combines both.
     */
    public boolean isHumanControlled; // is human controlled
    /**
     * Chooses motion 2 over motion 1 for running without the ball in chooseMotion; updateAI clears
     * it whenever it sets moveSpeed for an AI player.
     */
    public boolean walking;

    /**
     * Local-space movement per second for the current motion, read from the animation entry;
     * updateMovement turns it into world space and scales it by moveSpeed and time.
     */
    public Vector3 velocity = new Vector3();
    /**
     * Shared scratch vectors: almost every method overwrites scratch2, so a value in it lasts only
     * until the next call; setMoveTarget copies its arguments, so passing scratch2 to it is fine.
     */
    protected Vector3 scratch2 = new Vector3(), tempVector = new Vector3(), unusedVector = new Vector3(),
            homePosition = new Vector3();

    /**
     * rival is tested for null in many places but read directly in others, such as
     * updateDefending's decision branches and attack action 4.
     */
    public ActorGroup team, rival;


    /**
     * Starts as ATTACKING (2).
     */
    public int stateId = 2; // state id




    /**
     * Holds both the body actor and the marker actor, so moving or turning the group moves both.
     */
    protected WTGroup actorGroup;




    private ShadowPlane shadow;




    /**
     * Marker drawn under the player; updateVisibility decides when it shows, based on markerMode.
     */
    private WTActor arrowActor;


    /**
     * True only for a human-controlled player while playMode is MODE_PLAYING; during a cutscene
     * even a human player follows the AI movement in updateAI.
     */
    public final boolean isHumanInControl() {
        return isHumanControlled && (getMode() == MODE_PLAYING); // if controlled
    }

    /**
     * While mBallTimer is above zero, updateAttacking and updateDefending treat personalities 0 to
     * 2 as personality 2; update counts it down only in MODE_PLAYING.
     */
    public final void setBallTimer(float timer) {
        mBallTimer = timer;
    }



    /**
     * Returns 0 when there is no entry or no name, so a caller that sets a countdown from it ends
     * that countdown on the next update.
     */
    private final float getMotionDuration(int actionID)
	{ // get duration in action
		java.lang.String mName = getMotionName(actionID);
		if(mName == null || mName.length() == 0) // if there is no name
			return 0.0F;
		else
			return actor.getMotionLength(mName);
	}

    /**
     * When the motion time runs out, the name in prevMotionName is stopped and lockMotion is
     * cleared; clearing the lock is what lets chooseMotion and the state handlers start motions
     * again after a locked one.
     */
    private final void updateMotionTimer(float f) {
        if (motionPlaying) {
            motionLength -= f;
            if (motionLength <= 0.0F) {
                // An empty prevMotionName means no motion was recorded to stop.
                if (!"".equals(prevMotionName)) {
                    actor.stopMotion(prevMotionName);
                }
                    // Runs whenever the time runs out, whether or not there was a name to stop.
                    motionPlaying = false;
                    lockMotion = false;
            }
        }
    }


    /**
     * markerMode 1 shows the marker while the player is human controlled, 2 while playing, and any
     * other value leaves it as set elsewhere; both cases also need visible, so a hidden player
     * never shows it.
     */
    private final void updateVisibility(float f) {
        switch (markerMode) {

            case 1:
                arrowActor.setVisible(isHumanControlled && visible);
                break;

            case 2:
                arrowActor.setVisible(playMode == MODE_PLAYING && visible);
                break;
            default:
                break;
        }
    }

    private WTBitmap mClothesTexture, mShoeTexture; // texture sections
    private boolean visible;


    /**
     * playMode starts at 0, which matches neither constant, so updateAI runs no state handler
     * until setMode or beginStun is called.
     */
    static final int MODE_PLAYING = 1, MODE_CUTSCENE = 2;
    private int playMode = 0; // mode
    /**
     * Step 0 to 4 of the cutscene sequence run by updateSubState; beginStun resets it to 0.
     */
    private int subState = 0;
    private float stateTimer = 0.0F; // state time


    /**
     * Current attacking plan, set through setAction and carried out by the switch at the end of
     * updateAttacking.
     */
    protected int actionId = 0;
    /**
     * Step within updateSpecialMove; startAction seeds it with the requested action number, which
     * is also the entry step of that move.
     */
    private int moveStage = 0;
    public static final int
            IDLE = 0,
            DEFENDING = 1,
            ATTACKING = 2,
            FALLING = 3,
            SPECIAL_MOVE = 4;

    /**
     * Counts down in updateSpecialMove and is clamped at zero, so the "== 0.0F" checks there are
     * reached.
     */
    private float animTimer = 0.0F; // animation timer

    /**
     * Attack action 2 positions around this player only when it is not null.
     */
    private SoccerPlayer focusPlayer = null;
    /**
     * Current plan while holding the ball, set through setAiAction and carried out by the switch
     * at the end of updateDefending.
     */
    protected int aiAction = 1;
    /**
     * Picked in the constructor: 0 with chance 0.4, 1 with 0.4, 2 with 0.2; higher values come
     * only from setPersonality.
     */
    protected int personality;
    public boolean hasBall, frozen = false, wantsPass = false, arrived = false;
    /**
     * While above zero, tryGrabBall refuses and updateTackle will not take the ball; deactivate
     * sets half a second, so a player who just lost the ball cannot take it back at once.
     */
    public float stunTimer = 0.0F;
    /**
     * Filled in initialize as rating/20, e.g. a rating of 15 gives 0.75.
     */
    public float kickPower, aggression, skill, confidence;
    public float roamRadius;
    public float skillFactor = 1f;
    /**
     * roamCenter and roamRadius define the circle that attack action 1 keeps the player on.
     */
    public Vector3 moveTarget = new Vector3(), roamCenter = new Vector3();
    /**
     * Point the player turns to face once it reaches moveTarget.
     */
    private Vector3 mTargetPos = new Vector3();

    /**
     * actionTimer counts down to the next attacking decision, decisionTimer to the next decision
     * while holding the ball.
     */
    private float actionTimer = 0.0F, decisionTimer = 0.0F;
    private float dribbleTimer = 0.0F;
    /**
     * canKick enables the collision and challenge checks in updatePhysics; inPlay enables the
     * bounds clamp and arena check.
     */
    public boolean inPlay = true, canKick = true;
    /**
     * While true, playMotion refuses all requests; updateMotionTimer, startAction and stopMotion
     * clear it.
     */
    private boolean lockMotion = false;


    private boolean allowTackle = true, canKickBall;


    private int shirtNumber;
    /**
     * Slot 0 skips the Arena hit check in updatePhysics.
     */
    private int slotIndex;

    /**
     * moveSpeed is either 0 or 1 in this code and is used as a multiplier; prevMoveSpeed holds the
     * value from the last updateMovement for the start-moving rule in updateAI.
     */
    protected float moveSpeed = 0.0F, prevMoveSpeed = 0.0F, turnRate = 0.0F, prevTurnRate = 0.0F, turnTimer = 0.0F,
            turnSpeed = 0.0F, stepTimer = 0.0F, sprintBoost = 0.0F;
    /**
     * Degrees about Y, 0 facing +Z; turnToHeading moves heading toward targetHeading.
     */
    public float heading = 0.0F, targetHeading = 0.0F;
    /**
     * Sign of the ramp applied to turnRate in update; 0 makes update zero turnRate when its turn
     * timer expires.
     */
    protected int turnDirection = 0;

    /**
     * Position in the idle motion cycle of chooseMotion, 0 to 2; resetCycle sets it back to 0.
     */
    private int idleCycle = 0;
    private float mBallTimer, idleTimer = 0.0F, motionTimer;
    /**
     * The first texture refresh comes after one second; later ones every 5 to 10 seconds.
     */
    private float clothesTimer = 1.0F, groanTimer = 0.0F;

    /**
     * When false, deactivate also puts the ball above the player's position; when true the ball
     * stays where syncActorPosition last left it.
     */
    private boolean noTeleport = true;
    /**
     * Set every two seconds by update and cleared by maybeAutoKick, which makes the auto-kick roll
     * at most once per period.
     */
    private boolean aiCheckDue = false;
    private int markerMode = 0;
    private int pendingAction = 0;

    /**
     * Shared range for passes and shots and the base distance handed to kicks.
     */
    private static float reachDistance = 1000.0F;




    public SoccerPlayer() {
        actor = null;
        motionId = prevMotionId = -1;
        hasBall = false;
        blendingTime = 1.0F;
        motionPlaying = false;
        motionLength = 0.0F;
        walking = true;
        isHumanControlled = false;

        // Only the first player reads the file; later players reuse the shared data.
        if (animationData == null) {
            animationData = new DataStorage();
            animationData.WTReadFromFile(GameObject.webDriver, GameObject.basePath + "basecharacter.wdat");
        }
            GameObject.register(this);
            prevMotionName = "";
            motionName = "";
            stunTimer = 0.0F;
            actionId = 0;
            focusPlayer = null;
            decisionTimer = 0.0F;
            // Five seconds before the first attacking decision.
            actionTimer = 5.0F;
            // One random draw picks the personality: below 0.4 gives 0, below 0.8 gives 1, the
            // rest 2.
            float f = (float) Math.random();
            if (f < 0.4F)
            personality = 0;
            else
            if (f < 0.8F)
            personality = 1;
            else
                personality = 2;
            allowTackle = true;
            canKickBall = true;
            mClothesTexture = mShoeTexture = null;

    }


    public final int getSubState() {
        return subState;
    }

    /**
     * setMode also stops movement; subState 0 makes updateSubState start the sequence from its
     * first step, and f is used both for the sequence timer and to block ball pickup for the same
     * time.
     */
    public final void beginStun(float f) {
        setMode(MODE_CUTSCENE);
        subState = 0;
        stateTimer = f;
        stunTimer = f;
    }

    /**
     * The IDLE state has no AI of its own; a human player's movement comes from the move and try
     * input methods.
     */
    private final void updateIdle(float f) {
    }

    /**
     * Takes the ball from the first rival found within 200 units ahead when the two face each
     * other (dots below -0.85, about 32 degrees from head-on). Chance is the mean of own
     * aggression and the rival's lack of it, capped at 0.8, e.g. 0.9 and 0.3 give (0.9+0.7)/2 =
     * 0.8. The rival's deactivate and this player's activate each do nothing if there is no ball
     * to move.
     */
    private final void tryIntercept() {
        if (rival != null) {
            SoccerPlayer soccerplayer = rival.findFirstInRange(position, forward, 200F);
            if (soccerplayer != null && soccerplayer.forward.dot(forward) < -0.85F) {
                float f = (aggression + (1.0F - soccerplayer.aggression)) * 0.5F;
                if (f > 0.8F) {
                    f = 0.8F;
                }
                if ((float) Math.random() < f) {
                    soccerplayer.deactivate();
                    activate();
                }
            }
        }
    }

    /**
     * Starts motion motionId2, looping when flag is true, with start offset f, and locks further
     * requests when flag1 is true. Nothing happens if the id is already playing, a lock is held,
     * or the actor or animation data is not loaded. If no entry exists for the id, the ids still
     * change but motionName, velocity and timing keep their old values.
     */
    public final void playMotion(int motionId2, boolean flag, float f, boolean flag1) {
        if (motionId2 == motionId || lockMotion || actor == null || !actor.isLoaded()
                || !animationData.isLoaded())
            return;


        // Every motion except the idle ones (0, 6, 29, 31, 32) zeroes motionTimer, so chooseMotion
        // starts a fresh idle the next time the player stands still.
        if (motionId2 != 6 && motionId2 != 29) {
            if(motionId2 != 0 && motionId2 != 31 && motionId2 != 32) {
                motionTimer = 0.0F;
            }
        }

        // The lock is stored before the entry lookup, so it holds even if the entry is missing.
        lockMotion = flag1; // lock animation

        // grab previous motion stuff
        prevMotionId = motionId;
        motionId = motionId2; // new motion id
        prevMotionName = motionName;

        // The entry supplies the name, blend time and local velocity that updateMovement uses.
        DataStorage datastorage = findAnimationEntry(motionId);
        if(datastorage != null) {
            motionName = datastorage.getValueAsString("Name");
            blendingTime = datastorage.getValueAsFloat("BlendingTime");
            velocity.setX(datastorage.getValueAsFloat("VelX")); // velocity x
            velocity.setY(datastorage.getValueAsFloat("VelY")); // velocity y
            velocity.setZ(datastorage.getValueAsFloat("VelZ")); // velocity z
            actor.blendMotion(motionName, 1.0F, f, blendingTime, 0.0F, 1.0F, flag ? 1 : 0);
            // updateMotionTimer counts this down to end the motion and release any lock.
            motionLength = actor.getMotionLength(motionName);
            motionPlaying = true;
        }
    }

    /**
     * Picks a motion id from moveSpeed, hasBall and turnRate, and leaves i at -1 when nothing
     * should change. Standing with the ball: 7 or 8 while turning, by turn sign, otherwise 6 and
     * 29 alternating each time motionTimer runs out. Standing without: 0, 31, 32 in turn. Moving:
     * 21 with the ball, else 2 or 1 by walking. A special move keeps its own motions.
     */
    private final void chooseMotion(float f) {
        if(stateId == SPECIAL_MOVE) return;
        
        boolean flag = true; // loop the motion
        
        float f1 = 0.0F; // blend start offset
        int i = -1; // motion specifier
        
        if (moveSpeed == 0.0F) {

            if (hasBall) {
                if (turnRate < 0.0F) {
                    i = 7;
                }
                else
                if (turnRate > 0.0F) {
                    i = 8;
                }
                else
                {
                    // motionTimer only counts down here, when the player stands still with the
                    // ball, and in the no-ball branch below.
                    motionTimer -= f;
                    if (motionTimer <= 0.0F) {
                        
                        if (idleCycle == 0) {
                            i = 6;
                            // Motion 6 plays once, and the next switch comes after its full
                            // length.
                            motionTimer = getMotionDuration(6);
                            flag = false;
                        }
                        else {
                            // Forces playMotion to accept 29 even when 29 is already the current
                            // motion, since it ignores a repeat of motionId.
                            motionId = -1;
                            motionTimer = 2.0F;
                            i = 29;
                        }
                        // Toggles between 0 and 1, so the with-ball idles alternate 6, 29, 6, 29.
                        idleCycle = idleCycle != 1 ? 1 : 0;
                    }
                }
            }
            else {
                // Coming out of motion 17 or 18, the timer is zeroed so an idle motion starts at
                // once.
                if (motionId == 17 || motionId == 18) {
                    motionTimer = 0.0F;
                }
                
                motionTimer -= f;
                if (motionTimer <= 0.0F) { // cycle through the three idle motions
                    
                    switch (idleCycle) {
                        default:
                            break;
                            
                            
                        case 0:
                            i = 0;
                            motionTimer = getMotionDuration(0);
                            flag = false;
                            break;
                            
                            
                        case 1:
                            i = 31;
                            motionTimer = getMotionDuration(31);
                            flag = false;
                            break;
                            
                            
                        case 2:
                            i = 32;
                            // Motion 32 loops and is held for two of its lengths before the cycle
                            // moves on.
                            motionTimer = getMotionDuration(32) * 2F;
                            flag = true;
                            break;
                    }
                    idleCycle++;
                    // Keeps idleCycle in 0..2. If the value 1 left by the with-ball toggle reaches
                    // the without-ball branch, the cycle continues at motion 31.
                    idleCycle %= 3;
                }
                
                // A locked motion makes playMotion refuse the idle request, so the timer is zeroed
                // to retry on the next call instead of waiting a full idle length.
                if (lockMotion) {
                    motionTimer = 0.0F; // reset motion timer
                }
                // Random start offset of 0 to 0.5 for the idle motion; the run motions below use 0
                // to 0.25.
                f1 = (float) Math.random() * 0.5F;
            }
        }
        else
        if (hasBall) {
            i = 21;
        }
        else {
            f1 = (float) Math.random() * 0.25F;
            
            // select walk stance
            if (walking) {
                i = 2;
            }
            else {
                i = 1;
            }
            
        }
        
        // Any motion chosen here plays unlocked, so a state handler can replace it at once.
        if (i != -1) { // trigger action
            playMotion(i, flag, f1, false);
        }
    }

    public final void moveBackward(boolean flag) {
        // The headings used by the move methods are 0 forward, 45 forward-left, 90 right, 135
        // forward-right, 180 backward, 225 back-left, 270 left and 315 back-right.
        setMoveHeading(flag, 180F);
    }

    private final boolean canAct() {
        // Always true, so the "canAct() || isHumanInControl()" tests in updateSpecialMove reduce
        // to their hasBall part.
        return true;
    }

    /**
     * Once per aiCheckDue period, a player running with the ball kicks it away when a random draw
     * exceeds confidence + 0.25; e.g. confidence 0.5 gives a 25% chance and 0.75 or more gives
     * none. aiCheckDue stays set while canKickBall is false, so the roll waits for it.
     */
    public final void maybeAutoKick() {
        if (aiCheckDue) {
            if (canKickBall) {
                aiCheckDue = false;

                if (moveSpeed != 0.0F && hasBall && (float) Math.random() > confidence + 0.25F && stateId != SPECIAL_MOVE) {
                    kickBall();
                }
            }
        }
    }

    /**
     * Gives this player the ball. The ball actor is stopped and is then placed at the player's feet
     * by syncActorPosition.
     */
    public final void activate() {
        if(!hasBall) {
            // Both groups get postUpdateAll before this player is selected, and rival may be null.
            team.postUpdateAll();

            if(rival != null)
            rival.postUpdateAll();

            team.selectExclusive(this);

            hasBall = true;
            // The ball is marked stopped while carried; updateTackle does nothing with a stopped
            // ball, and deactivate clears the flag.
            BallActor.getInstance().setStopped(true);
            // Zeroing both timers makes the AI decide on its next update instead of finishing an
            // old plan.
            decisionTimer = actionTimer = 0.0F;
            syncActorPosition();
            // Picks a with-ball motion at once, without advancing any timer.
            chooseMotion(0.0F);
            
            if(stateId != SPECIAL_MOVE && stateId != FALLING) {
                // AI carriers go to DEFENDING, the state whose handler decides what to do with the
                // ball; a special move or fall is left to finish first.
                setState(isHumanControlled ? IDLE : DEFENDING);
            }
            
            team.setSelected(this);
            // The carrier uses radius 100 and others 50; the radius scales arrival, pickup, tackle
            // and segment distances.
            super.radius = 100F; // set player radius to 100
            
            BallActor.getInstance().physics.clearState();
        }
    }


    public final void deactivate() {
        if(hasBall) {
            BallActor.getInstance().setStopped(false);

            // With noTeleport false, the ball is placed one ball radius above the player's
            // position.
            if(!noTeleport) {
                BallActor.getInstance().setPosition(position.x, position.y + BallActor.getInstance().getRadius(), position.z);
            }
            // Half a second during which this player cannot take the ball back.
            stunTimer = 0.5F; // 1/2 seconds of time out
            decisionTimer = actionTimer = 0.0F;
            hasBall = false;
            if(stateId != SPECIAL_MOVE && stateId != FALLING) {
                // AI players that lose the ball return to ATTACKING, the state that runs off-ball
                // plans.
                setState(isHumanControlled ? IDLE : ATTACKING);
            }
            super.radius = 50F;
        }
    }


    private final boolean isActionAllowed(int i) {

        // Actions 24, 7 and 19 are always allowed; any other only when the player is more than 75
        // units inside team bounds on both x and z, e.g. with boundsMin.x = -1000 the x must
        // exceed -925.
        if(i != 24 && i != 7 && i != 19
                && (!(position.x > team.boundsMin.x + 75.0F) || !(position.x < team.boundsMax.x - 75.0F)
                || !(position.z > team.boundsMin.z + 75.0F) || !(position.z < team.boundsMax.z - 75.0F))) {
            return false;
        }
        return true;
    }




    public final void moveForwardRight(boolean flag) {
        setMoveHeading(flag, 135);
    }

    public final void setPosition(Vector3 vector3) {
        setPosition(vector3.x, vector3.y, vector3.z);
    }

    /**
     * The group is moved too, so the drawn actor and marker follow the logical position.
     */
    public final void setPosition(float f, float f1, float f2) {
        position.set(f, f1, f2);
        if(actorGroup != null)
            actorGroup.setPosition(position.getX(), position.getY(), position.getZ());
    }

    /**
     * Builds the actor and its assets and sets the team, zone and ratings. params[0] is the shirt
     * number and params[1..4] are ratings out of 20; formationId and vector3_1 give the kit and
     * home position, vector3 and zoneRadius the roaming circle. A formation outside
     * 1..featured.length falls back to 9, which has no clothes texture, and a shirt number out of
     * range falls back to 1.
     */
    public final void initialize(int formationId, ActorGroup actorgroup, ActorGroup actorgroup1, Vector3 vector3,
                           float zoneRadius, Vector3 vector3_1, int params[],
                           int slotIndex, boolean noTeleport, int markerMode, boolean longShoes) {
        shirtNumber = params[0];
        int jerseyIdx = shirtNumber - 1;
        int formationIdx = formationId - 1;
        visible = false;

        this.markerMode = markerMode; // marker mode
        this.noTeleport = noTeleport;

        if(formationIdx < 0 || formationIdx >= GameConfig.featured.length) {
            formationId = 9;
            formationIdx = 8;
        }

        java.lang.String actorBuffer;


        // The featured flag of the formation picks the sleeved or sleeveless actor file, with the
        // player number appended.
        if(GameConfig.featured[formationIdx]) {
            actorBuffer = "actors/socceractors/playersleeve";
        }

        else {
            actorBuffer = "actors/socceractors/playernosleeve";
        }





        if(jerseyIdx < 0 || jerseyIdx >= GameConfig.playerNumbers.length) {
            shirtNumber = 1;
            jerseyIdx = 0;
        }
        java.lang.String actorName = actorBuffer + GameConfig.playerNumbers[shirtNumber - 1] + ".wsad";
        actor = GameObject.webDriver.createActor(GameObject.basePath + actorName, 2);
        actor.setName("player " + shirtNumber + " actor: " + actorName); // player name


        if (GameConfig.isLowDetail()) {
            actor.setLODMax(0.1F);
            actor.setLODQuality(0.1F);
        }

        // Only formations 1 to 8 get a suit texture; 9, the fallback, keeps the model's own.
        if(formationId > 0 && formationId < 9) {
            mClothesTexture = GameObject.assets.getSharedBitmap("actors/socceractors/resources/suit" + formationId + ".wjp");

        }
        else
        {
            mClothesTexture = null; // no texture
        }

        java.lang.String shoeName;
        // longShoes picks the shoe index from playerSkills instead of playerPositions; a shirt
        // outside that table uses shoe 1.
        if(jerseyIdx >= 0 && jerseyIdx < GameConfig.playerPositions.length) {

            if(!longShoes) {
                shoeName = "actors/socceractors/resources/shoe" + GameConfig.playerPositions[shirtNumber - 1] + ".wjp";
            }

            else {
                shoeName = "actors/socceractors/resources/shoe" + GameConfig.playerSkills[shirtNumber - 1] + ".wjp";
            }
        } else {
            shoeName = "actors/socceractors/resources/shoe" + 1 + ".wjp";
        }
        mShoeTexture = GameObject.assets.getSharedBitmap(shoeName);



        // The textures are applied from onLoadComplete once loading ends.
        actor.setOnLoadedWithChildren(this); // set load checkpoint

        actorGroup = GameObject.webDriver.createGroup();
        actorGroup.setName("player actor group");
        actorGroup.addObject(actor);
        GameObject.assets.add(actorGroup);

        // The shadow below takes the radius as it stands after this reset.
        reset(50F, 50F);

        actor.setScale(GameConfig.playerWeights[shirtNumber - 1]);
        shadow = new ShadowPlane(this, "actors/shadow/shadow.wjp", "actors/shadow/shadowalpha.wjp", radius,
                4.0F, 500F, true, true);
        shadow.setVisible(false);

        // The marker sits 5 units above the group origin and stays hidden until updateVisibility
        // shows it.
        arrowActor = GameObject.webDriver.createActor(GameObject.basePath + "actors/ballArrow/player_circle.wsad", 2);
        arrowActor.setVisible(false);
        actorGroup.addObject(arrowActor);
        arrowActor.setPosition(0.0F, 5F, 0.0F);

        // Only the first player initialized loads the shared kick clips and owns them; delete
        // releases them when that player goes.
        if(lastPlayed == null) {
            lastPlayed = this;
            gameKick = GameController.loadClip("sounds/kick.wwv");
            gameKickB = GameController.loadClip("sounds/kick2.wwv");
            gameLightKick = GameController.loadClip("sounds/lightkick.wwv");
            gameLightKickB = GameController.loadClip("sounds/lightkick2.wwv");
        }

        // First attacking decision comes after two seconds.
        actionTimer = 2.0F;
        team = actorgroup;
        rival = actorgroup1;
        roamCenter.copy(vector3);
        roamRadius = zoneRadius;
        this.slotIndex = slotIndex;
        // Ratings out of 20 become 0 to 1, e.g. kickPower 16 gives 0.8.
        kickPower = (float) params[1] / 20F;
        confidence = (float) params[2] / 20F;
        skill = (float) params[3] / 20F;
        aggression = (float) params[4] / 20F;
        setHomePosition(vector3_1);
        mBallTimer = 0.0F;


    }

    public final void setCanKickBall(boolean flag) {
        canKickBall = flag;
    }

    public final void moveForwardLeft(boolean flag) {
        setMoveHeading(flag, 45F);
    }

    /**
     * A press (flag true) sets the target heading and full speed only for a human in control
     * outside a special move; a release always stops, while a refused press leaves moveSpeed as it
     * was.
     */
    public final void setMoveHeading(boolean flag, float f) {
        if(flag && stateId != SPECIAL_MOVE && isHumanInControl()) {
            targetHeading = f;
            moveSpeed = 1.0F;
            return;
        }
        if(!flag) moveSpeed = 0.0F;
    }

    /**
     * Also zeroes the AI timers, so the AI re-decides on its next update.
     */
    public final void stopMoving() {
        moveSpeed = 0.0F;
        turnRate = 0.0F;
        turnDirection = 0;
        decisionTimer = actionTimer = 0.0F;
    }

    /**
     * Enters SPECIAL_MOVE with moveStage set to the action number, which updateSpecialMove uses as
     * its entry step; clearing lockMotion lets the move's first motion replace any locked one.
     */
    public final void startAction(int i, boolean allowLock) {
        if (stateId != SPECIAL_MOVE && getMode() == MODE_PLAYING && isActionAllowed(i)) {
            lockMotion = false;
            setState(SPECIAL_MOVE);
            moveStage = i;
        }
    }

    /**
     * Starts action 19 when the ball moves toward this player's side and is within four radii on
     * the ground plane and under 100 units high, e.g. 200 units for radius 50. Returns true only
     * when the action started.
     */
    private final boolean tryGrabBall() {
        if(stunTimer > 0.0F || stateId == SPECIAL_MOVE)
            return false;


        if(canReachBall()) {

            BallActor.getInstance().getVelocity().length();
            if(position.distanceXZ(BallActor.getInstance().getPhysicsVector()) < super.radius * 4.0F
                    && BallActor.getInstance().getPhysicsVector().y < 100F) {
                startAction(19, true);
                return true; // return
            }
        }

        return false;
    }


    // keeps the ball at the player's feet while the player has it
    private final void syncActorPosition() {
        if(!hasBall) return;

        // The actor is also a group, and its first child gives the world point where the ball is
        // held.
        WTGroup wtgroup = (WTGroup) ((WTGroup) actor).getChildByIndex(0);
        if(wtgroup != null) {
            WTVector3D wtvector3d = wtgroup.getAbsolutePosition();
            float f = wtvector3d.getY();
            // The ball is kept at least one ball radius high, so its centre never sits below that
            // height.
            if(f < BallActor.getInstance().getRadius()) {
                f = BallActor.getInstance().getRadius();
            }

            BallActor.getInstance().setPosition(wtvector3d.getX(), f, wtvector3d.getZ());
            if(moveSpeed != 0.0F) {
                scratch2.copy(forward);
                // While running, the ball is pushed forward at its top, scaled by half its mass, so
                // that it rolls along with the player. When standing, its physics are cleared.
                scratch2.scale(0.5F * BallActor.getInstance().getMass());
                BallActor.getInstance().addImpulseXYZ(scratch2.x, scratch2.y, scratch2.z, 0.0F, BallActor.getInstance().radius, 0.0F);
                return;
            }
            // Standing with the ball, its motion state is cleared each call so it stays put at the
            // feet.
            BallActor.getInstance().physics.clearState();
        }
    }

    public final void setPersonality(int i) {
        personality = i;
    }

    public final void setHeading(float f) {
        targetHeading = f;
        heading = f;
        applyHeading(heading);
    }

    /**
     * Cutscene sequence: step 0 picks a reaction, motion 11 when only the rival group is within
     * range and this is the selected player, or motion 19 when only this team is and this is
     * closest to the ball; step 1 waits out that motion (at most 2 s); step 2 sends the player
     * home; step 3 waits for arrival; step 4 stops there. Every step calls setState, which also
     * restarts the idle cycle.
     */
    private final void updateSubState(float f) {
        stateTimer-=f; // time lapse by a frame

        // Clamped to zero so step 1 can test it with "== 0.0F".
        if(stateTimer < 0.0F)
            stateTimer = 0.0F;

        switch(subState) {
            default:
                break;

            case 0:
                setState(isHumanControlled ? IDLE : ATTACKING);

                if(rival != null && rival.getWithinRange() && !team.getWithinRange() && team.getSelected() == this) {

                    // The wait is the motion's length, capped at 2 s below, e.g. a 3.4 s motion
                    // waits 2 s.
                    stateTimer = getMotionDuration(11);
                    subState = 1;
                    playMotion(11, false, 0.0F, true);
                    // The facing point becomes the origin, and the move target is the current
                    // position, so the player stands in place.
                    scratch2.setZero();
                    setMoveTarget(position, scratch2);

                    if(stateTimer > 2.0F)
                        stateTimer = 2.0F;
                    break;
                }
                if(rival != null && !rival.getWithinRange() && team.getWithinRange() && team.findClosest(BallActor.getInstance().getPhysicsVector()) == this) {
                    stateTimer = getMotionDuration(19);
                    subState = 1;
                    playMotion(19, false, 0.0F, true);
                    scratch2.setZero();
                    setMoveTarget(position, scratch2);
                    if(stateTimer > 2.0F) {
                        stateTimer = 2.0F;
                        return;
                    }
                    break;
                }
                // Only reached when neither reaction fired.
                subState = 2;
                return;

            case 1:
                setState(isHumanControlled ? IDLE : ATTACKING);
                if(stateTimer == 0.0F) {
                    subState = 2;
                    return;
                }
                break;

            case 2:
                setState(isHumanControlled ? IDLE : ATTACKING);
                subState = 3;
                scratch2.setZero();
                setMoveTarget(homePosition, scratch2);
                return;

            case 3:
                setState(isHumanControlled ? IDLE : ATTACKING);

                if(arrived) {
                    subState = 4;
                    return;
                }
                break;

            case 4:
                setState(isHumanControlled ? IDLE : ATTACKING);
                scratch2.setZero();
                stopMoving();
                setMoveTarget(homePosition, scratch2);
                return;
        }
    }

    /**
     * Counts down in updatePhysics; at zero an AI player may challenge a carrier it touches, then
     * waits 1.5 s.
     */
    private float kickCooldown = 2.0F;


    /**
     * Runs only outside a special move while the ball is loose and in play during MODE_PLAYING.
     * The player takes the ball if tackling is allowed, the ball is under 200 units high and
     * closer on the ground than radius x 1.5 (2.5 for aggressive players on a team with kind !=
     * 0), and it is ahead or the player is human; e.g. radius 50 gives 75 or 125. Otherwise the
     * ball gets applyHit with this player.
     */
    public final void updateTackle(float f) {
        if(stateId != SPECIAL_MOVE && !BallActor.getInstance().isStopped() && playMode == MODE_PLAYING
                && BallActor.getInstance().isInPlay()) {
            scratch2.copy(BallActor.getInstance().getPhysicsVector());
            float f1 = BallActor.getInstance().getPhysicsVector().y;
            scratch2.subtract(position);
            scratch2.y = 0.0F;
            float f2 = scratch2.length();
            scratch2.normalize();
            float f3 = 1.5F;

            if(team.kind != 0 && aggression > 0.75F) {
                f3 = 2.5F;
            }

            if(allowTackle && stunTimer <= 0.0F && f1 < 200F && f2 < super.radius * f3 &&
                    (scratch2.dot(forward) > 0.0F || isHumanControlled)) {
                // A ball above 50 units plays motion 4, locked, before the ball is taken.
                if(f1 > 50F) {
                    playMotion(4, false, 0.0F, true);
                }
                activate();
                return;
            }
            BallActor.getInstance().applyHit(this, f);
        }
    }

    /**
     * Faces the horizontal direction to vector3. Within dot 0.95 (about 18 degrees) the facing
     * snaps straight to it; otherwise turnRate is 1 - dot, signed by which side the point is on,
     * e.g. a point exactly to the right gives dot 0 and turnRate 1. turnDirection is left at 0, so
     * update's turn timer zeroes turnRate when it expires, before updateAI sets it again.
     */
    private final void steerTowards(Vector3 vector3) {
        float f, f1;
        scratch2.copy(vector3);
        scratch2.subtract(position);
        scratch2.y = 0.0F;
        scratch2.normalize();
        f = scratch2.dot(forward);

        if(f < 0.95F) {
            f1 = 1.0F - f;
            if(f1 > 1.0F)
                f1 = 1.0F;

            float f2 = scratch2.dot(right);
            turnRate = 0.0F;
            turnDirection = 0;

            if(f2 > 0.0F) {
                turnRate = f1;
            }
            else if(f2 < 0.0F) {
                turnRate = -f1;
            }

            if(moveSpeed == 0.0F) {
                float boost = f1 * 0.1F;
                return;
            }
        }
        else {
            turnRate = 0.0F;
            turnDirection = 0;
            setForward(scratch2.x, scratch2.y, scratch2.z);
        }
    }

    /**
     * Resets to no motion: ids of -1 let any next motion play, an empty prevMotionName gives
     * updateMotionTimer nothing to stop, and motionLength 0 with motionPlaying true makes the next
     * updateMotionTimer call finish at once.
     */
    public final void stopMotion() {
        actor.stopMotion();
        prevMotionName = "";
        motionId = prevMotionId = -1;
        lockMotion = false;
        motionPlaying = true;
        blendingTime = 0.0F;
        motionLength = 0.0F;
    }

    /**
     * Turns by turnRate x 300 x f about Y, e.g. 0.25 x 300 x 0.02 = 1.5, and then pushes the new
     * facing to the group.
     */
    public final void applyTurn(float f) {
        rotate(0.0F, 1.0F, 0.0F, turnRate * 300.0F * f);
        actorGroup.setOrientationVector(forward.getX(), forward.getY(), forward.getZ(), 0.0F, 1.0F, 0.0F);
        prevTurnRate = turnRate;
    }

    /**
     * Going to AI control picks DEFENDING or ATTACKING by possession unless a special move or fall
     * is running, then stops movement so speed left from human input does not carry over.
     */
    public final void setHumanControlled(boolean flag) {
        isHumanControlled = flag;
        if(flag) {
            setState(IDLE);
        }
        else if(stateId != SPECIAL_MOVE && stateId != FALLING) {
            setState(hasBall ? DEFENDING : ATTACKING);
        }

        if(isHumanControlled) {
            return;
        }
        else {
            stopMoving();
            return;
        }
    }

    /**
     * Acts only when called with false, as do tryShoot, tryLob, tryChipPass and tryPassTo;
     * trySlide acts on true.
     */
    public final void trySwitchPlayer(boolean flag) {
        if(stateId != SPECIAL_MOVE && isHumanInControl() && !flag) {
            team.pickNearest(this);
        }
    }

    public final void tryShoot(boolean flag) {
        if (stateId != SPECIAL_MOVE && isHumanInControl() && !flag) {
            // Motion 9 plays locked, then the player tries to take the ball from a rival facing
            // it.
            playMotion(9, false, 0.0F, true);
            tryIntercept();
        }
    }

    /**
     * Order matters: chooseMotion runs first so its motion's velocity is the one used for this
     * call's move. sprintBoost grows by 0.05 every 0.1 s of running, up to 0.3, and resets when
     * standing. updatePhysics then resolves contacts and bounds, and prevMoveSpeed keeps this
     * call's speed for updateAI.
     */
    public final void updateMovement(float dt) {
        chooseMotion(dt);
        if(moveSpeed == 0.0F) {
            stepTimer = 0.0F;
            sprintBoost = 0.0F;
        } else {
            stepTimer += dt;
            if (stepTimer > 0.1F) {
                sprintBoost += 0.05F;
                if (sprintBoost > 0.3F)
                    sprintBoost = 0.3F;
                stepTimer = 0.0F;
                }
        }

        if(velocity.x != 0F || velocity.y != 0F || velocity.z != 0F ) {
            scratch2.copy(velocity);
            // The transform holds only rotation (applyHeading clears its translation), so this
            // turns the motion's local velocity into the facing direction.
            transform.transformInPlace(scratch2);
            scratch2.scale(moveSpeed * dt);

            if(isHumanControlled && !hasBall && playMode == MODE_PLAYING) {
                // Human players without the ball move 10% faster in play.
                scratch2.scale(1.1F);
            }
            position.add(scratch2);
            setPosition(position);
        }
        updatePhysics(dt);
        prevMoveSpeed = moveSpeed;
    }

    public final void trySlide(boolean flag) {
        if(stateId != SPECIAL_MOVE && flag && isActionAllowed(22)) {
            startAction(22, flag);
        }
    }


    /**
     * Puts the player at home with that point as its target, so updateAI sees it as arrived, and
     * re-enables play, kicking and drawing.
     */
    public final void resetPosition() {
        setPosition(homePosition);
        scratch2.setZero();
        setMoveTarget(homePosition, scratch2);
        inPlay = true;
        canKick = true;
        setActorVisible(true);
    }

    public final void setActorVisible(boolean flag) {
        visible = flag;
        actor.setVisible(flag);
        // The shadow also stays hidden in low-detail mode.
        shadow.setVisible(flag && !GameConfig.isLowDetail());
        // Hiding also hides the marker; showing leaves it to updateVisibility.
        if (!flag) {
            arrowActor.setVisible(flag);
        }
    }

    /**
     * The duration is the wait before updateDefending's next decision.
     */
    public final void setAiAction(int action, float duration) {
        aiAction = action;
        decisionTimer = duration;
    }


    public final void moveBackLeft(boolean flag) {
        setMoveHeading(flag, 225F);
    }

    /**
     * Releases the ball, then pushes it with an impulse of 300 x mass forward and 150 x mass up at
     * zero offset, and plays the kick motion locked.
     */
    public final void tryLob(boolean flag) {
        if(stateId != SPECIAL_MOVE && isHumanInControl() && hasBall && !flag) {
            deactivate();
            scratch2.copy(forward);
            scratch2.scale(300F * BallActor.getInstance().getMass());
            scratch2.y = 150F * BallActor.getInstance().getMass();
            tempVector.set(0.0F, 0.0F, 0.0F);
            GameController.playClip(gameKick, -1, false);
            BallActor.getInstance().applyImpulse(scratch2, tempVector);
            playMotion(9, false, 0.0F, true);
        }

    }

    /**
     * Aims at rival.anchor. Beyond 300 units the player must face within about 32 degrees (dot
     * 0.85) and kicks with aim error through kickTowards. Closer than that, a looser 0.25 facing
     * test applies and the ball is released with a fixed velocity of 400 along the direction plus
     * 50 up.
     */
    public final void tryChipPass(boolean flag) {
        if(stateId != SPECIAL_MOVE && isHumanInControl() && rival != null && !flag) {
            scratch2.copy(rival.anchor);
            scratch2.subtract(position);
            float distTarget = scratch2.length();
            scratch2.normalize(); // get direction

            if(distTarget > 300F) {
                if(forward.dot(scratch2) > 0.85F) {
                    playMotion(10, false, 0.0F, true);
                    kickTowards(rival.anchor, reachDistance, false);
                }
            } else {
                if(forward.dot(scratch2) > 0.25F) {
                    scratch2.scale(400F);
                    deactivate();
                    BallActor.getInstance().applyVelocityXYZ(scratch2.x, 50F, scratch2.z);
                }
            }
        }
    }

    /**
     * Any new target clears arrived; updateAI sets it again when the player gets within its
     * radius.
     */
    public final void setMoveTarget(Vector3 vector3, Vector3 vector3_1) {
        moveTarget.copy(vector3); // target position
        mTargetPos.copy(vector3_1); // position to face on arrival
        arrived = false; // whenever targetting (new target) arrived = false
    }


    /**
     * Runs while off the ball. Every actionTimer seconds it chooses a plan by personality and then
     * tries to grab the ball; on every call it sets moveTarget for the chosen plan. Plans: 1 hold
     * the zone, 2 shadow focusPlayer, 3 chase the ball, 4 run to a spot near rival.anchor, 6 cover
     * near team.anchor, 7 stand and face the ball.
     */
    private final void updateAttacking(float duration) {
        actionTimer-=duration;
        if(actionTimer <= 0.0F) {

            actionTimer = 0.0F; // timer reset

            int thePersonality = personality; // set personality


            // With mBallTimer running, personalities 0, 1 and 2 all act as 2; values 3 to 5 keep
            // their own.
            if(mBallTimer != 0.0F && (personality == 2 || personality == 0 || personality == 1)) {
                thePersonality = 2;
            }

            switch(thePersonality) {
                default:
                    break;

                case 0:
                    if(team.findFirstActive() == null) {
                        setAction(3, 0.25F);
                        break;
                    }
                    setAction(4, 1.5F);
                    break;

                case 1:
                    if(!team.isOnSide(position)) {
                        if(team.findFirstActive() == null && (float) Math.random() > 0.5F) {
                            setAction(3, 0.5F);
                            break;
                        }
                        setAction(4, 1.5F);
                        break;
                    }
                    if(team.findFirstOnSide() != null && team.indexOfId(6) == -1) {
                        setAction(6, 1.5F);
                        break;
                    }
                    if(team.findFirstActive() == null && (float) Math.random() > 0.5F) {
                        setAction(3, 1.0F);
                        break;
                    }
                    setAction(1, 1.5F);
                    break;

                case 2:
                    if((float) Math.random() > 0.65F) {
                        setAction(7, 0.25F);
                        break;
                    }
                    if(!team.isOnSide(position)) {
                        if((float) Math.random() > 0.5F) {
                            setAction(1, 1.5F);
                            break;
                        }
                        setAction(6, 2.5F);
                        break;
                    }
                    if(team.findFirstOnSide() != null) {
                        setAction(6, 2.5F);
                        break;
                    }
                    if((float) Math.random() > 0.5F) {
                        setAction(6, 2.5F);
                        break;
                    }
                    setAction(1, 0.5F);
                    break;

                case 3:
                if (actionId == 1) {
                    setAction(0, 1.5F);
                    break;
                }
                setAction(1, 1.5F);
                break;
                case 4:
                    setAction(7, 1.5F);
                break;

                case 5:
                    setAction(3, 1.5F);
                break;
            }

            // A loose ball within 200 units overrides the plan with a chase, except while
            // mBallTimer runs or for personalities 3 and above.
            if(mBallTimer == 0F && personality < 3 && !BallActor.getInstance().stopped
                    && position.distanceXZ(BallActor.getInstance().getPhysicsVector()) < 200F) {
                setAction(3, 0.5F);
            }

            // try and grab ball regardless of given actions
            tryGrabBall();
        }

        // Runs on every call, so the target follows a moving ball between decisions.
        if(stateId == ATTACKING) {

            switch(actionId) {

                default:
                    break;

                case 1:
                    if(team.findFirstActive() == null) {
                        scratch2.copy(BallActor.getInstance().getPhysicsVector());
                        // snap to a 75 unit grid
                        int gridX = (int) (scratch2.x / 75F) * 75;
                        int gridY = (int) (scratch2.y / 75F) * 75;
                        int gridZ = (int) (scratch2.z / 75F) * 75;
                        scratch2.set(gridX, gridY, gridZ);
                        // The snapped point is moved onto the circle of roamRadius around
                        // roamCenter in its direction, so the player stays on its zone edge
                        // nearest the ball.
                        scratch2.subtract(roamCenter);
                        scratch2.setLength(roamRadius);
                        scratch2.add(roamCenter);
                        setMoveTarget(scratch2, BallActor.getInstance().getPhysicsVector());
                        return;
                    }
                    // When findFirstActive finds a player, this one holds the zone centre and
                    // faces the ball.
                    setMoveTarget(roamCenter, BallActor.getInstance().getPhysicsVector());
                    return;

                case 2:
                    if(focusPlayer != null) {
                        if(focusPlayer.hasBall) {
                            // The point sits two radii from focusPlayer, toward team.anchor when
                            // it has the ball and toward the ball otherwise.
                            scratch2.copy(focusPlayer.team.anchor);
                        } else {
                            scratch2.copy(BallActor.getInstance().getPhysicsVector());
                        }
                        scratch2.subtract(focusPlayer.position);
                        scratch2.setLength(super.radius * 2.0F);
                        scratch2.add(focusPlayer.position);

                        if(focusPlayer.hasBall) {
                            setMoveTarget(scratch2, focusPlayer.position);
                            return;
                        }
                        setMoveTarget(scratch2, BallActor.getInstance().getPhysicsVector());
                        return;
                    }
                    break;

                case 3:
                    setMoveTarget(BallActor.getInstance().getPhysicsVector(), BallActor.getInstance().getPhysicsVector());
                    return;

                case 4:
                    {
                        scratch2.copy(rival.anchor);
                        float distUp = 200F;
                        if(team.findFirstActive() != null) {
                            distUp = 500F;
                        }

                        scratch2.z += scratch2.z < 0.0F ? distUp : -distUp;
                        scratch2.x = -200F;
                        setMoveTarget(scratch2, BallActor.getInstance().getPhysicsVector());

                        // Within 30 units of the spot, motion 12 or 13 plays locked at random.
                        if (scratch2.distanceXZ(position) < 30F) {
                            playMotion((float) Math.random() > 0.5F ? 12 : 13, false, 0.0F, true);
                            return;
                        }
                        break;
                    }

                case 6:
                    {
                        boolean flag = false;
                        // Near team.anchor (300 units): a stopped ball is walked to and a moving
                        // one grabbed if possible; otherwise the player stands 200 units from
                        // team.anchor toward the snapped ball position.
                        if(team.anchor.distance(BallActor.getInstance().getPhysicsVector()) < 300F) {
                            if(BallActor.getInstance().stopped) {
                                setMoveTarget(BallActor.getInstance().getPhysicsVector(), BallActor.getInstance().getPhysicsVector());
                            } else if(!tryGrabBall()) {
                                flag = true;
                            }
                        } else {
                            flag = true;
                        }

                        if(flag) {
                            scratch2.copy(BallActor.getInstance().getPhysicsVector());
                            int x = (int) (scratch2.x / 75F) * 75;
                            int y = (int) (scratch2.y / 75F) * 75;
                            int z = (int) (scratch2.z / 75F) * 75;
                            scratch2.set(x, y, z);
                            scratch2.subtract(team.anchor);
                            scratch2.setLength(200F);
                            scratch2.add(team.anchor);
                            setMoveTarget(scratch2, BallActor.getInstance().getPhysicsVector());
                            return;
                        }
                        break;
                    }

                case 7:
                    setMoveTarget(position, BallActor.getInstance().getPhysicsVector());
                    return;
            }
        }
    }

    public final void tryPassTo(boolean flag) {
        if(stateId != SPECIAL_MOVE && isHumanInControl() && !flag) {
            // Passes to the target chosen by findNearestTarget with no aim error, plays the kick
            // motion, and makes the receiver the only selected player.
            SoccerPlayer soccerplayer = team.findNearestTarget(this, position, -1F, true, true);
            if(soccerplayer != null) {
                kickTowards(soccerplayer.position, reachDistance, true);
                playMotion(9, false, 0.0F, true);
                team.selectExclusive(soccerplayer);
            }
        }
    }

    private final String getMotionName(int currentActionState) {
        DataStorage datastorage = findAnimationEntry(currentActionState);
        if(datastorage != null)
            return datastorage.getValueAsString("Name");
        else
            return null;
    }

    /**
     * actionId is the plan and f the seconds until the next decision.
     */
    public final void setAction(int i, float f) {
        actionId = i;
        actionTimer = f;
    }

    /**
     * Releases the ball with speed 100 along the facing turned by a random -15 to 15 about Y and
     * 50 up; deactivate runs before the velocity so the ball is no longer held at the feet.
     */
    private final void kickBall() {
        scratch2.copy(forward);
        scratch2.rotateY((float) Math.random() * 30F - 15F);
        scratch2.scale(100F);
        scratch2.y = 50F;
        deactivate();
        BallActor.getInstance().applyVelocity(scratch2);
    }

    /**
     * Runs for AI players holding the ball. Every decisionTimer seconds it picks an aiAction by
     * personality, then carries out that action on every call: 1 kick at rival.anchor, 4 pass or
     * special kick, 5 dribble, 6 stand facing rival.anchor, 8 run to it. Any chosen action is
     * replaced by 1 when rival.anchor is within 400 units.
     */
    private final void updateDefending(float duration) {
        decisionTimer-=duration;
        if(decisionTimer <= 0.0F) {
            decisionTimer = 0.0F;
            dribbleTimer = 0.0F;
            int npersonality = personality;
            if(mBallTimer != 0.0F && (personality == 2 || personality == 0 || personality == 1)) {
                npersonality = 2;
            }

            switch(npersonality) {

                case 0:
                    if(!team.isOnSide(position)) {
                        // Tests forward against rival.anchor as a position vector, and the ground
                        // distance to the anchor against 300.
                        if(!(forward.dot(rival.anchor) > 0.65F) && !(position.distanceXZ(rival.anchor) < 300F)) {
                            setAiAction(5, 1.5F);
                            break;
                        }
                        if((float) Math.random() > 0.5F) {
                            setAiAction(4, 0.1F);
                            break;
                        }
                        setAiAction(1, 0.5F);
                        break;
                    }
                    if(team.findFirstOffSide() != null && (float) Math.random() < 0.25F) {
                        setAiAction(4, 0.1F);
                        break;
                    }
                    if((float) Math.random() > 0.25F) {
                        setAiAction(8, 1.0F);
                        break;
                    }
                    setAiAction(5, 1.5F);
                    break;

                case 1:
                if(!team.isOnSide(position)) {
                    if(!(forward.dot(rival.anchor) > 0.65F) && !(position.distanceXZ(rival.anchor) < 300F)) {
                        if(team.findFirstOffSide() != null && (float) Math.random() > 0.5F) {
                            setAiAction(4, 0.1F);
                            break;
                        }
                        if((float) Math.random() > 0.5F) {
                            setAiAction(5, 1.0F);
                            break;
                        }
                        setAiAction(5, 1.0F);
                        break;
                    }
                    setAiAction(1, 0.2F);
                    break;
                }
                if(team.findFirstOffSide() != null) {
                    setAiAction(4, 0.1F);
                    break;
                }
                if((float) Math.random() < 0.5F) {
                    setAiAction(8, 1.0F);
                    break;
                }
                setAiAction(5, 1.0F);
                break;

                case 2:
                if(!team.isOnSide(position)) {
                    if((float) Math.random() < 0.75F) {
                        setAiAction(4, 0.1F);
                        break;
                    }
                    if(!(forward.dot(rival.anchor) > 0.65F) && !(position.distanceXZ(rival.anchor) < 300F)) {
                        setAiAction(5, 0.5F);
                        break;
                    }
                    setAiAction(1, 0.2F);
                    break;
                }
                if((float) Math.random() < 0.75F) {
                    setAiAction(4, 0.1F);
                    break;
                }
                setAiAction(5, 0.5F);
                break;

                case 3:
                // Personality 3 waits a fixed second and switches to action 1 with chance 0.25,
                // otherwise keeps the last action.
                decisionTimer = 1.0F;
                if((float) Math.random() < 0.25F) {
                    setAiAction(1, 1.0F);
                }
                break;

                case 4:
                    setAiAction(6, 0.5F);
                break;

                case 5:
                    setAiAction(0, 0.0F);
                break;

                default:
                    break;
            }
        }

        if(rival != null && rival.anchor.distanceXZ(position) < 400F) {
            setAiAction(1, 0.25F);
        }


        switch(aiAction) {
            case 1:
                // Within reach it kicks at rival.anchor through kickBallAt, aiming without error
                // when skill is above 0.75, and plays motion 10.
                if(rival != null && position.distanceXZ(rival.anchor) < reachDistance) {
                    setMoveTarget(position, rival.anchor);
                    kickBallAt(rival.anchor, 15.0F, reachDistance, skill > 0.75F);
                    playMotion(10, false, 0.0F, true);
                    return;
                }
                // Out of reach it turns to the anchor and starts special action 14, which needs
                // the bounds margin; otherwise decisionTimer is zeroed to re-decide next call.
                if(isActionAllowed(14)) {
                    setMoveTarget(position, rival.anchor);
                    Vector3.differenceNormalized(rival.anchor, position, scratch2);
                    setForward(scratch2.x, scratch2.y, scratch2.z);
                    startAction(14, true);
                    return;
                }
                decisionTimer = 0.0F;
                return;

            case 4:
                {
                    SoccerPlayer soccerplayer = team.findNearestTarget(this, position, 0.5F, true, true);
                    if(soccerplayer != null) {
                        Vector3.differenceNormalized(soccerplayer.position, position, scratch2);
                        // With chance 0.15, and only when the target is within about 37 degrees
                        // ahead (dot 0.8), the player starts special action 10 or 7 at even odds
                        // instead of passing.
                        if((float) Math.random() < 0.15F && scratch2.dot(forward) > 0.8F) {

                            if((float) Math.random() < 0.5F) {
                                startAction(10, true);
                            } else {
                                startAction(7, true);
                            }
                            decisionTimer = 0.0F;
                            return;
                        }

                        if(position.distanceXZ(soccerplayer.position) < reachDistance) {
                            setMoveTarget(position, soccerplayer.position);
                            kickTowards(soccerplayer.position, reachDistance, true);
                            playMotion(9, false, 0.0F, true);
                            return;
                        }
                        if(isActionAllowed(14)) {
                            setMoveTarget(position, soccerplayer.position);
                            Vector3.differenceNormalized(soccerplayer.position, position, scratch2);
                            setForward(scratch2.x, scratch2.y, scratch2.z);
                            startAction(14, true);
                            return;
                        }
                        decisionTimer = 0.0F;
                        return;
                    }
                    break;
                }

            case 5:
                {
                    // The target z is 200 units from the player toward the side of rival.anchor,
                    // e.g. anchor z below zero and player z 100 gives -100.
                    float f = rival.anchor.z < 0.0F ? -1F : 1F;
                    scratch2.z = f * 200F + position.z;
                    scratch2.y = 0.0F;

                    // Near either x edge (1.5 radii) the target flips to the far bound; otherwise,
                    // within 300 z of rival.anchor, the target is the anchor itself.
                    if(position.x < team.boundsMin.x + super.radius * 1.5F) {
                        scratch2.x = team.boundsMax.x;
                        setMoveTarget(scratch2, scratch2);
                    }
                    else if(position.x > team.boundsMax.x - super.radius * 1.5F) {
                        scratch2.x = team.boundsMin.x;
                        setMoveTarget(scratch2, scratch2);
                    } else if(Math.abs(rival.anchor.z - position.z) < 300F) {
                        scratch2.copy(rival.anchor);
                        setMoveTarget(scratch2, scratch2);
                    }

                    // periodically switch to a random side of the field
                    if(dribbleTimer <= 0.0F) {
                        dribbleTimer = 0.5F;
                        if((float) Math.random() > 0.5F)
                            scratch2.x = team.boundsMin.x;
                        else
                            scratch2.x = team.boundsMax.x;
                        setMoveTarget(scratch2, scratch2);
                    }
                    dribbleTimer-=duration;
                    return;
                }

            case 6:
                setMoveTarget(position, rival.anchor);
                return;

            case 7:
                if(rival.findFirstFlagged() != null) {
                    scratch2.copy(roamCenter);
                    scratch2.subtract(roamCenter);
                    scratch2.setLength(roamRadius);
                    return;
                }
                break;

            case 8:
                setMoveTarget(rival.anchor, rival.anchor);
                return;

            default:
                break;
        }
    }

    public final void moveBackRight(boolean flag) {
        setMoveHeading(flag, 315F);
    }

    /**
     * Projects the player onto the line through the two points on the ground plane and tests the
     * gap against the radius; f is not clamped to 0..1. Example: points (0,0) and (100,0) in x,z
     * with the player at (50,30) give f = 0.5, closest point (50,0), gap 30, true for radius 50.
     * Equal points return false.
     */
    public final boolean isNearSegment(Vector3 vector3, Vector3 vector3_1) {

        Vector3 vec2 = position;

        scratch2.copy(vector3_1);
        scratch2.subtract(vector3);
        scratch2.y = 0F;
        float param = scratch2.length();


        if(param == 0.0F) // if segment is empty
            return false;

        // projection of the player onto the segment line
        float f = ((vec2.x - vector3.x) * (vector3_1.x - vector3.x) + (vec2.z - vector3.z) * (vector3_1.z - vector3.z)) / (param * param);

        scratch2.x = vector3.x + f * (vector3_1.x - vector3.x);
        scratch2.z = vector3.z + f * (vector3_1.z - vector3.z);
        scratch2.y = 0.0F;
        scratch2.subtract(vec2);
        scratch2.y = 0.0F;

        return scratch2.length() < super.radius;
    }

    public final void kickTowards(Vector3 vector3, float f, boolean flag) {
        // Uses a fixed 15 for the second kick argument.
        kickBallAt(vector3, 15F, f, flag);
    }

    /**
     * Only a holder kicks. When flag is false, each axis of the aim point is shifted by up to (1 -
     * skill) x 300, scaled by distance/1000; e.g. skill 0.5 at 1000 units gives up to 150 off per
     * axis. The distance argument is multiplied by kickPower, and the clip argument is random in
     * 63 to 126.
     */
    public final void kickBallAt(Vector3 vector3, float f, float f1, boolean flag) {
        if(hasBall) {
            scratch2.copy(vector3);

            if(!flag) {
                // add aim error depending on skill and distance
                float f2 = vector3.distanceXZ(position);
                tempVector.x = (1.0F - skill) * 300F * ((float) Math.random() * 2.0F - 1.0F);
                tempVector.y = (1.0F - skill) * 300F * ((float) Math.random() * 2.0F - 1.0F);
                tempVector.z = (1.0F - skill) * 300F * ((float) Math.random() * 2.0F - 1.0F);
                tempVector.scale(f2 / 1000F);
                scratch2.add(tempVector);
            }
            // Released before the kick so the ball is no longer held or marked stopped when
            // kickTowards runs.
            deactivate();

            BallActor.getInstance().kickTowards(scratch2, f, f1 * kickPower);
            GameController.playClip((float) Math.random() > 0.5F ? gameKick : gameKickB, (int) ((float) Math.random() * 64F + 63F), false);
        }
    }


    /**
     * Called from setState, so each state change restarts the idle cycle and lets chooseMotion
     * start an idle at once.
     */
    public final void resetCycle() {
        idleCycle = 0;
        motionTimer = 0.0F;
    }

    private final void updateAI(float duration) {
        // A carrier never stays in ATTACKING; possession always moves it to DEFENDING.
        if(hasBall && stateId == ATTACKING) {
            setState(DEFENDING);
        }

        switch(getMode()) {

            case MODE_PLAYING:
                switch(stateId) {

                    default:
                        break;

                    case IDLE:
                        updateIdle(duration);
                    break;

                    case DEFENDING:
                        updateDefending(duration);
                    break;

                    case ATTACKING:
                        updateAttacking(duration);
                    break;

                    case SPECIAL_MOVE:
                        updateSpecialMove(duration);
                    break;
                }
            break;

            case MODE_CUTSCENE:
                updateSubState(duration);
            break;

            default:
                break;
        }

        // AI movement toward moveTarget: within one radius it stops and faces mTargetPos. From a
        // standstill it starts only beyond 1.5 radii, but once running it keeps going until within
        // one radius; e.g. radius 50 and a target 60 away stays put when standing but keeps
        // running when moving.
        if(!isHumanInControl()) {

            float dist = moveTarget.distanceXZ(position);

            if(!(dist > super.radius)) {
                arrived = true;
                moveSpeed = 0.0F;
                steerTowards(mTargetPos);
                return;
            }

            if(prevMoveSpeed == 0.0F && dist > super.radius * 1.5F || prevMoveSpeed == 1.0F) {
                walking = false;
                steerTowards(moveTarget);
                moveSpeed = 1.0F;
                arrived = false;
                return;
            }
        } else {
            walking = false;
        }
    }


    public final void moveForward(boolean flag) {
        setMoveHeading(flag, 0.0F);
    }

    public final void moveLeft(boolean flag) {
        setMoveHeading(flag, 270F);
    }

    public final void moveRight(boolean flag) {
        setMoveHeading(flag, 90F);
    }


    /**
     * Any state change also restarts the idle cycle.
     */
    public final void setState(int state) {
        stateId = state;
        resetCycle(); // reset idle anim cycle
    }


    public final void setActionStage(int action) {
        moveStage = action;
    }


    public final void setAllowTackle(boolean flag) {
        allowTackle = flag;
    }


    /**
     * While canKick holds, contacts with both teams are resolved; an AI player in play touching a
     * rival carrier outside a special move challenges at most every 1.5 s, with tryIntercept at
     * chance 0.75 or a slide (action 22) otherwise. Then bounds are clamped, the arena is checked,
     * and the final position goes to the group.
     */
    public final void updatePhysics(float f) {
        if(canKick) {
            kickCooldown-=f;

            // scan for collisions
            team.resolveCollisions(this);
            SoccerPlayer opponent = rival != null ? rival.resolveCollisions(this) : null;

            if(playMode == MODE_PLAYING && !isHumanInControl() && kickCooldown <= 0.0F && opponent != null
                    && opponent.canKickBall && opponent.hasBall && opponent.stateId != SPECIAL_MOVE) {
                kickCooldown = 1.5F; // kick cooldown
                pendingAction = (float) Math.random() < 0.75F ? 1 : 2;

                if(pendingAction == 1) {
                    tryIntercept();
                } else {
                    startAction(22, true);
                }
            }
        }

        if(inPlay) {
            team.clampToBounds(this);

            if(slotIndex != 0 && Arena.getInstance().checkHits(slotIndex, position, super.radius * 0.5F)) {
                maybeAutoKick();
            }
        }


        setPosition(position.getX(), position.getY(), position.getZ());
    }

    /**
     * Scans every entry under "Animations" for an "enum" value equal to actionId and returns the
     * first match, or null if none or the key is missing; playMotion and getMotionDuration each
     * scan again per call.
     */
    private final DataStorage findAnimationEntry(int actionId) {
        DataStorage datastorage = animationData.getKey("Animations");

        if(datastorage != null) {

            Enumeration enumeration = datastorage.m_hKeys.elements();
            boolean flag = false;

            // look for the entry whose "enum" value matches
            while(enumeration.hasMoreElements() && !flag) {
                datastorage = (DataStorage) enumeration.nextElement();

                if(datastorage.getValueAsInt("enum") == actionId) {
                    flag = true;
                }
            }

            return flag ? datastorage : null;
        }
        return null;
    }

    /**
     * Order matters: timers first, then AI choices, then movement, turning and motion timeout,
     * then tackles; syncActorPosition runs last so the ball ends at the feet after this call's
     * moves. Always returns 0.
     */
    public final int update(float time) {

        clothesTimer-=time; // periodically reapply textures
        if(clothesTimer <= 0.0F) {
            // The remainder (zero or below) plus 5 to 10 seconds, e.g. -0.01 + 7.3 gives 7.29.
            clothesTimer = (float) ((double) clothesTimer + (5D + 5D * Math.random()));
            if(mClothesTexture != null) {
                actor.setTexture(mClothesTexture, "clothes");
            }
            if(mShoeTexture != null) {
                actor.setTexture(mShoeTexture, "shoe");
            }
        }

        idleTimer-=time;
        if(idleTimer <= 0.0F) {
            idleTimer = 2.0F;
            aiCheckDue = true;
        }

        // Humans turn smoothly toward the heading set by the move methods; AI players turn through
        // turnRate instead.
        if(isHumanInControl()) {
            turnToHeading(time);
        }



        // While paused, movement is stopped but the rest of the update still runs.
        if(GameController.instance.isPaused()) {
            stopMoving();
        }

        turnTimer-=time;
        // Every 0.075 s turnRate moves 0.05 in turnDirection, clamped to -0.25..0.25, e.g. from 0
        // it reaches 0.25 after five steps (0.375 s); with turnDirection 0 it is zeroed.
        if(turnTimer <0) {
            turnTimer = 0.075F;
            if(turnDirection != 0) {
                if(turnDirection < 0) {
                    turnRate-=0.05F;
                } else {
                    turnRate+=0.05F;
                }

                if(turnRate > 0.25F) turnRate = 0.25F;
                if(turnRate < -0.25F) turnRate = -0.25F;
            } else {
                turnRate = 0F;
            }
        }

        // visibility action check
        updateVisibility(time);

        if(stunTimer > 0F) {
            stunTimer-= time;
            if(stunTimer < 0F)
                stunTimer = 0F;
        }
        if(playMode == MODE_PLAYING) {
            mBallTimer-= time;
            if(mBallTimer < 0F) {
                mBallTimer = 0F;
            }
        }

        updateAI(time);
        updateMovement(time);
        applyTurn(time);
        updateMotionTimer(time);
        updateTackle(time);
        syncActorPosition();
        groanTimer-=time;

        if (groanTimer <= 0.0F) {
            // Next check in 0.15 to 0.65 seconds.
            groanTimer = (float) Math.random() * 0.5F + 0.15F;

            // dribbling sound while running with the ball
            if(moveSpeed != 0.0F && hasBall) {
                GameController.playClip((float) Math.random() > 0.5F ? gameLightKick : gameLightKickB, (int) ((float) Math.random() * 64F + 63F), false);
            }
        }

         return 0;
    }

    /**
     * True when the ball moves at 5 or more and its direction is within about 37 degrees (dot 0.8)
     * of the normalized difference between team.anchor and the player's position.
     */
    private final boolean canReachBall() {
        Vector3.differenceNormalized(team.anchor, position, tempVector);
        scratch2.copy(BallActor.getInstance().getVelocity());
        if(scratch2.length() < 5.0F) {
            return false;
        }
        scratch2.normalize();
        if(!(scratch2.dot(tempVector) > 0.8F)) {
            return false;
        }
        return true;
    }

    final void turnToHeading(float f) {
        turnSpeed = 0.0F;
        if(heading == targetHeading) {
            return;
        }
        // A difference over 180 is wrapped to go the short way, e.g. heading 350 and target 10
        // give -340, turned into +20.
        float diff = targetHeading - heading;
        if(Math.abs(diff) > 180.0F) {
            float sign = diff < 0.0F ? -1.0F : 1.0F;
            diff = (360.0F - Math.abs(diff)) * -sign;
        }
        float dir = diff > 0.0F ? 1.0F : diff < 0.0F ? -1.0F : 0.0F;
        float abs = Math.abs(diff);
        // Turn speed grows with the gap: 800 x gap/180 per second, e.g. 90 degrees off at 0.02 s
        // turns 8 degrees; within 5 degrees it snaps to the target.
        heading += dir * (800.0F * abs / 180.0F) * f;
        if(heading > 360.0F) {
            heading -= 360.0F;
        }
        if(heading < 0.0F) {
            heading = 360.0F + heading;
        }
        if(Math.abs(abs) < 5.0F) {
            heading = targetHeading;
        }
        applyHeading(heading);
    }

    /**
     * Any mode change also stops movement and clears the AI timers.
     */
    public final void setMode(int mode) {
        playMode = mode;
        stopMoving();
    }

    public final int getMode() {
        return playMode;
    }

    public final void setHomePosition(Vector3 vector3) {
        homePosition.copy(vector3);
    }

    /**
     * Rebuilds forward from +Z turned by f degrees about Y, with right = up x forward, and clears
     * the translation so the transform holds only rotation for updateMovement.
     */
    private final void applyHeading(float f) {
        forward.set(0.0F, 0.0F, 1.0F);
        forward.rotateY(f);
        up.set(0.0F, 1.0F, 0.0F);
        right.setCross(up, forward);
        updateTransform();
        scratch2.setZero();
        transform.setTranslation(scratch2);
    }

    /**
     * Unregisters the player, detaches its actors and nulls its fields, so it must not be updated
     * again. The shared animation data is also released, and the sound clips are released when
     * this player was the one that loaded them.
     */
    public final void delete() {
        GameObject.unregister(this);
        super.delete();
        rival = null;
        team = null;
        if(shadow != null) {
            shadow.delete();
        }
        shadow = null;
        if(actorGroup != null) {
            GameObject.assets.remove(actorGroup);
            actorGroup.removeObject(actor);
            actor.detach();
            if(arrowActor != null) {
                actorGroup.removeObject(arrowActor);
            }
        }
        actorGroup = null;
        actor = null;
        arrowActor = null;
        focusPlayer = null;
        animationData = null;
        motionName = null;
        velocity = null;
        actorGroup = null;
        scratch2 = null;
        tempVector = null;
        unusedVector = null;
        prevMotionName = null;
        moveTarget = null;
        mTargetPos = null;
        homePosition = null;
        roamCenter = null;
        mClothesTexture = null;
        mShoeTexture = null;
        if(lastPlayed == this) {
            lastPlayed = null;
            gameKick = null;
            gameKickB = null;
            gameLightKick = null;
            gameLightKickB = null;
            gameWhistle = null;
            gameGoalSound = null;
            gameFoul = null;
            gameCrowdCheer = null;
        }
    }

    /**
     * Special-move steps: entry steps (1, 5, 7, 10, 14, 16, 19, 22, 24) check their condition and
     * play a motion; follow-up steps wait for animTimer to pass a point in that motion and then
     * act on the ball. Each path ends with setState, which leaves SPECIAL_MOVE.
     */
    private final void updateSpecialMove(float f) {
        animTimer -= f;
        if(animTimer < 0.0F) {
            animTimer = 0.0F;
        }
        switch(moveStage) {
            case 1:
                playMotion(15, false, 0.0F, true);
                animTimer = getMotionDuration(15);
                moveStage = 2;
                return;
            case 2:
                // Under 1.15 s left, a raised ball within two radii behind the player (dot below
                // -0.85) gets an impulse of -500 x mass along the facing and 150 x mass up,
                // applied one ball radius forward.
                if(animTimer < 1.15F) {
                    if(BallActor.getInstance().getPhysicsVector().y > 1.0F
                            && position.distanceXZ(BallActor.getInstance().getPhysicsVector()) < super.radius * 2.0F) {
                        scratch2.copy(BallActor.getInstance().getPhysicsVector());
                        scratch2.subtract(position);
                        scratch2.normalize();
                        if(forward.dot(scratch2) < -0.85F) {
                            scratch2.copy(forward);
                            scratch2.scale(-500.0F * BallActor.getInstance().getMass());
                            scratch2.y = 150.0F * BallActor.getInstance().getMass();
                            tempVector.copy(forward);
                            tempVector.scale(BallActor.getInstance().radius);
                            GameController.playClip(gameKick, -1, false);
                            BallActor.getInstance().applyImpulse(scratch2, tempVector);
                        }
                    }
                    moveStage = 3;
                    return;
                }
                break;
            case 3:
                // Waits out the motion, then plays motion 16 and blocks pickup for its length.
                if(animTimer == 0.0F) {
                    playMotion(16, false, 0.0F, true);
                    stunTimer = animTimer = getMotionDuration(16);
                    moveStage = 4;
                    return;
                }
                break;
            case 4:
                if(animTimer == 0.0F) {
                    setState(isHumanControlled ? IDLE : ATTACKING);
                    return;
                }
                break;
            case 5:
                // Entry for step 6; without the ball the move ends at once.
                if(hasBall && (canAct() || isHumanInControl())) {
                    playMotion(15, false, 0.0F, true);
                    animTimer = getMotionDuration(15);
                    stunTimer = animTimer;
                    moveStage = 6;
                    GameController.playClip(gameKick, -1, false);
                    return;
                }
                setState(isHumanControlled ? IDLE : ATTACKING);
                return;
            case 6:
                // Under 0.8 s left, the held ball is released and pushed like step 2, then step 3
                // finishes the move.
                if(animTimer < 0.8F) {
                    scratch2.copy(forward);
                    scratch2.scale(-500.0F * BallActor.getInstance().getMass());
                    scratch2.y = 150.0F * BallActor.getInstance().getMass();
                    tempVector.copy(forward);
                    tempVector.scale(BallActor.getInstance().radius);
                    GameController.playClip(gameKick, -1, false);
                    deactivate();
                    BallActor.getInstance().applyImpulse(scratch2, tempVector);
                    moveStage = 3;
                    return;
                }
                break;
            case 7:
                if(hasBall && (canAct() || isHumanInControl())) {
                    playMotion(20, false, 0.0F, true);
                    animTimer = getMotionDuration(20);
                    stunTimer = animTimer + 0.25F;
                    moveStage = 8;
                    return;
                }
                setState(isHumanControlled ? IDLE : ATTACKING);
                return;
            case 8:
                // Under 0.2 s left, the ball is released with 150 along the facing and 150 up;
                // moveStage 9 has no case, and setState leaves the move anyway.
                if(animTimer < 0.2F) {
                    deactivate();
                    GameController.playClip(gameKick, -1, false);
                    BallActor.getInstance().applyVelocityXYZ(150.0F * forward.x, 150.0F, 150.0F * forward.z);
                    moveStage = 9;
                    setState(isHumanControlled ? IDLE : ATTACKING);
                    return;
                }
                break;
            case 10:
                if(hasBall && (canAct() || isHumanInControl())) {
                    playMotion(22, false, 0.0F, true);
                    animTimer = getMotionDuration(22);
                    stunTimer = animTimer + 0.25F;
                    moveStage = 11;
                    return;
                }
                setState(isHumanControlled ? IDLE : ATTACKING);
                return;
            case 11:
                // Under 0.35 s left, the ball is released low and fast: 550 along the facing and
                // 50 up.
                if(animTimer < 0.35F) {
                    deactivate();
                    GameController.playClip(gameKick, -1, false);
                    BallActor.getInstance().applyVelocityXYZ(550.0F * forward.x, 50.0F, 550.0F * forward.z);
                    moveStage = 13;
                    return;
                }
                break;
            case 13:
                if(animTimer == 0.0F) {
                    playMotion(23, false, 0.0F, true);
                    stunTimer = getMotionDuration(23);
                    setState(isHumanControlled ? IDLE : ATTACKING);
                    return;
                }
                break;
            case 14:
                if(hasBall && (canAct() || isHumanInControl())) {
                    playMotion(28, false, 0.0F, true);
                    animTimer = getMotionDuration(28);
                    stunTimer = animTimer;
                    moveStage = 15;
                    return;
                }
                setState(isHumanControlled ? IDLE : ATTACKING);
                return;
            case 15:
                // Under 0.65 s left, kicks without aim error at a point 3000 units ahead with
                // distance reachDistance x 8, which kickBallAt scales by kickPower, e.g. 8000 x
                // 0.8 = 6400.
                if(animTimer < 0.65F) {
                    GameController.playClip(gameKick, -1, false);
                    scratch2.copy(forward);
                    scratch2.y = 0.0F;
                    scratch2.scale(3000.0F);
                    scratch2.add(position);
                    kickBallAt(scratch2, 150.0F, reachDistance * 8.0F, true);
                    setState(isHumanControlled ? IDLE : ATTACKING);
                    return;
                }
                break;
            case 16:
                // Unlike the other entries, this one needs the player to be without the ball.
                if(!hasBall && (canAct() || isHumanInControl())) {
                    playMotion(24, false, 0.0F, true);
                    animTimer = getMotionDuration(24);
                    stunTimer = animTimer + 0.25F;
                    moveStage = 17;
                    return;
                }
                setState(isHumanControlled ? IDLE : ATTACKING);
                return;
            case 17:
                // A high ball (over 100) within 1.5 radii that moves against the facing is
                // reflected about the plane facing forward: v - 2(v.f)f, e.g. f (0,0,1) and v
                // (0,0,-10) give (0,0,10).
                if(position.distanceXZ(BallActor.getInstance().getPhysicsVector()) < super.radius * 1.5F
                        && BallActor.getInstance().getPhysicsVector().y > 100.0F
                        && forward.dot(BallActor.getInstance().getVelocity()) < 0.0F) {
                    scratch2.copy(forward);
                    float f2 = scratch2.dot(BallActor.getInstance().getVelocity());
                    scratch2.scale(-2.0F * f2);
                    BallActor.getInstance().getVelocity().add(scratch2);
                    moveStage = 18;
                }
                // fall through
            case 18:
                if(animTimer == 0.0F) {
                    playMotion(23, false, 0.0F, true);
                    stunTimer = getMotionDuration(23);
                    setState(isHumanControlled ? IDLE : ATTACKING);
                    return;
                }
                break;
            case 19:
                {
                    if(hasBall) {
                        setState(isHumanControlled ? IDLE : ATTACKING);
                        return;
                    }
                    scratch2.copy(BallActor.getInstance().getVelocity());
                    scratch2.normalize();
                    // The sign of the cross product's y tells which side the ball comes from and
                    // picks motion 25 or 26.
                    tempVector.setCross(scratch2, forward);
                    int motion;
                    if(tempVector.y < 0.0F) {
                        motion = 25;
                    } else {
                        motion = 26;
                    }
                    playMotion(motion, false, 0.0F, true);
                    animTimer = getMotionDuration(motion);
                    stunTimer = animTimer + 0.25F;
                    moveStage = 20;
                    return;
                }
            case 20:
                // A low ball within two radii has its velocity turned along right at the same
                // speed, with the sign flipped for motion 25.
                if(position.distanceXZ(BallActor.getInstance().getPhysicsVector()) < super.radius * 2.0F
                        && BallActor.getInstance().getPhysicsVector().y < 100.0F) {
                    float f2 = right.dot(BallActor.getInstance().getVelocity()) < 0.0F ? -1 : 1;
                    if(motionId == 25) {
                        f2 *= -1.0F;
                    }
                    scratch2.copy(right);
                    scratch2.scale(f2 * BallActor.getInstance().getVelocity().length());
                    BallActor.getInstance().getVelocity().copy(scratch2);
                    moveStage = 21;
                }
                // fall through
            case 21:
                if(animTimer == 0.0F) {
                    playMotion(23, false, 0.0F, true);
                    stunTimer = getMotionDuration(23);
                    setState(isHumanControlled ? IDLE : ATTACKING);
                    return;
                }
                break;
            case 22:
                if(hasBall) {
                    setState(isHumanControlled ? IDLE : ATTACKING);
                    return;
                }
                // Slide: movement and motion velocity are zeroed so the motion does not move the
                // player, and pickup is blocked for the motion's length.
                playMotion(27, false, 0.0F, true);
                animTimer = getMotionDuration(27);
                stunTimer = animTimer;
                moveStage = 23;
                stopMoving();
                velocity.setZero();
                return;
            case 23:
                // In the last second, the first rival within 200 units ahead loses the ball:
                // always for a human slider, otherwise with the tryIntercept chance (mean of
                // aggressions, capped at 0.8).
                if(rival != null && animTimer < 1.0F) {
                    SoccerPlayer soccerplayer = rival.findFirstInRange(position, forward, 200.0F);
                    if(soccerplayer != null) {
                        boolean steal = false;
                        if(!isHumanInControl()) {
                            float f2 = (aggression + (1.0F - soccerplayer.aggression)) * 0.5F;
                            if(f2 > 0.8F) {
                                f2 = 0.8F;
                            }
                            if((float) Math.random() < f2) {
                                steal = true;
                            }
                        } else {
                            steal = true;
                        }
                        if(steal) {
                            soccerplayer.playMotion(4, false, 0.0F, true);
                            soccerplayer.kickBall();
                        }
                    }
                }
                if(animTimer == 0.0F) {
                    setState(isHumanControlled ? IDLE : ATTACKING);
                    return;
                }
                break;
            case 24:
                if(!hasBall) {
                    setState(isHumanControlled ? IDLE : ATTACKING);
                    return;
                }
                playMotion(30, false, 0.0F, true);
                animTimer = getMotionDuration(30);
                moveStage = 25;
                return;
            case 25:
                // At the end the state is restored and the player turns to face the opposite way
                // on the ground plane.
                if(animTimer == 0.0F) {
                    setState(isHumanControlled ? IDLE : ATTACKING);
                    playMotion(30, false, 0.0F, true);
                    setForward(-forward.x, 0.0F, -forward.z);
                    return;
                }
                break;
            default:
                break;
        }
    }

}
