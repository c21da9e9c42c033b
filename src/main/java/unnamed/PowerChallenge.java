/*
 * Runs a timed kicking minigame. loadState builds the arena, ball, power meter, countdown timer,
 * scoreboard and sounds, and onInput then supplies the level settings and spawns the kicker. The
 * player cycles targets with moveleft and moveright and presses kick to step the swing meter.
 * onSwingFinished reads power and swing, plays the chosen target's animation and sets state 4, and
 * onTick then steps through states 7, 5 and 9 on stateTime before returning to aiming state 3.
 * Each tick compares the arena's version count with the last value seen to score hits, and the
 * round ends through endRound when every target is hit or the timer runs out.
 */
package unnamed;

import com.oblario.data.DataStorage;

import oblario.webdriver.WTAudioClip;

public final class PowerChallenge extends BallGameBase implements SwingMeterListener, TimeUpListener, Handler 
{
	private GameController game;
	
	private Arena arena;
	
	private BallActor ball;
	
	/**
	 * Holds one group; its first actor is the kicker spawned in playIntro and repositioned by
	 * updateCameraFocus.
	 */
	private ActorGroup[] actors = new ActorGroup[1];
	
	private SwingMeter powerMeter;
	
	private CountdownTimer timer;
	
	private DigitDisplay scoreboard;
	
	/**
	 * scratch is temporary storage shared by several methods, so its value never survives from one
	 * call to the next; playerPos is the kicker's spawn spot.
	 */
	private Vector3 scratch, playerPos;
	
	/**
	 * Default camera basis, used when no target is selected; loadState reads forward from data and
	 * derives right as up crossed with forward.
	 */
	private Vector3 forward, up, right;

	// state
	private int state;
	
	// set when trying to kick the ball - how powerful a kick and what angle the ball should go at
	// based on the power meter
	private float power, swing;
	
	private float zoom = 30.0f;
	
	/**
	 * loaded is set only at the very end of loadState, active mirrors the last setActive flag, and
	 * arenaReady is set by the arena's load callback in handle.
	 */
	private boolean loaded, initialized, active, arenaReady;
	
	/**
	 * Set by onInput; isFinished waits for it before the game leaves state 1.
	 */
	private boolean levelSet = false;
	
	// current target selected with arrows & lock-on
	private SoundAnimation target; 
	
	/**
	 * Configured in loadState to follow the camera actor.
	 */
	private CameraRig followCamera;
	
	/**
	 * A generic floating point timer used to determine when game state should
	 * be changed when something starts and finishes at different times.
	 */
	private float stateTime;
	
	// light rig used by the camera
	private Actor camera;
	
	// level parameters
	private Settings level;
	
	/**
	 * Guards delete so a second call does nothing.
	 */
	private boolean disposed = false;
	
	/**
	 * Last arena version count seen; onTick scores a hit whenever the count moves away from it.
	 */
	private int lastTargetsHit;
	
	/**
	 * Sound clips used for the crowd background music.
	 */
	private WTAudioClip[] crowdClips = new WTAudioClip[3];
	
	/**
	 * Time left until each crowd channel starts its next clip.
	 */
	private float crowdTimers[] = new float[2];
	
	/**
	 * The current crowd sound index for this channel.
	 */
	private int crowdIndex[] = new int[crowdTimers.length];
	
	/**
	 * Indicates whether or not sound is active for the crowd.
	 */
	private boolean crowdEnabled = false;
	
	private float crowdTimer = 0.0f;
	
	/**
	 * A big crowd reaction clip.
	 */
	private WTAudioClip bigReactionClip;
	
	/**
	 * A 'meeeep' sound clip that plays when the round ends.
	 */
	private WTAudioClip meepClip;
	
	/**
	 * goalClip plays on every score change; the two hit clips are passed to target animations in
	 * onSwingFinished.
	 */
	private WTAudioClip goalClip, hitSoftClip, hitHardClip;
	
	private int numToWin = 0;
	
