/*
 * Runs the menu layer: it routes button clicks, queues modal messages and plays menu sounds on
 * timers. update() drives two timers each frame, a sound countdown in fadeTimer and a small state
 * machine that waits out fadeDelay and then deactivates menu 0 and may call requestStart(). Modal
 * panels (menus 2, 5, 6 and 7 to 12) set messageBoxOpen while shown, so onButtonClick splits into
 * a main-menu branch and a modal branch on that flag. Queued messages are shown one at a time
 * through menu 5. The next one is shown when a panel is hidden or when the message box is
 * confirmed.
 */
package unnamed;

import com.oblario.ui.Button;
import com.oblario.ui.InterfaceMgr;

import java.util.Vector;

import oblario.webdriver.WT;
import oblario.webdriver.WTAudioClip;
import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTCamera;
import oblario.webdriver.WTStage;

public class MainMenuController extends InterfaceMgr
{
	
	/**
	 * 0 is idle, 1 counts down fadeDelay and then moves to pendingState, 2 activates menu 0, and 3
	 * deactivates menu 0 and may request a start. Player and skill clicks act only at 0, so a
	 * second click during a fade is ignored.
	 */
	private int state;
	/**
	 * Target state taken when the fadeDelay countdown of state 1 ends; beginFadeOut sets it to 3,
	 * and it goes back to 0 once used.
	 */
	private int pendingState;
	private float fadeDelay;
	/**
	 * Read by state 3: when true, GameController.instance.requestStart() follows the fade.
	 */
	private boolean closeWhenDone;
	/**
	 * Set whenever showChainsSound starts looping, so the krunk sound plays once at the end of
	 * that countdown; cleared once it has played.
	 */
	private boolean stingerPending;
	/**
	 * Counts down seconds. When it reaches zero, update() stops showChainsSound and chainsSound
	 * and plays the krunk sound if stingerPending is set. Zero means no countdown is running.
	 */
	private float fadeTimer;
	private WTAudioClip buttonSound;
	private WTAudioClip showChainsSound;
	private WTAudioClip chainsSound;
	private WTAudioClip krunkSound;
	/**
	 * Id of the panel (7 to 12) last made visible; button 600 hides whichever panel this names.
	 */
	private int activeMenuId;
	/**
	 * FIFO of Cell entries waiting for the message box, with row holding the message id, column
	 * the flags and label the text.
	 */
	private Vector messageQueue;
	/**
	 * True while the message box or any modal panel is up; it selects the modal branch of
	 * onButtonClick and holds new messages in the queue.
	 */
	private boolean messageBoxOpen;
	/**
	 * Set by onPanelShown for menu 6. Buttons 508 and 509 act only while it is true, so a
	 * choice is made at most once per restore.
	 */
	private boolean resolutionPending;

	public final boolean isMessageBoxOpen()
	{
		return this.messageBoxOpen;
	}

	public final void showStandardMessage(int messageId)
	{
		final TextLoader text = GameController.instance.textTable;
		int flags = 1;
		String label = "";
		switch(messageId)
		{
			case 3:
				label = text.getLine(7);
				break;
			case 6:
				label = text.getLine(16);
				break;
			case 7:
				label = text.getLine(17);
				break;
			default:
				label = "";
		}
		
		this.enqueueMessage(messageId, label, flags);
		
	}

	/**
	 * Wraps the message in a Cell and appends it. If no modal is open it is shown at once,
	 * otherwise it waits until showNextMessage runs after the current modal closes.
	 */
	public final void enqueueMessage(int messageId, String label, int flags)
	{
		Cell message = new Cell();
		message.row = messageId;
		message.column = flags;
		message.label = label;
		this.messageQueue.addElement(message);
		if(!this.messageBoxOpen)
		{
			this.showNextMessage();
		}
		
	}
	
