package unnamed;

import oblario.webdriver.WT;
import oblario.webdriver.WTActor;
import oblario.webdriver.WTCollisionInfo;
import oblario.webdriver.WTContainer;
import oblario.webdriver.WTGroup;
import oblario.webdriver.WTObject;
import oblario.webdriver.WTStage;
import oblario.webdriver.WTVector3D;

/**
 * Collision sphere set for a moving body: positions stay in world units (the physics values times
 * scale), while the rigid body works in unscaled physics units.
 */
public class Ball {
    
    //Collision helpers (allocated in constructor)
    protected Vector3[] scratch = null;
    public Vector3 position = null;     //object position
    protected Vector3 velocity = null; //object velocity
    protected Vector3 correction = null;    //correction vector after a collision
    protected Vector3 normal = null;
    protected Vector3 offset = null;    //offset subtracted from the collision spheres
    protected int collisionMask;        //collision mask of the collision group
    protected String objectName;        //name given to the collision group
    protected boolean contacted;        //whether or not object was in contact with something
    protected boolean collided;         //did this object collide with another in the last update
    protected boolean needsUpdate;
    protected boolean bounced;          //did this object bounce in the last update
    protected boolean kicked;           //special bounce for kick
    public float scale;                 //scale the object is running in - needed for units conversion

    //Physics Related
    protected MotionState[] players = null; //spheres checked against the scene geometry
    protected BallPhysicsBase[] obstacles = null;  //spheres checked against planes, triangles and rays
    public RigidBody physics = null;        //rigid body representation
    protected WTGroup modelGroup = null;    //group in which model geometry is placed
    public WTGroup collisionGroup = null;   //group set as bounding volume and collidable geometry will be added to this group
    protected int playerCount;
    protected int obstacleCount;
    public float gravity;
  
    //Collision Attributes
    private WTCollisionInfo lastCollision;  //last collision info
    private WTObject hitObject;             //collided object

    private boolean gravityEnabled = true;     //enable or disable gravity

    protected Vector3 pivot;
    protected WT world;
    protected WTStage stage;

    public final WTObject getHitObject() {
        return hitObject;
    }
    
    /**
     * Tests every obstacle sphere against the plane through v2 with normal v3 and pushes the body
     * out along v3 by the overlap; deltaTime is not read.
     */
    final public boolean reflectFromPlane(float deltaTime, Vector3 v2, Vector3 v3)
    {
        boolean collided = false;
        Vector3 centeredPlayerPos;
        float impactResult;

        // Only the first obstacleCount slots are live; addSphere fills them in order.
        for (int i = 0; i < obstacleCount; i++)
        {
            // sphere position relative to the offset
            scratch[1].copy(obstacles[i].position);
            scratch[1].subtract(offset); 

            // then rotate, since the objects bounding sphere is rotated same as rigid body 
            physics.getTransform().transformInPlace(scratch[1]);

            // then add this newly rotated bounding sphere to the centre of the model
            scratch[1].add(position); 
            
            centeredPlayerPos = scratch[2];

            centeredPlayerPos.copy(scratch[1]);
            centeredPlayerPos.subtract(v2);

            // distance of the sphere from the plane
            impactResult = centeredPlayerPos.dot(v3);

            // closer than the sphere radius: collide with the plane
            if (impactResult < obstacles[i].radius)
            {   
                scratch[3].copy(v3);
                // Lever arm from the body centre to the contact, converted back to physics units
                // by dividing by scale.
                float horiz = -obstacles[i].radius/scale;
                scratch[3].scale(horiz);

                normal.copy(v3);
                
                physics.resolveContact(scratch[3], normal, obstacles[i].speed, obstacles[i].velocity.x, obstacles[i].velocity.y, obstacles[i].velocity.z, obstacles[i].acceleration.x, obstacles[i].acceleration.y, obstacles[i].acceleration.z, velocity);
                // Penetration depth, for example radius 10 and distance 4 give a push of 6 along
                // the normal.
                float c = (obstacles[i].radius) - impactResult;
                scratch[3].copy(normal);
                scratch[3].scale(c);
                // corrective position
                position.add(scratch[3]);
                collided = true;
            }
        }

        // The collision group is moved once, after every sphere's correction has been added to
        // position.
        if (collided)
        {
            contacted = true;
            this.bounced = true;
            // set the new position
            setPosition(position.getX(), position.getY(), position.getZ());
        }
        return collided;
    }
    