	/**
	 * Set once the first kick has started the round timer.
	 */
	private boolean kickPressed;
	
	/**
	 * 0 means a free kick along the camera view and 1 means a kick aimed at a target; state 7
	 * picks its launch call from this.
	 */
	private int lastShotMode = 0;
	
	/**
	 * Holds the kick vector for mode 0 or the aim point for mode 1.
	 */
	private Vector3 shotPos = new Vector3();
	
	/**
	 * Index into arena.m_indexedProps; moveleft and moveright wrap it around both ends.
	 */
	int targetIndex = 0;
	
    /**
     * Relies on the kicker spawned by playIntro being the first actor of group 0, and on
     * camera.forward being current.
     */
    private void updateCameraFocus() 
    {
		// point 100 units back from the ball along the camera's view direction,
		// at ground level
		scratch.copy(camera.forward);
		scratch.scale( -100.0f);
		scratch.add(ball.getPhysicsVector());
		scratch.y = 0.0F;
		
		// The kicker gets that spot as its position and move target, with the ball position as the
		// second move argument, and faces along the camera's forward.
		actors[0].getAt(0).setPosition(scratch);
		actors[0].getAt(0).setMoveTarget(scratch, ball.getPhysicsVector());
		actors[0].getAt(0).setForward(camera.forward.x, camera.forward.y, camera.forward.z);
	}
	
	/**
	 * The peak needs no action; the meter is read only once the swing finishes.
	 */
	public final void onPeakReached(SwingMeter meter)
	{
	}
	
	/**
	 * Called by the power meter once a swing completes, and only sets up the kick; onTick launches
	 * the ball later, in state 7.
	 */
	public final void onSwingFinished(SwingMeter meter)
	{
		// read the meter and move to the kick 'state'
		
		power = meter.getPeakAngle();
		swing = meter.getResult();
		
		// Only the size of the swing counts in the thresholds below, so swings to either side are
		// treated alike.
		swing = Math.abs(swing);
		
		// Unstopped here so the ball can move once state 7 applies the kick.
		ball.setStopped(false);
		
		if(target == null) 
		{
			// no target: kick along the camera's view direction
			camera.copyForwardTo(scratch);
			// Example: power 0.5 scales the camera forward by 1250; state 7 uses this vector's x
			// and z as the horizontal impulse.
			scratch.scale(2500.0F*power);
			shotPos.copy(scratch);
			lastShotMode = 0;
		}
		else 
		{
			int fileIndex = target.fileIndex;
			// scratch becomes the target's offset from the ball, then is combined with the ball
			// position at a factor of 2 to give the aim point stored in shotPos.
			Vector3.difference(target.position, ((Actor)ball).position, scratch);
			Vector3.scaleAdd(((Actor)ball).position, scratch, 2.0F, scratch);
			// Farther targets play faster; example: a target 800 units away in XZ gives 0.65 + 0.5
			// = 1.15.
			float playbackRate = 0.65F+(((Actor)ball).position.distanceXZ(target.position)/1600);			
			// Later targets in the file need more power and a smaller swing for a forward hit; in every
			// band, lower power still plays backward when the swing is small enough.
			if(fileIndex < 3) 
			{
				// Example for fileIndex 0 to 2: power 0.2 with swing 0.5 plays backward, power 0.2
				// with swing 0.95 plays nothing, and power 0.5 with swing 0.6 plays forward.
				if(power < 0.25F) 
				{
					if(swing < 0.9f && target != null) 
					{
						target.playBackward(playbackRate, hitHardClip);
					}
				} 
				else 
				{
					if(swing < 0.75F) 
					{
						if(target != null)
							target.playForward(playbackRate, hitHardClip);
					} 
					else 
					{
						if(target != null)
							target.playBackward(playbackRate, hitHardClip);
					}
				}
			} 
			else if(fileIndex < 8) 
			{
				// Targets 3 to 7 are the only band that uses the soft hit clip.
				if(power < 0.50F) 
				{
					if(swing < 0.75F && target != null)
						target.playBackward(playbackRate, hitSoftClip);
				} 
				else 
				{
					if(swing < 0.6F) 
					{
						if(target != null) 
							target.playForward(playbackRate, hitSoftClip);
					} 
					else 
					{
						if(target != null)
							target.playBackward(playbackRate, hitSoftClip);
					}
				}
			} 
			else if(fileIndex < 13) 
			{
				if(power < 0.60F) 
				{
					if(swing < 0.6F && target != null)
						target.playBackward(playbackRate, hitHardClip);
				} 
				else 
				{
					if(swing < 0.5F) 
					{
						if(target != null)
							target.playForward(playbackRate, hitHardClip);
					} 
					else 
					{
						if(target != null)
							target.playBackward(playbackRate, hitHardClip);
					}
				}
			} 
			else if(fileIndex < 17) 
			{
				if(power < 0.90F) 
				{
					if(swing < 0.5F && target != null)
						target.playBackward(playbackRate, hitHardClip);
				} 
				else 
				{
					if(swing < 0.4F) 
					{
						if(target != null)
							target.playForward(playbackRate, hitHardClip);
					} 
					else 
					{
						if(target != null)
							target.playBackward(playbackRate, hitHardClip);
					}
				}
			} 
			else 
			{
				// For index 17 and above, a forward hit needs power of at least 1.0 and a swing
				// under 0.3.
				if(power < 1.0F) 
				{
					if(swing < 0.3F && target != null) 
						target.playBackward(playbackRate, hitHardClip);
				} 
				else 
				{
					if(swing < 0.3F) 
					{
						if(target != null) 
							target.playForward(playbackRate, hitHardClip);
					} 
					else 
					{
						if(target != null) 
							target.playBackward(playbackRate, hitHardClip);
					}
				}
			}
			shotPos.copy(scratch);
			lastShotMode = 1;
		}
		
		// State 4 makes the next tick start the kick motion.
		state = 4;
	}
	