	public MainMenuController()
	{
		this.messageBoxOpen = false;
		this.resolutionPending = false;
		// Initial capacity 3, growing by 5 elements when full.
		this.messageQueue = new Vector(3, 5);
	}

	/**
	 * Clears the queue and drops the clip references; the controller must not be used afterwards,
	 * since messageQueue is null.
	 */
	public final void destroy()
	{
		super.destroy();
		this.messageQueue.removeAllElements();
		this.messageQueue = null;
		this.krunkSound = null;
		this.showChainsSound = null;
		this.buttonSound = null;
	}

	/**
	 * Shows the next queued message, or closes the message box and reactivates the visible menus when the queue is empty.
	 */
	private final void showNextMessage()
	{
		if(!this.messageQueue.isEmpty())
		{
			Cell message = (Cell)this.messageQueue.firstElement();
			// firstElement() is the head, so indexOf returns 0 here and this removes the head of
			// the queue.
			this.messageQueue.removeElementAt(this.messageQueue.indexOf(message));
			MessageBox messageBox = (MessageBox)this.getMenu(5);
			this.messageBoxOpen = true;
			messageBox.setMessage(message.row, message.label, message.column);
			this.setMenuActive(5, true);
			// Starts a 0.4 s countdown. showChainsSound plays looped until update() stops it and
			// plays the stinger.
			this.fadeTimer = 0.4F;
			this.stingerPending = true;
			GameController.playClip(this.showChainsSound, 128, true);
			// Menus 0 to 2 drop pending mouse input and go inactive while the box is up, so clicks
			// go to menu 5.
			this.getMenu(1).clearMouseInput();
			this.getMenu(2).clearMouseInput();
			this.getMenu(0).clearMouseInput();
			this.getMenu(1).setActive(false);
			this.getMenu(2).setActive(false);
			this.getMenu(0).setActive(false);
		}
		else
		{
			// Queue drained: closes menu 5 and reactivates only the menus still visible, so hidden
			// menus stay inert.
			this.messageBoxOpen = false;
			this.setMenuActive(5, false);
			Button menu = this.getMenu(1);
			if(menu.isVisible())
			{
				menu.setActive(true);
			}
			
			menu = this.getMenu(2);
			if(menu.isVisible())
			{
				menu.setActive(true);
			}
			
			menu = this.getMenu(0);
			if(menu.isVisible())
			{
				menu.setActive(true);
			}
			
		}
	}

	public final void globalOnClick()
	{
		
	}

	public final void activateMenuButtons()
	{
		this.getMenu(1).setActive(true);
		this.getMenu(2).setActive(true);
		this.getMenu(0).setActive(true);
	}

	/**
	 * Called when a panel finishes hiding. Each case that handles the panel clears messageBoxOpen
	 * and then calls showNextMessage, so a queued message can appear only after the panel has
	 * gone.
	 */
	public final void onPanelHidden(Button button)
	{
		GameController.playClip(this.krunkSound, 255, false);
		switch(button.getID())
		{
			// Options panel: the game resumes before the next queued message, if any, is shown.
			case 2:
			{
				boolean pressed = ((ToggleButton)this.getMenu(2).getChildByID(301)).isPressed();
				GameConfig.setSoundBits(pressed);
				pressed = ((ToggleButton)this.getMenu(2).getChildByID(303)).isPressed();
				GameConfig.setSoundBits(pressed);
				pressed = ((ToggleButton)this.getMenu(2).getChildByID(301)).isPressed();
				GameConfig.setSoundBits(pressed);
				this.setMenuActive(2, false);
				this.messageBoxOpen = false;
				GameController.instance.resume();
				this.showNextMessage();
				return;
			}
			case 3:
			case 4:
			case 5:
			default:
				break;
			// Resolution panel: marks the game ready once the choice has been made and the panel
			// has gone.
			case 6:
				this.setMenuActive(6, false);
				this.messageBoxOpen = false;
				GameController.instance.setReady(true);
				this.showNextMessage();
				return;
			// Info panels 7 to 12 all report the end of the animation the same way; the menu id is
			// the button id.
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				this.setMenuActive(button.getID(), false);
				this.messageBoxOpen = false;
				GameController.instance.setAnimationDone(true);
				this.showNextMessage();
				return;
		}
		
	}

