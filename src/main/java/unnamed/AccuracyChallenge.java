/*
 * Runs a timed kicking drill in which the player stops the accuracy meter and the ball flies
 * toward the reading's point near a goal target, and each goal counted bumps the scoreboard.
 * loadState builds the arena, ball, meter, timer, scoreboard, camera and sounds, and sets state 1.
 * onTick then drives a state machine: loading (1), aiming (3), kick wind-up (4, 8), ball in flight
 * (9), and target slide (7), which returns to 3. The meter calls handleEvent, the input layer
 * calls onStatus, and the countdown calls onTimeUp. The round ends in endRound when time runs out
 * or winTarget goals are reached, and it may raise the player's rating. The ballTarget vector is
 * shared scratch space for several methods, so its value never lasts across calls.
 */
package unnamed;

import com.oblario.data.DataStorage;

import oblario.webdriver.WTActor;
import oblario.webdriver.WTAudioClip;
import oblario.webdriver.WTContainer;
import oblario.webdriver.WTGroup;

/**
 * Practice kicking view: the player kicks at a goal target that slides to a new spot after each
 * attempt, scoring goals until the countdown expires or the level's numtowin goals are reached.
 */
public final class AccuracyChallenge extends BallGameBase
implements AccuracyMeterListener, TimeUpListener, Handler
{
  private GameController controller;
  private Arena arena;
  private BallActor ball;
  private ActorGroup[] players              = new ActorGroup[2];
  private AccuracyMeter accuracyMeter;
  private CountdownTimer timer;
  private DigitDisplay scoreboard;
  private Vector3 inputDirection;
  private Vector3 tempVector;
  private Vector3 forward;
  private Vector3 up;
  private Vector3 right;
  /**
   * 0 after endRound, 1 while loading, 3 aiming, 4 and 8 winding up the kick, 9 ball in flight, 7
   * goal target sliding.
   */
  private int state;
  private int counter                       = 0;
  private float horizontalInput;
  private float verticalInput;
  private float passSpeed                   = 30.0F;
  private boolean loaded;
  private boolean paused;
  private boolean active;
  private boolean arenaReady;
  private boolean inputReady                 = false;
  private CameraRig camera;
  private float stateTime;
  private Actor aim;
  private boolean justStarted;
  private Settings settings;
  private boolean destroyed;
  private Vector3 ballTarget                = new Vector3();
  private Vector3 playerPos                 = new Vector3();
  private Vector3 groupPos;
  private Vector3 groupTarget;
  private WTGroup goalGroup;
  private int goalsScored;
  private boolean onTarget                  = false;
  private SpriteGroup goalTarget;
  private WTAudioClip whistle;
  private WTAudioClip slideClip;
  private WTAudioClip krunkClip;
  private WTAudioClip goalClip;
  private WTAudioClip[] crowdClips         = new WTAudioClip[3];
  /**
   * Two independent crowd channels, each with its own countdown and its own index into crowdClips.
   */
  private float[] crowdTimers               = new float[2];
  private int[] crowdIndex                  = new int[crowdTimers.length];
  private boolean crowdEnabled              = false;
  private float crowdCooldown               = 0.0F;
  private WTAudioClip bigReaction;
  private int winTarget                     = 0;
  private Vector3 kickTarget                = new Vector3();
  private float kickTimer;
  private boolean kickPending;
  /**
   * Seconds until the second player next picks a new spot. The first wait is 2 s and later waits
   * are 1.5 s.
   */
  private float passTimer                   = 2.0F;

  //Places the first player behind the ball, facing along the aim
  private final void resetBallPosition()
  {
    // The point is the ball position moved 100 units back along the aim direction,
    // flattened to the ground.
    ballTarget.copy(aim.forward);
    ballTarget.scale(-100.0F);
    ballTarget.add(ball.getPhysicsVector());
    ballTarget.y = 0.0F;
    players[0].getAt(0).setPosition(ballTarget);
    // Gives the player the ball's position as the second target argument, next to the ground point
    // it now stands on.
    players[0].getAt(0).setMoveTarget(ballTarget, ball.getPhysicsVector());
    players[0].getAt(0).setForward(aim.forward.x, aim.forward.y, aim.forward.z);
  }

  /**
   * Every 1.5 s, sends the second player to a fresh spot around the first player. Nothing happens
   * while the second group is empty.
   */
  private final void updatePassTimer(float dt)
  {
    if (players != null
        && players[1] != null
        && players[1].items.size() > 0) {
      passTimer -= dt;
      if (passTimer <= 0.0F) {
        passTimer = 1.5F;

        // ballTarget is rebuilt from scratch here, so whatever another method left in it is
        // discarded.
        Vector3.difference(groupPos, players[0].getAt(0).position, ballTarget);
        ballTarget.scale(players[0].getAt(0).position.z * 0.35F); //35%
        int offset = (int)(Math.random() * 5.0);
        ballTarget.rotateY(offset * 16.0F - 40.0F); // random angle between -40 and 24
        // The rotated offset is taken relative to the first player, so the new spot always sits
        // around that player.
        ballTarget.add(players[0].getAt(0).position);

        players[1].getAt(0).setMoveTarget(ballTarget, players[0].getAt(0).position);
      }
    }
  }

  private final void randomizeGoalTarget()
  {
    // The five picks give x values of -332, -166, 0, 166 or 332, spaced 166 apart and centred on
    // 0.
    int targetX = (int)(Math.random() * 5.0) * 166 - 332;
    // Height falls in [180, 255) and depth is fixed at -1050, so only x and y vary between
    // attempts.
    groupTarget.set(targetX, (float)Math.random() * 75.0F + 180.0F, -1050.0F);
  }

  public final void onTimeUp(CountdownTimer t)
  {
    endRound();
  }

  /**
   * Setting inputReady is one of the four conditions isFinished waits on before play leaves
   * loading.
   */
  public final void onInput(DbResult d)
  {
    settings                              = (Settings)d;
    inputReady                            = true;
    spawnPlayers();
  }

  private final void spawnPlayers()
  {
    // These are the same pitch bounds loadState gives the ball, so players and ball share one play
    // area.
    Vector3 boundsMax = new Vector3(510.0F, 500.0F, 1080.0F);
    Vector3 boundsMin = new Vector3(-510.0F, -20.0F, -1080.0F);
    ballTarget.setZero();
    players[0].configure(settings.team, players[1], boundsMax, boundsMin, ballTarget, 0, 60.0F, 60.0F);

    // The first player stands 100 units on +z from the ball's start, on the ground, facing -z
    // toward the goal.
    playerPos.copy(ball.getPhysicsVector());
    playerPos.z            += 100.0F;
    playerPos.y                = 0.0F;
    // The selected row of settings.matrix supplies columns 1 to 5 as appearance settings. endRound
    // reads column 0 and column 4 of the same row.
    int c                      = controller.getSelection();

    int[] actorSettings        = new int[5];
    actorSettings[0]           = settings.matrix[c][1];
    actorSettings[1]           = settings.matrix[c][2];
    actorSettings[2]           = settings.matrix[c][3];
    actorSettings[3]           = settings.matrix[c][4];
    actorSettings[4]           = settings.matrix[c][5];

    SoccerPlayer soccer        = players[0].spawnActor(ballTarget, 0.0F, playerPos, actorSettings, 1, false, 1, false);
    soccer.setPosition(playerPos);
    soccer.inPlay              = false;
    soccer.canKick             = false;
    soccer.setMode(0);
    soccer.setMoveTarget(soccer.position, ballTarget);
    soccer.setForward(0.0F, 0.0F, -1.0F);

    // The second group is always configured with team value 9, whatever was chosen for the first.
    c                          = 9;
    ballTarget.setZero();
    players[1].configure(c, players[0], boundsMax, boundsMin, ballTarget, 0, 60.0F, 60.0F);

    // This shifts the second player's first setting by one, so it differs from the first player's.
    // It wraps 23 to 24 and then to 1.
    actorSettings[0]++;
    if (actorSettings[0] >= 24) {
      actorSettings[0] = 1;
    }
    ballTarget.setZero();
    playerPos.setZero();
    // The second player spawns at the origin, facing +z back toward the first player, with
    // tackling switched off.
    soccer               = players[1].spawnActor(ballTarget, 300.0F, playerPos, actorSettings, 1, false, 1, false);
    soccer.setPosition(playerPos);
    soccer.inPlay        = false;
    soccer.canKick       = false;
    soccer.setMode(1);
    soccer.setState(3);
    soccer.setForward(0.0F, 0.0F, 1.0F);
    soccer.setActorVisible(true);
    soccer.setAllowTackle(false);

    actorSettings        = null;
    soccer               = null;
  }

  public AccuracyChallenge() 
  {
    destroyed = false;
    GameObject.register(this);
    loaded       = false;
    paused       = false;
    inputDirection                 = new Vector3();
    tempVector                     = new Vector3();
    forward                        = new Vector3(0.0F, 0.0F, 1.0F);
    up                             = new Vector3(0.0F, 1.0F, 0.0F);
    right                          = new Vector3(1.0F, 0.0F, 0.0F);
    aim                            = new Actor();
    for (int i = 0; i < players.length; i++) {
      players[i] = new ActorGroup();
    }
    groupPos                       = new Vector3();
    groupTarget                    = new Vector3();
  }

  /**
   * Visibility changes only run when the flag actually flips after loading. If it flips before
   * loading, the method returns at once and the state is not touched either.
   */
  public final void setActive(boolean active)
  {
    if (this.active != active) {
      this.active = active;
      if (!loaded) {
        return;
      }
      arena.setVisible(active);
      timer.setActive(active);
      scoreboard.setActive(active);
      accuracyMeter.setActive(active);
      ball.setActive(active);
      ball.setVisible(active);
      players[0].getAt(0).setActorVisible(active);
      if (active) {
        GameObject.assets.add(goalGroup);
      } else {
        GameObject.assets.remove(goalGroup);
      }
      // The goal gets a new random target and is snapped straight to it by copying into groupPos,
      // so no slide happens here.
      randomizeGoalTarget();
      groupPos.copy(groupTarget);
      goalGroup.setPosition(groupPos.x, groupPos.y, groupPos.z);
    }
    // On each activation the ball is held still and play returns to aiming, even when the flag did
    // not change.
    if (active) {
      ball.setStopped(true);
      state   = 3;
    }
  }

  /**
   * Converts the meter reading into a kick target near the goal group. Inputs under 0.25 on both
   * axes mark the kick as on target, which is the only case a goal can count in state 9.
   */
  public final void handleEvent(AccuracyMeter m)
  {
    horizontalInput = m.getHorizontalValue();
    verticalInput = m.getVerticalValue();
    // The test reads the raw readings before any scaling, so the lateral offset added below does
    // not affect it.
    onTarget                  = ((Math.abs(horizontalInput) < 0.25F) && (Math.abs(verticalInput) < 0.25F));
    inputDirection.copy(groupPos);
    // Each unit of reading moves the aim point 64 units, sideways or up, from the goal group's
    // centre.
    inputDirection.x     += 64.0F * horizontalInput;
    inputDirection.y     += 64.0F * verticalInput;
    // The point is turned into a vector from the ball and doubled, and its height is cut to 60%,
    // before being made absolute again. For example, a ball at the origin, goal at (0,200,-1050)
    // and readings (0.1,0.2) give (6.4,212.8,-1050), then (12.8,425.6,-2100) doubled, then y
    // 255.36.
    inputDirection.subtract(ball.getPhysicsVector());
    inputDirection.scale(2.0F);
    inputDirection.y *= 0.6F;
    inputDirection.add(ball.getPhysicsVector());
    ball.setStopped(false);
    ball.setEnabled(true);
    kickTarget.copy(inputDirection);
    // State 4 starts the kick animation on the next tick, and the ball itself is kicked from state
    // 8.
    state         = 4;
  }

  public final void onStatus(int i, String s, float t)
  {
    // Kick input is accepted only while aiming. The tick clears kickPending after 0.25 s, so a
    // held or repeated kick advances the meter at most once in that window.
    if (state != 3) {
      return;
    }
    // The first status after a reset is dropped when its t is zero, so an input still held from
    // the previous kick does not fire at once.
    if (justStarted) {
      justStarted   = false;
      if (t == 0.0F) {
        return;
      }
    }
    if (kickPending) {
      return;
    }
    if ((s.equalsIgnoreCase("kick")
         || s.equalsIgnoreCase("goalkick"))
        && t > 0.0F) {
      accuracyMeter.advanceState();
      kickPending     = true;
      kickTimer       = 0.25F;
    }
  }

  private final void updateCrowdSounds(float dt)
  {
    // crowdEnabled depends only on the first crowd clip loading, so the other slots may be null. A
    // null slot waits only the random part.
    if (crowdEnabled) {
      crowdCooldown -= dt;
      if (crowdCooldown <= 0.0F) {
        crowdCooldown = 0.0F;
        for (int i = 0; i < crowdTimers.length; i++) {
          crowdTimers[i] -= dt;
          if (crowdTimers[i] < 0.0F) {
            crowdIndex[i] += 1;
            if (crowdIndex[i] >= crowdClips.length) {
              crowdIndex[i] = 0;
            }
            if (crowdClips[crowdIndex[i]] != null) {
              // Playback length is in milliseconds, so the wait is the clip's length in seconds
              // plus up to one random second before the channel moves on.
              crowdTimers[i] = crowdClips[crowdIndex[i]].getPlaybackLength()/1000.0F;
            } else {
              crowdTimers[i] = 0.0F;
            }
            crowdTimers[i] += (float)Math.random();
            // The second argument is random in 32 to 63, so repeated crowd clips vary.
            GameController.playClip(crowdClips[crowdIndex[i]], 32 + (int)(Math.random()*32.0), false);
          }
        }
      }
    }
  }

  public final void onStart()
  {
    // The sliding sound loops, so it is restarted here if play resumes while the target is still
    // moving.
    if (state == 7) {
      GameController.playClip(slideClip, 96, true);
    }
  }

  public final int onTick(float dt)
  {
    if (!loaded) {
      return 0;
    }
    // Counts down the kick debounce that onStatus sets.
    if (kickPending) {
      kickTimer      -= dt;
      if (kickTimer <= 0.0F) {
        kickTimer      = 0.0F;
        kickPending    = false;
      }
    }
    //Update Groups (Actors)
    for (int i = 0; i < players.length; i++) {
      if (players[i] != null) {
        players[i].updateAll(dt);
      }
    }
    if (arena != null) {
      arena.advanceProps(dt);
    }
    if (ball != null) {
      ball.update(dt);
    }
    // The second player does not run its pass timer during loading, while the players may not
    // exist yet.
    if (state != 1) {
      updatePassTimer(dt);
    }
    updateCrowdSounds(dt);
    switch(state) {
      case 1: //loading
        if (isFinished()) {
          setActive(true);
          state        = 3;
        }
        break;
      case 3: //aiming/waiting (when game is polling for kick status)
        // onTarget is cleared every aiming tick, so only the latest meter reading from handleEvent
        // can count for the coming flight.
        onTarget         = false;
        accuracyMeter.update(dt);
        break;
      case 4:
        players[0].getAt(0).playMotion(28, false, 0.0F, true);
        stateTime    = 0.0F;
        state        = 8;
        break;
      case 5:
        stateTime      += dt;
        if (stateTime > 0.8F) {
          players[0].getAt(0).resetCycle();
          players[0].getAt(0).playMotion(32, false, 0.0F, false);
          state        = 9;
        }
        break;
      case 7: //flying goal target
        // The target moves 10 units per tick. If it is off height 180 it first moves toward 180,
        // then it slides in x, then it moves in y to its target. Any axis within 20 units snaps.
        // For example, from (0,230) to (166,200): y steps down to 190, x steps to 160 and snaps to
        // 166, then y snaps to 200.
        if (Math.abs(groupPos.x - groupTarget.x) < 20.0F) {
          groupPos.x = groupTarget.x;
          if (Math.abs(groupPos.y - groupTarget.y) < 20.0F) {
            groupPos.y = groupTarget.y;
            GameController.stopClip(slideClip);
            GameController.playClip(krunkClip, 96, false);
            state = 3;
          } else {
            groupPos.y += groupPos.y < groupTarget.y ? 10.0F : -10.0F;
          }
        } else if (Math.abs(groupPos.y - 180) < 20) {
          groupPos.x += groupPos.x < groupTarget.x ? 10.0F : -10.0F;
        } else {
          groupPos.y += (groupPos.y < 180) ? 10.0F : -10.0F;
        }
        goalGroup.setPosition(groupPos.x, groupPos.y, groupPos.z);
        break;
      case 8: //start kick
        stateTime += dt;
        // This 0.65 s wait lets the kick motion reach contact before the ball is launched.
        if (stateTime > 0.65F) {
          ball.kickTowards(kickTarget, kickTarget.y, 10000000.0F);
          GameController.playClip(SoccerPlayer.gameKick, -1, false);
          // Updating the ball again right after the kick applies the launch in the same tick.
          ball.update(dt);
          stateTime = 0.0F;
          state     = 9;
        }
        break;
      case 9: //after the ball is kicked
        stateTime                  += dt;
        // A goal is judged once, on the first bounce, and only within 200 units of the target's
        // centre. An off-target kick never scores, even if it lands close.
        if ((onTarget)
            && (ball.physics.hasBounced())) {
          onTarget                      = false;
          if (groupPos.distance(ball.getPhysicsVector()) < 200.0F) { //Goal!
            GameController.playClip(goalClip, -1, false);
            goalsScored            += 1;
            scoreboard.setValue(goalsScored);
            // The red corona marker is shown only when low detail is off.
            if (!GameConfig.isLowDetail()) {
              GameObject.assets.add(goalTarget.group);
              goalTarget.setPosition(groupPos.x, groupPos.y, groupPos.z);
            }
            if (goalsScored >= winTarget) {
              endRound();
            }
          }
        }
        // Four seconds after the kick, the ball, aim and player are reset and the meter speeds
        // up by 0.5, capped at 6.
        if (stateTime > 4.0F) { // Manual reset
          GameObject.assets.remove(goalTarget.group);
          ball.setStopped(true); 
          ball.setEnabled(false); 
          ball.setPosition(ball.spawnPoint.x, ball.spawnPoint.y, ball.spawnPoint.z);
          aim.setPosition(ball.spawnPoint.x, ball.spawnPoint.y, ball.spawnPoint.z);
          aim.setForward(forward.x, forward.y, forward.z);
          aim.setUp(up.x, up.y, up.z);
          aim.setRight(right.x, right.y, right.z);
          aim.updateTransform();
          // For example, a speed of 5.8 becomes 6.0 and then stays there.
          float speed = Math.min((accuracyMeter.getSpeed() + 0.5F), 6.0F);
          accuracyMeter.setSpeed(speed);
          accuracyMeter.start();
          resetBallPosition();
          randomizeGoalTarget();
          // justStarted lets onStatus skip a zero-time status once aiming resumes after the slide.
          justStarted             = true;
          state                   = 7;
          GameController.playClip(slideClip, 96, true);
        }
        break;
    }
    // The countdown ticks in every state, including 0, and its expiry reaches endRound through
    // onTimeUp.
    timer.tick(dt);
    return 0;
  }

  public final void handle(Arena a)
  {
    arenaReady = true;
  }

  /**
   * arenaReady comes from the arena's load callback through handle(Arena). inputReady comes from
   * onInput.
   */
  public final boolean isFinished()
  {
    if ((!loaded) || (!arenaReady) || (!inputReady) || (!players[0].allLoaded())) {
      return false;
    }
    return true;
  }

  public final void onEnd()
  {
    if (state == 7) {
      GameController.stopClip(slideClip);
    }
    if (timer !=  null) {
      timer.stopSound();
    }
  }

  /**
   * Each missing key returns early with loaded still false. Then onTick does nothing and
   * isFinished never reports true.
   */
  public final void loadState(GameController c, DataStorage data)
  {
    controller       = c;
    arenaReady       = false;
    arena            = new Arena();
    DataStorage keys = data.getKey("arena");
    if (keys == null) {
      return;
    }
    arena.loadConfig(keys);
    arena.setLoadListener(this);
    // numtowin sets winTarget, the goal count that ends the round early in state 9.
    winTarget = data.getValueAsInt("numtowin");
    keys           = data.getKey("ball");
    if (keys == null) {
      return;
    }
    String ballPath  = keys.getValueAsString("ballPath");
    float sPosX      = keys.getValueAsFloat("startX");
    float sPosY      = keys.getValueAsFloat("startY");
    float sPosZ      = keys.getValueAsFloat("startZ");
    String t         = keys.getValueAsString("ballTexture");
    String cubeName  = keys.getValueAsString("ballReflection");
    float elasticity = keys.getValueAsFloat("elasticity");
    // A missing or zero elasticity falls back to 0.15.
    if (elasticity      == 0.0F) {
      elasticity = 0.15F;
    }
    ball             = null;
    Vector3 boundsMax      = new Vector3(510.0F, 500.0F, 1080.0F);
    Vector3 boundsMin      = new Vector3(-510.0F, -20.0F, -1080.0F);
    ball             = new BallActor(ballPath, t, cubeName, 1, boundsMax, boundsMin, elasticity);
    ball.setSpawnPoint(sPosX, sPosY, sPosZ);
    ball.setPosition(sPosX, sPosY, sPosZ);
    ball.setActive(active);
    ball.setVisible(active);
    forward.setX(data.getValueAsFloat("forwardX"));
    forward.setY(data.getValueAsFloat("forwardY"));
    forward.setZ(data.getValueAsFloat("forwardZ"));
    up.set(0.0F, 1.0F, 0.0F);
    // right is the cross of up and the loaded forward, giving the aim actor a full frame for the
    // camera to follow.
    right.setCross(up, forward);
    aim.setPosition(sPosX, sPosY, sPosZ);
    aim.setForward(forward.x, forward.y, forward.z);
    aim.setUp(up.x, up.y, up.z);
    aim.setRight(right.x, right.y, right.z);
    aim.updateTransform();
    accuracyMeter       = new AccuracyMeter();
    keys                = data.getKey("accuracyMeter");
    if (keys            == null) {
      return;
    }
    accuracyMeter.loadSettings(keys);
    // Each round's meter starts at speed 1.5, and every reset adds 0.5 up to 6.
    accuracyMeter.setSpeed(1.5F);
    accuracyMeter.setPosition(10, 352);
    accuracyMeter.setListener(this);
    accuracyMeter.start();
    GameObject.assets.scene.addDrawable(accuracyMeter);
    timer                                       = new CountdownTimer();
    timer.setListener(this);
    timer.setPosition(519, 0);
    keys                = data.getKey("timer");
    if (keys            == null) {
      return;
    }
    timer.load(keys);
    timer.setMode(1);
    timer.setTime(data.getValueAsFloat("timeLimit"));
    timer.start();
    GameObject.assets.scene.addDrawable(timer);
    scoreboard          = new DigitDisplay();
    scoreboard.setPosition(30, 42);
    keys                = data.getKey("scoreboard");
    if (keys            == null) {
      return;
    }
    scoreboard.load(keys);
    GameObject.assets.scene.addDrawable(scoreboard);

    camera              = new CameraRig();
    camera.setEnabled(true);
    camera.setFollowsTarget(true);
    camera.setPushesTarget(true);
    camera.setTarget(aim);
    camera.setDistance(600.0F);
    camera.setPosition(0.0F, 280.0F, 800.0F);
    camera.setDirection(0.0F, 0.4F, -1.0F);
    camera.setAimHeight(150.0F);
    camera.setBounds(-500.0F, 0.0F, -2000.0F, 500.0F, 1000.0F, 2000.0F);
    goalGroup           = GameObject.webDriver.createGroup();
    WTActor a2          = GameObject.webDriver.createActor(new StringBuffer().append(GameObject.basePath).append("actors/target/goal_target.wsad").toString(), 2);
    goalGroup.addObject(a2);
    goalGroup.setRotation(1.0F, 0.0F, 0.0F, 180.0F);
    goalTarget          = new SpriteGroup();
    goalTarget.createSprite("images/corona/corona_red.wjp");
    whistle             = GameObject.assets.getSharedAudioClip("sounds/meeeep.wwv");
    goalClip            = GameController.loadClip("sounds/thatsagoal.wwv");
    slideClip           = GameObject.assets.getSharedAudioClip("sounds/sliding1.wwv");
    krunkClip           = GameController.loadClip("sounds/krunk.wwv");
    crowdClips[0]       = GameObject.assets.getSharedAudioClip("sounds/crowd.wwv");
    crowdClips[1]       = GameObject.assets.getSharedAudioClip("sounds/crowd2.wwv");
    crowdClips[2]       = GameObject.assets.getSharedAudioClip("sounds/crowd3.wwv");
    crowdEnabled        = (crowdClips[0] != null);
    bigReaction         = GameObject.assets.getSharedAudioClip("sounds/big reaction.wwv");
    for (int i = 0; i < crowdTimers.length; i++) {
      crowdTimers[i]    = i * 2.5F;
      crowdIndex[i]     = 0;
    }
    // These are set only after every part above has loaded, so the loading state begins with
    // complete objects.
    loaded              = true;
    state               = 1;
  }

  public final void delete()
  {
    // The destroyed flag makes a repeated delete a no-op.
    if (destroyed) {
      return;
    }
    GameObject.unregister(this);
    if (arena != null) {
      arena.delete();
    }
    arena             = null;
    if (ball != null) {
      ball.delete();
    }
    ball              = null;
    if (timer != null) {
      timer.delete();
    }
    timer             = null;
    if (scoreboard != null) {
      scoreboard.delete();
    }
    scoreboard        = null;
    if (accuracyMeter != null) {
      accuracyMeter.delete();
    }
    accuracyMeter     = null;
    if (camera  != null) {
      camera.delete();
    }
    camera            = null;
    if (aim != null) {
      aim.delete();
    }
    aim               = null;
    GameObject.assets.remove(goalGroup);
    if (goalGroup != null) {
      goalGroup.detach();
    }
    goalGroup         = null;
    controller        = null;
    for (int i = 0; i < players.length; i++) {
      players[i].delete();
      players[i]      = null;
    }
    players           = null;
    playerPos         = null;
    ballTarget        = null;
    loaded            = false;
    groupTarget       = null;
    destroyed         = true;
    whistle           = null;
    slideClip         = null;
    krunkClip         = null;
    if (goalTarget != null) {
      GameObject.assets.remove(goalTarget.group);
    }
    goalTarget        = null;
    for (int i = 0; i < crowdClips.length; i++) {
      crowdClips[i]   = null;
    }
    crowdClips        = null;
    bigReaction       = null;
    kickTarget        = null;
    crowdTimers       = null;
    goalClip          = null;
  }

  /**
   * For example, 6 goals against a stored rating of 10 give 2.
   */
  private final int computeScoreDelta()
  {
    int c          = controller.getSelection();
    return goalsScored * 2 - settings.matrix[c][4];
  }

  private final void endRound()
  {
    GameController.stopClip(slideClip);
    GameController.playClip(whistle, -1, false);
    int c                    = controller.getSelection();
    int ratingColumn         = 4;
    // Column 0 of the selection's row identifies the player in the skill query, and column 4 is
    // the rating being adjusted.
    int i                    = settings.matrix[c][0];
    int valueIndex           = 3;
    int delta                = computeScoreDelta();
    TextLoader st            = GameController.instance.textTable;
    String dialog            = "";
    String message;
    if (delta                > 0) {
      // The new rating is clamped to 10..20. For example, 10 + 2 gives 12, and 19 + 3 is capped at
      // 20.
      int temp               = Math.max(10, Math.min(20, settings.matrix[c][ratingColumn] + delta));
      settings.matrix[c][ratingColumn]  = temp;
      controller.updatePlayerButtons();
      // In mode 7 the rating changes locally without the skill request.
      if (GameController.instance.getMode() != 7) {
        dialog    = GameController.instance.matchFactory.buildSkillQuery(i, valueIndex, delta);
        GameController.instance.matchFactory.request(4, dialog, GameController.instance);
      }
      message     = st.getLine(13);
    } else {
      message     = st.getLine(14);
    }
    GameController.instance.menuManager.enqueueMessage(5, message, 1);
    timer.stop();
    // State 0 has no case in onTick, so play halts while the scene keeps updating.
    state         = 0;
  }
}