	public final void onTimeUp(CountdownTimer countdowntimer)
	{
		// The timer only starts on the first kick, so the round cannot time out before the player
		// has kicked.
		endRound();
	}
	
	/**
	 * The result is taken as this level's Settings. Setting levelSet lets isFinished pass, and
	 * playIntro needs the ball that loadState created.
	 */
	public final void onInput(DbResult data)
	{
		level = (Settings)data;
		levelSet = true;
		playIntro();
	}
	
	private final void playIntro() 
	{
		// Same bounds as the ball gets in loadState.
		Vector3 boundsMax = new Vector3(510.0F, 500.0F, 1080.0F);
		Vector3 boundsMin = new Vector3( -510.0F, -20.0F, -1080.0F);
		
		scratch.setZero();
		actors[0].configure(level.team, null, boundsMax, boundsMin, scratch, 0, 60.0F, 60.0F);
		// The kicker stands 100 units along +z from the ball, on the ground.
		playerPos.copy(ball.getPhysicsVector());
		playerPos.z += 100.0f;
		playerPos.y = 0.0F;
		int selectedIndex = game.getSelection();
		// Columns 1 to 5 of the selected row go to the spawned player; endRound reads column 0 as
		// the player id and rewrites column 2 as the skill.
		int[] levelParams = {
				level.matrix[selectedIndex][1],
				level.matrix[selectedIndex][2],
				level.matrix[selectedIndex][3],
				level.matrix[selectedIndex][4],
				level.matrix[selectedIndex][5]
		};
		SoccerPlayer player = actors[0].spawnActor(scratch, 0.0F, playerPos, levelParams, 1, false, 1, false);
		player.setPosition(playerPos);
		// The spawned player neither kicks nor takes part in play on its own and faces -z; the
		// kick is driven by the motions played in onTick.
		player.canKick = false;
		player.inPlay = false;
		player.setMode(0);
		player.setMoveTarget(player.position, scratch);
		player.setForward(0.0F, 0.0F, -1.0F);
	}
		
