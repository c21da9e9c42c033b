/*
 * Runs a ball training mini-game: the player's actor must answer a series of key-sequence steps
 * while two opponent actors stand in and pass the ball. loadState reads the bounds, ball settings,
 * arena, sounds, countdown timer and camera. onInput supplies the Settings that buildActors reads
 * later. onTick then updates actors, props, ball and key tracker every frame and steps a state
 * machine whose Animate state hands over to updateSequence, which walks through the phases of each
 * step indexed by stepIndex. onStatus feeds key events into the tracker, and delete tears
 * everything down and turns fog back off.
 */
package unnamed;

import com.oblario.data.DataStorage;

import java.util.Enumeration;

import oblario.webdriver.WTAudioClip;
import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTConstants;
import oblario.webdriver.WTDrop;
import oblario.webdriver.WTObject;
import oblario.webdriver.WTOnLoadEvent;

/**
 * Registers itself with GameObject in the constructor and unregisters in delete, and passes itself
 * as listener to the arena loader and both countdown timers, so onLoadComplete and onTimeUp are
 * called back from those objects.
 */
public final class TrainingView extends BallGameBase implements WTConstants, WTOnLoadEvent, Handler, TimeUpListener{

	//MEMBERS
	private GameController controller;
	/**
	 * Six icon bitmaps loaded in loadState; index 5 is always drawn as the first icon of a step,
	 * while indices 0 to 4 are reached through arrowDropIndex.
	 */
	private static final String[] arrowPaths = new String[] {
														"images/training/arrowup.wjp",
														"images/training/arrowdn.wjp",
														"images/training/arrowrt.wjp",
														"images/training/arrowlt.wjp",
														"images/training/arrowkick.wjp",
														"images/training/special.wjp"
														};
	/**
	 * Indexed by stepIndex and passed to textTable.getLine to get the label stamped on the name
	 * button for the current step.
	 */
	private static final int[] arrowKeyCodes = {75, 74, 73, 71, 76, 72}; 
	/**
	 * Vertical screen offsets 66 apart; icon slot n is placed at y = dropOffsets[n] + 60, so slot
	 * 2 sits at 192.
	 */
	private static final int[] dropOffsets = {0, 66, 132, 198, 264, 330};
	/**
	 * Maps a pattern value from KeySequenceTracker.sequencePatterns to an arrow bitmap; values 4
	 * through 7 all share bitmap 4, and entries of -1 are skipped before this lookup.
	 */
	private static final int[] arrowDropIndex = {0, 1, 2, 3, 4, 4, 4, 4};
	
	/**
	 * Advanced only by onTick, setState and showEndMessage; onTick ignores states it has no case
	 * for, such as None and Running.
	 */
	private int state = State_None;
		//internal helpers
	private static final int State_None = 0;
	private static final int State_Initialize = 1; 
	private static final int State_Load = 2;
	private static final int State_Running = 3;
	private static final int State_Animate = 6;
	private static final int State_End = 10;
	private static final int State_EndMessage = 11;

	private boolean active;
	private boolean visible;
	
	public Arena scene;
	/**
	 * Index 0 holds the player's side, index 1 the two opponents; both groups must exist because
	 * onTick, buildActors and delete index them directly.
	 */
	public ActorGroup[] actorGroups = new ActorGroup[2];	//0 - YOU, 1 - OPPONENT
	/**
	 * Reused working vectors; any call such as setCameraMode overwrites scratchVector, so their
	 * contents are valid only until the next call that uses them.
	 */
	private Vector3 scratchVector = new Vector3();
	private Vector3 scratchTarget = new Vector3();
	private Settings settings;
	public BallActor ball;
	public CameraRig camera;
	public int frame;
	private float ballScale = 20.0f;
	/**
	 * Delay before the end message; State_End sets it to 0, so the message appears on the very
	 * next tick.
	 */
	private float countdown = 0; 

	private DataStorage unusedData;
	
	public Vector3 boundsLow = new Vector3();
	public Vector3 boundsHigh = new Vector3();
	
	private boolean hitFlagSet = false;
	private boolean loaded = false;
	
	/**
	 * Three shared crowd clips cycled by two independent playback channels, one per entry of
	 * crowdTimers.
	 */
	private WTAudioClip[] crowdClips = new WTAudioClip[3];
	private float[] crowdTimers = new float[2];
	/**
	 * Per-channel index of the clip last played; kept parallel to crowdTimers by sizing it from
	 * that array.
	 */
	private int[] crowdIndices = new int[crowdTimers.length];
	private boolean crowdReady = false;
	private float crowdTimer = 0;
	private WTAudioClip bigReactionClip;
	
	private CountdownTimer timer;
		
	//CONSTANTS
		//input phases
	private static final int phase_Scared = 4;
	private static final int phase_Wait = 0;
	private static final int phase_BuildIcons = 5;
	private static final int phase_GrowIcons = 6;
	private static final int phase_ShowOptions = 8;
	private static final int phase_Input = 3;
	private static final int phase_ShowNext = 1;
	private static final int phase_Kick = 19;
	private static final int phase_HitTargets = 2;
	private static final int phase_PassBall = 17;
	private static final int phase_CloseKick = 7;
	private static final int phase_TrackingKick = 18;
	private static final int phase_Shoot = 11;
	private static final int phase_CameraFlyby = 10;
	private static final int phase_Turn = 12;
	private static final int phase_Dizzy = 13;
	private static final int phase_Stunned = 14;
	private static final int phase_DoneShoot = 15;
	private static final int phase_DoneTurn = 16;
	