	public final WTBitmap getBitmap(String name)
	{
		return GameObject.assets.getSharedBitmap(name);
	}

	public final void globalOnMouseOut()
	{
		
	}

	/**
	 * Starts a delayed close: state 1 waits delay seconds, then state 3 runs on a later frame. The
	 * caller in onButtonClick checks state == 0 first, so a fade in progress is not restarted.
	 */
	public final void beginFadeOut(float delay, boolean close)
	{
		this.state = 1;
		this.pendingState = 3;
		this.fadeDelay = delay;
		this.closeWhenDone = close;
	}

	/**
	 * Example with delta 0.5 after beginFadeOut(1.5F, true): fadeDelay goes 1.0, 0.5, 0.0; on that
	 * third update state becomes 3; on the fourth, menu 0 is deactivated and requestStart() is
	 * called.
	 */
	public final void update(float delta)
	{
		super.update(delta);
		// A fadeTimer of 0 means idle. With 0.4 and deltas of 0.25 it goes to 0.15, then -0.1,
		// which is clamped to 0, stops both loops and plays the pending stinger.
		if(this.fadeTimer != 0.0F)
		{
			this.fadeTimer -= delta;
			if(this.fadeTimer <= 0.0F)
			{
				this.fadeTimer = 0.0F;
				GameController.stopClip(this.showChainsSound);
				GameController.stopClip(this.chainsSound);
				if(this.stingerPending)
				{
					GameController.playClip(this.krunkSound, 128, false);
					this.stingerPending = false;
				}
			}
		}
		
		switch(this.state)
		{
			case 0:
			{
				return;
			}
			// The switch to pendingState and its action happen on separate updates, because each
			// case returns right away.
			case 1:
			{
				this.fadeDelay -= delta;
				if(this.fadeDelay <= 0.0F)
				{
					this.fadeDelay = 0.0F;
					this.state = this.pendingState;
					this.pendingState = 0;
					return;
				}
				
				return;
			}
			case 2:
			{
				this.setMenuActive(0, true);
				this.state = 0;
				return;
			}
			// Returns to idle before the possible requestStart(), so the close runs once.
			case 3:
			{
				this.setMenuActive(0, false);
				this.state = 0;
				if(this.closeWhenDone)
				{
					GameController.instance.requestStart();
					return;
				}
				
				return;
			}
			
		}
	}

	public final WTBitmap getAlpha(String name, String alphaName, boolean uniqueMask)
	{
		return GameObject.assets.loadMaskedBitmap(name, alphaName, false, uniqueMask);
	}

	public final void onMessageBoxShown()
	{
		
	}

	/**
	 * Called when a panel finishes showing. Controls disabled in onMenuVisible are enabled here,
	 * so they respond only after the show has completed.
	 */
	public final void onPanelShown(Button button)
	{
		GameController.playClip(this.krunkSound, 255, false);
		switch(button.getID())
		{
			// Turns on the three option toggles that onMenuVisible case 2 turned off.
			case 2:
			{
				((ToggleButton)this.getMenu(2).getChildByID(301)).setActive(true);
				((ToggleButton)this.getMenu(2).getChildByID(303)).setActive(true);
				((ToggleButton)this.getMenu(2).getChildByID(304)).setActive(true);
				boolean pressed = ((ToggleButton)this.getMenu(2).getChildByID(301)).isPressed();
				GameConfig.setSoundBits(pressed);
				pressed = ((ToggleButton)this.getMenu(2).getChildByID(303)).isPressed();
				GameConfig.setSoundBits(pressed);
				pressed = ((ToggleButton)this.getMenu(2).getChildByID(301)).isPressed();
				GameConfig.setSoundBits(pressed);
				return;
			}
			// Arms the resolution choice; onMenuVisible case 6 cleared resolutionPending, so 508
			// and 509 do nothing until the panel is fully shown.
			case 6:
			{
				((RadioButton)this.getMenu(6).getChildByID(509)).setActive(true);
				((RadioButton)this.getMenu(6).getChildByID(508)).setActive(true);
				this.resolutionPending = true;
				return;
			}
		}
	}