    /**
     * Resets the rigid body and the per-update flags, but keeps lastCollision and hitObject.
     */
    final public void clearState()
    {
        if (physics != null)
            physics.resetTransform();
        kicked = false;
        bounced = false;
        needsUpdate = false;
        collided = false;
        contacted = false;  
    }
    
    final public boolean hasBounced()
    {
        return bounced;
    }
    
    /**
     * Queries the engine for a hit at one world point; on a hit it applies the contact impulse and
     * writes the push-out vector into correction. Returns false for no hit or a hit on its own
     * group.
     */
    final protected boolean resolveCollision(Vector3 position, float coefficient, Vector3 linearVelocity, Vector3 angularVelocity, Vector3 correction, Vector3 contactPoint, boolean fast)
    {
        scratch[2].copy(position);
        // The position is copied into scratch[2] first because callers may pass scratch[5] as
        // position and scratch[2] as correction.
        WTCollisionInfo info = ((WTContainer)collisionGroup).checkCollision(scratch[2].getX(), scratch[2].getY(), scratch[2].getZ(), false, this.collisionMask, 3);
        if (info != null)
        {
            lastCollision = info;
            hitObject = info.getHitObject();
            // A hit on the object's own collision group, which carries objectName, is not a
            // contact.
            if (!hitObject.getName().equalsIgnoreCase(this.objectName)) 
            {
                collided = true;
                WTVector3D info2 = info.getNewPosition();
                scratch[3].set(info2.getX(), info2.getY(), info2.getZ());
                if (contactPoint != null)
                    contactPoint.copy(scratch[3]);
                // Contact offset from the body centre, scaled into physics units for the impulse.
                scratch[3].subtract(this.position);
                scratch[3].scale(1.0f/this.scale);
                normal.set(info.getImpactNormal().getX(), info.getImpactNormal().getY(), info.getImpactNormal().getZ());
                if (fast)
                    physics.computeContactImpulse(scratch[3], normal, coefficient, linearVelocity.getX(), linearVelocity.getY(), linearVelocity.getZ(), velocity);
                else
                    physics.resolveContact(scratch[3], normal, coefficient, linearVelocity.getX(), linearVelocity.getY(), linearVelocity.getZ(), angularVelocity.getX(), angularVelocity.getY(), angularVelocity.getZ(), velocity);
                
                // Recomputed in world units, since scratch[3] was scaled and may have been changed
                // by the impulse call.
                scratch[3].set(info2.getX() - position.getX(), info2.getY() - position.getY(), info2.getZ() - position.getZ() );
                    
                float penetration = normal.dot(scratch[3]);
                scratch[1].copy(normal);
                scratch[1].scale(penetration);
                correction.copy(scratch[1]);
                return true;
            }
        }
        return false;
    }


    /**
     * Sets mass and moves the model so the rigid-body anchor sits at the origin of the group;
     * every sphere is shifted by the same amount to stay aligned with the model.
     */
    public final void moveTo(Vector3 position, float inertia, float mass)
    {
        offset.copy(position);
        physics.setMass(inertia, mass);
        physics.copyAnchor(scratch[2]);
        // The anchor is scaled by scale squared, not scale; changing this moves the model and
        // spheres relative to the body.
        scratch[2].scale(-this.scale*this.scale);
       
        scratch[2].add(offset);
        float dy = scratch[2].getY();
        float dx = scratch[2].getX();
        float dz = scratch[2].getZ();
        
        // Shifts all allocated player spheres by playerCount; this stays 0 unless set elsewhere,
        // so the loop may do nothing.
        for (int i  = 0; i < playerCount; i++)
        {
            players[i].position.add(scratch[2]);
        }
        
        for (int i  = 0; i < obstacleCount; i++)
        {
            obstacles[i].position.add(scratch[2]);
        }
        ((WTContainer)modelGroup).setPosition(dx,dy,dz);
    }

  
    final public Vector3 getVelocity()
    {
        return velocity;
    }
    