	//MEMBERS
		//input sequence timing data
	private DataStorage storage;
	/**
	 * Current step phase handled by updateSequence; phaseTime is a countdown in seconds clamped at
	 * 0 so that the phases can test it with == 0.
	 */
	private int phase;
	private float phaseTime;

	/**
	 * Index of the current training step into KeySequenceTracker.sequenceIds, into
	 * sequencePatterns (three entries per step) and into arrowKeyCodes.
	 */
	private int stepIndex; 
	/**
	 * Last result reported by the key tracker, -1 meaning none; the Input phase compares it with
	 * the current step's sequence id.
	 */
	private int hitIndex;
		//actors
	private SoccerPlayer playerActor;	
	private SoccerPlayer rightActor;
	private SoccerPlayer backActor;
		//renderables
	private WTBitmap[] arrowBitmaps = new WTBitmap[arrowPaths.length];
	private WTBitmap nameButtonBitmap;
	/**
	 * Slots 0 to 3 hold the step icons added to the scene camera and slot 5 holds the name button;
	 * maskDrop is a child drop attached to slot 5 and must be removed from it first.
	 */
	private WTDrop[] drops = new WTDrop[6];
	private WTDrop maskDrop;
	/**
	 * Index of the icon currently growing in the GrowIcons phase; dropSize is that icon's edge
	 * length in pixels, from 1 to 64.
	 */
	private int postIndex;
	private int dropSize;
	private int[] dropSlots = new int[4];
		//special handlers
	private KeySequenceTracker inputTracker;
	/**
	 * Set by onStatus when the player's actor starts an action and cleared in the Wait phase; the
	 * Input phase uses it to end early.
	 */
	private boolean hitFlag = false;
		//camera settings
	private int cameraMode = 0; 
	private int savedCameraMode = 0;
		//sound clips
	private WTAudioClip meeepClip;
		//properties
	private float phaseLength = 30.0f;

	//METHODS
	public final void createBall(DataStorage settingsTable) {
		float startX, startY, startZ;
		String ballTexture;
		String ballReflection;
		String ballPath;
		float restitutionValue;
		
			//measure what scene offsets we need to initially put the ball at
		startX = settingsTable.getValueAsFloat("startX");
		startY = settingsTable.getValueAsFloat("startY");
		startZ = settingsTable.getValueAsFloat("startZ");
	
			//get restitution--if none set, use default external scalar of 0.15f
		restitutionValue = settingsTable.getValueAsFloat("elasticity");
		// A stored elasticity of exactly zero is treated as unset and replaced with 0.15.
		if (restitutionValue == 0) {
			restitutionValue = 0.15f;
		}
	
			//read paths to build a ball resource from
		ballTexture = settingsTable.getValueAsString("ballTexture");
		ballReflection = settingsTable.getValueAsString("ballReflection");
		ballPath = settingsTable.getValueAsString("ballPath");
	
			//instantiate the ball
		ball = null;
		ball = new BallActor(ballPath, ballTexture, ballReflection, 0, this.boundsHigh, this.boundsLow, restitutionValue);
		
		ball.setSpawnPoint(startX, startY, startZ);
		
		// The ball is enabled with its arrow shown but left inactive; onTick activates and shows
		// it once the Load state finds the actors loaded.
		this.ball.setEnabled(true);
		this.ball.setCountdown(2.0f);
		this.ball.setActive(false);
		this.ball.setArrowVisible(true);
	}

	private final void onTargetHit() {
	}

	/**
	 * Only the object type 32770 is handled; each such event rechecks every crowd clip, so
	 * crowdReady becomes true only after all three report loaded.
	 */
	public final void onLoadComplete(WTObject object) {
		switch (object.getObjectType()) {
			case 32770:
				crowdReady = true;
				for (int i = 0; i < this.crowdClips.length; ++i) {
					if (!this.crowdClips[i].isLoaded()) {
						crowdReady = false;
					}
				}
				break;
		}
	}

	public final void onTimeUp(CountdownTimer timer) {
		this.timer.stop();
	}

	/**
	 * Marks the view as loaded for isFinished and stores the Settings that buildActors reads (team
	 * and matrix), so this must arrive before the Initialize state runs.
	 */
	public final void onInput(DbResult result) {
		this.settings = ((Settings) result);
		loaded = true;
	}