	/**
	 * Registers with GameObject and creates one ActorGroup per slot. loadState must follow, since
	 * onTick does nothing while loaded is false.
	 */
	public PowerChallenge()
	{
		disposed = false;
		GameObject.register(this);
		loaded = false;
		initialized = false;
		scratch = new Vector3();
		playerPos = new Vector3();
		forward = new Vector3(0, 0, 1.0f);
		up = new Vector3(0, 1.0f, 0);
		right = new Vector3(1.0f, 0, 0);
		camera = new Actor();
		for(int index = 0; index < actors.length; index++)
		{
			actors[index] = new ActorGroup();
		}
	}
	
	/**
	 * The scene is resynced only when the flag actually changes. Before loading, only active is
	 * recorded, and loadState later applies it to the ball.
	 */
	public final void setActive(boolean flag)
	{
		if(active != flag)
		{
			active = flag;
			if(!loaded) return;
			arena.setVisible(flag);
			timer.setActive(flag);
			scoreboard.setActive(flag);
			powerMeter.setActive(flag);
			// The meter is moved back to the same screen spot on every change.
			powerMeter.moveToScreen(90, 405);
			ball.setActive(flag);
			ball.setVisible(flag);
			ball.setStopped(true);
			ball.setPosition(ball.spawnPoint.x, ball.spawnPoint.y, ball.spawnPoint.z);
			actors[0].getAt(0).setActorVisible(flag);
			target = null;
			// An out-of-range targetIndex leaves target null, which selects the default camera
			// basis below.
			if(targetIndex >= 0 && targetIndex < arena.m_indexedProps.length) 
				target = arena.m_indexedProps[targetIndex];
			if(target == null) 
			{
				camera.setPosition(ball.spawnPoint.x, ball.spawnPoint.y, ball.spawnPoint.z);
				camera.setForward(forward.x, forward.y, forward.z);
				camera.setUp(up.x, up.y, up.z);
				camera.setRight(right.x, right.y, right.z);
			} 
			else 
			{
				target.pulse();
				Vector3.difference(target.position, ((Actor)ball).position, scratch);
				scratch.normalize();
				// The camera looks toward the target from the ball in the horizontal plane.
				camera.setForward(scratch.x, 0.0F, scratch.z);
				camera.setUp(0.0F, 1.0F, 0.0F);
			}
			camera.updateTransform();
			updateCameraFocus();
		}
		// Runs even without a change, so activating always stops the ball and returns to aiming.
		if(flag) 
		{
			ball.setStopped(true);
			state = 3;
		}
	}
	
	/**
	 * Edge latches: a held arrow moves the selection only once, and a release (value zero, or at
	 * most zero for right) re-arms it.
	 */
	boolean canMoveLeft = true, canMoveRight = true;

	boolean awaitingFirstInput;
	