    //detects collisions only with the geometry currently overlapping the spheres
    public final void checkCollisions(float elapsed)
    {
        this.kicked = false;
        this.bounced = false;
        this.needsUpdate = false;
        this.collided = false;
        this.contacted = false;
        lastCollision = null;
        hitObject = null;
        correction.setZero();
        float length = 0.0f;        
        // A mask of 0 turns off all geometry collision tests.
        if (this.collisionMask != 0)
        {
            for (int i = 0; i < playerCount; i++)
            {
                players[i].active = false;
                players[i].orientation.setZero();
                //world position of the collision sphere
                scratch[5].copy(players[i].position);
                scratch[5].subtract(this.offset);
                // Sphere offsets rotate with the body, so they are transformed before being placed
                // at position.
                physics.getTransform().transformInPlace(scratch[5]);
                scratch[5].add(position);
             
                if (resolveCollision(scratch[5], players[i].speed, players[i].velocity, players[i].acceleration, scratch[2], players[i].orientation, false))
                {
                    this.contacted = true;
                    players[i].active = true;
                    if (scratch[2].length() > length)
                    {
                        this.correction.copy(scratch[2]);
                        length = this.correction.length();
                    }
                    // Each correction is applied at once, so later spheres are tested from the
                    // already-corrected position.
                    this.position.add(scratch[2]);
                    ((WTContainer)this.collisionGroup).setPosition(this.position.getX(), this.position.getY(), this.position.getZ());
                }
            }
        }
    }
  