	/**
	 * Configures both actor groups against each other and spawns three actors: the human player in
	 * group 0 and the "right" and "back" opponents in group 1. All start in state 3, mode 1,
	 * standing at their spawn point and unable to kick.
	 */
	private final void buildActors() {
		int i = 0;		
		int[] currentDefinition;
		
		scratchVector.setZero();
		this.actorGroups[0].configure(settings.team, actorGroups[1], this.boundsHigh, this.boundsLow, scratchVector, 0, 60, 60);
		
			//building 'you'
			scratchVector.setZero();
			scratchTarget.set(-150, 0, -300);
			// The player's look is taken from the settings matrix row chosen in the controller,
			// copying columns 1 to 5; column 0 is not used.
			i = this.controller.getSelection();
			currentDefinition = new int[5];
			currentDefinition[0] = settings.matrix[i][1];
			currentDefinition[1] = settings.matrix[i][2];
			currentDefinition[2] = settings.matrix[i][3];
			currentDefinition[3] = settings.matrix[i][4];
			currentDefinition[4] = settings.matrix[i][5];
			// scratchTarget (-150, 0, -300) is passed as both position arguments and then as the
			// move target, so the actor stays where it spawns.
			playerActor = this.actorGroups[0].spawnActor(scratchTarget, 0, scratchTarget, currentDefinition, 1, true, 1, false);
			playerActor.setPosition(scratchTarget);
			playerActor.setHumanControlled(true);
			playerActor.setState(3);
			playerActor.setMode(1);
			playerActor.setMoveTarget(scratchTarget, scratchVector);
			playerActor.setCanKickBall(false);
			playerActor.canKick = false;
			
			//build your opponent
			scratchVector.setZero();
			Math.random();
			this.actorGroups[1].configure(9, this.actorGroups[0], this.boundsHigh, this.boundsLow, scratchVector, 1, 60, 60);
			scratchVector.setZero();
		
		//do right dude (the definition array is reused for every actor)
		currentDefinition[0] = 13;
		currentDefinition[1] = 20;
		currentDefinition[2] = 20;
		currentDefinition[3] = 20;
		currentDefinition[4] = 20;
		scratchVector.setZero();
		scratchTarget.set(150, 0, -600);

		// The right actor spawns at (150, 0, -600) facing the player and gets personality 4; it is
		// the one that performs each step's demonstration.
		rightActor = this.actorGroups[1].spawnActor(scratchTarget, 0, scratchTarget, currentDefinition, 1, true, 0, false);
		rightActor.setPersonality(4);
		rightActor.setState(3);
		rightActor.setMode(1);
		rightActor.setPosition(scratchTarget);
		rightActor.setMoveTarget(scratchTarget, scratchVector);
		rightActor.setCanKickBall(false);
		rightActor.canKick = false;
		
		//do back dude
		currentDefinition[0] = 9;
		currentDefinition[1] = 20;
		currentDefinition[2] = 20;
		currentDefinition[3] = 20;
		currentDefinition[4] = 20;
		scratchVector.setZero();
		scratchTarget.set(0, 0, 600);

		// The back actor spawns at (0, 0, 600) and serves the ball to the other two during pass
		// steps.
		backActor = this.actorGroups[1].spawnActor(scratchTarget, 0, scratchTarget, currentDefinition, 1, true, 0, false);
		backActor.setState(3);
		backActor.setMode(1);
		backActor.setPosition(scratchTarget);
		backActor.setMoveTarget(scratchTarget, scratchVector);
		backActor.setCanKickBall(false);
		backActor.canKick = false;
	}

	/**
	 * Starts inactive; onTick does nothing until loadState reaches its end and sets active. The
	 * two empty actor groups are created here so later code can index them safely.
	 */
	public TrainingView() {
		super();
	
		GameObject.register(this);
	
		this.ball = null;
		this.frame = 0;
		this.active = false;
			//setup actor lists
		for (int i = 0; i < actorGroups.length; ++i) {
			this.actorGroups[i] = new ActorGroup();
		}	
		
		this.phaseTime = 0;
		this.stepIndex = 0;
		this.dropSize = 1;
		this.cameraMode = 0;	
	
		for (int i = 0; i < this.drops.length; ++i) {
			this.drops[i] = null;
		}
	}

	public final void setState(int newState) {
		this.state = newState;
	}

	/**
	 * Every key event goes to the tracker first and its sequence result is stored in hitIndex,
	 * whether or not it is used.
	 */
	public final void onStatus(int rawKeyCode, String keyName, float percentDepressed) {
		int sequenceResult;
	
		inputTracker.setKeyState(rawKeyCode, keyName, percentDepressed);
		sequenceResult = inputTracker.getSequenceResult();
		this.hitIndex = sequenceResult;
	
		SoccerPlayer activePlayer;
		
		activePlayer = this.actorGroups[0].findFirstFlagged();
		
		// A recognised sequence starts an action on the first flagged actor of the player's group
		// and returns, so a camera toggle in the same event is ignored.
		if ((activePlayer != null) && (sequenceResult != -1)) {
			activePlayer.startAction(sequenceResult, true);
			hitFlag = true;
			return;
		}
		// The camera toggles only on key release (percentDepressed 0), while the steps play, and
		// only between modes 0 and 1. Mode 2 is set only by the training phases.
		if ((keyName.equalsIgnoreCase("togglecamera")) && (percentDepressed == 0)) {
			if (this.state == State_Animate && this.cameraMode != 2) {
				this.savedCameraMode = this.cameraMode;
				this.setCameraMode(this.cameraMode == 0 ? 1 :  0);
			}
		}
	}	

	/**
	 * Two channels play crowd clips in turn. When a channel's timer drops below zero it advances
	 * its clip index (wrapping after three), resets the timer to the clip's length in milliseconds
	 * divided by 1000 plus a random 0 to 1 second, and plays the clip at a volume from 64 to 95.
	 * For a 4000 ms clip the next play comes about 4.0 to 5.0 seconds later. The clip index is
	 * advanced before playing, so the first clip each channel plays is index 1.
	 */
	private final void updateCrowd(float dt) {
		if (!this.crowdReady) {
			return;
		}
	
		// crowdTimer is clamped to zero here and not raised anywhere in this class, so after the
		// first call this gate lets every call through.
		this.crowdTimer -= dt;
	
		if (this.crowdTimer <= 0) {
			this.crowdTimer = 0;
		}
		else {
			return;
		}
	
		for (int i = 0; i < this.crowdTimers.length; ++i) {
			this.crowdTimers[i] -= dt;
			
			if (this.crowdTimers[i] < 0) {
				this.crowdIndices[i]++;
			
				if (this.crowdIndices[i] >= this.crowdClips.length) {
					this.crowdIndices[i] = 0;
				}
					//update timer check
				if (this.crowdClips[this.crowdIndices[i]] != null) {
					this.crowdTimers[i] = ((float) this.crowdClips[this.crowdIndices[i]].getPlaybackLength() / 1000.0f);
				}
				else {
					this.crowdTimers[i] = 0;
				}
					//add a randomizing factor
				this.crowdTimers[i] += ((float) Math.random());
					//play it
				GameController.playClip(this.crowdClips[this.crowdIndices[i]], 64 + ((int) (Math.random() * 32.0d)), false);
			}
		}
	}

