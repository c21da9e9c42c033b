package unnamed;

import com.oblario.data.DataStorage;

import java.awt.Color;

import oblario.webdriver.WTAudioClip;
import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTContainer;
import oblario.webdriver.WTGroup;
import oblario.webdriver.WTModel;
import oblario.webdriver.WTObject;

/**
 * Needle meter of the power challenge: one press starts the swing, the next sets the power at the
 * peak, the last sets the contact on the way back.
 */
public class SwingMeter extends GameObject implements Activatable {

  // Implement properties
  private int phase; // 1 = waiting, 2 = swinging forward, 3 = swinging back
  // Properties loaded from storage
  private String meterBitmapName;
  private String meterAlphaName;
  private String needleBitmapName;
  private Color needleColor;
  private float angularOffset;
  private float minAngle;
  private float maxAngle;
  private float startAngle;
  private float targetPowerAngle;        // Angle on power meter to hit 100% power
  private float targetContactAngle;   // Angle on power meter which will result in ball contact
  private float acceleration;
  private float velocity;
  private float angle;
  /**
   * Angle the needle was last drawn at; redraws wait until the angle moves more than 1 degree from
   * it.
   */
  private float lastAngle;
  private float peakAngle;
  private float result;
  /**
   * Divisor for computeResult; load() never sets it, so it stays 25.
   */
  private float range = 25;
  // Activatable vars
  private boolean ready = false;
  private boolean attached = false;
  private SwingMeterListener listener;
  private WTGroup rootGroup;
  private WTGroup meterGroup;
  private WTGroup needleGroup;
  private WTModel meterPatch;
  private WTModel needlePatch;
  private WTBitmap needleBitmap;
  private Vector3 screenPosition = new Vector3();
  private WTAudioClip clickSound;

  /**
   * updateNeedle() uses needleGroup, which exists only after setActive(true).
   */
  public final void reset() {
    velocity = 0;
    angle = 0;
    phase = 1;
    // lastAngle is not reset, so the needle is drawn at 0 right away but later redraws still
    // compare against the old lastAngle.
    updateNeedle();
  }

  // Constructor
  public SwingMeter() {
    // Register immediately
    register(this);
  }

  public final void setActive(boolean active) {
    // Does nothing until load() has set ready.
    if (!ready) return;
    if (active && !attached) {
      // Enable
      rootGroup = webDriver.createGroup();
      ((WTObject) rootGroup).setName("power meter group");
      WTBitmap bitmap = assets.getMaskedBitmap(meterBitmapName, meterAlphaName);
      meterPatch = webDriver.createPatch(2, 2, 5, 5, -2.5f, 2.5f, false);
      ((WTObject) meterPatch).setName(meterBitmapName + " patch");
      meterPatch.setTexture(bitmap);
      meterPatch.setMaterial(255, 255, 255, 0, 255, 255, 255);
      meterGroup = webDriver.createGroup();
      ((WTObject) meterGroup).setName(meterBitmapName + " group");
      ((WTContainer) meterGroup).attach(meterPatch);
      rootGroup.addObject(meterGroup);
      ((WTContainer) meterGroup).moveBy(0, 0, 0.01f);
      // Create the needle bitmap
      needleBitmap = webDriver.createBlankBitmap(128, 128);
      ((WTObject) needleBitmap).setName(needleBitmapName + " bitmap");
      needleBitmap.setColor(47, 232, 69);
      needleBitmap.setTextureOpacityMask(assets.getSharedBitmap(needleBitmapName));
      if (needleColor != null) {
        needleBitmap.setColorKey(needleColor.getRed(), needleColor.getGreen(), needleColor.getBlue());
      }
      needlePatch = webDriver.createPatch(2, 2, 5, 5, -2.5f, 2.5f, false);
      ((WTObject) needlePatch).setName(needleBitmapName + " patch");
      needlePatch.setTexture(needleBitmap);
      needlePatch.setMaterial(255, 255, 255, 0, 255, 255, 255);
      needleGroup = webDriver.createGroup();
      ((WTObject) needleGroup).setName(needleBitmapName + " group");
      ((WTContainer) needleGroup).attach(needlePatch);
      rootGroup.addObject(needleGroup);
      ((WTContainer) needleGroup).moveBy(0, 0, 0);
      // Now add to main camera group
      assets.scene.cameraGroup.addObject(rootGroup);
      // Move so that it is in front of the camera
      ((WTContainer) rootGroup).setPosition(0, 0, 25.01f);
      ((WTContainer) meterGroup).setOrientationVector(0, 1, 0, 0, 0, -1);
      // Align the needle with the current angle
      updateNeedle();
      // Each newly attached meter starts in the waiting phase.
      phase = 1;
      // Set last, after every group exists, because update() and advancePhase() use the groups
      // once attached is true.
      attached = true;
    } else if (!active && attached) {
      // Disable
      assets.scene.cameraGroup.removeObject(rootGroup);
      // rootGroup is taken off the camera group first, so its children are no longer in the scene
      // while they are removed.
      rootGroup.removeObject(meterGroup);
      ((WTContainer) meterGroup).detach();
      meterPatch = null;
      meterGroup = null;
      rootGroup.removeObject(needleGroup);
      // The needle bitmap is destroyed because each attach creates a new blank one; the meter
      // bitmap comes from assets and is left alone.
      needleBitmap.destroy();
      ((WTContainer) needleGroup).detach();
      needlePatch = null;
      needleGroup = null;
      rootGroup = null;
      attached = false;
    }
  }