	public final boolean isMessageQueueEmpty()
	{
		return this.messageQueue.isEmpty();
	}

	public final void globalOnMouseOver()
	{
		
	}

	/**
	 * While a modal is open only the modal-branch ids react, and the main-menu ids 100 to 202 are
	 * ignored; the reverse holds when no modal is open.
	 */
	public final void onButtonClick(Button button)
	{
		if(!this.messageBoxOpen)
		{
			GameController.playClip(this.buttonSound, -1, false);
			switch(button.getID())
			{
				// The clicked card is deselected first; it is reselected below only when state is
				// 0, so during a fade the click just clears it.
				case 100:
				{
					((PlayerButton)button).deselect();
					if(this.state == 0)
					{
						GameController.instance.setSelection(0);
						((PlayerButton)this.getMenu(0).getChildByID(100)).select();
						((PlayerButton)this.getMenu(0).getChildByID(101)).deselect();
						((PlayerButton)this.getMenu(0).getChildByID(102)).deselect();
					}
					return;
				}
				case 101:
				{
					((PlayerButton)button).deselect();
					if(this.state == 0)
					{
						GameController.instance.setSelection(1);
						((PlayerButton)this.getMenu(0).getChildByID(100)).deselect();
						((PlayerButton)this.getMenu(0).getChildByID(101)).select();
						((PlayerButton)this.getMenu(0).getChildByID(102)).deselect();
					}
					return;
				}
				case 102:
				{
					((PlayerButton)button).deselect();
					if(this.state == 0)
					{
						GameController.instance.setSelection(2);
						((PlayerButton)this.getMenu(0).getChildByID(100)).deselect();
						((PlayerButton)this.getMenu(0).getChildByID(101)).deselect();
						((PlayerButton)this.getMenu(0).getChildByID(102)).select();
					}
					return;
				}
				case 103:
				{
					((RadioButton)button).setChecked(false);
					if(this.state == 0)
					{
						// The skill buttons 103 to 107 share one pattern: set skill index 0 to 4,
						// check only the clicked radio, hide the player cards and the skill panel, and
						// fade out for 1.5 s with close=true, which then calls requestStart().
						this.fadeTimer = 1.5F;
						GameController.playClip(this.chainsSound, -1, true);
						GameController.instance.setSkill(0);
						((RadioButton)this.getMenu(0).getChildByID(103)).setChecked(true);
						((RadioButton)this.getMenu(0).getChildByID(104)).setChecked(false);
						((RadioButton)this.getMenu(0).getChildByID(105)).setChecked(false);
						((RadioButton)this.getMenu(0).getChildByID(106)).setChecked(false);
						((RadioButton)this.getMenu(0).getChildByID(107)).setChecked(false);
						((PlayerButton)this.getMenu(0).getChildByID(100)).hideAfterDelay(0.5F);
						((PlayerButton)this.getMenu(0).getChildByID(101)).hideAfterDelay(0.0F);
						((PlayerButton)this.getMenu(0).getChildByID(102)).hideAfterDelay(0.5F);
						((SkillChallengeButton)this.getMenu(0).getChildByID(110)).hideAfterDelay(0.0F);
						this.setMenuActive(1, false);
						this.beginFadeOut(1.5F, true);
					}
					return;
				}
				case 104:
				{
					((RadioButton)button).setChecked(false);
					if(this.state == 0)
					{
						this.fadeTimer = 1.5F;
						GameController.playClip(this.chainsSound, -1, true);
						GameController.instance.setSkill(1);
						((RadioButton)this.getMenu(0).getChildByID(103)).setChecked(false);
						((RadioButton)this.getMenu(0).getChildByID(104)).setChecked(true);
						((RadioButton)this.getMenu(0).getChildByID(105)).setChecked(false);
						((RadioButton)this.getMenu(0).getChildByID(106)).setChecked(false);
						((RadioButton)this.getMenu(0).getChildByID(107)).setChecked(false);
						((PlayerButton)this.getMenu(0).getChildByID(100)).hideAfterDelay(0.5F);
						((PlayerButton)this.getMenu(0).getChildByID(101)).hideAfterDelay(0.0F);
						((PlayerButton)this.getMenu(0).getChildByID(102)).hideAfterDelay(0.5F);
						((SkillChallengeButton)this.getMenu(0).getChildByID(110)).hideAfterDelay(0.0F);
						this.setMenuActive(1, false);
						this.beginFadeOut(1.5F, true);
					}
					return;
				}
				case 105:
				{
					((RadioButton)button).setChecked(false);
					if(this.state == 0)
					{
						this.fadeTimer = 1.5F;
						GameController.playClip(this.chainsSound, -1, true);
						GameController.instance.setSkill(2);
						((RadioButton)this.getMenu(0).getChildByID(103)).setChecked(false);
						((RadioButton)this.getMenu(0).getChildByID(104)).setChecked(false);
						((RadioButton)this.getMenu(0).getChildByID(105)).setChecked(true);
						((RadioButton)this.getMenu(0).getChildByID(106)).setChecked(false);
						((RadioButton)this.getMenu(0).getChildByID(107)).setChecked(false);
						((PlayerButton)this.getMenu(0).getChildByID(100)).hideAfterDelay(0.5F);
						((PlayerButton)this.getMenu(0).getChildByID(101)).hideAfterDelay(0.0F);
						((PlayerButton)this.getMenu(0).getChildByID(102)).hideAfterDelay(0.5F);
						((SkillChallengeButton)this.getMenu(0).getChildByID(110)).hideAfterDelay(0.0F);
						this.setMenuActive(1, false);
						this.beginFadeOut(1.5F, true);
					}
					return;
				}
				case 106:
				{
					((RadioButton)button).setChecked(false);
					if(this.state == 0)
					{
						this.fadeTimer = 1.5F;
						GameController.playClip(this.chainsSound, -1, true);
						GameController.instance.setSkill(3);
						((RadioButton)this.getMenu(0).getChildByID(103)).setChecked(false);
						((RadioButton)this.getMenu(0).getChildByID(104)).setChecked(false);
						((RadioButton)this.getMenu(0).getChildByID(105)).setChecked(false);
						((RadioButton)this.getMenu(0).getChildByID(106)).setChecked(true);
						((RadioButton)this.getMenu(0).getChildByID(107)).setChecked(false);
						((PlayerButton)this.getMenu(0).getChildByID(100)).hideAfterDelay(0.5F);
						((PlayerButton)this.getMenu(0).getChildByID(101)).hideAfterDelay(0.0F);
						((PlayerButton)this.getMenu(0).getChildByID(102)).hideAfterDelay(0.5F);
						((SkillChallengeButton)this.getMenu(0).getChildByID(110)).hideAfterDelay(0.0F);
						this.setMenuActive(1, false);
						this.beginFadeOut(1.5F, true);
					}
					return;
				}
				case 107:
				{
					((RadioButton)button).setChecked(false);
					if(this.state == 0)
					{
						this.fadeTimer = 1.5F;
						GameController.playClip(this.chainsSound, -1, true);
						GameController.instance.setSkill(4);
						((RadioButton)this.getMenu(0).getChildByID(103)).setChecked(false);
						((RadioButton)this.getMenu(0).getChildByID(104)).setChecked(false);
						((RadioButton)this.getMenu(0).getChildByID(105)).setChecked(false);
						((RadioButton)this.getMenu(0).getChildByID(106)).setChecked(false);
						((RadioButton)this.getMenu(0).getChildByID(107)).setChecked(true);
						((PlayerButton)this.getMenu(0).getChildByID(100)).hideAfterDelay(0.5F);
						((PlayerButton)this.getMenu(0).getChildByID(101)).hideAfterDelay(0.0F);
						((PlayerButton)this.getMenu(0).getChildByID(102)).hideAfterDelay(0.5F);
						((SkillChallengeButton)this.getMenu(0).getChildByID(110)).hideAfterDelay(0.0F);
						this.setMenuActive(1, false);
						this.beginFadeOut(1.5F, true);
					}
					return;
				}
				// Toggles display mode: restores the resolution when wt.getInitStatus(5) is true,
				// otherwise requests 640x480.
				case 200:
				{
					WT wt = this.getWT();
					if(wt.getInitStatus(5))
					{
						wt.restoreResolution();
					}
					else
					{
						wt.setResolution(640, 480);
					}
					
					button.clearMouseInput();
					return;
				}
				// Pauses only when running; a second click while paused does nothing.
				case 201:
				{
					if(!GameController.instance.isPaused())
					{
						GameController.instance.pause();
						return;
					}
					return;
				}
				case 202:
				{
					GameController.instance.reset();
					return;
				}
			}
		}
		else
		{
			// Modal branch: the button click sound is not played at the top here, so only button
			// 400 plays it itself.
			switch(button.getID())
			{
				// Writes the toggle into GameConfig and then sets the toggle back from the stored
				// value, so the button always shows what was saved; turning sound off also stops
				// all audio now playing.
				case 301:
				{
					GameConfig.setSoundBits(((ToggleButton)button).isPressed());
					((ToggleButton)button).setPressed(GameConfig.isSoundEnabled());
					if(!GameConfig.isSoundEnabled())
					{
						GameObject.assets.stopAllAudio();
					}
					return;
				}
				// Same write-then-read-back pattern; the arena, when one exists, refreshes so the
				// detail setting takes effect at once.
				case 303:
				{
					GameConfig.setExtraDetail(((ToggleButton)button).isPressed());
					((ToggleButton)button).setPressed(GameConfig.isExtraDetail());
					Arena arena = Arena.getInstance();
					if(arena != null)
					{
						arena.refreshVisibility();
						return;
					}
					
					return;
				}
				// Stores the toggle and rebinds controls so the new setting applies right away.
				case 304:
					GameConfig.setJoystickBit(((ToggleButton)button).isPressed());
					((ToggleButton)button).setPressed(GameConfig.isJoystickBitSet());
					GameController.instance.bindControls();
					return;
				// Leaves the resolution set when getInitStatus(5) is true, then calls the page's
				// openHelp function.
				case 311:
				{
					WT wt = this.getWT();
					if(wt.getInitStatus(5))
					{
						wt.restoreResolution();
					}
					GameObject.jsWindow.call("openHelp", null);
					return;
				}
				// Closes the options panel only when state is 0; onPanelHidden case 2 then resumes
				// the game.
				case 312:
				{
					if(this.state == 0)
					{
						boolean pressed = ((ToggleButton)this.getMenu(2).getChildByID(301)).isPressed();
						GameConfig.setSoundBits(pressed);
						pressed = ((ToggleButton)this.getMenu(2).getChildByID(303)).isPressed();
						GameConfig.setSoundBits(pressed);
						pressed = ((ToggleButton)this.getMenu(2).getChildByID(301)).isPressed();
						GameConfig.setSoundBits(pressed);
						((PanelButton)this.getMenu(2)).hideAfterDelay(0.0F);
						return;
					}
					return;
				}
				// Confirms the message box, acting on the id of the message shown: id 2 ensures
				// 640x480 before confirming, 3 ends the animation, and 4 to 6 reset. Other ids
				// only close the box. Closing then shows the next queued message or reactivates
				// the menus.
				case 400:
					GameController.playClip(this.buttonSound, -1, false);
					((RadioButton)button).setChecked(true);
					switch(((MessageBox)this.getMenu(5)).getMessageId())
					{
						case 2:
							WT wt = this.getWT();
							if(!wt.getInitStatus(5))
							{
								wt.setResolution(640, 480);
							}
							
							GameController.instance.setConfirmed(true);
							break;
						case 3:
							GameController.instance.setAnimationDone(true);
							break;
						case 4:
							GameController.instance.reset();
							break;
						case 5:
							GameController.instance.reset();
							break;
						case 6:
							GameController.instance.reset();
					}
					
					this.setMenuActive(5, false);
					this.showNextMessage();
					return;
				// Requests 640x480 only while the choice is armed and getInitStatus(5) is false.
				case 508:
					if(this.resolutionPending)
					{
						((RadioButton)button).setChecked(true);
						((RadioButton)this.getMenu(6).getChildByID(509)).setChecked(false);
						WT wt = this.getWT();
						if(!wt.getInitStatus(5))
						{
							// On success the choice is disarmed, both radios are disabled and the
							// panel hides. On failure the radio is unchecked and the choice stays
							// armed, so the player can try again or pick 509.
							if(wt.setResolution(640, 480))
							{
								this.resolutionPending = false;
								((PanelButton)this.getMenu(6)).hideAfterDelay(0.0F);
								((RadioButton)button).setActive(false);
								((RadioButton)this.getMenu(6).getChildByID(509)).setActive(false);
								GameController.instance.setConfirmed(true);
								return;
							}
							((RadioButton)button).setChecked(false);
							return;
						}
						return;
					}
					return;
				// Disarms before acting, so a repeated click cannot confirm twice, whether or not
				// a restore is needed.
				case 509:
					if(this.resolutionPending)
					{
						this.resolutionPending = false;
						((RadioButton)button).setChecked(true);
						((RadioButton)this.getMenu(6).getChildByID(508)).setChecked(false);
						WT wt = this.getWT();
						if(wt.getInitStatus(5))
						{
							wt.restoreResolution();
						}
						((PanelButton)this.getMenu(6)).hideAfterDelay(0.0F);
						((RadioButton)button).setActive(false);
						((RadioButton)this.getMenu(6).getChildByID(508)).setActive(false);
						GameController.instance.setConfirmed(true);
						return;
					}
					return;
				// Hides the panel recorded in activeMenuId; onPanelHidden then clears
				// messageBoxOpen and signals the end of the animation.
				case 600:
					((RadioButton)button).setChecked(true);
					((PanelButton)this.getMenu(this.activeMenuId)).hideAfterDelay(0.0F);
			}
		}
		
	}