	public final void onStart() {
	}
	
	//START TICK
	public final int onTick(float dt) {
		if (!this.active) {
			return 0;
		}
		
		for (int i = 0; i < this.actorGroups.length; ++i) {
			if (this.actorGroups[i] != null) {
				this.actorGroups[i].updateAll(dt);
			}
		}
	
			//update scene props
		if (this.scene != null) {
			this.scene.advanceProps(dt);
		}
	
			//update ball
		if (this.ball != null) {
			this.ball.update(dt);
		}
	
			//update key handler
		if (inputTracker != null) {
			inputTracker.onSpecialReleased(dt);
		}

		// The state runs Initialize, then Load, then Animate, then End, then EndMessage, then
		// None. Running is set only briefly inside Load.
		switch (this.state) {
			case State_Initialize:
				// Actors are built while the scene is hidden, and both groups stay inactive until
				// Load finds them loaded.
				this.scene.setVisible(false);
				this.buildActors();
				this.fadeCagePosts();
				state = State_Load;
				
				this.actorGroups[0].setAllActive(false);
				this.actorGroups[1].setAllActive(false);
				break;
			case State_Load:
				// Only group 0's load status is checked before the scene is shown and both groups
				// are activated.
				if (this.actorGroups[0].allLoaded()) 
				{
					SceneManager.stage.setFogEnabled(true);
					SceneManager.stage.setFogStartDistance(1000.0f);
					SceneManager.stage.setFogEndDistance(9000.0f);
					SceneManager.stage.setFogColor(100, 150, 125);
					
					this.state = State_Running;
					this.scene.setVisible(true);
					
					// The timer is only made active here; it starts counting down in the Shoot
					// phase.
					this.timer.setActive(true);
				
					this.actorGroups[0].setAllActive(true);
					this.actorGroups[1].setAllActive(true);
					
					this.updateCrowd(dt);
					
					state = State_Animate;
		
					this.ball.setActive(true);
					this.ball.setVisible(true);
		
					// The camera starts on the right actor and the first phase waits 3 seconds
					// (phase_Scared) before the first step begins at phase_Wait.
					rightActor.activate();
					rightActor.update(0);
					this.camera.setTarget(rightActor);
					this.camera.setFollowsTarget(true);
			
					this.phase = phase_Scared;
					this.phaseTime = 3;
					// Reapplies the mode chosen before loading, which is 0 unless it was changed
					// earlier.
					this.setCameraMode(this.savedCameraMode);
				}
			
				break;
			
			case State_Animate:
				updateCrowd(dt);	
				
				this.updateSequence(dt);
				
				break;
	
			case State_End:
			{
				// At the end every actor in both groups is set to type 0 and loops motion 0 from a
				// random start point.
				for (int i = 0; i < this.actorGroups.length; ++i) {
					this.actorGroups[i].setAllType(0);
		
					for (int i1 = 0; i1 < this.actorGroups[i].items.size(); ++i1) {
						this.actorGroups[i].getAt(i1).stopMotion();
						this.actorGroups[i].getAt(i1).playMotion(0, true, (float) Math.random(), true);
					}
				}
					//do sound effects
				GameController.playClip(this.meeepClip, -1, false);
				
				this.countdown = 0.0f;
				this.setState(State_EndMessage);
				break;
			}
			case State_EndMessage:
			{
				// The countdown is already 0 from State_End, so this branch shows the message and
				// goes to State_None on the first pass.
				this.countdown -= dt;
				
				if (this.countdown <= 0) {
					this.showEndMessage();
					this.setState(State_None);
				}
				
				break;
			}
		}	
		
		return 0;
	}

	public final void handle(Arena arena) {
	}

	/**
	 * True only once onInput has delivered the settings and the arena reports loaded; scene is
	 * created in loadState, so this must not be called before it.
	 */
	public final boolean isFinished() {
		if (this.loaded) {
			if (this.scene.isLoaded()) {
				return true;
			}
		}
		return false;
	}

	private final void fadeCagePosts() {
	
	CollidableActor data;
	String name;
	float highestPost = 300;
	float lowestPost = 50;
	float closestEnd = 1000;
	float furthestEnd = -1000;
		
		// Reads the props' backing array directly up to props.size(); each entry is cast to
		// CollidableActor for its drawable and to Actor for its position.
		for (int i = 0; i < this.scene.props.size(); i++) {
			data = (CollidableActor) this.scene.props.m_rgoArr[i];
			
			name = ((WTObject) data.actor).getName();
			
			// Vertical cage posts with z strictly between -1000 and 1000, and horizontal posts
			// with y strictly between 50 and 300, are drawn half transparent (opacity 128). This
			// is skipped when the low-detail bit is set.
			if (name.equalsIgnoreCase("actors/arena/cage_vpost.wsad")) { 

				if ((((Actor) data).position.z > furthestEnd)
					&& (((Actor) data).position.z < closestEnd)
					&& !(GameConfig.isLowDetail())
					) {
					data.actor.setOpacity(128);
				}
			}
			else if (name.equalsIgnoreCase("actors/arena/cage_hpost.wsad")) {
				if ((((Actor) data).position.y > lowestPost)
					&& (((Actor) data).position.y < highestPost)
					&& !(GameConfig.isLowDetail())
					) {
					data.actor.setOpacity(128);
				}				
			}
		}
	}	