	/**
	 * s is the action name and f its value; a positive f is a press and zero is a release. Input
	 * is handled only in aiming state 3.
	 */
	public final void onStatus(int i, String s, float f)
	{
		if(state != 3) return;
		
		// skip all further input if this is the first input, but this is not a key-down event
		if(awaitingFirstInput) 
		{
			awaitingFirstInput = false;
			if(f == 0)
				return;
		}

		// Each kick press steps the power meter; the swing's result arrives later through
		// onSwingFinished.
		if((s.equalsIgnoreCase("kick") || s.equalsIgnoreCase("goalkick")) && f > 0.0f)
		{
			// kick button down event
			
			// the first kick starts the round timer
			if(!kickPressed) 
			{
				kickPressed = true;
				timer.start();
			}
			
			powerMeter.advancePhase();
		}
		
		if(s.equalsIgnoreCase("moveleft"))
		{
			if(f == 0)
			{
				canMoveLeft = true;
				return;
			}
			if(canMoveLeft)
			{
				// Wraps to the last target; example: with 4 targets, index 0 moves to 3.
				targetIndex--;
				if(targetIndex < 0)
					targetIndex = arena.m_indexedProps.length-1;
				SoundAnimation anim = arena.m_indexedProps[targetIndex];
				target = anim;
				anim.pulse();
				// Unlike setActive, this aims from the camera's position, with the height
				// difference removed before normalising.
				Vector3.difference(anim.position, camera.position, scratch);
				scratch.y = 0;
				scratch.normalize();
				camera.setForward(scratch.x, scratch.y, scratch.z);
				canMoveLeft = false;
			}
		} else if(s.equalsIgnoreCase("moveright")) {
			if(f <= 0)
			{
				canMoveRight = true;
				return;
			}
			if(canMoveRight)
			{
				// Wraps past the last target back to index 0.
				targetIndex++;
				if(targetIndex >= arena.m_indexedProps.length)
					targetIndex = 0;
				SoundAnimation anim = arena.m_indexedProps[targetIndex];
				target = anim;
				anim.pulse();
				Vector3.difference(anim.position, camera.position, scratch);
				scratch.y = 0;
				scratch.normalize();
				camera.setForward(scratch.x, scratch.y, scratch.z);
				canMoveRight = false;
			}
		}
	}
	
	/**
	 * Runs two crowd channels. When a channel's timer drops below zero, it picks a random clip,
	 * waits for that clip's length plus up to one second, and plays it.
	 */
	private final void updateCrowd(float dt)
	{
		if(!crowdEnabled) 
			return;
		
		// count down the crowd delay
		crowdTimer -= dt;
		
		// crowdTimer is only ever reset to zero here, so once it is used up this check passes on
		// every tick.
		if(crowdTimer > 0)
			return;
		
		crowdTimer = 0.0f;
		
		for(int i = 0; i < crowdTimers.length; i++) 
		{
			crowdTimers[i] -= dt;
			
			if(crowdTimers[i] >= 0.0f) 
				continue;
			
			// start the next clip for one of the two channels
			
			crowdIndex[i] = (int)((float)Math.random()*crowdClips.length);
			
			if(crowdIndex[i] >= crowdClips.length) 
				crowdIndex[i] = 0;
			
			// set the playback length of this clip
			if(crowdClips[crowdIndex[i]] != null)
			{
				// The length is treated as milliseconds; example: 4500 becomes a 4.5 second wait.
				crowdTimers[i] = (float)(crowdClips[crowdIndex[i]].getPlaybackLength())/(float)1000;
			}
			else 
			{
				// A missing clip leaves only the random delay before the channel tries again.
				crowdTimers[i] = 0.0f;
			}
			
			// add additional random delay between 0 and 1
			crowdTimers[i] += (float)Math.random();
			
			// play the clip at a random volume
			GameController.playClip(crowdClips[crowdIndex[i]], 32 + (int)(Math.random()*32.0D), false);
		}
	}
	
	public final void onStart()
	{
	}
	
