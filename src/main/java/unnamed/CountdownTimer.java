package unnamed;

import com.oblario.data.DataStorage;

import oblario.webdriver.WTAudioClip;
import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTDrop;

public class CountdownTimer extends GameObject implements Activatable {

  // Class vars
  static private String imageName;
  static private String alphaName;
  static private String numbersImageName;
  static private String numbersAlphaName;
  static private int imageWidth, imageHeight;
  static private int rows, cols;
  static private int cellHeight, cellWidth;
  static private float frameU, frameV; // Texture frame dimensions
  // Instance vars
  private int mode = 2; // 1 = count down, 2 = count up; default is upwards counting
  private float time; // current time in seconds
  private int seconds; // Time in seconds
  private WTDrop mainDrop;
  private WTDrop[] digitDrops;
  private Vector3 position = new Vector3(); // Screen position in pixels
  private int[] digitValues;
  private int[] shownDigits;
  private int digitCount = 3;   // 3 digits (0:00)
  private int[] digitOffsetX = { 15, 43, 65 };
  private int[] digitOffsetY = { 15, 15, 15 };
  // Activatable interface vars
  private boolean visible;
  private boolean active = false;
  private boolean running;
  private TimeUpListener listener;
  private WTAudioClip tickSound;

  public final void stop() {
    running = false;
    GameController.stopClip(tickSound);
  }

  public final void setTime(float time) {
    this.time = time;
    // The digit drops exist only after load() sets active, so earlier calls just store the time.
    if (active) {
      updateDigits();
    }
  }

  public final void reset() {
    tick(0);
  }

  public final float getTime() {
    return time;
  }

  // Constructor, sets up vars, sets to counting upwards
  public CountdownTimer() {
    digitCount = 3;
    // All instances have to register (usually in constructor)
    register(this);
  }

  public final void setMode(int val) {
    switch (val) {
      case 1: // count down
      case 2: // count up
        mode = val;
        break;
      default:
        mode = 2;
        break;
    }
  }

  public final void stopSound() {
    if (GameController.isClipPlaying(tickSound)) {
      GameController.stopClip(tickSound);
    }
  }

  // Implementation of activatable interface
  public final void setActive(boolean active) {
    // mainDrop is created in load(), so this must not be called before load().
    mainDrop.setVisible(active);
    visible = active;
  }

  public final int tick(float elapsed) {
    if (!running) return 0;
    // Update time
    switch (mode) {
      case 2:
        time += elapsed;
        break;
      case 1:
        time -= elapsed;
        break;
    }
    updateDigits();
    // Play timer sound in countdown mode when down to 10 seconds
    if (mode == 1 && time <= 10 && time >= 9) {
      if (!GameController.isClipPlaying(tickSound)) {
        GameController.playClip(tickSound, -1, true);
      }
    } else {
      if (GameController.isClipPlaying(tickSound)) {
        GameController.stopClip(tickSound);
      }
    }
    // Fires on every tick while running at 0 in countdown mode, because the clamp holds time at
    // exactly 0.
    if (mode == 1 && time == 0 && listener != null) {
      listener.onTimeUp(this);
    }
    return 0;
  }

  // Set a single digit
  private final void setDigit(WTDrop drop, int val) {
    // Frames are laid out row by row, so the quotient picks the row and the remainder the column;
    // with cols = 4, value 6 is row 1, column 2.
    int y = val / cols;    // An integer division!
    int x = val % cols;
    float u1 = x * frameU;
    float v1 = y * frameV;
    drop.setTextureRect(u1, v1, u1 + frameU, v1 + frameV);
  }

  public final void start() {
    running = true;
  }

  public final void setListener(TimeUpListener listener) {
    this.listener = listener;
  }

  // Positioning in pixels
  public final void setPosition(int x, int y) {
    position.set(x, y, 0);
    if (mainDrop != null) {
      // Before load() the position is only stored; load() applies it to the new drop.
      mainDrop.setPosition((int) position.x, (int) position.y );
    }
  }