	public final void onEnd() {
		if ((this.inputTracker != null)) {
			this.inputTracker.reset();
		}
		
		if (this.timer != null) {
			this.timer.stopSound();
		}
	}	

	/**
	 * Fills the play bounds from six keys, then scans every child node of the table and builds a
	 * ball from each one that has a ballPath string. If several nodes have one, the ball field
	 * ends up holding the last ball built.
	 */
	private final void loadBounds(DataStorage table) {
		this.boundsLow.x = table.getValueAsFloat("BoundsLLX");
		this.boundsLow.y = table.getValueAsFloat("BoundsLLY");
		this.boundsLow.z = table.getValueAsFloat("BoundsLLZ");

		this.boundsHigh.x = table.getValueAsFloat("BoundsURX");
		this.boundsHigh.y = table.getValueAsFloat("BoundsURY");
		this.boundsHigh.z = table.getValueAsFloat("BoundsURZ");
	
		DataStorage currentNode;
		Enumeration keys = table.m_hKeys.elements();
		
		String nodeName = "";
		
		while (keys.hasMoreElements()) {
			currentNode = (DataStorage) keys.nextElement();
			
			nodeName = currentNode.getValueAsString("ballPath");
	
			if ((nodeName != null)) {
					//create ball
				createBall(currentNode);
			}
		}	
	}

	//START LOAD STATE
	public final void loadState(GameController controller, DataStorage data) {	
		this.controller = controller;
		this.storage = data;
		
		this.loadBounds(this.storage);
		this.state = State_Initialize;
		
		this.scene = new Arena();
		scene.setLoadListener(this);
		this.scene.loadConfig(data);
					
			crowdClips[0] = GameObject.assets.getSharedAudioClip("sounds/crowd.wwv");
			crowdClips[1] = GameObject.assets.getSharedAudioClip("sounds/crowd2.wwv");
			crowdClips[2] = GameObject.assets.getSharedAudioClip("sounds/crowd3.wwv");
	
			// Set from the first clip alone for now; onLoadComplete recomputes it from all three
			// clips once loading events arrive.
			this.crowdReady = (crowdClips[0] != null);
	
			this.bigReactionClip = GameObject.assets.getSharedAudioClip("sounds/big reaction.wwv");
	
			// Channel timers start at 0 and 2.5 seconds, so the two channels start their first
			// clips about 2.5 seconds apart.
			for (int i = 0; i < this.crowdTimers.length; ++i) {
				this.crowdTimers[i] = (float) i * 2.5f;
				this.crowdIndices[i] = 0;
			}	
		
		this.meeepClip = GameObject.assets.getSharedAudioClip("sounds/meeeep.wwv");
			
		this.timer = new CountdownTimer();
		this.timer.setListener(this);
		this.timer.setPosition(0, 32);
		
		DataStorage timerNode = data.getKey("timer");
		
		if (timerNode == null) {
			return;
		}
		
		this.timer.load(timerNode);
		this.timer.setMode(1);
			
		this.timer.setTime(data.getValueAsFloat("timeLimit"));
			
		GameObject.assets.scene.addDrawable(this.timer);
		this.scene.setVisible(this.visible);
		this.timer.setActive(false);
		
		active = true;
		hitIndex = -1;
	
			//setup arrow sprites
		for (int i = 0; i < arrowPaths.length; ++i) {
			this.arrowBitmaps[i] = GameObject.assets.getSharedBitmap(arrowPaths[i]);
		}
		nameButtonBitmap = GameObject.assets.getSharedBitmap("images/training/namebutton.wjp");
	
			//setup input sequence manager
		inputTracker = new KeySequenceTracker();
	
			//setup camera
		this.camera = new CameraRig();
		this.camera.setAimHeight(50.0f);
		
		// The explicit position and target set next give the opening view before any actor is
		// followed; setCameraMode also sets the camera bounds.
		setCameraMode(0);
		((Actor) this.camera).position.set(-500.0f, 200.0f, 0.0f);
		this.camera.setTargetPosition(0.0f, 0.0f, 0.0f);
		this.camera.setFollowsTarget(false);
		this.camera.setSteering(true);
		this.camera.update(0.0f);
		
		// From here the field refers to a new timer at (519, 0); the timer created earlier is
		// deleted.
		this.timer.delete();
		timer = new CountdownTimer();
		this.timer.setListener(this);
		this.timer.setPosition(519, 0);
		
		DataStorage timerNode2 = data.getKey("timer");
		
		if (timerNode2 == null) {
			return;
		}
		
		this.timer.load(timerNode2);
		this.timer.setMode(1);
			
		// Starts at zero; the Shoot phase sets it to phaseLength right before each start.
		this.timer.setTime(0);
		this.timer.setActive(false);
	}	