	/**
	 * Updates actors, arena props, ball physics and crowd sound, then the state machine, then the
	 * score and timer. Always returns 0.
	 */
	public final int onTick(float fElapsedTime)
	{
		// skip if not loaded
		if(!loaded)
		{
			return 0;
		}
		// update actor group
		for(int count = 0; count < actors.length; count++)
		{
			if(actors[count] != null)
				actors[count].updateAll(fElapsedTime);
		}
		
		// update arena
		if(arena != null)
		{
			arena.advanceProps(fElapsedTime);
		}
		
		if(ball != null)
			ball.update(fElapsedTime);
		
		updateCrowd(fElapsedTime);
		
		switch(state) {
		case 0:
		{
			// State 0 follows endRound; returning here stops score checks and timer ticks.
			return 0;
		}
		case 1:
		{
			// State 1 waits until every asset and the level data are ready, then starts aiming.
			if(isFinished())
			{
				setActive(true);
				state = 3;
			}
			break;
		}
		case 3:
		{
			powerMeter.update(fElapsedTime);
			
			updateCameraFocus();
			
			break;
		}
		case 4:
		{
			// State 4 starts the kick motion once, then moves on to the wind-up timer in state 7.
			actors[0].getAt(0).playMotion(28, false, 0.0F, true);
			stateTime = 0;
			state = 7;
			break;
		}
		case 5:
		{
			stateTime += fElapsedTime;
			if(stateTime > 0.80F)
			{
				actors[0].getAt(0).resetCycle();
				actors[0].getAt(0).playMotion(32, false, 0.0F, false);
				state = 9;
			}
			break;
		}
		case 7:
		{
			stateTime += fElapsedTime;
			// The ball leaves 0.65 s into the kick motion.
			if(stateTime > 0.65F)
			{
				if(lastShotMode == 1)
				{
					// Aimed kick toward shotPos, using the target's height plus 50 and a force of
					// 100000.
					ball.kickTowards(shotPos, target.position.y+50.0F, 100000.0F);
				}
				else
				{
					// Free kick: horizontal impulse from shotPos and lift of 750 × power; example:
					// power 0.8 gives 600 upward with shotPos = forward × 2000.
					ball.applyImpulseXYZ(shotPos.x, 750.0F * power, shotPos.z, 0.0F, 0F, 0.0F);
				}
				GameController.playClip(SoccerPlayer.gameKick, -1, false);
				ball.update(fElapsedTime);
				stateTime = 0;
				// State 5 plays the follow-through motion after 0.8 s; state 9 then waits 3.25 s
				// before resetting.
				state = 5;
			}
			break;
		}
		case 9:
		{
			stateTime += fElapsedTime;
			if(stateTime > 3.25F)
			{
				// Resets the ball, meter, target and camera in the same way setActive does, then
				// returns to aiming.
				ball.setStopped(true);
				ball.setPosition(ball.spawnPoint.x, ball.spawnPoint.y, ball.spawnPoint.z);
				
				powerMeter.reset();
				
				if(targetIndex >= arena.m_indexedProps.length) 
					targetIndex = 0;
				
				target = arena.m_indexedProps[targetIndex];
				
				if(target == null) 
				{
					camera.setPosition(ball.spawnPoint.x, ball.spawnPoint.y, ball.spawnPoint.z);
					camera.setForward(forward.x, forward.y, forward.z);
					camera.setUp(up.x, up.y, up.z);
					camera.setRight(right.x, right.y, right.z);
				} 
				else 
				{
					target.pulse();
					Vector3.difference(target.position, ((Actor)ball).position, scratch);
					scratch.normalize();
					camera.setForward(scratch.x, 0.0F, scratch.z);
					camera.setUp(0.0F, 1.0F, 0.0F);
				}
				camera.updateTransform();
				
				// last step, use the camera and ball positions to decide where the camera should go
				updateCameraFocus();
				
				state = 3;
			}
			break;
		}
		}
		
		// check for game-score changes
		int targetsHit = arena.getVersion();
		
		if(targetsHit != lastTargetsHit)
		{
			// update scoreboard
			GameController.playClip(goalClip, 255, false);
			scoreboard.setValue(targetsHit);
			lastTargetsHit = targetsHit;
			
			// Hitting every target ends the round and returns before the timer is ticked.
			if(targetsHit >= arena.getNumTargets())
			{
				endRound();
				return 0;
			}
		}
		
		// update game timer
		timer.tick(fElapsedTime);
		
		return 0;
	}
	
	/**
	 * Load callback registered in loadState; marks the arena ready for isFinished.
	 */
	public final void handle(Arena arena_)
	{
		arenaReady = true;
	}
	
	public final boolean isFinished()
	{
		// check if level display is ready
		if(!loaded || !arenaReady || !levelSet || !actors[0].allLoaded() || !powerMeter.isReady())
			return false;

		return true;
	}
	
	public final void onEnd()
	{
		if(timer != null)
		{
			timer.stopSound();
		}
	}
	
