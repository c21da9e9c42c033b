/*
 * Runs one soccer match as a per-frame state machine. loadState reads level data, sounds, timer
 * and camera, and onInput supplies the match settings. onTick then moves through setup, an intro,
 * kickoff, play, goal handling and the closing result. onStatus turns key messages into moves and
 * actions for the flagged actor of team 0, while checkGoal and recordGoal keep score in each
 * ActorGroup's state field. The cage doors, crowd loop and smoothed camera are advanced from
 * onTick, sharing the stateTimer, subTimer and subState counters. endMatch reports some results
 * and queues the closing message, and delete releases everything once.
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

public final class SoccerGame extends BallGameBase implements WTConstants, WTOnLoadEvent, Handler, TimeUpListener
{
  private GameController           controller;

  /**
   * Phase of the onTick state machine. It starts at 1, which runs setup; 0 has no case, so after
   * the match ends only the shared per-frame updates run.
   */
  private int                      state = 1;

  /**
   * active becomes true only near the end of loadState. visible records the last value passed to
   * setActive even while active is false.
   */
  private boolean                  active, visible;
  public Arena                     arena;
  public ActorGroup                players[] = new ActorGroup[2];
  private Vector3                  tmpVector = new Vector3();
  private Vector3                  focusPoint = new Vector3();
  private Vector3                  cameraOffset = new Vector3();
  protected boolean                started = false;

  protected float                  speed = 0.0f, delayTimer = 0.0f, cameraSpeed = 10.0f;
  public BallActor                 ball;
  public CameraRig                 camera;

  public int                       matchIndex;

  private float                    idleTime = 20.0f;

  public boolean                   locked = false;
  /**
   * Countdown for timed phases such as the goal celebration, the kickoff wait and the closing
   * delay. It is decremented by step and tested against zero.
   */
  private float                    stateTimer = 0.0f;
  private DataStorage              storage;
  public Vector3                   zones[] = new Vector3[8];

  public float                     zoneRadii[] = new float[8];
  public Vector3                   startPositions[] = new Vector3[8];
  public Vector3                   boundsMin = new Vector3(), boundsMax = new Vector3();

  public Vector3                   goals[] = new Vector3[2];
  private float                    goalRadius, goalHeight;

  private WTAudioClip              crowdClips[] = new WTAudioClip[3];
  private WTAudioClip              netSound;
  private Vector3                  upperCagePos = new Vector3();

  private WTAudioClip              slideSound;
  private WTAudioClip              whistleSound;
  private WTAudioClip              hitSound;
  private WTAudioClip              krunkSound;

  /**
   * One countdown per crowd channel. When a channel's countdown goes negative, updateCrowd starts
   * that channel's next clip.
   */
  private float                    crowdTimers[] = new float[2];
  private int                      crowdIndices[] = new int[crowdTimers.length];
  private boolean                  crowdEnabled = false;
  private float                    crowdTimer = 0.0f;
  private WTAudioClip              bigReactionSound;
  private CollidableActor          lowerCage;
  private float                    lowerCageOffset = 0.0f;
  private Vector3                  lowerCagePos = new Vector3();
  /**
   * Lower door phase: 0 closed, 1 open, 2 opening, 3 closing. It is read by animateLowerCage and
   * by the match intro, which waits on 0 and 1.
   */
  private int                      lowerCageState = 0;
  private CollidableActor          upperCage;
  private float                    upperCageOffset = 0.0f;
  private int                      upperCageState = 0;
  private boolean                  cageFlag = false;
  private boolean                  matchSet = false;
  private CountdownTimer           timer;
  private final static int[]       stateCodes = {1, 2, 3, 4, 5, 6};
  private int                      subPhase = 0;
  private int                      playerIndex = 0;
  /**
   * Clamped at zero by updateMatchSequence and updateCameraIntro, so their equality tests against
   * 0.0f hold once it has run out.
   */
  private float                    subTimer = 0.0f;
  /**
   * Counts special key sequences recognised in onStatus. endMatch passes it on in reports and
   * shows it times 50.
   */
  private int                      bonusCount;
  /**
   * Step within the intro. The match intro and the camera intro share it, and both start from 1.
   */
  private int                      subState = 1;
  private MatchSettings            matchConfig = null;
  private KeySequenceTracker       input;
  private boolean                  disposed;
  /**
   * Chooses the far or near camera offset in setCameraFar. It is flipped when the togglecamera key
   * is released.
   */
  private boolean                  cameraFar;
  private Actor                    cameraTarget;
  private SpriteGroup              corona;
  /**
   * While nonzero during play, it counts down. When it runs out, it resets the ball's lower y
   * bound to boundsMax.y.
   */
  private float                    resetTimer;
  private DigitDisplay             scoreboards[] = new DigitDisplay[2];
  private float                    ballTimer = 0.0f;
  /**
   * Last five camera focus points. updateCamera averages them to smooth the camera target.
   */
  private Vector3                  ballHistory[] = new Vector3[5];

  private WTAudioClip              goalSound;
  private WTAudioClip              spareSound;
  private WTAudioClip              firstGoalSound;
  private WTAudioClip              goHomeSound;
  private WTAudioClip              laughSound;
  private WTAudioClip              respectSound;
  private WTAudioClip              byeSound;
  /**
   * Match length handed to the countdown timer. endMatch subtracts the remaining time from it to
   * get the elapsed seconds.
   */
  private float                    timeLimit = 180.0f;

  private final void onIdle()
  {
  }


  public final void onLoadComplete(WTObject obj)
  {
  }


  /**
   * Time running out skips any goal celebration and goes straight to the closing phase 12.
   */
  public final void onTimeUp(CountdownTimer t)
  {
    timer.stop();
    setState(12);
  }


  /**
   * Stores the match settings. isFinished stays false until this has happened, and setupPlayers
   * reads them in state 1.
   */
  public final void onInput(DbResult data)
  {
    matchConfig = (MatchSettings) data;

    matchSet = true;
  }


  /**
   * Chooses the two team numbers and builds each team's actors from matchConfig. Modes 1, 2 and 5
   * take the configured teams, and a repeated team becomes 9 for the second side. Modes 3, 4 and
   * any other mode draw both teams at random.
   */
  private final void setupPlayers()
  {
    int i, j;
    switch (matchConfig.mode)
    {
      case 1:
      case 2:
      case 5:
        i = matchConfig.teams[0];
        if (matchConfig.teams[0] == matchConfig.teams[1])
          j = 9;
        else
          j = matchConfig.teams[1];
        break;

      case 3:
      case 4:
      default:
        // Math.random() is below 1, so this yields 1 to 8. The guard only caps the value. When j
        // is raised to 8 or more it wraps to 1. For example, i = 7 and j = 7 gives j = 8, which
        // wraps to 1.
        i = (int)((Math.random() * 8) + 1);
        if (i > 8)
          i = 8;
        j = (int)((Math.random() * 8) + 1);
        if (j > 8)
          j = 8;

        // both teams must differ
        if (i == j)
        {
          j++;
          if (j >= 8)
            j = 1;
        }
        break;
    }

    players[0].configure(i, players[1], boundsMax, boundsMin, goals[0], 0, goalRadius, goalHeight);
    players[1].configure(j, players[0], boundsMax, boundsMin, goals[1], 1, goalRadius, goalHeight);
    
    
    // Personality is chosen by position within a team (k % 3): the first actor gets 2, the second
    // 0 and the third 1.
    int[] personalities = new int[3];
    personalities[0] = 2;
    personalities[1] = 0;
    personalities[2] = 1;

    for (int k = 0; k < matchConfig.table.length; k++)
    {
      int attrs[] = new int[5];
      

      // Random modes build attributes. Attributes 1 to 4 are fixed at 10, and attribute 0 indexes
      // the team's three entries. For example, team 4 and k = 4 gives 9 + 1 + 1 = 11.
      if ((matchConfig.mode == 3) || (matchConfig.mode == 4))
      {
        attrs[4] = 10;
        attrs[3] = 10;
        attrs[2] = 10;
        attrs[1] = 10;
        if (k < 3)
          attrs[0] = ((i - 1) * 3) + (k % 3) + 1;
        else
          attrs[0] = ((j - 1) * 3) + (k % 3) + 1;
      }
      else
      {
        attrs[0] = matchConfig.table[k][0];
        attrs[1] = matchConfig.table[k][1];
        attrs[2] = matchConfig.table[k][2];
        attrs[3] = matchConfig.table[k][3];
        attrs[4] = matchConfig.table[k][4];
      }

      // Rows 0 to 2 go to team 0 and later rows to team 1. Each actor uses the zone, radius and
      // start position with the same index.
      SoccerPlayer actor = players[k > 2 ? 1 : 0].spawnActor(zones[k], zoneRadii[k], startPositions[k], attrs, 0, true, 1, matchConfig.kind.equalsIgnoreCase("rematch"));
      int personality = personalities[k % 3];
      // Personality 1 is raised to 2 when the integer average of attributes 1 to 4 exceeds 16. For
      // example, 18, 17, 16 and 15 sum to 66, and 66 / 4 = 16, so it stays 1.
      if ((personality == 1) && (((attrs[1] + attrs[2] + attrs[3] + attrs[4]) / 4) > 16))
        personality = 2;
      actor.setPersonality(personality);
      actor.inPlay = false;
      actor.canKick = false;
    }

    // Mode 4 gives every actor a ball timer of 5 and locks team 0. All other modes use 0 and leave
    // it unlocked.
    if (matchConfig.mode == 4)
    {
      players[0].setAllBallTimers(5.0f);
      players[1].setAllBallTimers(5.0f);
    }
    else
    {
      players[0].setAllBallTimers(0.0f);
      players[1].setAllBallTimers(0.0f);
    }

    players[0].setLocked(matchConfig.mode == 4);
  }


  /**
   * Resets and activates both teams, then jumps straight to the kickoff phase 5.
   */
  private final void resetPlayers()
  {
    for (int i = 0; i < players.length; i++)
    {
      players[i].resetAll();
      players[i].setAllActive(true);
    }

    state = 5;
  }


  /**
   * Returns the index of the team group that reports the ball within range, or -1 when none does.
   * A hit plays the net sound, then the whistle for the match kind or when no settings exist,
   * otherwise the hit sound.
   */
  public final int checkGoal()
  {
    // No team can score while the ball's countdown runs. Team 0 is checked first, so if both
    // are in range team 0 wins.
    if (ball.isCountingDown())
      return -1;

    int target = -1;
    if (players[0].checkWithinRange())
      target = 0;
    else if (players[1].checkWithinRange())
      target = 1;

    if (target != -1)
    {
      onIdle();
      GameController.playClip(netSound, -1, false);
      if ((matchConfig == null) || (matchConfig.kind.equalsIgnoreCase("match") == true))
        GameController.playClip(whistleSound, -1, false);
      else
        GameController.playClip(hitSound, -1, false);
    }

    return target;
  }


  /**
   * Handles one key message, where value 0 means release. The order matters: the intro skip comes
   * first, then the camera toggle, then input for the flagged actor of team 0. Recognised
   * sequences take priority over movement and buttons.
   */
  public final void onStatus(int msgIndex, String itemName, float value)
  {
    // input is created late in loadState, so messages before that are ignored.
    if ((input == null) || (players == null) || (players[0] == null))
      return;

    boolean active;
    active = (value != 0);
    // Any message during intro phase 4 skips the rest of the intro and goes to kickoff.
    if (this.state == 4)
    {
      resetPlayers();
      return;
    }
    // The camera flips on release, not on press.
    if (itemName.equalsIgnoreCase("togglecamera") == true)
    {
      if (active == false)
      {
        if (this.state == 6)
        {
        }
        setCameraFar(!cameraFar);
      }
    }
    // Without a flagged actor on team 0, key states are not recorded at all.
    SoccerPlayer player = players[0].findFirstFlagged();
    if (player == null)
      return;
    input.setKeyState(msgIndex, itemName, value);
    int code = input.getSequenceResult();
    // The actor stops only when none of the keys 0 to 3 are down. Keys 9 to 12 are not checked
    // here.
    if ((input.keysDown[0] == false) && (input.keysDown[3] == false) && (input.keysDown[1] == false) && (input.keysDown[2] == false))
      player.stopMoving();
    // A recognised sequence starts that action, counts a bonus, and skips movement and the button
    // handling below.
    if (code != -1)
    {
      player.startAction(code, true);
      bonusCount++;
      return;
    }
    // While key 8 is held, neither movement nor the kick, goalkick and pass buttons are handled.
    if (input.keysDown[8])
      return;
    // Two-key diagonals and keys 9 to 12 are tested before single keys, so a held pair is never
    // read as one direction.
    if (((input.keysDown[0] == true) && (input.keysDown[3] == true)) || (input.keysDown[10] == true))
      player.moveForwardLeft(true);
    else if (((input.keysDown[0] == true) && (input.keysDown[2] == true)) || (input.keysDown[9] == true))
      player.moveForwardRight(true);
    else if (((input.keysDown[1] == true) && (input.keysDown[3] == true)) || (input.keysDown[12] == true))
      player.moveBackRight(true);
    else if (((input.keysDown[1] == true) && (input.keysDown[2] == true)) || (input.keysDown[11] == true))
      player.moveBackLeft(true);
    else if (input.keysDown[0] == true)
      player.moveRight(true);
    else if (input.keysDown[2] == true)
      player.moveBackward(true);
    else if (input.keysDown[1] == true)
      player.moveLeft(true);
    else if (input.keysDown[3] == true)
      player.moveForward(true);
    // The same key does different things depending on whether the actor holds the ball.
    if (itemName.equalsIgnoreCase("kick") == true)
    {
      if (player.hasBall == true)
        player.tryLob(active);
      else
        player.trySwitchPlayer(active);
    }
    if (itemName.equalsIgnoreCase("goalkick") == true)
    {
      if (player.hasBall == true)
        player.tryChipPass(active);
      else
        player.trySlide(active);
    }
    if (itemName.equalsIgnoreCase("pass") == true)
    {
      if (player.hasBall)
        player.tryPassTo(active);
      else
        player.tryShoot(active);
    }
  }


  /**
   * Runs once per frame. It first updates teams, arena props, ball and key tracker whenever they
   * exist, then advances the phase machine. It returns 0 in every case.
   */
  public final int onTick(float step)
  {
    if (players != null)
      for (int i = 0; i < players.length; i++)
        if (players[i] != null)
          players[i].updateAll(step);

    if (arena != null)
      arena.advanceProps(step);
    if (ball != null)
      ball.update(step);
    if (input != null)
      input.onSpecialReleased(step);
    switch (state)
    {
      // Setup phase. It hides the view, builds both teams and locates the cage doors.
      case 1:
        setActive(false);
        setupPlayers();
        findCageParts();
        state = 2;
        break;

      // Waits until every actor of both teams has loaded, then resets the intro counters and the
      // lower door.
      case 2:
        if ((players[0].allLoaded() == true) && (players[1].allLoaded() == true))
        {
          subPhase = 0;
          playerIndex = 0;
          setLowerCageState(0);
          state = 3;
        }
        break;

      // Fog is configured, but setFogEnabled(false) runs first. The far distance is 5000 for the
      // match kind and 8000 otherwise.
      case 3:
        SceneManager.stage.setFogEnabled(false);
        SceneManager.stage.setFogStartDistance(500.0f);
        if (matchConfig.kind.equalsIgnoreCase("match") == true)
          SceneManager.stage.setFogEndDistance(5000.0f);
        else
          SceneManager.stage.setFogEndDistance(8000.0f);
        SceneManager.stage.setFogColor(100, 150, 125);
        animateLowerCage(step);
        updateCrowd(step);
        // The match kind lifts the ball's lower bound to 1000 and its position to height 370,
        // which holds it above the field during the intro. The other kind places it on the ground
        // at its radius.
        if ((matchConfig != null) && (matchConfig.kind.equalsIgnoreCase("match") == true))
        {
          ball.setPosition(ball.spawnPoint.x, 370.0f, ball.spawnPoint.z);
          state = 4;
          ball.boundsMin.y = 1000.0f;
        }
        else
        {
          // The other kind shows the scoreboards. resetPlayers sets state to 5 directly, so this
          // branch goes to kickoff without phase 4.
          for (int i = 0; i < scoreboards.length; i++)
            GameObject.assets.scene.addDrawable(scoreboards[i]);
          resetPlayers();
          ball.spawnPoint.y = 0.0f;
          ball.setPosition(ball.spawnPoint.x, ball.getRadius(), ball.spawnPoint.z);
        }
        subTimer = 0.0f;
        setActive(true);
        break;

      // Intro phase. The match kind runs the team entrance sequence, and the other kind runs the
      // camera pull-back.
      case 4:
        animateLowerCage(step);
        updateCrowd(step);
        if ((matchConfig != null) && (matchConfig.kind.equalsIgnoreCase("match") == true))
          updateMatchSequence(step);
        else
          updateCameraIntro(step);
        break;

      // Kickoff. Team 0 faces +z and team 1 faces -z. The ball is placed by kind, the lower door
      // is sent closing, the camera starts following, and the whistle sounds.
      case 5:
        animateLowerCage(step);
        updateCrowd(step);
        for (int i = 0; i < players.length; i++)
        {
          players[i].setAllActive(true);
          for (int j = 0; j < players[i].items.size(); j++)
            players[i].getAt(j).setForward(0.0f, 0.0f, i == 0 ? 1.0f : -1.0f);
        }
        ball.setActive(true);
        if ((matchConfig != null) && (matchConfig.kind.equalsIgnoreCase("match") == true))
        {
          ball.setPosition(ball.spawnPoint.x, 370.0f, ball.spawnPoint.z);
          ball.boundsMin.y = 1000.0f;
        }
        else
        {
          ball.setPosition(ball.spawnPoint.x, ball.getRadius(), ball.spawnPoint.z);
        }
        setLowerCageState(3);
        state = 14;
        setCameraFar(false);
        updateCamera(step);
        camera.setFollowsTarget(true);
        camera.setSteering(true);
        GameController.playClip(whistleSound, -1, false);
        // The timer starts here and again when phase 15 ends, but it only counts down through
        // timer.tick in phase 6.
        timer.start();
        ball.setCountdown(0.0f);
        stateTimer = 1.5f;
        break;

      // Main play phase, the only one that ticks the match timer and checks for goals.
      case 6:
        // resetTimer is armed at 2 in phases 7 and 15. When it runs out, the ball's lower y bound
        // returns to boundsMax.y after the raised value of 1000.
        if (resetTimer != 0.0f)
        {
          resetTimer -= step;
          if (resetTimer <= 0.0f)
          {
            ball.boundsMin.y = boundsMax.y;
            resetTimer = 0.0f;
          }
        }
        ballTimer -= step;
        if (ballTimer < 0.0f)
          ballTimer = 30.0f;
        timer.tick(step);
        animateLowerCage(step);
        updateCrowd(step);
        updateCamera(step);
        // A goal in the match kind leads to a restart through phases 7, 8 and 9 in mode 4. Any
        // other mode goes to the result phases 10 and 11. In other kinds it pauses in 7, then play
        // resumes.
        int scorer = checkGoal();
        if (scorer != -1)
        {
          recordGoal(scorer);
          WTAudioClip clip = goalSound;
          // The celebration lasts as long as the goal clip. If the reported length is 0, 2 is used
          // instead.
          stateTimer = GameController.getClipLength(clip);
          if (stateTimer == 0.0f)
            stateTimer = 2.0f;
          GameController.playClip(clip, -1, false);
          camera.setTarget(ball);
          if (matchConfig.kind.equalsIgnoreCase("match") == true)
          {
            ball.setCountdown(25.0f);
            ball.setPosition(goals[scorer].x, goals[scorer].y + ball.getRadius(), goals[scorer].z);
            if (matchConfig.mode == 4)
              setState(7);
            else
              setState(10);
            if (GameConfig.isLowDetail() == false)
            {
              GameObject.assets.add(corona.group);
              corona.setPosition(0.0f, 75.0f, goals[scorer].z);
            }
          }
          else
          {
            // Other kinds wait half a unit longer than the clip before phase 7 hands back to play.
            stateTimer += 0.5f;
            setState(7);
          }
        }
        break;

      // Goal celebration. When it ends, the match kind removes the corona, lifts the ball again
      // and moves the camera to a fixed point for the restart. Other kinds return to play at once.
      case 7:
        animateLowerCage(step);
        updateCrowd(step);
        updateCamera(step);
        stateTimer -= step;
        if (stateTimer <= 0.0f)
        {
          if (matchConfig.kind.equalsIgnoreCase("match") == true)
          {
            GameObject.assets.remove(corona.group);
            stateTimer = 0.0f;
            ball.setCountdown(25.0f);
            if ((matchConfig != null) && (matchConfig.kind.equalsIgnoreCase("match") == true))
            {
              ball.setPosition(ball.spawnPoint.x, 370.0f, ball.spawnPoint.z);
              ball.boundsMin.y = 1000.0f;
            }
            resetTimer = 2.0f;
            setState(8);
            camera.setFollowsTarget(false);
            camera.setTargetPosition(100.0f, 0.0f, 0.0f);
          }
          else
          {
            setState(6);
          }
          players[0].pickNearest(null);
        }
        break;

      // Restart wait. stateTimer is already 0 from phase 7, so in effect it waits for all actors
      // of both teams to finish.
      case 8:
        animateLowerCage(step);
        updateCrowd(step);
        updateCamera(step);
        stateTimer -= step;
        // The human actor on team 0 is picked again, and the camera then follows that team's first
        // flagged actor.
        if ((stateTimer <= 0.0f) && (players[0].allFinished() == true) && (players[1].allFinished() == true))
        {
          stateTimer = 0.5f;
          BallActor.getInstance().setCountdown(0.0f);
          setCameraFar(false);
          setState(9);
          players[0].pickNearest(null).setMode(SoccerPlayer.MODE_PLAYING);
          setCameraFar(cameraFar);
          camera.setTarget(players[0].findFirstFlagged());
          camera.setFollowsTarget(true);
        }
        break;

      // After 0.5 more, play resumes. Every actor is set to type 1 and faces its own direction. In
      // the rematch kind, team 1's actors get skillFactor 2.
      case 9:
        animateLowerCage(step);
        updateCrowd(step);
        updateCamera(step);
        stateTimer -= step;
        if (stateTimer <= 0.0f)
        {
          setState(6);
          for (int i = 0; i < players.length; i++)
          {
            players[i].setAllType(1);
            for (int j = 0; j < players[i].items.size(); j++)
            {
              players[i].getAt(j).setForward(0.0f, 0.0f, i == 0 ? 1.0f : -1.0f);
              if ((i == 1) && (matchConfig != null) && (matchConfig.kind.equalsIgnoreCase("rematch") == true))
                players[i].getAt(j).skillFactor = 2.0f;

            }
          }
        }
        break;

      // Result pose. The group with the higher state is the winner, and a tie counts team 1 as
      // winner. Each side's actor closest to the ball plays motion 11 or 19.
      case 10:
        animateLowerCage(step);
        updateCrowd(step);
        int w, l;
        if (players[0].state > players[1].state)
        {
          w = 0;
          l = 1;
        }
        else
        {
          w = 1;
          l = 0;
        }
        SoccerPlayer win = players[w].findClosest(ball.getPhysicsVector());
        SoccerPlayer lose = players[l].findClosest(ball.getPhysicsVector());
        if (win != null)
          win.playMotion(11, false, 0.0f, true);
        if (lose != null)
          lose.playMotion(19, false, 0.0f, true);
        players[w].setAllType(0);
        players[l].setAllType(0);
        setState(11);
        camera.setTarget(ball);
        break;

      // Waits out what remains of the goal clip's stateTimer before the closing phase.
      case 11:
        stateTimer -= step;
        if (stateTimer <= 0.0f)
          setState(12);
        break;

      // Closing phase. All actors stop, then idle on motion 0 from a random start point. The clip
      // played depends on whether team 0's state is higher, lower or equal.
      case 12:
        for (int i = 0; i < players.length; i++)
        {
          players[i].setAllType(0);
          for (int j = 0; j < players[i].items.size(); j++)
          {
            players[i].getAt(j).stopMotion();
            players[i].getAt(j).playMotion(0, true, (float)Math.random(), true);
            players[i].getAt(j).stopMoving();
          }
        }
        if (players[0].state > players[1].state)
          GameController.playClip(respectSound, -1, false);
        else if (players[0].state < players[1].state)
          GameController.playClip(goHomeSound, -1, false);
        else
          GameController.playClip(byeSound, -1, false);
        stateTimer = 2.0f;
        setState(13);
        break;

      // After 2, endMatch reports and queues the message, and the state moves to 0.
      case 13:
        stateTimer -= step;
        if (stateTimer <= 0.0f)
        {
          endMatch();
          setState(0);
        }
        break;

      // Kickoff delay of 1.5, set in phase 5. When it ends, team 0's nearest actor is switched to
      // playing.
      case 14:
        stateTimer -= step;
        if (stateTimer < 0.0f)
        {
          stateTimer = 0.5f;
          state = 15;
          players[0].pickNearest(null).setMode(SoccerPlayer.MODE_PLAYING);
        }
        break;

      // After 0.5 more, every computer-controlled actor starts playing, team 1's skillFactor
      // becomes 1.5, and normal play begins.
      case 15:
        stateTimer -= step;
        if (stateTimer < 0.0f)
        {
          resetTimer = 2.0f;
          for (int i = 0; i < players.length; i++)
          {
            for (int j = 0; j < players[i].items.size(); j++)
            {
              if (players[i].getAt(j).isHumanControlled == false)
                players[i].getAt(j).setMode(SoccerPlayer.MODE_PLAYING);
            }
          }
          for (int i = 0; i < players[1].items.size(); i++)
            players[1].getAt(i).skillFactor = 1.5F;

          state = 6;
          timer.start();
        }
        break;
    }
    return 0;
  }


  public final void handle(Arena arena)
  {
  }


  /**
   * Clears held keys so no movement stays latched, stops the flagged actor and silences the timer.
   * Each step is guarded against objects never created.
   */
  public final void onEnd()
  {
    if (input != null)
      input.reset();
    if ((players != null) && (players[0] != null) && (players[0].findFirstFlagged() != null))
      players[0].findFirstFlagged().stopMoving();
    if (timer != null)
      timer.stopSound();
  }


  /**
   * Reads field bounds, both goals and goal size from storage. Then every child key is classified
   * by the first of startID, ballPath or zoneID it holds.
   */
  private final void loadLevelData(DataStorage storage)
  {
    boundsMin.x = storage.getValueAsFloat("BoundsLLX");
    boundsMin.y = storage.getValueAsFloat("BoundsLLY");
    boundsMin.z = storage.getValueAsFloat("BoundsLLZ");
    boundsMax.x = storage.getValueAsFloat("BoundsURX");
    boundsMax.y = storage.getValueAsFloat("BoundsURY");
    boundsMax.z = storage.getValueAsFloat("BoundsURZ");
    goals[0].x = storage.getValueAsFloat("team0GoalX");
    goals[0].y = storage.getValueAsFloat("team0GoalY");
    goals[0].z = storage.getValueAsFloat("team0GoalZ");
    goals[1].x = storage.getValueAsFloat("team1GoalX");
    goals[1].y = storage.getValueAsFloat("team1GoalY");
    goals[1].z = storage.getValueAsFloat("team1GoalZ");
    goalRadius = storage.getValueAsFloat("goalRadius");
    goalHeight = storage.getValueAsFloat("goalHeight");
    // A missing or zero goal size falls back to 60.
    if (goalRadius == 0.0f)
      goalRadius = 60.0f;
    if (goalHeight == 0.0f)
      goalHeight = 60.0f;
    Enumeration keys = storage.m_hKeys.elements();
    String str = "";
    while (keys.hasMoreElements())
    {
      DataStorage key = (DataStorage)keys.nextElement();
      if ((str = key.getValueAsString("startID")) != null)
      {
        float x = key.getValueAsFloat("startX");
        float z = key.getValueAsFloat("startZ");
        int index = key.getValueAsInt("startID");
        // Indices at or above the array length of 8 are ignored. Start positions and zones are
        // stored with y set to 0.
        if (index < startPositions.length)
          startPositions[index].set(x, 0.0f, z);
      }
      else if ((str = key.getValueAsString("ballPath")) != null)
      {
        createBall(key);
      }
      else if ((str = key.getValueAsString("zoneID")) != null)
      {
        float x = key.getValueAsFloat("x");
        float z = key.getValueAsFloat("z");
        int index = key.getValueAsInt("zoneID");
        float r = key.getValueAsFloat("radius");
        if (index < zones.length)
        {
          zones[index].set(x, 0.0f, z);
          zoneRadii[index] = r;
        }
      }
    }
  }


  /**
   * Drives the upper door, which slides along x. States 0 and 1 snap to offsets 0 and 50. States 2
   * and 3 move at 100 per unit of step, so with step 0.1 the slide takes five frames. The door is
   * moved only when its offset changed.
   */
  private final void animateUpperCage(float step)
  {
    if ((upperCage == null) || (upperCage.actor == null))
      return;
    boolean flag = false;            
    switch (upperCageState)
    {
      case 0:             
        if (upperCageOffset != 0.0f)
        {
          upperCageOffset = 0.0f;
          flag = true;
        }
        break;

      case 1:             
        if (upperCageOffset != 50.0f)
        {
          upperCageOffset = 50.0f;
          flag = true;
        }
        break;

      case 2:             
        upperCageOffset += 100.0f * step;
        if (upperCageOffset >= 50.0f)
        {
          upperCageOffset = 50.0f;
          upperCageState = 1;
          slideSound.stop();
        }
        flag = true;
        break;

      case 3:             
        upperCageOffset -= 100.0f * step;
        if (upperCageOffset <= 0.0f)
        {
          upperCageOffset = 0.0f;
          upperCageState = 0;
          slideSound.stop();
        }
        flag = true;
        break;
    }
    if (flag)
      ( (WTContainer)upperCage.actor).setAbsolutePosition(upperCagePos.x + upperCageOffset, upperCagePos.y, upperCagePos.z);
  }


  /**
   * Match-kind intro. Each team enters in turn: it is placed at x = 600 + 50i, waits for the lower
   * door, walks in, then lines up. After both teams, the camera shows the ball, the first goal
   * clip plays, and control passes to the actors before kickoff.
   */
  private final void updateMatchSequence(float step)
  {
    subTimer -= step;
    if (subTimer < 0.0f)
      subTimer = 0.0f;
    switch (subState)
    {
      // For each team, placement in a row along x is followed by a zero move target at the actor's
      // own position, so the actor stands still until state 6 runs.
      case 1:
        for (int i = 0; i < players[playerIndex].items.size(); i++)
        {
          SoccerPlayer actor = players[playerIndex].getAt(i);
          actor.setPosition(600 + (i * 50), 0.0f, 0.0f);
          actor.setActorVisible(true);
          actor.inPlay = false;
          actor.canKick = false;
          tmpVector.setZero();
          actor.setMoveTarget(actor.position, tmpVector);
        }
        subState = 6;
        break;

      case 2:             
        if (subTimer == 0.0f)
        {
          subState = 3;
          for (int i = 0; i < players[playerIndex].items.size(); i++)
          {
            SoccerPlayer actor = players[playerIndex].getAt(i);
            // Team 0 lines up at z = -150 and team 1 at z = 150. The x values are -150, 0 and 150
            // for the first three actors.
            focusPoint.set( -150 + (i * 150), 0.0f, -150 + (playerIndex * 300));
            tmpVector.set( -150 + (i * 150), 0.0f, 0.0f);
            actor.setMoveTarget(focusPoint, tmpVector);
            subTimer = 1.0f;
          }
        }
        break;

      case 3:          
        if (subTimer == 0.0f)
        {
          // Wait for the door to close before the next team. The door is first sent to close (3),
          // and this state holds until animateLowerCage reports state 0.
          if (lowerCageState != 0)
            setLowerCageState(3);
          else
            subState = 4;
        }
        break;

      // After the door closes, the next team enters. Once both have entered, the ball sequence
      // starts 1 later.
      case 4:            
        if (subTimer == 0.0f)
        {
          playerIndex++;
          if (playerIndex >= players.length)
          {
            subState = 8;
            subTimer = 1.0f;
          }
          else
          {
            subState = 1;
          }
        }
        break;

      // The camera target is set midway between team 0's first actor and the ball, by adding the
      // two and halving. Every actor then stops being human controlled and heads home, free to
      // play and kick.
      case 5:           
        if (subTimer == 0.0f)
        {
          setCameraFar(false);
          camera.setTarget(cameraTarget);
          cameraTarget.position.copy(players[0].getAt(0).position);
          cameraTarget.position.add(ball.getPhysicsVector());
          cameraTarget.position.scale(0.5F);
          subState = 7;
          subTimer = 1.5f;
          for (int j = 0; j < players.length; j++)
          {
            for (int i = 0; i < players[j].items.size(); i++)
            {
              SoccerPlayer a = players[j].getAt(i);
              a.setHumanControlled(false);
              tmpVector.setZero();
              a.setMoveTarget(a.homePosition, tmpVector);
              a.inPlay = true;
              a.canKick = true;
            }
          }
        }
        break;

      case 6:            
        // The team holds here until the door is fully open (state 1). setLowerCageState(2) is
        // issued each frame but sounds only once.
        if (lowerCageState != 1)
        {
          setLowerCageState(2);
          break;
        }
        onIdle();
        subState = 2;
        for (int i = 0; i < players[playerIndex].items.size(); i++)
        {
          SoccerPlayer actor = players[playerIndex].getAt(i);
          focusPoint.set( -150 + (i * 150), 0.0f, 0.0f);
          tmpVector.set( -150 + (i * 150), 0.0f, 0.0f);
          actor.setMoveTarget(focusPoint, tmpVector);
          subTimer = 1.5f;
          actor.setForward(-1.0f, 0.0f, 0.0f);
        }
        break;

      // When 1.5 has passed, the intro hands over to kickoff phase 5.
      case 7:            
        if (subTimer == 0.0f)
          state = 5;
        break;

      // Points the camera down at the ball from 500 away and shows the ball, then waits 2 before
      // the clip.
      case 8:           
        camera.setTarget(ball);
        camera.setDirection( -0.2f, -1.0f, 0.0f);
        camera.setDistance(500.0f);
        camera.setSteering(true);
        camera.setFollowsTarget(true);
        subTimer = 2.0f;
        subState = 9;
        ball.setVisible(true);
        break;

      case 9:            
        if (subTimer == 0.0f)
        {
          GameController.playClip(firstGoalSound, -1, false);
          subTimer = 2.0f;
          subState = 5;
        }
        break;
    }
  }


  /**
   * Builds the ball from a level key and places it at its spawn point. Zero or missing elasticity
   * becomes 0.15. The ball starts inactive with a countdown of 2, during which checkGoal reports
   * no goal.
   */
  public final void createBall(DataStorage key)
  {
    float x = key.getValueAsFloat("startX");
    float y = key.getValueAsFloat("startY");
    float z = key.getValueAsFloat("startZ");
    float bounciness = key.getValueAsFloat("elasticity");
    if (bounciness == 0.0f)
      bounciness = 0.15f;
    String texturePath = key.getValueAsString("ballTexture");
    String reflectionPath = key.getValueAsString("ballReflection");
    String shapePath = key.getValueAsString("ballPath");
    ball = null;
    ball = new BallActor(shapePath, texturePath, reflectionPath, 1, boundsMax, boundsMin, bounciness);
    ball.setSpawnPoint(x, y, z);
    ball.setPosition(x, y, z);
    ball.setEnabled(true);
    ball.setCountdown(2.0f);
    ball.setActive(false);
    ball.setArrowVisible(true);
  }


  /**
   * Registers the game and allocates the team groups and vector slots that loadLevelData fills.
   * loadState must run before onTick can use the camera, timer or input.
   */
  public SoccerGame()
  {
    GameObject.register(this);
    disposed = false;
    ball = null;
    matchIndex = 0;
    locked = false;
    active = false;
    cameraFar = true;
    for (int i = 0; i < players.length; i++)
      players[i] = new ActorGroup();
    for (int i = 0; i < zones.length; i++)
      zones[i] = new Vector3();
    for (int i = 0; i < goals.length; i++)
      goals[i] = new Vector3();
    for (int i = 0; i < startPositions.length; i++)
      startPositions[i] = new Vector3();
    for (int i = 0; i < ballHistory.length; i++)
      ballHistory[i] = new Vector3(0.0f, 0.0f, 0.0f);
  }


  /**
   * Focuses on the first active actor of team 0, or failing that team 1, or the ball, while the
   * ball is active. When it is inactive, the ball alone is used.
   */
  private final void updateCamera(float step)
  {
    focusPoint.setZero();
    if ((BallActor.getInstance() != null) && (BallActor.getInstance().active == true))
    {
      Actor player = players[0].findFirstActive();
      if (player == null)
        player = players[1].findFirstActive();
      if (player != null)
        focusPoint.copy(player.position);
      else
        focusPoint.copy(BallActor.getInstance().getPhysicsVector());
    }
    else
    {
      if (BallActor.getInstance() != null)
        focusPoint.copy(BallActor.getInstance().getPhysicsVector());
    }
   
    // smooth the camera focus over the last few frames
    for (int i = 1; i < ballHistory.length; i++)    
      ballHistory[i - 1].copy(ballHistory[i]);    
    // The newest point goes last, and the camera target is the mean of all five. A jump therefore
    // reaches the target in five equal steps.
    ballHistory[ballHistory.length - 1].copy(focusPoint);
    tmpVector.setZero();
    for (int i = 0; i < ballHistory.length; i++)    
      tmpVector.add(ballHistory[i]);    
    tmpVector.scale(1.0F / ballHistory.length);
    cameraTarget.position.copy(tmpVector);
    tmpVector.copy(cameraOffset);    
    // The height offset grows with distance from z = 0. For example, z = 500 with boundsMax.z =
    // 1000 adds 0.25, taking a near offset of 0.6 to 0.85.
    tmpVector.y += (Math.abs(cameraTarget.position.z) / this.boundsMax.z) * 0.5F;
    camera.setDirection(tmpVector);
    camera.setTarget(cameraTarget);
  }


  public final void setState(int st)
  {
    state = st;
  }


  /**
   * Records visibility first. Until loadState sets active, nothing else is touched.
   */
  public final void setActive(boolean act)
  {
    visible = act;
    if (active == false)
      return;
    if (arena != null)
      arena.setVisible(visible);
    if (timer != null)
      timer.setActive(visible);
    // Scoreboards exist only for kinds other than match, and loadState creates them only when the
    // scoreboard key exists.
    if ((matchConfig != null) && (matchConfig.kind.equalsIgnoreCase("match") == false))
    {
      for (int i = 0; i < scoreboards.length; i++)
        scoreboards[i].setActive(visible);
    }
  }


  /**
   * Loops crowd clips on two staggered channels, 2.5 apart as set in loadState. Each channel moves
   * to the next clip index before playing, so the first clip heard is index 1. The next start is
   * the clip length divided by 1000 plus a random part below 1.
   */
  private final void updateCrowd(float step)
  {
    if (crowdEnabled == false)
      return;
    crowdTimer -= step;
    if (crowdTimer > 0.0f)
      return;
    crowdTimer = 0;
    for (int i = 0; i < crowdTimers.length; i++)
    {
      crowdTimers[i] -= step;
      if (crowdTimers[i] >= 0.0f)
        continue;

      crowdIndices[i]++;
      if (crowdIndices[i] >= crowdClips.length)
        crowdIndices[i] = 0;
      if (crowdClips[crowdIndices[i]] != null)
        crowdTimers[i] = crowdClips[crowdIndices[i]].getPlaybackLength() / 1000.0F;
      else
        crowdTimers[i] = 0;
      crowdTimers[i] += (float)Math.random();

      // The second argument is random in the range 32 to 63.
      GameController.playClip(crowdClips[crowdIndices[i]], 32 + (int)(Math.random() * 32.0), false);
    }
  }


  public final void onStart()
  {
  }


  /**
   * True only when the match settings have arrived and the arena reports loaded.
   */
  public final boolean isFinished()
  {
    if ((matchSet == false) || (arena.isLoaded() == false))
      return false;
    
    return true;
  }


  /**
   * Drives the lower door, which rises along y by up to 200 at 200 per unit of step. Closing ends
   * with the krunk sound.
   */
  private final void animateLowerCage(float step)
  {
    boolean flag = false;
    // The upper door is advanced first, even when no lower door was found.
    animateUpperCage(step);
    if ((lowerCage == null) || (lowerCage.actor == null))
      return;    
    switch (lowerCageState)
    {
      case 0:             
        if (lowerCageOffset != 0.0f)
        {
          lowerCageOffset = 0.0f;
          flag = true;
        }
        break;

      case 1:             
        if (lowerCageOffset != 200.0f)
        {
          lowerCageOffset = 200.0f;
          flag = true;
        }
        break;

      case 2:             
        lowerCageOffset += 200.0f * step;
        if (lowerCageOffset >= 200.0f)
        {
          lowerCageOffset = 200.0f;
          lowerCageState = 1;
          slideSound.stop();
        }
        flag = true;
        break;

      case 3:             
        lowerCageOffset -= 200.0f * step;
        if (lowerCageOffset <= 0.0f)
        {
          lowerCageOffset = 0.0f;
          lowerCageState = 0;
          slideSound.stop();
          GameController.playClip(krunkSound, 96, false);
        }
        flag = true;
        break;
    }
    if (flag)
      ( (WTContainer)lowerCage.actor).setAbsolutePosition(lowerCagePos.x, lowerCagePos.y + lowerCageOffset, lowerCagePos.z);
  }


  /**
   * Match-kind goals stun every actor with 0. The state of the group other than i is raised and
   * used as its score. The rematch kind shows that score on the same index's scoreboard.
   */
  private final void recordGoal(int i)
  {
    if ((matchConfig != null) && (matchConfig.kind.equalsIgnoreCase("match") == true))
      for (int j = 0; j < players.length; j++)
        players[j].stunAll(0.0f);
    players[i == 0 ? 1 : 0].state++;
    if ((matchConfig != null) && (matchConfig.kind.equalsIgnoreCase("rematch") == true))
      scoreboards[i == 0 ? 1 : 0].setValue(players[i == 0 ? 1 : 0].state);
  }


  /**
   * Scans arena props for the cage pieces. Door props below y = 200 become the lower door and the
   * rest the upper door; with several, the last one scanned wins.
   */
  private final void findCageParts()
  {
    lowerCage = null;
    upperCage = null;
    WTVector3D v = null;
    for (int i = 0; i < arena.props.size(); i++)
    {
      CollidableActor actor = (CollidableActor)arena.props.m_rgoArr[i];
      String str = ((WTObject)actor.actor).getName();
      if (str.equalsIgnoreCase("actors/arena/cage_door.wsad") == true)
      {
        v = ((WTContainer)actor.actor).getAbsolutePosition();
        v.getY();
        if (v.getY() < 200.0f)
        {
          lowerCage = actor;
          lowerCagePos.set(v.getX(), v.getY(), v.getZ());
        }
        else
        {
          upperCage = actor;
          upperCagePos.set(v.getX(), v.getY(), v.getZ());
        }
        continue;
      }
      // Unless low detail is on, vertical posts and horizontal posts with y between 50 and 300 are
      // drawn at opacity 128.
      if (str.equalsIgnoreCase("actors/arena/cage_vpost.wsad") == true)
      {
        if (GameConfig.isLowDetail() == false)
          actor.actor.setOpacity(128);
      }
      else if ((str.equalsIgnoreCase("actors/arena/cage_hpost.wsad") == true) && (actor.position.y > 50.0f) && (actor.position.y < 300.0f) && (GameConfig.isLowDetail() == false))
      {
        actor.actor.setOpacity(128);
      }
    }
  }


  /**
   * Camera intro for other kinds, sharing subState and subTimer with updateMatchSequence.
   */
  private final void updateCameraIntro(float step)
  {
    subTimer -= step;    
    if (subTimer < 0.0f)
      subTimer = 0.0f;    
    switch (subState)
    {
      case 1:    
        camera.setDistance(100.0f);
        camera.setTarget(ball);
        // Initial camera setup in the intro. The distance then grows by 100 per second until it
        // passes 1500, about 14 s from the starting 100, before kickoff.
        camera.update(0.0f);
        subState = 2;
        return;

      case 2:    
        camera.distance += 100.0f * step;
        if (camera.distance > 1500.0f)
          subState = 3;
        break;

      // The distance is pinned to exactly 1500 and the game goes to kickoff.
      case 3:    
        camera.setDistance(1500.0f);
        state = 5;
        break;
    }
  }


  /**
   * Loads the level, arena, sounds, timer and camera. Level data comes first because it creates
   * the ball, which the camera and later phases use.
   */
  public final void loadState(GameController eng, DataStorage set)
  {
    controller = eng;
    loadLevelData(set);
    state = 1;
    arena = new Arena();
    arena.setLoadListener(this);
    arena.loadConfig(set);
    setLowerCageState(0);
    crowdClips[0] = GameObject.assets.getSharedAudioClip("sounds/crowd.wwv");
    crowdClips[1] = GameObject.assets.getSharedAudioClip("sounds/crowd2.wwv");
    crowdClips[2] = GameObject.assets.getSharedAudioClip("sounds/crowd3.wwv");
    // The crowd loop runs only if the first crowd clip loaded.
    crowdEnabled = crowdClips[0] != null;
    bigReactionSound = GameObject.assets.getSharedAudioClip("sounds/big reaction.wwv");
    netSound = GameObject.assets.getSharedAudioClip("sounds/net.wwv");
    slideSound = GameObject.assets.getSharedAudioClip("sounds/sliding1.wwv");
    whistleSound = GameObject.assets.getSharedAudioClip("sounds/meeeep.wwv");
    hitSound = GameObject.assets.getSharedAudioClip("sounds/objhit2.wwv");
    for (int i = 0; i < crowdTimers.length; i++)
    {
      crowdTimers[i] = i * 2.5F;
      crowdIndices[i] = 0;
    }
    goalSound = GameController.loadClip("sounds/thatsagoal.wwv");
    firstGoalSound = GameController.loadClip("sounds/firstgoal.wwv");
    goHomeSound = GameController.loadClip("sounds/gohome.wwv");
    laughSound = GameController.loadClip("sounds/laugh.wwv");
    respectSound = GameController.loadClip("sounds/respect.wwv");
    byeSound = GameController.loadClip("sounds/bye.wwv");
    krunkSound = GameController.loadClip("sounds/krunk.wwv");
    timer = new CountdownTimer();
    timer.setListener(this);
    timer.setPosition(519, 0);    
    // Without a scoreboard or timer key the method returns here. active then stays false, and
    // input, camera and corona are never created, so onStatus ignores all keys.
    DataStorage ds = set.getKey("scoreboard");
    if (ds == null)
      return;
    for (int i = 0; i < scoreboards.length; i++)
    {
      scoreboards[i] = new DigitDisplay();
      // Team 0's scoreboard sits at (540, 50) and team 1's at (30, 40).
      scoreboards[i].setPosition( (i == 0) ? 540 : 30, (i == 0) ? 50 : 40);
      scoreboards[i].load(ds);
    }
    ds = set.getKey("timer");
    if (ds == null)
      return;
    timer.load(ds);
    timer.setMode(1);
    timeLimit = set.getValueAsFloat("timeLimit");
    timer.setTime(timeLimit);
    GameObject.assets.scene.addDrawable(timer);
    arena.setVisible(visible);
    timer.setActive(visible);
    corona = new SpriteGroup();
    corona.createSprite("images/corona/corona_red.wjp");
    active = true;
    bonusCount = 0;
    input = new KeySequenceTracker();
    camera = new CameraRig();
    tmpVector.set(0.0f, 100.0f, 0.0f);
    camera.setAcceleration(800.0f);
    camera.setTargetPosition(tmpVector);
    camera.setTarget(null);
    camera.setDistance(1000.0f);
    setCameraFar(false);
    camera.setPosition( -500.0f, 200.0f, 0.0f);
    camera.setBounds( -1000.0f, -100.0f, -1000.0f, 1000.0f, 1000.0f, 1000.0f);
    camera.setFollowsTarget(false);
    camera.setSteering(false);
    camera.update(0.0f);
    cameraTarget = new Actor();
    cameraTarget.setPosition(0.0F, 0.0F, 0.0F);
    resetTimer = 0.0f;
    ballTimer = 30.0f;
  }


  /**
   * The slide sound plays only when a closed door starts opening or an open door starts closing.
   * Repeating a state, or setting 0 or 1 directly, is silent.
   */
  public final void setLowerCageState(int newState)
  {    
    if (((lowerCageState == 0) && (newState == 2)) || ((lowerCageState == 1) && (newState == 3)))      
      GameController.playClip(slideSound, 96, false);
    lowerCageState = newState;
  }


  /**
   * Releases everything once, because disposed makes later calls return at once. After this,
   * onTick and onStatus would find null fields.
   */
  public final void delete()
  {
    if (disposed == true)
      return;
    GameObject.unregister(this);
    crowdEnabled = false;
    if (arena != null)
      arena.delete();
    arena = null;
    if (ball != null)
      ball.delete();
    ball = null;
    if (camera != null)
      camera.delete();
    camera = null;
    storage = null;
    if (timer != null)
      timer.delete();
    timer = null;
    for (int i = 0; i < scoreboards.length; i++)
    {
      if (scoreboards[i] != null)
        scoreboards[i].delete();
      scoreboards[i] = null;
    }
    for (int i = 0; i < players.length; i++)
    {
      players[i].delete();
      players[i] = null;
    }
    players = null;
    for (int i = 0; i < zones.length; i++)
      zones[i] = null;
    zones = null;
    zoneRadii = null;
    for (int i = 0; i < goals.length; i++)
      goals[i] = null;
    goals = null;
    for (int i = 0; i < crowdClips.length; i++)
      crowdClips[i] = null;
    crowdClips = null;
    bigReactionSound = null;
    crowdTimers = null;
    crowdIndices = null;
    lowerCagePos = null;
    upperCagePos = null;
    for (int i = 0; i < startPositions.length; i++)
      startPositions[i] = null;
    startPositions = null;
    controller = null;
    tmpVector = null;
    focusPoint = null;
    input = null;
    disposed = true;
    SceneManager.stage.setFogEnabled(false);
    netSound = null;
    slideSound = null;
    whistleSound = null;
    goalSound = null;
    spareSound = null;
    firstGoalSound = null;
    goHomeSound = null;
    laughSound = null;
    respectSound = null;
    byeSound = null;
    krunkSound = null;
    hitSound = null;
    cameraOffset = null;
    for (int i = 0; i < scoreboards.length; i++)
      scoreboards[i] = null;
    scoreboards = null;
    for (int i = 0; i < ballHistory.length; i++)
      ballHistory[i] = null;
    ballHistory = null;
  }


  /**
   * A null matchConfig, as during loadState, takes the second branch.
   */
  public final void setCameraFar(boolean b)
  {
    cameraFar = b;
    float s = 0.0f;
    // The non-match kind gets a wider, farther camera with a ±2000 box. The match kind uses 1000
    // across x and y. Far view lowers the camera's height offset.
    if ((matchConfig != null) && (matchConfig.kind.equalsIgnoreCase("match") == false))
    {
      if (cameraFar)
        cameraOffset.set( -1.0f, 0.4f, 0.0f);
      else
        cameraOffset.set( -1.0f, 0.7f, 0.0f);
      s = 1500.0F;
      camera.setBounds( -2000.0f, -100.0f, -2000.0f, 2000.0f, 2000.0f, 2000.0f);
    }
    else
    {
      if (cameraFar)
        cameraOffset.set( -1.0f, 0.2f, 0.0f);
      else
        cameraOffset.set( -1.0f, 0.6f, 0.0f);
      s = 1000.0f;
      camera.setBounds( -1000.0f, -100.0f, -2000.0f, 1000.0f, 1000.0f, 2000.0f);
    }
    camera.setDistance(s);
    camera.setDirection(cameraOffset);
  }


  /**
   * Decides the result: 0 for a team 0 win, 1 for a team 1 win, 2 for a draw. It sends a report
   * for mode 1 wins and every mode 2 result, then queues a message built from text table lines and
   * joined with ~.
   */
  private final void endMatch()
  {
    int result = 2;
    int report = 0;
    if (players[0].state > players[1].state)
      result = 0;
    else if (players[0].state < players[1].state)
      result = 1;
    // A draw takes teamIds[1], because only a strictly higher team 0 state selects teamIds[0].
    int winCount = players[0].state > players[1].state ? matchConfig.teamIds[0] : matchConfig.teamIds[1];
    // This picks whichever count winCount did not take. If both entries are equal it always yields
    // teamIds[1].
    int loseCount = winCount == matchConfig.teamIds[0] ? matchConfig.teamIds[1] : matchConfig.teamIds[0];
    // Total goals of both teams.
    int w = players[0].state + players[1].state;
    // Elapsed time, truncated. For example, a limit of 180 with 42.7 left gives 137.
    int t = (int)(timeLimit - timer.getTime());
    // only these outcomes are reported to the controller
    if (((matchConfig.mode == 1) && (result == 0)) || (matchConfig.mode == 2))
      report = 1;
    timer.stop();
    if (report != 0)
    {
      String str = GameController.instance.matchFactory.buildMatchEndQuery(winCount, loseCount, bonusCount, t, w);
      GameController.instance.matchFactory.request(2, str, GameController.instance);
    }
    String str = "";
    TextLoader text = GameController.instance.textTable;
    // A team 0 win gets no text here. It is filled in below, depending on whether a report was
    // sent.
    switch (result)
    {
      case 1:
        str = text.getLine(10);
        break;

      case 2:
        str = text.getLine(11);
        if (matchConfig.mode == 1)
          str += ("~" + text.getLine(12));
        break;
    }
    if (report != 0)
    {
      if (matchConfig.mode == 1)
      {
        switch (result)
        {
          case 0:
            // A reported mode 1 win appends the bonus count times 50. For example, 3 bonuses show
            // 3 x 50 = 150.
            str += (text.getLine(9) + "~" + bonusCount + " " + text.getLine(24) + "~" + " x 50 " + text.getLine(25) + "~" + " = " + (bonusCount * 50) + " " + text.getLine(25));
            break;
        }
      }
      else
      {
        switch (result)
        {
          case 0:
            str += text.getLine(8);
            break;
        }
      }
    }
    else
    {
      switch (result)
      {
        case 0:
          str = text.getLine(8);
          break;


      }
    }
    GameController.instance.menuManager.enqueueMessage(4, str, 1);
  }
}
