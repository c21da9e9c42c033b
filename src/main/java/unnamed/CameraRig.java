/*
 * Chase camera moved once per frame through update. It builds a goal point from a target position
 * plus a direction scaled by distance, optionally rotated by the target's transform, and clamps
 * that goal to the bounds box. It then eases its own position toward the goal and turns its
 * forward vector toward the target. Finally it rebuilds the right and up axes and copies the pose
 * into the shared scene object from GameObject.assets, which does the camera sync and update. The
 * constructor registers the rig with GameObject and stores it as the static instance, and delete
 * undoes both.
 */
package unnamed;

import oblario.webdriver.WTConstants;

public class CameraRig extends Actor implements WTConstants, Updatable
{
   
	/**
	 * This is the point the camera aims at. When followsTarget is set and a target exists, it is
	 * overwritten from the target each frame.
	 */
	protected Vector3 targetPosition = new Vector3();
	protected Vector3 goalPosition = new Vector3();
    protected Actor target = null;
    public  Vector3 direction = new Vector3();
    public float distance;
    protected Vector3 impulse = new Vector3();
    /**
     * Scratch vector shared by several steps of update. Each step reloads it before use, so no
     * value carries from one step to the next.
     */
    protected Vector3 tempVector = new Vector3();
    protected Vector3 lastDirection = new Vector3();
    protected float aimHeight = 100;
    protected float heightOffset = 200;
    protected float acceleration = 500.0f;
    protected float steerRate = 3.0f;
    protected float brakeRate = 10.0f;
    protected float maxDistance = 500.0f;
    protected boolean followsTarget = false;
    protected boolean enabled = true;
    protected boolean pushesTarget = true;
    public int index = -1;
    public float elapsed = 0;
    public Vector3 maxBounds = new Vector3(1000,1000,1000);
    /**
     * Box that the goal is clamped to. The default minimum y of 0 keeps goals from going below y =
     * 0.
     */
    public Vector3 minBounds = new Vector3(-1000,0,-1000);
    private boolean steering;
    private static CameraRig instance = null;
 
    
    public final void setPushesTarget(boolean newBool)
    {
        pushesTarget = newBool;
    }
    
	public final void setTarget(Actor target)
	{
	        this.target = target;
	}
	
	public final void setFollowsTarget(boolean newBool)
	{
	    this.followsTarget = newBool;
	}
	
	public final void setAcceleration(float acceleration)
	{
	    this.acceleration = acceleration;
	}   
    
	/**
	 * Overrides several field defaults: offset direction -X, zero distance and heights, steering
	 * on and pushing off.
	 */
	public CameraRig() {
		super();
		GameObject.register(this);
		this.acceleration = 300.0f;
        this.brakeRate = 25.0f;
        this.distance = 0;
        this.direction.set(-1, 0, 0);
        this.maxDistance = 10000.0f;
        this.aimHeight = 0;
        this.heightOffset = 0;
        instance = this;
    	this.pushesTarget = false;    
    	this.steering = true;
    	target=null;
	}
	
    public final void setTargetPosition(Vector3 v)
    {
        setTargetPosition(v.x, v.y, v.z);
    }
        
    public final void setTargetPosition(float x, float y, float z)
    {
        this.targetPosition.set(x, y, z);
    }
 
    public final void setDistance(float distance)
    {
        this.distance = distance;
    }
    
    public final void setAimHeight(float aimHeight)
    {
        this.aimHeight = aimHeight;
    }