    public final boolean isCollided() {
        return this.collided;
    }
    
   
    //bounce off the triangle only if the sphere touches it inside its edges
    final public boolean resolveTriangleCollision(float elapsed, 
            Vector3 tv1, Vector3 tv2, Vector3 tv3, Vector3 normal, Vector3 contact)
    {
        float angle_1, angle_2, angle_3;
        float totalAngle;
        Vector3 centeredBallPos;
        Vector3 projectionToVertex1, projectionToVertex2, projectionToVertex3;
        boolean collided = false;
        float impactResult;

        for (int i = 0; i < obstacleCount; i++)
        {
            // sphere position relative to the offset
            scratch[1].copy(obstacles[i].position);
            scratch[1].subtract(this.offset);
        
            // A sphere sitting exactly at the offset needs no rotation.
            if (scratch[1].x != 0 || scratch[1].y != 0 || scratch[1].z != 0)
            {
                // then rotate, since the objects bounding sphere is rotated same as rigid body 
                physics.getTransform().transformInPlace(scratch[1]);
            }
            // then add this newly rotated bounding sphere to the centre of the model
             scratch[1].add(position);
            
            centeredBallPos = scratch[2];

             centeredBallPos.copy(scratch[1]);
             centeredBallPos.subtract(tv1);

            // distance of the sphere from the triangle plane
            impactResult = centeredBallPos.dot(normal);

            // in front of the plane and closer than the sphere radius
            if (impactResult > 0 && impactResult <= obstacles[i].radius)  
            {


                scratch[2].copy(normal);
                float distance = -impactResult;
                scratch[2].scale(distance);
                scratch[0].copy(scratch[1]);
                // scratch[0] is the sphere centre projected onto the triangle plane.
                scratch[0].add(scratch[2]);


                // the projected point is inside the triangle when the angles between
                // the vectors to its three vertices add up to a full circle

                // vectors from the projected point to the three vertices
                projectionToVertex1 = scratch[3];
                projectionToVertex2 = scratch[2];
                projectionToVertex3 = scratch[4];

                projectionToVertex1.copy(tv1);
                projectionToVertex1.subtract(scratch[0]);  // vector 1

                projectionToVertex2.copy(tv2);
                projectionToVertex2.subtract(scratch[0]); // vector 2

       

                projectionToVertex3.copy(tv3);
                projectionToVertex3.subtract(scratch[0]);  // vector 3


                 // normalize
                projectionToVertex2.normalize();
                projectionToVertex1.normalize();
                projectionToVertex3.normalize();

                // cosines of the angles between the vectors
                angle_1 = projectionToVertex2.dot(projectionToVertex1);
               
                angle_2 = projectionToVertex1.dot(projectionToVertex3);       
                   
                angle_3 = projectionToVertex3.dot(projectionToVertex2);           

                // convert to radians
                angle_1 = (float) Math.acos(angle_1);    
                angle_2 = (float) Math.acos(angle_2);  
                angle_3 = (float) Math.acos(angle_3);




                // sum angles
                totalAngle = angle_1 + angle_2 + angle_3;       
 
                // test the sum to be approximately 360 degrees
                if (Math.abs(totalAngle - (float) ( (2 * Math.PI) )) < .5f) {



                    if (contact != null)
                        contact.copy(scratch[0]);
                    
                    scratch[3].copy(normal);
                    float horiz = -obstacles[i].radius/scale;
                    scratch[3].scale(horiz);
                
                    this.normal.copy(normal);
                    
                    physics.resolveContact(scratch[3], this.normal, obstacles[i].speed, obstacles[i].velocity.x, obstacles[i].velocity.y, obstacles[i].velocity.z, obstacles[i].acceleration.x, obstacles[i].acceleration.y, obstacles[i].acceleration.z, velocity);
                    float c = obstacles[i].radius - impactResult;
                    scratch[3].copy(this.normal);
                    scratch[3].scale(c);
                    // corrective position
                    position.add(scratch[3]);
                    collided = true;

                }
            }
        }

        if (collided)
        {
            this.contacted = true;
            this.bounced = true;
            // set the new position
            setPosition(position.getX(), position.getY(), position.getZ());
        }

        return collided;
    }
  
   
    /**
     * Fills the next obstacle slot; position and radius are converted to world
     * units by scale. Calls past the array length are silently ignored.
     */
    public final void addSphere(Vector3 position, Vector3 velocity, Vector3 orientation, float restitution, float radius)
    {
        if (obstacleCount < obstacles.length)
        {
             obstacles[obstacleCount].position.copy(position);
            obstacles[obstacleCount].position.scale(this.scale);
          
            obstacles[obstacleCount].velocity.copy(velocity);
            obstacles[obstacleCount].acceleration.copy(orientation);
            obstacles[obstacleCount].speed = restitution;
            obstacles[obstacleCount].radius = radius*this.scale;
            obstacleCount++;
        }
    }
   
    
    /**
     * One frame: optional gravity, physics step, move by the scaled displacement, orient the
     * bounding volume, then collide.
     */
    final public boolean advance(float elapsed)
    {
        if (this.gravityEnabled)
            physics.applyVelocityXYZ(0, gravity, 0 );
        physics.step(elapsed);
        physics.copyDisplacement(scratch[1]);
        // copyDisplacement gives the step displacement in physics units; it is added to position, not
        // assigned.
        scratch[1].scale(this.scale);
        position.add(scratch[1]);
        setPosition(position.getX(), position.getY(), position.getZ());
        // scratch[1] and scratch[2] are reused here as the two orientation vectors given to
        // setOrientationVector.
        physics.copyAxes(scratch[1], scratch[2]);
        
        //rotate collisiongroup (bounding volume) to be same as visual object 
        ((WTContainer)this.collisionGroup).setOrientationVector(scratch[1].getX(), scratch[1].getY(), scratch[1].getZ(), scratch[2].getX(), scratch[2].getY(), scratch[2].getZ());
        this.checkCollisions(elapsed);
        return true;
    }