  // Load vars from storage and create OblaRio objects
  public final void load(DataStorage storage) {
    imageName = storage.getValueAsString("image");
    alphaName = storage.getValueAsString("alpha");
    numbersImageName = storage.getValueAsString("numbersImage");
    numbersAlphaName = storage.getValueAsString("numbersAlpha");
    imageWidth = storage.getValueAsInt("imageWidth");
    imageHeight = storage.getValueAsInt("imageHeight");
    rows = storage.getValueAsInt("rows");
    cols = storage.getValueAsInt("cols");
    // Integer division; with imageWidth 100 and cols 3, each cell is 33 pixels wide.
    cellWidth = imageWidth/cols;
    cellHeight = imageHeight/rows;
    // With cols = 4, frameU is 0.25 of the texture width.
    frameU = 1/(float)cols;     // Frame size in UV's, has to be a float otherwise will always be zero
    frameV = 1/(float)rows;
    // Load the mask image (bitmap and alpha)
    WTBitmap bitmap = assets.getMaskedBitmap(imageName, alphaName);
    // Create a main drop
    mainDrop = assets.scene.camera.addDrop(bitmap, true);
    // Set drop position
    mainDrop.setPosition((int) position.x, (int) position.y);
    mainDrop.setFiltering(false);  // Turn off bi-linear filtering
    mainDrop.make3d(true);
    // Add a child drop for each digit, textured with the numbers image
    WTBitmap numbersBitmap = assets.getMaskedBitmap(numbersImageName, numbersAlphaName);
    digitDrops = new WTDrop[digitCount];
    for (int i = 0; i < digitCount; i++) {
      digitDrops[i] = mainDrop.addDrop(numbersBitmap);
      // Set drop to appropriate size
      digitDrops[i].setSize(cellWidth, cellHeight);
      // Initialize at right offset
      digitDrops[i].setPosition(digitOffsetX[i], digitOffsetY[i]);
      digitDrops[i].setFiltering(false);
      digitDrops[i].make3d(true);
    }
    // Initialize digitValues, indicates the value of each digit of the display
    digitValues = new int[digitCount];
    // Keeps track of which digits are currently shown
    // Must be different initially from digitValues so setDigit() is called
    shownDigits = new int[digitCount];
    digitValues[2] = digitValues[1] = digitValues[0] = 0;
    // -1 never equals a digit 0..9, so the first updateDigits() redraws every digit.
    shownDigits[2] = shownDigits[1] = shownDigits[0] = -1;
    active = true;
    // Initialize all drops to frame 10
    setDigit(digitDrops[0], 10);
    setDigit(digitDrops[1], 10);
    setDigit(digitDrops[2], 10);
    // Get the timer wav
    tickSound = GameController.loadClip("sounds/bell.wwv");
    // tick(0) returns at once unless running; when running it redraws the digits without changing
    // the time.
    reset();
  }

  // Update the drop images as required
  private final void updateDigits() {
    // Clamp time to 0..5999 seconds (99:59)
    time = Math.max(time, 0);
    time = Math.min(time, 5999);
    seconds = (int) time;
    // 1) Break time up into minutes and seconds
    int minutes = seconds / 60;
    seconds = seconds % 60;
    // 2) Only the last digit of the minutes is shown
    digitValues[0] = minutes % 10;
    // 3) Break seconds up
    digitValues[1] = seconds / 10;
    digitValues[2] = seconds % 10;
    // Update all digits that have changed
    boolean changed = false;
    if (digitValues[0] != shownDigits[0]) {
      setDigit(digitDrops[0], digitValues[0]);
      changed = true;
    }
    if (digitValues[1] != shownDigits[1]) {
      setDigit(digitDrops[1], digitValues[1]);
      changed = true;
    }
    if (digitValues[2] != shownDigits[2]) {
      setDigit(digitDrops[2], digitValues[2]);
      changed = true;
    }
    // Update shownDigits array
    if (changed) {
      // Copies exactly three entries, matching the three digit drops.
      System.arraycopy(digitValues, 0, shownDigits, 0, 3);
    }
  }

  // Destroy all resources allocated by item
  public final void delete() {
    unregister(this);
    // Null out names
    alphaName = null;
    imageName = null;
    // Get rid of sound
    GameController.stopClip(tickSound);
    tickSound = null;
    if (mainDrop != null) {
      assets.scene.camera.removeDrop(mainDrop);
      mainDrop.detach();
      if (digitDrops != null) {
        int length = digitDrops.length;
        for (int i = 0; i < length; i++) {
          mainDrop.removeDrop(digitDrops[i]);
          digitDrops[i].detach();
          digitDrops[i] = null;
        }
      }
      digitDrops = null;
    }
    mainDrop = null;
  }

}