	/**
	 * Must run before any sound plays, since every clip field is assigned here. The clips come
	 * from GameController.loadClip, not getSound.
	 */
	public final void init(String name, String source, WT wt, WTStage stage, WTCamera camera)
	{
		super.init(name, source, wt, stage, camera);
		this.buttonSound = GameController.loadClip("sounds/button.wwv");
		// showChainsSound and chainsSound load the same file as separate clips, so each can be
		// stopped on its own.
		this.showChainsSound = GameController.loadClip("sounds/chains.wwv");
		this.krunkSound = GameController.loadClip("sounds/krunk.wwv");
		this.chainsSound = GameController.loadClip("sounds/chains.wwv");
		this.fadeTimer = 0.0F;
		this.stingerPending = false;
	}

	public final WTAudioClip getSound(String name, boolean unique)
	{
		return GameObject.assets.getAudioClip(name, unique);
	}

	/**
	 * Prepares each menu when it becomes visible. Modal panels set messageBoxOpen here, before
	 * their show completes, so main-menu clicks are blocked for the whole show.
	 */
	public final void onMenuVisible(int menuId)
	{
		switch(menuId)
		{
			// Resets the skill radios and brings the player cards back, with 101 shown 0.5 s
			// later. It also starts a 1.5 s chains loop that ends with the stinger.
			case 0:
			{
				this.fadeTimer = 1.5F;
				this.stingerPending = true;
				GameController.playClip(this.showChainsSound, -1, true);
				((PlayerButton)this.getMenu(0).getChildByID(100)).showAfterDelay(0.0F);
				((PlayerButton)this.getMenu(0).getChildByID(101)).showAfterDelay(0.5F);
				((PlayerButton)this.getMenu(0).getChildByID(102)).showAfterDelay(0.0F);
				((PlayerButton)this.getMenu(0).getChildByID(100)).bringToFront();
				((PlayerButton)this.getMenu(0).getChildByID(101)).bringToFront();
				((PlayerButton)this.getMenu(0).getChildByID(102)).bringToFront();
				((SkillChallengeButton)this.getMenu(0).getChildByID(110)).showAfterDelay(0.0F);
				((RadioButton)this.getMenu(0).getChildByID(107)).setChecked(false);
				((RadioButton)this.getMenu(0).getChildByID(106)).setChecked(false);
				((RadioButton)this.getMenu(0).getChildByID(105)).setChecked(false);
				((RadioButton)this.getMenu(0).getChildByID(104)).setChecked(false);
				((RadioButton)this.getMenu(0).getChildByID(103)).setChecked(false);
				return;
			}
			case 1:
			{
				this.bringMenuToFront(1);
				return;
			}
			// Toggles are loaded from GameConfig but stay disabled until onPanelShown enables
			// them.
			case 2:
			{
				((ToggleButton)this.getMenu(2).getChildByID(301)).setPressed(GameConfig.isSoundEnabled());
				((ToggleButton)this.getMenu(2).getChildByID(303)).setPressed(GameConfig.isExtraDetail());
				((ToggleButton)this.getMenu(2).getChildByID(304)).setPressed(GameConfig.isJoystickBitSet());
				((ToggleButton)this.getMenu(2).getChildByID(301)).setActive(false);
				((ToggleButton)this.getMenu(2).getChildByID(303)).setActive(false);
				((ToggleButton)this.getMenu(2).getChildByID(304)).setActive(false);
				((PanelButton)this.getMenu(2)).showAfterDelay(0.0F);
				this.messageBoxOpen = true;
				return;
			}
			case 3:
			{
				((PanelButton)this.getMenu(menuId)).showAfterDelay(0.0F);
				return;
			}
			case 4:
				break;
			// Clears the confirm radio so a new message does not appear already confirmed.
			case 5:
			{
				((RadioButton)this.getMenu(menuId).getChildByID(400)).setChecked(false);
				return;
			}
			// Both radios start unchecked and the choice starts disarmed; onPanelShown arms it.
			case 6:
			{
				((RadioButton)this.getMenu(6).getChildByID(508)).setChecked(false);
				((RadioButton)this.getMenu(6).getChildByID(509)).setChecked(false);
				((PanelButton)this.getMenu(6)).showAfterDelay(0.0F);
				this.messageBoxOpen = true;
				this.resolutionPending = false;
				return;
			}
			// Records the panel so button 600 can hide it, and blocks main-menu input while it is
			// open.
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			{
				((RadioButton)this.getMenu(menuId).getChildByID(600)).setChecked(false);
				this.activeMenuId = menuId;
				this.messageBoxOpen = true;
				((PanelButton)this.getMenu(menuId)).showAfterDelay(0.0F);
				return;
			}
			default:
			{
				return;
			}
		}
		
	}
}