	/**
	 * Releases everything loadState and updateSequence created and switches off the fog that the
	 * Load state turned on. After this the view is unregistered and inactive, so onTick returns
	 * immediately if it is still called.
	 */
	public final void delete() {
		GameObject.unregister(this);
		active = false;		
		controller = null;
	
		if (this.scene != null) {
			this.scene.delete();
		}
		this.scene = null;
	
		if (this.ball != null) {
			this.ball.delete();
		}
		this.ball = null;
		
		this.unusedData = null;
		if (this.camera != null) {
			this.camera.delete();
		}
		this.camera = null;
	
			//stop sounds
		if (this.crowdClips != null) {
			for (int i = 0; i < this.crowdClips.length; ++i) {
				if (this.crowdClips[i] != null) {
					this.crowdClips[i].stop();
				}	
				this.crowdClips[i] = null;
			}
		}	
		this.crowdClips = null;
	
		if (this.bigReactionClip != null)  {
			this.bigReactionClip.stop();
		}
		this.bigReactionClip = null;
		
		if (timer != null) {
			timer.delete();
		}
		timer = null;
		
		this.scratchTarget = null;
		this.scratchVector = null;
		this.unusedData = null;
		
			//unload actors from memory
		for (int i = 0; i < this.actorGroups.length; ++i) {
			this.actorGroups[i].delete();
			this.actorGroups[i] = null;
		}
		this.actorGroups = null;
	
		this.bigReactionClip = null;
		
		for (int i = 0; i < arrowPaths.length; ++i) {
			this.arrowBitmaps[i] = null;
		}
		this.arrowBitmaps = null;
	
		// The mask is detached from drops[5] before the loop below removes drops[5] from the
		// camera.
		if (this.maskDrop != null) {
			this.drops[5].removeDrop(this.maskDrop);
			maskDrop.getBitmap().destroy();
			maskDrop.detach();
		}
		this.maskDrop = null;
		
		this.dropSlots = null;
	
		this.inputTracker = null;
		
		for (int i = 0; i < this.drops.length; ++i) {
			if (this.drops[i] != null) {
				GameObject.assets.scene.camera.removeDrop(drops[i]);
				this.drops[i] = null;
			}
		}
		this.drops = null;
	
		this.meeepClip = null;
		
		SceneManager.stage.setFogEnabled(false);
	}	