  // Power meter based on angle
  public final float getResult() {
    return result;
  }

  // Button handler
  public final void advancePhase() {
    // Presses are ignored while the meter is hidden.
    if (!ready || !attached) return;
    // The click plays on every accepted press, before the phase changes.
    GameController.playClip(clickSound, -1, false);
    // Each press cycles the phase 1 to 2 to 3 and back to 1; the listener hears of the start, the
    // peak and the finish.
    switch (phase) {
      case 1:
        // Active
        phase = 2;
        // Each swing starts from angle 0 with the previous peak and result cleared, so a listener
        // that reads them in onSwingStarted sees zeros.
        peakAngle = 0;
        result = 0;
        velocity = 0;
        angle = 0;
        if (listener != null) {
          listener.onSwingStarted(this);
        }
        break;
      case 2:
        // Peak hit
        peakAngle = toAngle(angle);
        phase = 3;
        // This is the same reversal and halving as reaching maxAngle in update().
        velocity *= -0.5f;  // Damping factor
        if (listener != null) {
          listener.onPeakReached(this);
        }
        break;
      case 3:
        // Inactive, finish
        result = computeResult(angle);
        phase = 1;
        velocity = 0;
        if (listener != null) {
          listener.onSwingFinished(this);
        }
        break;
    }
  }

  /**
   * Always returns 0; in phase 1 nothing moves.
   */
  public final int update(float elapsed) {
    if (!ready || !attached) {
      return 0;
    }
    // Rotate the needle forward and then reverse at the maximum angle (angles in degrees)
    switch (phase) {
      case 2:
        // Accelerate
        velocity += acceleration * elapsed;
        // Velocity is updated before the angle. With acceleration 100 and elapsed 0.1, velocity
        // becomes 10 and the angle grows by 1.
        angle += velocity * elapsed;
        // The angle is capped at maxAngle and the swing reverses, just as a press in phase 2
        // would.
        if (angle >= maxAngle) {
          // Peak achieved
          phase = 3;   // After angle peaked out
          // Reversing and halving the velocity starts the return swing; 40 degrees per second
          // becomes -20.
          velocity *= -0.5f;
          // Clamped so the peak and the needle never pass maxAngle.
          angle = maxAngle;
          peakAngle = toAngle(angle);
          if (listener != null) {
            listener.onPeakReached(this);
          }
        }
        // Update the needle if angle has changed by more than 1 degree
        if (Math.abs(angle - lastAngle) > 1) {
          lastAngle = angle;
          updateNeedle();
        }
        break;
      case 3:
        // ...reverse motion
        velocity -= acceleration * elapsed;
        angle += velocity * elapsed;
        // Reaching minAngle ends the swing and computes the result there, as a press in phase 3
        // would.
        if (angle <= minAngle) {
          phase = 1;
          velocity = 0;
          angle = minAngle;
          result = computeResult(angle);
          if (listener != null) {
            listener.onSwingFinished(this);
          }
        }
        // Update the needle if angle has changed by more than 1 degree
        if (Math.abs(angle - lastAngle) > 1) {
          lastAngle = angle;
          updateNeedle();
        }
        break;
    }
    return 0;
  }

  // Determine if object is ready
  public final boolean isReady() {
    // Without a meter name the bitmaps cannot be looked up at all.
    if (meterBitmapName == null) return false;
    // Both the meter and needle bitmaps must have finished loading.
    if (((WTObject) assets.getSharedBitmap(meterBitmapName)).isLoaded() &&
            ((WTObject) assets.getSharedBitmap(needleBitmapName)).isLoaded()) {
      return true;
    } else {
      return false;
    }
  }

  // Returns the angle's distance from the contact angle, scaled by the range
  private float computeResult(float angle) {
    // Example: angle 35, targetContactAngle 10 and range 25 give 1.0; an angle below the contact
    // angle gives a negative result.
    float d = angle - targetContactAngle;
    if (d == 0) {
      return 0;
    } else {
      return d/range;
    }
  }

