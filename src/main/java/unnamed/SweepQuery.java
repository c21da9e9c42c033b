package unnamed;

import oblario.webdriver.WTCollisionInfo;
import oblario.webdriver.WTObject;

/**
 * Holds the parameters and results of a collision sweep query
 *  
 */
public class SweepQuery extends Actor 
{

	private int phase = 0;

	/**
	 * A sweep runs from sweepStart to sweepEnd. Hits are limited to maxDistance and filtered by
	 * collisionGroup and collisionMask.
	 */
	private Vector3 sweepStart = null, sweepEnd = null;

	/** Radius of the object */
	public float radius = 1.0F;

	/** This is the max query distance for collisions */
	public float maxDistance = 100000.0F;

	private Vector3 hitPoint = null, hitNormalOut = null;

	private Vector3 tmpA = null, tmpB = null;

	private int collisionGroup = 1;

	private int collisionMask = 255;

	WTCollisionInfo hitInfo = null;

	WTObject hitObject = null;
	
	Object userData = null;
	

	public SweepQuery()
	{
		super();
		tmpA = new Vector3();
		tmpB = new Vector3();
		hitPoint = new Vector3();
		hitNormalOut = new Vector3();
	}

	/**
	 * Resets the phase and sets radius and distance for a new query. Start and end points are left
	 * unchanged.
	 */
	public final void reset(float r, float dist)
	{
		phase = 0;
		radius = r;
		maxDistance = dist;
	}

}