	/**
	 * Returns 0 on every path, and a disabled rig does nothing else. An elapsed of 0 snaps
	 * position and heading straight to their goals instead of easing them.
	 */
	public final int update(float elapsed) {
		if (enabled==false) return 0;
	    if (this.followsTarget && this.target != null)
	    {
	        this.targetPosition.copy(target.position);
	    }
	   
		tempVector.copy(direction);
		
		// With pushesTarget set, the offset direction is taken in the target's local frame, so the
		// offset turns with the target.
		if (pushesTarget && target != null)
			target.transform.transformInPlace( tempVector );
		
		// When direction was set through setDirection it has unit length, so this gives an offset
		// exactly distance long.
		tempVector.scale(distance);
		
		goalPosition.copy(targetPosition);
        goalPosition.add(tempVector);
      
        goalPosition.setY(goalPosition.getY() + this.heightOffset);
        // Each axis is clamped to the range from minBounds to maxBounds. A goal x of 1200 with a
        // max of 1000 becomes 1000, and a y of -50 with a min of 0 becomes 0.
        goalPosition.x = (goalPosition.x<maxBounds.x?goalPosition.x:maxBounds.x) ;
        goalPosition.x = (goalPosition.x>minBounds.x?goalPosition.x:minBounds.x) ;
        goalPosition.y = (goalPosition.y<maxBounds.y?goalPosition.y:maxBounds.y) ;
        goalPosition.y = (goalPosition.y>minBounds.y?goalPosition.y:minBounds.y) ;
        goalPosition.z = (goalPosition.z<maxBounds.z?goalPosition.z:maxBounds.z) ;
        goalPosition.z = (goalPosition.z>minBounds.z?goalPosition.z:minBounds.z) ;
        // Measured after clamping, so the step cap below stops at the clamped goal.
        float distanceToGo = goalPosition.distance(super.position);
        //move toward the goal position, limited by the acceleration
        if (this.steering)
        {
            if (elapsed == 0)
            {
                super.position.copy(goalPosition);
            }
            else
            {
                tempVector.copy(goalPosition);
                tempVector.subtract(super.position);
                tempVector.normalize();
                impulse.copy(tempVector);
                impulse.scale(acceleration*elapsed);
                // The cap prevents overshoot. Acceleration 300 and elapsed 0.1 give a 30 unit
                // step, but with only 12 units left the step is cut to 12.
                if (impulse.length() > distanceToGo)
                {                   
                    impulse.setLength(distanceToGo);
                }
                super.position.add(impulse);
            }
        }
    	
            //turn the velocity toward the target
            if (elapsed == 0)
            {
                super.forward.copy(this.targetPosition);
                super.forward.y+=this.aimHeight;
                super.forward.subtract(super.position);
                super.forward.normalize();
            }
            else
            {
                tempVector.copy(this.targetPosition);
                // Aims at a point aimHeight units above the target.
                tempVector.y+=this.aimHeight;
                tempVector.subtract(super.position);
                tempVector.normalize();
                tempVector.subtract(super.forward);
                // Blends the heading toward the goal by steerRate times elapsed and renormalizes,
                // so distance affects only the goal, not the heading length.
                tempVector.scale(this.steerRate*elapsed);
                // With steerRate 3 and elapsed 0.1, forward moves 0.3 of the gap toward the
                // desired heading before it is renormalized.
                super.forward.add(tempVector);
                super.forward.normalize();
            } 

            //rebuild the orientation basis
            super.up.set(0, 1, 0);
            // Right is derived from the world up and forward, then up is recomputed from forward
            // and right so the three axes stay perpendicular when forward tilts.
            super.right.setCross(super.up, super.forward);
            super.up.setCross(super.forward, super.right);

            //update visual model
            super.updateTransform();    		
        
        tempVector.copy(super.position);    
        float length = tempVector.length();
        tempVector.normalize();
        if (super.position.x>maxBounds.x)
        {
            float dt = super.position.x/(maxBounds.x-super.position.x);
            tempVector.scale(dt*length);
        }
        
        ((Actor)GameObject.assets.scene).setPosition(super.position);
        ((Actor)GameObject.assets.scene).setForward(super.forward.x, super.forward.y, super.forward.z);
        ((Actor)GameObject.assets.scene).setRight(super.right.x, super.right.y, super.right.z);
        ((Actor)GameObject.assets.scene).setUp(super.up.x, super.up.y, super.up.z);
     
        // Called only after the position and all three axes have been set on the scene object.
        GameObject.assets.scene.syncCamera();
        
        // lastly, clear the camera translation and update the camera
        tempVector.setZero();
        ((Actor)GameObject.assets.scene).transform.setTranslation(tempVector);
        GameObject.assets.scene.update(elapsed);
        
		return 0;
	}

	public final void setDirection(Vector3 v)
	{
		this.setDirection(v.x, v.y, v.z);
	}
	
     /**
      * Normalizes the input, so only its direction matters; the offset length comes from
      * setDistance.
      */
     public final void setDirection(float x, float y, float z)
     {
         this.direction.set(x,y,z);
         this.direction.normalize();
     }
	
	/**
	 * Unregisters before the base delete, then drops references and clears the static instance.
	 * The vectors are null afterwards, so the rig must not be updated again.
	 */
	final public void delete()
	{
		GameObject.unregister(this);
        super.delete();
		
		this.target = null;
        this.targetPosition = null;
        this.direction = null;
        this.impulse = null;
        this.lastDirection = null;
        this.tempVector = null;
        this.goalPosition = null;
           instance = null;
        this.maxBounds  = null;
        this.minBounds = null;
	}
	
	/**
	 * A disabled rig also stops pushing its pose to the scene.
	 */
	public final void setEnabled(boolean enabled)
	{
	    this.enabled = enabled;
	}

    /**
     * Arguments are the min x, y, z followed by the max x, y, z. If a min exceeds its max, the min
     * clamp, applied second, wins.
     */
    public final void setBounds(float minx, float miny, float minz, float x, float y, float z) {
        this.maxBounds.set(x, y, z);
        this.minBounds.set(minx, miny, minz);
    }
    
    /**
     * With steering off the position is left alone, but the heading still turns toward the target.
     */
    public final void setSteering(boolean steer)
    {
      this.steering = steer;
    }
}