	/**
	 * Each missing section (arena, ball, powerMeter, timer, scoreboard) returns early with loaded
	 * still false, which leaves onTick doing nothing.
	 */
	public final void loadState(GameController gameController, DataStorage data)
	{
		kickPressed = false;
		game = gameController;
		arenaReady = false;
		arena = new Arena();
		DataStorage arenaData = data.getKey("arena");
		if(arenaData == null)
			return;
		arena.loadConfig(arenaData);
		arena.setLoadListener(this);
		numToWin = data.getValueAsInt("numtowin");
		DataStorage ballData = data.getKey("ball");
		if(ballData == null)
			return;
		String ballPath = ballData.getValueAsString("ballPath");
		float startX = ballData.getValueAsFloat("startX");
		float startY = ballData.getValueAsFloat("startY");
		float startZ = ballData.getValueAsFloat("startZ");
		String ballTexture = ballData.getValueAsString("ballTexture");
		String ballReflection = ballData.getValueAsString("ballReflection");
		float restitutionValue = ballData.getValueAsFloat("elasticity");
		// A zero or absent elasticity falls back to 0.15.
		if(restitutionValue == 0) restitutionValue = 0.15f;
		ball = null;
		Vector3 bt = new Vector3(510F, 500F, 1080F);
		Vector3 bb = new Vector3(-510F, -20F, -1080F);
		ball = new BallActor(ballPath, ballTexture, ballReflection, 1, bt, bb, restitutionValue);
		ball.setSpawnPoint(startX, startY, startZ);
		ball.setPosition(startX, startY, startZ);
		// The ball follows any setActive call made before loading.
		ball.setActive(active);
		ball.setVisible(active);
		forward.setX(data.getValueAsFloat("forwardX"));
		forward.setY(data.getValueAsFloat("forwardY"));
		forward.setZ(data.getValueAsFloat("forwardZ"));
		up.set(0, 1.0f, 0);
		// right is derived so the camera basis stays consistent with the configured forward.
		right.setCross(up, forward);
		camera.setPosition(startX, startY, startZ);
		camera.setForward(forward.x, forward.y, forward.z);
		camera.setUp(up.x, up.y, up.z);
		camera.setRight(right.x, right.y, right.z);
		camera.updateTransform();
		powerMeter = new SwingMeter();
		DataStorage meterData = data.getKey("powerMeter");
		if(meterData == null)
			return;
		powerMeter.load(meterData);
		powerMeter.setListener(this);
		GameObject.assets.scene.addDrawable(powerMeter);
		timer = new CountdownTimer();
		timer.setListener(this);
		timer.setPosition(519, 0);
		DataStorage tData = data.getKey("timer");
		if(tData == null)
			return;
		timer.load(tData);
		timer.setMode(1);
		// Mode 1 with the configured limit; counting starts only once the first kick calls start.
		timer.setTime(data.getValueAsFloat("timeLimit"));
		GameObject.assets.scene.addDrawable(timer);
		scoreboard = new DigitDisplay();
		scoreboard.setPosition(30, 42);
		DataStorage scoreboardData = data.getKey("scoreboard");
		if(scoreboardData == null)
			return;
		scoreboard.load(scoreboardData);
		GameObject.assets.scene.addDrawable(scoreboard);
		followCamera = new CameraRig();
		followCamera.setEnabled(true);
    	followCamera.setFollowsTarget(true);
    	followCamera.setPushesTarget(true);
    	followCamera.setTarget(camera);
    	followCamera.setDistance(600);
    	followCamera.setPosition(0, 280, 800);
    	followCamera.setDirection(0, 0.4f, -1.0f);
    	followCamera.setAimHeight(150);
    	followCamera.setBounds(-500, 0, -2000, 500, 1000, 2000);
		crowdClips[0] = GameObject.assets.getSharedAudioClip("sounds/crowd.wwv");
		crowdClips[1] = GameObject.assets.getSharedAudioClip("sounds/crowd2.wwv");
		crowdClips[2] = GameObject.assets.getSharedAudioClip("sounds/crowd3.wwv");
		hitSoftClip = GameController.loadClip("sounds/objhit2.wwv");
		hitHardClip = GameController.loadClip("sounds/objhit1.wwv");
		// Crowd sound runs only when the first crowd clip loaded.
		crowdEnabled = (crowdClips[0] != null);
		bigReactionClip = GameObject.assets.getSharedAudioClip("sounds/big reaction.wwv");
		for(int count = 0; count < crowdTimers.length; count++) {
			// Channels are staggered: channel 0 starts at once and channel 1 after 1.5 s.
			crowdTimers[count] = 1.5f*count;
			crowdIndex[count] = 0;
		}
		meepClip = GameObject.assets.getSharedAudioClip("sounds/meeeep.wwv");
		goalClip = GameController.loadClip("sounds/thatsagoal.wwv");
		loaded = true;
		// State 1 makes onTick wait for isFinished before activating.
		state = 1;
	}
	