	/**
	 * Steps one training step through its phases: Scared, then Wait, BuildIcons, GrowIcons,
	 * CloseKick, ShowOptions, HitTargets and CameraFlyby. Pass steps then go through PassBall and
	 * Kick before Shoot, while other steps go straight to Shoot. After Shoot come Input and
	 * Stunned, then back to Wait, by way of DoneShoot and DoneTurn for steps without a pass.
	 * Sequence ids 16 and 19 mark the steps that involve a pass from the back actor.
	 */
	private final void updateSequence(float dt) {
		// Clamping at zero lets every phase test for expiry with phaseTime == 0.
		phaseTime -= dt;
		
		if (phaseTime < 0) {
			phaseTime = 0;
		}
	
		switch (this.phase) {
			case phase_Wait:
			{	
					//put everyone back at their home positions
				backActor.setMode(1);
				backActor.setState(3);
			
				this.camera.setTarget(rightActor);
			
				this.scratchVector.setZero();
				rightActor.setMoveTarget(rightActor.homePosition, this.scratchVector);
				backActor.setMoveTarget(backActor.homePosition, this.scratchVector);
				backActor.setForward(0, 0, -1);
				playerActor.setMoveTarget(playerActor.homePosition, this.scratchVector);
				
				phase = phase_BuildIcons;

				this.hitFlag = false;
				break;
			}
			case phase_ShowNext:
			case phase_CloseKick:
			{
				this.savedCameraMode = this.cameraMode;
				
				// For id 16 the back actor kicks toward a point 2.5 times the vector from itself
				// to the right actor. With back at (0, 0, 600) and right at (150, 0, -600) that
				// vector is (150, 0, -1200), scaled to (375, 0, -3000), so the aim point is (375,
				// 0, -2400). For id 19 it kicks straight at the right actor. The phase waits 0.5
				// or 0.4 seconds for the kick, and no time for other steps.
				if (KeySequenceTracker.sequenceIds[stepIndex] == 16) {
					backActor.activate();
				
					this.scratchVector.copy(((Actor) rightActor).position);
					this.scratchVector.subtract(((Actor) backActor).position);
					
					this.scratchVector.scale(2.5f);
					scratchVector.add(((Actor) backActor).position);
					
					backActor.playMotion(28, false, 0.0f, true);
					backActor.kickBallAt(this.scratchVector, 200.0f, 5000.0f, true);
				
					phaseTime = 0.5f;
				}
				else if (KeySequenceTracker.sequenceIds[stepIndex] == 19) {
					backActor.activate();
					
					backActor.playMotion(28, false, 0.0f, true);
					backActor.kickBallAt(((Actor) rightActor).position, 50.0f, 2000.0f, true);
					
					phaseTime = 0.4f;
				}
				else phaseTime = 0;
				
				phase = phase_ShowOptions;
				
				break;
			}
			case phase_ShowOptions:
			
				// The right actor enters state 4 with the step's sequence id as its action and
				// gets up to 8 seconds to show it.
				if (phaseTime == 0) {
					this.scratchVector.setZero();
					rightActor.setState(4);
					this.rightActor.setActionStage(KeySequenceTracker.sequenceIds[this.stepIndex]);
					
					this.phase = phase_HitTargets;
					this.phaseTime = 8.0f;
				}
			
				break;
			case phase_HitTargets:
				// If the right actor leaves state 4 while more than 2 seconds remain, the phase is
				// cut to 1 second so the demonstration ends shortly after.
				if (rightActor.stateId != 4 && phaseTime > 2.0f) {
					rightActor.setMode(1);
					rightActor.setState(3);
					
					this.scratchVector.setZero();
					phaseTime = 1.0f;
				}
	
				if (phaseTime == 0) {
					rightActor.setMode(1);
					this.scratchVector.setZero();
					rightActor.setState(3);
					rightActor.canKick = false;
					
					phase = phase_CameraFlyby;
					this.camera.setTarget(backActor);

					rightActor.setAllowTackle(false);
				}
				
				break;
			case phase_CameraFlyby:
				// Steps with a pass switch to the fixed camera mode 2 and let the back actor
				// serve; others hand control straight to the player.
				this.setCameraMode(this.savedCameraMode);
				rightActor.deactivate();
				rightActor.position.x = 0;
				playerActor.setHumanControlled(false);
				
				if (KeySequenceTracker.sequenceIds[stepIndex] == 19 || KeySequenceTracker.sequenceIds[stepIndex] == 16 ) {
					backActor.activate();
					phase = phase_PassBall;
					phaseTime = 7.0f;
				
					this.setCameraMode(2);
				}
				else {
					playerActor.activate();
					phase = phase_Shoot;
					phaseTime = 0.0f;
				}
			
				this.camera.setTarget(playerActor);
				
				break;
			case phase_Shoot:
				// The visible timer and phaseTime are both set from phaseLength so that they
				// expire together.
				this.timer.setTime(this.phaseLength);
				this.timer.start();
			
				phaseTime = this.phaseLength;
				this.phase = phase_Input;
			
				playerActor.setHumanControlled(true); 
			
				break;
			case phase_Input:
				this.timer.tick(dt);
			
				// Once the player's action has finished (hitFlag set and state no longer 4) with
				// more than 2 seconds left, the phase is cut to 2 seconds; onTargetHit runs only
				// when the tracker's result matches this step's id.
				if (hitFlag && (playerActor.stateId != 4) && (phaseTime > 2.0f)) {
					this.playerActor.setMode(1);
					playerActor.setState(3);
				 
					phaseTime = 2.0f;
				
					if (hitIndex == KeySequenceTracker.sequenceIds[stepIndex]) {
						onTargetHit();
					}
				}
			
				if (phaseTime == 0) {
					timer.stop();
					this.timer.setTime(0);

					playerActor.setMode(1);
					playerActor.setState(3);
				
					// After the last entry of sequenceIds the view moves to State_End and leaves
					// before any further phase change.
					stepIndex++;
				
					if (stepIndex >= KeySequenceTracker.sequenceIds.length) {
						setState(State_End);
						return;
					}
				
					phase = phase_Stunned;
					this.camera.setTarget(backActor);
				
					playerActor.setHumanControlled(false);
					playerActor.setAllowTackle(false);
					playerActor.deactivate();
				}
			
				break;
			case phase_Scared:
				if (phaseTime == 0) {
					phase = phase_Wait;
				}
			
				break;
			case phase_BuildIcons:
			{
					//rebuild the on-screen icons for the current step
				this.postIndex = 0;
				int x = 0;		
				this.dropSize = 1;
				
				if (this.maskDrop != null) {
					this.drops[5].removeDrop(this.maskDrop);
					maskDrop.getBitmap().destroy();
					maskDrop.detach();
					this.maskDrop = null;
				}
				
				for (int i = 0; i < this.drops.length; ++i) {
					if (this.drops[i] != null) {
						this.drops[i].detach();
						GameObject.assets.scene.camera.removeDrop(drops[i]);						
						this.drops[i] = null;
					}
				}	
			
				x = 0;
				int offset = 1;
				this.drops[0] = GameObject.assets.scene.camera.addDrop(arrowBitmaps[5], true);
				drops[0].setSize(this.dropSize, this.dropSize);
				drops[0].setFiltering(false);
				drops[0].make3d(true);
				drops[0].setPosition(12, dropOffsets[x] + 60);
	
				for (int i = 0; i < 3; i++) {
					if (KeySequenceTracker.sequencePatterns[this.stepIndex * 3 + i] != -1) {
						x = arrowDropIndex[KeySequenceTracker.sequencePatterns[(this.stepIndex * 3) + i]];
						this.drops[offset] = GameObject.assets.scene.camera.addDrop(arrowBitmaps[x], true);
						this.drops[offset].setSize(this.dropSize, this.dropSize);
						this.drops[offset].setFiltering(false);
						this.drops[offset].make3d(true);
						this.drops[offset].setPosition(12, dropOffsets[offset] + 60);
						offset++;
					}
				}
			
					//set next phase
				this.phase = phase_GrowIcons;

				this.drops[5] = GameObject.assets.scene.camera.addDrop(this.nameButtonBitmap, true);
				
				WTBitmap maskDropBitmap = GameObject.webDriver.createBlankBitmap(nameButtonBitmap.getWidth() - 10, nameButtonBitmap.getHeight() - 10);

				maskDropBitmap.setColor(255, 0, 255);
				maskDropBitmap.setColorKey(255, 0, 255);

					//stamp the key label on the button
				int x1 = 0;
				int y1 = 0;
				GameController.instance.smallFont.drawText(GameController.instance.textTable.getLine(arrowKeyCodes[this.stepIndex]), 1, x1, maskDropBitmap.getWidth(), y1, maskDropBitmap.getHeight(), maskDropBitmap, null, null);
			
				maskDrop = drops[5].addDrop(maskDropBitmap);
				this.maskDrop.setPosition(5, 7);
		
				drops[5].setFiltering(false);
				drops[5].make3d(true);
				drops[5].setPosition(256, 20);
				
				break;
			}

			case phase_GrowIcons:
					//scale the icons in one after the other
				if ((this.drops[this.postIndex] != null)) {
					// dropSize is an int, so the float growth is truncated each tick: at dt 0.016
					// it goes from 1 to 3 (1 + 2.048 = 3.048), taking about 32 ticks to reach the
					// 64-pixel cap.
					this.dropSize += dt * 128;
					
					if (dropSize > 64) {
						this.dropSize = 64; 
					}		
					
					this.drops[this.postIndex].setSize(this.dropSize, this.dropSize);
				}
			
				// An icon at full size, or an empty slot, moves on to the next slot; after slots 0
				// to 3 are done the phase becomes CloseKick, so slot 4 is never grown.
				if ((this.dropSize == 64) || (drops[postIndex] == null)) {
					this.dropSize = 1;
					this.postIndex++;
						if (this.postIndex > 3) {
							this.phase = phase_CloseKick;
							break;
						}
				}
			
				break;
			case phase_Turn:
				if (this.playerActor.hasBall) {
					playerActor.beginStun(0);
					
					phase = phase_Dizzy;
				}
			
				break;
			case phase_Dizzy:
				if (playerActor.getSubState() == 4) {	
					playerActor.setMode(1);
					playerActor.setState(3);
					playerActor.setHumanControlled(true);
					playerActor.setForward(0, 0, 1);
					this.phase = phase_Shoot;
					this.phaseTime = 0;
				}
			
				break;
			case phase_Stunned:
				this.setCameraMode(this.savedCameraMode);
				
				// Steps without a pass let the right actor tackle for the ball and wait in
				// DoneShoot until it has it; pass steps go straight back to Wait with the fixed
				// camera.
				if (KeySequenceTracker.sequenceIds[stepIndex] != 16 && KeySequenceTracker.sequenceIds[stepIndex] != 19) {
					this.setCameraMode(savedCameraMode);
					
					rightActor.setAllowTackle(true);
					rightActor.activate();
					
					this.phase = phase_DoneShoot;
					return;
				}
				
				phase = phase_Wait;
				this.setCameraMode(2);
				backActor.activate();
				break;
			case phase_DoneShoot:
				if (rightActor.hasBall) {
					this.phase = phase_DoneTurn;
				}
				break;
			case phase_DoneTurn:
				rightActor.setMode(1);
				rightActor.setState(3);
				this.phase = phase_Wait;
				this.phaseTime = 0;
				break;
			// Moves on after a single tick: the 7 seconds set in CameraFlyby are replaced by the
			// 3-second delay before Kick fires.
			case phase_PassBall:
				backActor.setMode(1);
				backActor.setState(3);
				playerActor.setMode(1);
				playerActor.setState(3);
				playerActor.setHumanControlled(true);
				this.phase = phase_Kick;
				this.phaseTime = 3.0f;
				break;
			case phase_TrackingKick:
				if (playerActor.hasBall) {
					this.phase = phase_Turn;	
				}
			
				break;
			case phase_Kick:
				this.savedCameraMode = this.cameraMode;
				
				// For id 16 the back actor aims at twice the vector from itself to the player,
				// added to its own position, so past the player; for id 19 it aims straight at the
				// player. The kick motion plays for every step that reaches this phase.
				if (phaseTime == 0) {
					if (KeySequenceTracker.sequenceIds[stepIndex] == 16) {
						this.scratchVector.copy(((Actor) playerActor).position);
						this.scratchVector.subtract(((Actor) backActor).position);
						
						this.scratchVector.scale(2);
						this.scratchVector.add(((Actor) backActor).position);
						
						backActor.kickBallAt(scratchVector, 180.0f, 2000.0f, true);
					}
					else if (KeySequenceTracker.sequenceIds[stepIndex] == 19) {
						backActor.kickBallAt(((Actor) playerActor).position, 50.0f, 2000.0f, true);
					}
					
					backActor.playMotion(28, false, 0.0f, true);
					phase = phase_Shoot;
					
					playerActor.setHumanControlled(true);
				}
				
				break;
		}
	}

