/*
 * Drives one physics-backed ball. The constructor starts loading its model, two bounce sounds and
 * a hidden direction arrow, and onLoadComplete builds the collision sphere once the model named
 * ball arrives. Each update() runs an optional respawn countdown, steps the Ball body, reflects it
 * off the box between boundsMin and boundsMax, plays throttled bounce sounds and copies the body's
 * pose to the actor. The vectors position, normal and offset are scratch space shared by several
 * methods, so nothing in them survives from one call to the next. delete() nulls most fields,
 * after which methods that use them throw NullPointerException.
 */
package unnamed;

import oblario.webdriver.WTActor;
import oblario.webdriver.WTAudioClip;
import oblario.webdriver.WTCollisionInfo;
import oblario.webdriver.WTConstants;
import oblario.webdriver.WTContainer;
import oblario.webdriver.WTObject;
import oblario.webdriver.WTOnLoadEvent;

public class BallActor extends Actor
        implements WTConstants, WTOnLoadEvent {
    /**
     * The Ball wrapper; its inner physics field is the rigid body that mass, velocity, impulse and
     * transform calls go to.
     */
    public Ball physics;
    public boolean stopped;
    /**
     * The loaded ball model; update moves nothing until it reports isLoaded, and delete sets it to
     * null.
     */
    private WTActor actor;
    /**
     * Scratch vector, like normal and offset below, reused by onLoadComplete, update, kickTowards,
     * bounceOffWalls and applyHit, so its contents are only valid within one call.
     */
    private Vector3 position = new Vector3();
    private Vector3 normal = new Vector3();
    private Vector3 offset = new Vector3();
    private Vector3 impactOffset = new Vector3();
    /**
     * Tracking point set by setTargetPosition; update keeps its z within 200 units of the body's
     * z.
     */
    private Vector3 bounds = new Vector3();
    public float radius;
    private boolean canLaunch;
    private ShadowPlane shadow = null;
    /**
     * Seconds left before the ball respawns at spawnPoint; zero means the ball is in play.
     */
    private float countdown = 0.0f;
    protected Vector3 spawnPoint = new Vector3();
    private WTAudioClip bounceSound;
    private WTAudioClip metalBounceSound;
    /**
     * Seconds left before update may play another collision sound; set to 0.1 after each sound.
     */
    private float soundCooldown = 0.0f;
    public boolean active = false;
    public Vector3 boundsMax = new Vector3();
    public Vector3 boundsMin = new Vector3();
    public int ballType = 0;
    /**
     * Set by each constructor call to the newest ball and cleared by delete.
     */
    public static BallActor instance;
    /**
     * Copy of the body's position taken at the start of each active, loaded update, before the
     * step.
     */
    public Vector3 previousPosition;
    private float elasticity;
    private boolean arrowVisible = false;
    private WTActor arrowActor;

    // Direction triples handed to the physics setup; its count is length / 3.
    private static final float[] directions = {0.707f, 0.707f, 0.707f,
            -0.707f, 0.707f, 0.707f, 0.707f, 0.707f, -0.707f,
            -0.707f, 0.707f, -0.707f, 0.707f, -0.707f, 0.707f,
            -0.707f, -0.707f, 0.707f, 0.707f, -0.707f,
            -0.707f, -0.707f, -0.707f, -0.707f, 1.0f, 0.0f,
            0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, -1.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f, -1.0f
    };

    public final void onLoadComplete(WTObject object) {
        // The listener is also registered on both sound clips, so only an object with this type
        // code and the name ball, ignoring case, triggers the physics setup.
        if (object.getObjectType() == 262198
                && ((WTActor) object).getName().equalsIgnoreCase("ball")) {
            // The count argument is 14, the array's 42 floats divided by three.
            physics.initialize(GameObject.webDriver, SceneManager.stage, directions.length / 3, 1, 0, -10.0f, 1.0f, 0, actor);
            // Radius in physics units; getRadius reports it times 100, so 15.
            radius = 0.15f;
            normal.set(0.075f, 0.075f, 0.075f);
            offset.set(0.06f, 0.06f, 0.06f);
            position.setZero();
            physics.addSphere(position, normal, offset, elasticity, radius);
            // With radius 0.15 the second argument works out to 1.6 × 0.0225 = 0.036.
            physics.moveTo(position, 1.6f * radius * radius, 4.0f);
            physics.physics.setMass(1.0f);
            physics.physics.setDamping(0.02f);
            if (!GameConfig.isLowDetail()) {
                // Shadow size is radius × 200, so 30 for radius 0.15; in low detail there is no
                // shadow and setVisible skips it.
                shadow = new ShadowPlane(this, "actors/shadow/shadow.wjp", "actors/shadow/shadowalpha.wjp", radius * 200.0f, 5.0f, 300.0f, true, true);
            } else {
                shadow = null;
            }
            // Runs after the sphere exists so the body and the actor both start at spawnPoint, and
            // setActive then reapplies visibility now that the shadow exists.
            setPosition(spawnPoint.x, spawnPoint.y, spawnPoint.z);
            setTargetPosition(spawnPoint.x, spawnPoint.y, spawnPoint.z);
            setActive(active);
        }
    }

    public final void setCountdown(float seconds) {
        // Clearing the body's state stops any motion; a positive value blocks applyHit until
        // update counts it down, while zero makes the ball launchable at once.
        countdown = seconds;
        physics.clearState();
        if (countdown == 0.0f) {
            canLaunch = true;
        }
    }

    public final int update(float dt) {
        // Movement, sounds and pose sync wait for the ball to be active and its model loaded; the
        // tracking point and arrow code after this block run on every call.
        if (active && ((WTObject) actor).isLoaded()) {
            previousPosition.copy(getPhysicsVector());
            if (countdown > 0.0f) {
                canLaunch = false;
                countdown -= dt;
                // On the frame the countdown crosses zero it is clamped to 0 and the ball
                // respawns, then steps physics in that same call; for example 0.05 left with dt
                // 0.1 gives -0.05, which is clamped and respawned.
                if (countdown <= 0.0f) {
                    countdown = 0.0f;
                    physics.setPosition(spawnPoint.x, spawnPoint.y, spawnPoint.z);
                    physics.clearState();
                    // Respawn hands (1,0,0) and (0,0,5) to the body's setEndpointsXYZ.
                    applySpinXYZ(1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 5.0f);
                    canLaunch = true;
                }
            }
            if (countdown <= 0.0f) {
                if (physics != null && ((WTObject) actor).isLoaded()) {
                    // Gravity is off while stopped and on otherwise, and wall reflection runs only
                    // when not stopped.
                    physics.setGravityEnabled(!stopped);
                    physics.advance(dt);
                    if (!stopped) {
                        bounceOffWalls(dt);
                    }
                }
                // The cooldown counts down by dt and is clamped at zero so the check below sees
                // exactly zero.
                if (soundCooldown > 0.0f) {
                    soundCooldown -= dt;
                    if (soundCooldown < 0.0f) {
                        soundCooldown = 0.0f;
                    }
                }
                if (soundCooldown <= 0.0f) {
                    // Sounds only play above speed 5, so slow rolls stay silent.
                    if (physics.getVelocity().length() > 5.0f) {
                        WTAudioClip clip = null;

                        if (physics.hasBounced()) {
                            // A bounce off a surface whose normal points mostly up (y above 0.9)
                            // plays the plain bounce; any other bounce plays the metal sound.
                            if (physics.getNormal().y > 0.9f) {
                                clip = bounceSound;
                            } else {
                                clip = metalBounceSound;
                            }

                        }

                        // A collision always selects the metal sound, overriding the bounce
                        // choice; when the hit body's user data is a CollidableActor it also
                        // receives the new position, impact normal, current velocity and ball
                        // mass.
                        if (physics.isCollided()) {
                            WTCollisionInfo info = physics.getLastCollision();
                            Object userData = physics.getHitObject().getUserData();

                            if (info != null) {
                                if (userData != null) {
                                    if (userData instanceof CollidableActor) {
                                        position.copyFrom(info.getNewPosition());
                                        normal.copyFrom(info.getImpactNormal());
                                        copyVelocity(offset);
                                        ((CollidableActor) userData).computeHitDepth(position, normal, offset, physics.physics.getMass());
                                    }
                                }
                            }

                            clip = metalBounceSound;
                        }

                        if (clip != null) {
                            // Starting the cooldown here limits sounds to one per 0.1 seconds; the
                            // second argument is an integer from 63 to 126.
                            soundCooldown = 0.1f;
                            GameController.playClip(clip, (int) ((float) Math.random() * 64.0f + 63.0f), false);
                        }
                    }
                }
                // While stopped the actor keeps its position, but its orientation is still taken
                // from the body.
                if (!stopped) {
                    physics.getPosition(super.position);
                }
                physics.physics.getTransform().getZAxis(super.forward);
                physics.physics.getTransform().getYAxis(super.up);
                physics.physics.getTransform().getXAxis(super.right);
                // After the transform is rebuilt from the three axes its translation is zeroed, so
                // it carries orientation only.
                updateTransform();
                position.setZero();
                super.transform.setTranslation(position);
            }
        }
        // Keeps the tracking point trailing the body along z: with bounds.z at 0 and body z at 250
        // the gap exceeds 200, so bounds.z becomes 50 and x and y snap to the body.
        if (Math.abs(bounds.z - getPhysicsVector().z) > 200.0f) {
            bounds.x = getPhysicsVector().x;
            bounds.y = getPhysicsVector().y;
            if (bounds.z < getPhysicsVector().z) {
                bounds.z = getPhysicsVector().z - 200.0f;
            } else {
                bounds.z = getPhysicsVector().z + 200.0f;
            }
        }
        // The arrow sits at height 200 above the ball and faces horizontally along the direction
        // from the scene actor's position to the ball.
        if (arrowActor != null) {
            position.copy(super.position);
            position.subtract(((Actor) GameObject.assets.scene).position);
            position.y = 0.0f;
            position.normalize();
            ((WTContainer)arrowActor).setAbsolutePosition(super.position.x, 200.0f, super.position.z);
            ((WTContainer)arrowActor).setAbsoluteOrientationVector(position.x, 0.0f, position.z, 0.0f, 1.0f, 0.0f);
        }
        return 0;
    }

    /**
     * Stopping clears motion and skips wall bounces and position sync in update(); it does not hide
     * any model.
     */
    public final void setStopped(boolean stopped) {
        this.stopped = stopped;
        if (this.stopped) {
            physics.physics.clearAccumulators();
        } else {
            ((WTContainer) physics.collisionGroup).setVisible(true);
        }
    }

    public static final BallActor getInstance() {
        return instance;
    }

    public final void addImpulseXYZ(
            float fx, float fy, float fz,
            float px, float py, float pz) {
        physics.physics.addImpulseXYZ(fx,
                fy, fz, px, py, pz);
    }

    /**
     * Passes the six values straight to the body's setEndpointsXYZ; update calls it on respawn.
     */
    public final void applySpinXYZ(
            float fx, float fy, float fz,
            float px, float py, float pz) {
        physics.physics.setEndpointsXYZ(
                fx, fy, fz, px, py, pz);
    }

    public final void kickTowards(Vector3 target, float height, float maxPower) {
        // Works on the horizontal offset from the ball to the target; a target straight above or
        // below gives distance 0 and returns with the velocity unchanged.
        position.copy(target);
        position.subtract(getPhysicsVector());
        position.y = 0.0f;
        float distance = position.length();

        if (distance == 0.0f) {
            return;
        }

        // Ballistic launch: flight time from the wanted height, then horizontal speed over that time.
        float scaledHeight = height / physics.scale;
        // Assumes gravity is negative so the square root argument stays positive; a value of
        // zero or above gives NaN.
        float time = (float) Math.sqrt(scaledHeight / (-0.5f * physics.gravity));
        // For example, with scale 1, gravity -10 and height 5, time is 1 and vertical speed is (5
        // + 5) / 1 = 10; a distance of 20 with maxPower 30 gives horizontal speed 0.8 × 20 / 2 =
        // 8, and maxPower caps the distance used.
        float verticalSpeed = (scaledHeight - 0.5f * physics.gravity * time * time) / time;
        float horizontalSpeed = 0.8f * (distance > maxPower ? maxPower : distance) / (physics.scale * 2.0f * time);

        // Pending accumulated forces are cleared so they do not add to the velocity set below;
        // setLength keeps the horizontal direction while fixing its speed.
        physics.physics.clearAccumulators();
        position.setLength(horizontalSpeed);
        position.y = verticalSpeed;
        physics.physics.setVelocity(position);
    }

    /**
     * Gates all movement in update and shows or hides the model, shadow and arrow together.
     */
    public final void setActive(boolean value) {
        active = value;
        setVisible(value);
    }

    /**
     * Only moves the tracking point; the ball itself is placed by setPosition.
     */
    public final void setTargetPosition(float x, float y, float z) {
        bounds.set(x, y, z);
    }

    /**
     * Reports the radius in the scene's units, 100 times the physics radius; bounceOffWalls uses
     * this scaled value.
     */
    public final float getRadius() {
        return radius * 100.0f;
    }

    public final void applyVelocityXYZ(float x, float y, float z) {
        physics.physics.applyVelocityXYZ(x, y, z);
    }

    public final void applyVelocity(Vector3 deltaV) {
        physics.physics.applyVelocity(deltaV);
    }

    public final boolean isCountingDown() {
        if (countdown == 0.0f) {
            return false;
        } else {
            return true;
        }
    }

    public BallActor(String modelName, String unusedA, String unusedB,
                     int ballType, Vector3 maxBounds, Vector3 minBounds, float elasticity) {
        previousPosition = new Vector3();
        GameObject.register(this);
        // The Ball is created now, but its collision sphere is only added in onLoadComplete after
        // the model loads.
        physics = new Ball("Ball", 100.0f);
        // Model loading is asynchronous; onLoadComplete runs when it finishes, and the clips below
        // report to the same listener.
        actor = GameObject.webDriver.createActor(new StringBuffer().append(GameObject.basePath).append(modelName).toString(), 2);
        ((WTObject) actor).setOnLoad(this);
        ((WTObject) actor).setName("Ball");
        stopped = false;
        canLaunch = false;
        // No shadow exists yet, so this hides only the model and the arrow.
        setVisible(false);
        bounceSound = GameObject.assets.getSharedAudioClip("sounds/bounce.wwv");
        ((WTObject) bounceSound).setOnLoad(this);
        metalBounceSound = GameObject.assets.getSharedAudioClip("sounds/metalbounce.wwv");
        ((WTObject) metalBounceSound).setOnLoad(this);
        boundsMax.copy(maxBounds);
        boundsMin.copy(minBounds);
        // The newest ball replaces any earlier one returned by getInstance.
        instance = this;
        this.ballType = ballType;
        this.elasticity = elasticity;
        // The arrow starts hidden and is registered with the shared assets, which delete later
        // removes it from.
        arrowActor = GameObject.webDriver.createActor(new StringBuffer().append(GameObject.basePath)
                .append("actors/ballArrow/arrow.wsad").toString(), 2);
        GameObject.assets.add(arrowActor);
        ((WTContainer)arrowActor).setVisible(false);
    }

    public final void setVisible(boolean visible) {
        // The model and shadow can be null after delete or in low detail, so each part is checked;
        // the arrow shows only when setArrowVisible also allows it.
        if (actor != null) {
            ((WTContainer) actor).setVisible(visible);
        }
        if (shadow != null) {
            shadow.setVisible(visible);
        }
        if (arrowActor != null) {
            ((WTContainer)arrowActor).setVisible(arrowVisible && visible);
        }
    }

    /**
     * Reflects the body off six planes bounding the play box, each given as a point and an inward
     * normal.
     */
    public final void bounceOffWalls(float dt) {
        int clampCount = 0;
        Vector3 maxBounds = this.boundsMax;
        Vector3 minBounds = boundsMin;
        physics.getPosition(position);
        float radius = getRadius();
        if (position.x > maxBounds.x) {
            position.x = maxBounds.x - radius;
            clampCount = 1;
        }
        if (position.x < minBounds.x) {
            position.x = minBounds.x + radius;
            clampCount = 1;
        }
        if (position.y > maxBounds.y) {
            position.y = maxBounds.y - radius;
            clampCount = 1;
        }
        if (position.y < minBounds.y) {
            position.y = minBounds.y + radius;
            clampCount = 1;
        }
        if (position.z > maxBounds.z) {
            position.z = maxBounds.z - radius;
            clampCount = 1;
        }
        if (position.z < minBounds.z) {
            position.z = minBounds.z + radius;
            clampCount = 1;
        }
        // The floor plane goes through the origin with normal +y, so it sits at y = 0 rather than
        // at minBounds.y; the ceiling and four walls follow at the box limits.
        position.setZero();
        normal.setZero();
        normal.y = 1.0f;
        physics.reflectFromPlane(dt, position, normal);
        position.set(0.0f, maxBounds.y, 0.0f);
        normal.set(0.0f, -1.0f, 0.0f);
        physics.reflectFromPlane(dt, position, normal);
        position.set(maxBounds.x, 0.0f, 0.0f);
        normal.set(-1.0f, 0.0f, 0.0f);
        physics.reflectFromPlane(dt, position, normal);
        position.set(minBounds.x, 0.0f, 0.0f);
        normal.set(1.0f, 0.0f, 0.0f);
        physics.reflectFromPlane(dt, position, normal);
        position.set(0.0f, 0.0f, maxBounds.z);
        normal.set(0.0f, 0.0f, -1.0f);
        physics.reflectFromPlane(dt, position, normal);
        position.set(0.0f, 0.0f, minBounds.z);
        normal.set(0.0f, 0.0f, 1.0f);
        physics.reflectFromPlane(dt, position, normal);
    }

    public final void setArrowVisible(boolean visible) {
        // The flag is kept so later setVisible calls reapply it; the arrow only shows while the
        // ball is active.
        arrowVisible = visible;
        if (arrowActor != null)
            ((WTContainer)arrowActor).setVisible(arrowVisible && active);
    }

    public final void setSpawnPoint(float x, float y, float z) {
        spawnPoint.set(x, y, z);
    }

    public final float getMass() {
        return physics.physics.getMass();
    }

    public final void applyHit(SoccerPlayer player, float dt) {
        // Ignored until the ball can launch, that is after a countdown ends, setCountdown(0) or
        // setEnabled(true).
        if (player != null && canLaunch) {
            // The player's velocity is turned into world space by the player's transform and
            // divided by the physics scale before the body bounces off the player.
            position.copy(player.velocity);
            ((Actor) player).transform.transformInPlace(position);
            position.scale(1.0f / physics.scale);
            // The second point is the player's position raised 200 units; offset starts at zero
            // for the call.
            normal.copy(((Actor) player).position);
            normal.y += 200.0f;
            offset.setZero();
            if (physics.bounceOffPlayers(dt, ((Actor) player).position, normal, ((Actor) player).position, position, offset, ((SweepQuery) player).radius, 400.0f, null)) {
                offset.setZero();
            }
        }
    }

    public final void setPosition(float x, float y, float z) {
        if (physics != null) {
            physics.setPosition(x, y, z);
        }
        super.position.set(x, y, z);
    }

    public final void moveTo(Vector3 v) {
        setPosition(v.x, v.y, v.z);
    }

    public final Vector3 getPhysicsVector() {
        // Returns the body's own position vector, not a copy.
        return physics.position;
    }

    public final void copyVelocity(Vector3 out) {
        physics.physics.copyVelocity(out);
    }

    public final void applyImpulseXYZ(
            float fx, float fy, float fz,
            float px, float py, float pz) {
        physics.physics.applyImpulseXYZ(fx,
                fy, fz, px, py, pz);
    }

    public final void setEnabled(boolean enabled) {
        // Only affects whether applyHit acts; update also sets this flag when a countdown ends.
        canLaunch = enabled;
    }

    public final void delete() {
        // Unregisters before tearing down, then disposes the body, detaches the model, deletes the
        // shadow, stops both sounds and removes the arrow from the shared assets.
        GameObject.unregister(this);
        if (physics != null) {
            physics.dispose();
        }
        if (actor != null) {
            ((WTContainer) actor).detach();
            actor = null;
        }
        if (shadow != null) {
            shadow.delete();
        }
        shadow = null;
        if (bounceSound != null) {
            bounceSound.stop();
        }
        bounceSound = null;
        if (metalBounceSound != null) {
            metalBounceSound.stop();
        }
        metalBounceSound = null;
        physics = null;
        position = null;
        normal = null;
        offset = null;
        impactOffset = null;
        spawnPoint = null;
        bounds = null;
        boundsMax = null;
        boundsMin = null;
        previousPosition = null;
        if (arrowActor != null) {
            GameObject.assets.remove(arrowActor);
            arrowActor = null;
        }
        // Clears the shared instance even if a newer ball was constructed since.
        instance = null;
    }

    public final boolean isStopped() {
        return stopped;
    }

    public final void applyImpulse(Vector3 force, Vector3 point) {
        physics.physics.applyImpulse(force, point);
    }

    /**
     * Mirrors isCountingDown(): true once the countdown is at or below zero.
     */
    public final boolean isInPlay() {
        if (!(countdown <= 0.0f)) {
            return false;
        } else {
            return true;
        }
    }

    public final Vector3 getVelocity() {
        return physics.physics.getVelocity();
    }

    public final void playBounceSound(int type) {
        // Unlike update this skips the sound cooldown but keeps the speed-5 threshold; type 0
        // plays the plain bounce, 1 and 2 the metal one, and any other value nothing.
        if (physics.getVelocity().length() > 5.0f) {
            WTAudioClip clip = null;
            switch (type) {
                case 0:
                    clip = bounceSound;
                    break;
                case 1:
                case 2:
                    clip = metalBounceSound;
                    break;
            }
            if (clip != null) {
                GameController.playClip(clip, (int) ((float) Math.random() * 64.0f + 63.0f), false);
            }
        }
    }
}