    /**
     * Only fills the vectors; initialize must run before any physics or collision call.
     */
    public Ball(String name, float scale) 
    {
        this.scratch = new Vector3[6];
        for (int i = 0 ; i < this.scratch.length; i++)
            this.scratch[i] = new Vector3();
        position = new Vector3();
        velocity = new Vector3();
        correction = new Vector3();
       
        normal = new Vector3();
        offset = new Vector3();
        pivot = new Vector3();
        this.kicked = false;
        this.bounced = false;
        this.needsUpdate = false;
        this.collided = false;
        this.contacted = false;  
        this.objectName = name;
        this.scale = scale;
    }

    //release everything allocated in initialize
    final public void dispose()
    {
        // Players
        for (int i = 0; i < this.players.length; i++)
            this.players[i].clear();
        players = null;
        
        //Static Entities
        for (int i = 0; i < this.obstacles.length; i++)
            this.obstacles[i].clear();
        this.obstacles = null;
       
        // Rigid Body
        this.physics.release();
        this.physics = null;

        //Stage
        this.stage.removeObject(this.collisionGroup);
        this.collisionGroup.removeObject(this.modelGroup);
        ((WTContainer)this.modelGroup).detach();
        ((WTContainer)this.collisionGroup).detach();
        this.modelGroup = null;
        this.collisionGroup = null;
    }
    
   
    // collision of the spheres with a ray from p0 to u
    final public boolean bounceOffPlayers(float deltaTime,  Vector3 p0, Vector3 u, Vector3 v3, Vector3 v4, Vector3 offset, float coefficient, float approaching, Vector3 correction)
    {

        boolean collided = false;
        Vector3 ray;

        for (int i = 0; i < obstacleCount; i++)
        {
            // sphere position relative to the offset
            scratch[1].copy(obstacles[i].position);
            scratch[1].subtract(this.offset); 
        
            // then rotate, since the objects bounding sphere is rotated same as rigid body 
            physics.getTransform().transformInPlace(scratch[1]);
         
            // then add this newly rotated bounding sphere to the centre of the model
             scratch[1].add(position);
            
            float collisiondistance = p0.distance(u);
            ray = scratch[0];

            ray.copy(scratch[1]);
            ray.subtract(p0);
            Vector3 v = scratch[2];
            v.copy(u);
            v.subtract(p0);
            v.normalize();
            float direction = ray.dot(v);
            Vector3 projectionOfPlayerOnPlane = scratch[3];
            projectionOfPlayerOnPlane.copy(v);
            projectionOfPlayerOnPlane.scale(direction);       
            float distance = ray.distance(projectionOfPlayerOnPlane);
            

            // ignore spheres beyond the end of the ray
            if ( direction < (collisiondistance + obstacles[i].radius*2) ) 
            {
                // sphere in front of the start and within the ray radius
                if (v.dot(projectionOfPlayerOnPlane) > 0 && distance <= obstacles[i].radius + coefficient )
                {                 
                    normal.copy(ray);
                    normal.subtract(projectionOfPlayerOnPlane);
                    normal.normalize();
                    if (correction != null)
                    {
                        correction.copy(projectionOfPlayerOnPlane);
                        correction.addScaled(normal, coefficient);
                    }
                    
                    //for spinners
                    projectionOfPlayerOnPlane.add(p0);
                    projectionOfPlayerOnPlane.subtract(v3);
                    // The lever arm from v3 to the closest point on the ray, in physics units for
                    // the cross product.
                    projectionOfPlayerOnPlane.scale(1.0f/scale); //convert to physics units
                    scratch[2].setZero();
                    if (offset != null)
                        scratch[2].setCross(offset, projectionOfPlayerOnPlane);
                    if (v4 != null)
                        scratch[2].add(v4);
                    
                    float scaleFactor = -distance/scale;
                    // reflect
                    scratch[3].copy(normal);
                    scratch[3].scale(scaleFactor);
                    physics.resolveImpulse(scratch[2], approaching, scratch[3], normal, obstacles[i].speed, obstacles[i].velocity.x, obstacles[i].velocity.y, obstacles[i].velocity.z, obstacles[i].acceleration.x, obstacles[i].acceleration.y, obstacles[i].acceleration.z, velocity);
                    // Overlap of the ray radius plus sphere radius with the actual distance, for
                    // example 5 + 10 − 12 pushes 3 along the normal.
                    float c = (coefficient + obstacles[i].radius) - distance;
                    scratch[3].copy(normal);
                    scratch[3].scale(c);
                    // corrective position
                    position.add(scratch[3]);
                    collided = true;
                }
            }

        }
           // Has collision occured?
        if (collided)
        {


            // flag that the object has been involved in a collision
            this.contacted = true;
            this.kicked = true;
            // set the new position
            setPosition(position.getX(), position.getY(), position.getZ());
        }

        return collided;

    }
    