	/**
	 * Deletes owned objects and drops references; clearing loaded makes any later onTick return at
	 * once.
	 */
	public final void delete()
	{
		if(disposed)
			return;
		
		GameObject.unregister(this);

		if(arena != null)
			arena.delete();
		arena = null;
		
		if(ball != null)
			ball.delete();
		ball = null;
		
		if(timer != null)
			timer.delete();
		timer = null;
		
		if(scoreboard != null)
			scoreboard.delete();
		scoreboard = null;
		
		if(powerMeter != null)
			powerMeter.delete();
		powerMeter = null;
	
		if(followCamera != null) 
			followCamera.delete();
		followCamera = null;

		if(camera != null)
			camera.delete();
		camera = null;
		
		game = null;
		
		for(int index = 0; index < actors.length; index++)
		{
			actors[index].delete();
			actors[index] = null;
		}
		actors = null;
	
		playerPos = null;
		
		scratch = null;
		
		target = null;
		
		disposed = true;
		
		for(int index = 0; index < crowdClips.length; index++) 
		{
			crowdClips[index] = null;
		}
		
		crowdClips = null;
		bigReactionClip = null;
		meepClip = null;
		
		crowdTimers = null;
		shotPos = null;
		loaded = false;
		hitSoftClip = null;
		hitHardClip = null;
		goalClip = null;
	}
	
	public final void onSwingStarted(SwingMeter meter)
	{
	}
	
	/**
	 * Raises the player's skill from this round's hits, reports the result, stops the timer and
	 * parks the game in state 0.
	 */
	private final void endRound()
	{
		int selectedIndex = game.getSelection();
		
		// how much to adjust this player's stats
		int adjust = 0;
		
		int id = level.matrix[selectedIndex][0];
		
		TextLoader textLoader = GameController.instance.textTable;
	
		String message = "";
		
		adjust = (lastTargetsHit + 1) - level.matrix[selectedIndex][2];

		// change level.matrix based on the skill change and save changes to the
		// database
		
		if(adjust > 0)
		{
			int ability = 1;
			
			int skill = level.matrix[selectedIndex][2];
			
			// keep the new skill within 10 to 20
			int newSkill = Math.max(10, Math.min(20, skill + adjust));

			level.matrix[selectedIndex][2] = newSkill;

			game.updatePlayerButtons();
			
			// Outside mode 7, the change is sent as a request with code 4, the same code
			// SkillUpdateResult carries.
			if(GameController.instance.getMode() != 7)
			{
				message = GameController.instance.matchFactory.buildSkillQuery(id, ability, adjust);
				
				GameController.instance.matchFactory.request(4, message,
						GameController.instance);
			}

			message = textLoader.getLine(13);
		}
		else
		{
			message = textLoader.getLine(14);
		}

		GameController.instance.menuManager.enqueueMessage(5, message, 1);
		timer.stop();
		GameController.playClip(meepClip, 255, false);
		state = 0;
	}	
}