  // Update needle angle
  private void updateNeedle() {
    // Normalized into [0, 360): angle -30 with offset 10 gives -20, then 340.
    float needleAngle = angle + angularOffset;
    while (needleAngle < 0) needleAngle += 360;
    while (needleAngle >= 360) needleAngle -= 360;
    // Degrees to radians, pi / 180.
    float radians = needleAngle * 0.017453292f;
    // With x from sine and y from cosine, 0 degrees points along +y and growing angles turn toward
    // +x.
    float x = (float) Math.sin( radians );
    float y = (float) Math.cos( radians );
    ((WTContainer) needleGroup).setOrientationVector(x, y, 0, 0, 0, -1);
  }

  // Register a SwingMeterListener object
  public final void setListener(SwingMeterListener listener) {
    this.listener = listener;
  }

  public final float getPeakAngle() {
    return peakAngle;
  }

  // Positioning in pixels
  public final void moveToScreen(int newX, int newY) {
    float x = newX;
    float y = newY;
    // Without an attached meter the requested position is not stored.
    if (!ready || !attached) return;
    // Compute the offset in 3D units
    float w = webDriver.getWidth();
    float h = webDriver.getHeight();
    float distance = assets.scene.nearClip;
    // View extent at that distance
    float height = 2 * (distance * (float) Math.tan(0.017453292f * assets.scene.fieldOfView));
    // 3D units per pixel, taken from the larger screen side. Height 2 on an 800x600 screen gives
    // 0.0025, so x0 is -1 and y0 is 0.75.
    float raspect = height / Math.max(w, h);
    // The top left 3D coordinate represents (0,0) on screen
    float x0 = -raspect * (w/2);
    float y0 = raspect * (h/2);
    // Scale offsets into 3D range
    x *= raspect;
    // Subtract since going down on y moves it DOWN, not up
    y *= raspect;
    float x1 = x0 + x;
    float y1 = y0 - y;
    // Placed 1% beyond nearClip.
    float z1 = distance + (distance * 0.01f);
    // Kept in screenPosition as well as applied to rootGroup.
    screenPosition.set(x1, y1, z1);
    // Move center to match the center of the sprite
    ((WTContainer) rootGroup).setPosition(x1, y1, z1);
  }

  // Converts angle to a value relative to the target power angle
  private float toAngle(float angle) {
    // Result is a fraction of the target power angle; 45 against a target of 90 gives 0.5.
    return angle/targetPowerAngle;
  }

  // Load vars from storage and create OblaRio objects
  public final void load(DataStorage storage) {
    meterBitmapName = storage.getValueAsString("meterBitmap");
    meterAlphaName = storage.getValueAsString("meterAlpha");
    needleBitmapName = storage.getValueAsString("needleBitmap");
    // Decode the needle color key
    String colorKey = storage.getValueAsString("needleColorKey");
    if (colorKey != null) {
      // Color.decode accepts forms like "#RRGGBB" or "0x..." and throws NumberFormatException on
      // other text. trim() drops spaces around the value.
      needleColor = Color.decode(colorKey.trim());
    } else {
      needleColor = null;
    }
    // A key missing from storage reads as 0.
    angularOffset = storage.getValueAsFloat("angularOffset");
    minAngle = storage.getValueAsFloat("minAngle");
    maxAngle = storage.getValueAsFloat("maxAngle");
    startAngle = storage.getValueAsFloat("startAngle");
    targetPowerAngle = storage.getValueAsFloat("targetPowerAngle");
    targetContactAngle = storage.getValueAsFloat("targetContactAngle");
    acceleration = storage.getValueAsFloat("acceleration");
    // Load the button clicking sound effect
    clickSound = GameController.loadClip("sounds/button2.wwv");
    // Both bitmap names are required before the meter can be shown.
    ready = (meterBitmapName != null && needleBitmapName != null);
    // Re-apply the current attached state
    setActive(attached);
  }

  // Destroy all WebDriver resources used, drops, groups
  public final void delete() {
    // Remove group from scene and detach
    if (rootGroup != null) {
      assets.scene.cameraGroup.removeObject(rootGroup);
      rootGroup.removeObject(meterGroup);
      ((WTContainer) meterGroup).detach();
      meterPatch = null;
      meterGroup = null;
      rootGroup.removeObject(needleGroup);
      needleBitmap.destroy();
      ((WTContainer) needleGroup).detach();
    }
    needlePatch = null;
    needleGroup = null;
    rootGroup = null;
    screenPosition = null;
    needleColor = null;
    listener = null;
    ready = false;
    attached = false;
    clickSound = null;
    // Deregister
    unregister(this);
  }

}