    public final void getPosition(Vector3 pos)
    {
        pos.copy(position);                
    } 
    
    /**
     * Keeps the collision group and the cached position together; before initialize only position
     * changes.
     */
    public final void setPosition(float x, float y, float z)
    {
        if (this.collisionGroup != null)
            ((WTContainer)this.collisionGroup).setPosition(x,y,z);
        position.set(x, y, z);
    }
    
    public final void setGravityEnabled(boolean enabled)
    {
        this.gravityEnabled = enabled;
    }
 
    /**
     * Allocates the sphere pools, builds the collision group holding the model group on the stage,
     * and creates the rigid body. Both counts start at 0 and grow through addSphere.
     */
    public final void initialize(WT wt, WTStage stage, int playerCount, int obsticleCount, int collisionGeometry, float gravity, float scale, int collisionMask, WTObject geometry)
    {
        this.world = wt;
        this.stage = stage;
        players = new MotionState[playerCount];
        for (int i = 0; i < players.length; i++)
        {
            players[i] = new MotionState(this);
        }
        obstacles = new BallPhysicsBase[obsticleCount];
        for (int i = 0; i < this.obstacles.length; i++)
        {
            obstacles[i] = new BallPhysicsBase(this);
        }
        this.collisionGroup = wt.createGroup();       
        this.modelGroup = wt.createGroup();
        this.collisionGroup.addObject(modelGroup);
        this.stage.addObject(collisionGroup);
        
        ((WTObject)this.collisionGroup).setName(this.objectName);
      
        // clones are attached, actors are added
        int type = geometry.getObjectType();       
        // Geometry that is neither a clone nor an actor by these bits is not added to the model
        // group.
        if ( (type & 0x200)!= 0 ) {
            // object is clone
            ((WTContainer)this.modelGroup).attach(geometry);
        }     
        else if ((type & 0x40000)!= 0 ) {
            // object is actor
            this.modelGroup.addObject((WTActor)geometry);
        }
        
        ((WTContainer)this.modelGroup).setCollisionMask(0);
        ((WTContainer)this.modelGroup).setAbsoluteScale(scale);
        this.collisionMask = collisionMask;

        ((WTContainer)this.collisionGroup).setCollisionMask(this.collisionMask);
        ((WTContainer)this.collisionGroup).makeCollisionBox(1);

        physics = new RigidBody(collisionGeometry);
        this.obstacleCount = 0;
        this.playerCount = 0;
        this.gravity = gravity;
        this.hitObject = null;
        this.lastCollision = null;
    }

    public final Vector3 getNormal() {
        return this.normal;
    }

    public final WTCollisionInfo getLastCollision() {
        return this.lastCollision;
    }
}