	/**
	 * Mode 0 follows from 1000 units at a low angle, mode 1 from 800 at a steeper angle, and mode
	 * 2 jumps to a fixed spot with steering off. Any other value changes only the bounds, which
	 * are reset on every call. The direction is written into scratchVector, so its earlier
	 * contents are lost.
	 */
	public final void setCameraMode(int newMode) {	
		this.cameraMode = newMode;
		
		switch (this.cameraMode) {
			case 0:
				this.scratchVector.set(-1.0f, 0.2f, 0);
				this.camera.setDistance(1000.0f);
				this.camera.setDirection(this.scratchVector);
				this.camera.setFollowsTarget(true);
				this.camera.setSteering(true);
				
				break;
			case 1:
				this.scratchVector.set(-1, 0.8f, 0);
				this.camera.setDistance(800);
				this.camera.setDirection(scratchVector);
				this.camera.setFollowsTarget(true);
				this.camera.setSteering(true);
					
				break;
			case 2:
				this.scratchVector.set(-1, 0.8f, 0);
				((Actor) this.camera).setPosition(-500, 500, -1000);	
				this.camera.setDistance(800);
				this.camera.setDirection(scratchVector);
				this.camera.setFollowsTarget(true);
				this.camera.setSteering(false);
				break;
		}	
		
		this.camera.setBounds(-1000, -100, -1000, 1000, 1000, 1000);
	}

	private final void showEndMessage() {
		String messageText = GameController.instance.textTable.getLine(15);
	
		GameController.instance.menuManager.enqueueMessage(5, messageText, 1);
		
		this.state = State_None;
	}
}
