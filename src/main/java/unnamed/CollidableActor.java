package unnamed;

import oblario.webdriver.WTActor;
import oblario.webdriver.WTConstants;
import oblario.webdriver.WTContainer;
import oblario.webdriver.WTObject;
import oblario.webdriver.WTVector3D;

/**
 * Represents a physical objects intersection with a Box
 * 
 */
public class CollidableActor extends Actor implements WTConstants
{
	
	public WTActor actor; //Reference to a WT Actor
	protected int typeId;
	protected boolean positionSet = false;
	private boolean ready = false;
	public float radius; 
	public float height; 
	private float scale;
	private Vector3[] corners = new Vector3[8];
	
	private static int renderOption = 0;
	
	// Outward normals of the tested box faces, one per face pair in faceCornerIdx
	private final static float[] axisSigns = {  0f, 0f, -1f,
											    0f, 0f,  1f,
											    1f, 0f,  0f,
											   -1f, 0f,  0f,
											    0f, 1f,  0f };

	/**
	 * Static scratch vectors shared by every instance, so collision calls must not interleave
	 * across threads or re-enter.
	 */
	private static Vector3 stepDir = new Vector3();
	private static Vector3 hitNormal = new Vector3();
	private static Vector3 startPos = new Vector3();
	private static Vector3 stepPos = new Vector3();
	private static Vector3 curPos = new Vector3();
	private static Vector3 endPos = new Vector3();
	/**
	 * Ten triangles, two per box face, indexing into corners as filled by computeBounds. Triangle
	 * i belongs to face i / 2, whose normal sits at axisSigns[i / 2 * 3]. No triangle covers the
	 * min Y face.
	 */
	private final static int[] faceCornerIdx = new int[]{
			0,1,3, 1,2,3, // Min Z
			4,7,5, 5,7,6, // Max Z
			1,6,2, 5,6,1, // Max X
			0,3,7, 4,0,7, // Min X
			4,5,1, 1,0,4  // Max Y
	};
	/**
	 * Makes this object use collision with in its range
	 * @param elapsed the frame time, which scales the ball's velocity into this step's motion
	 * @return whether or not a collision occurred
	 */
	public final boolean moveWithCollision(float elapsed)
	{
		boolean rc = false;

		if( !ready )
		{
			// Sweep the ball from its previous position towards its current one,
			// testing the box faces at each unit step
			startPos.copy(BallActor.getInstance().physics.physics.getVelocity());
			stepDir.copy(startPos);
			stepDir.scale(elapsed);
			curPos.copy(BallActor.getInstance().getPhysicsVector());
			curPos.subtract(BallActor.getInstance().previousPosition);
			curPos.normalize();
			// Number of units to sweep, taken from the scaled translation before stepDir is reused
			// as a face normal. A length of 2.5 gives steps of 1, 1 and 0.5.
			float remaining = stepDir.length();
			// The sweep starts from the last accepted position and walks forward, so a fast ball
			// cannot tunnel through a thin box in one frame.
			endPos.copy(BallActor.getInstance().getPhysicsVector());
			BallActor.getInstance().moveTo(BallActor.getInstance().previousPosition);
			do
			{
				int i = 0;
				// The update clause runs sweepTriangle for triangle i before incrementing i, so
				// the body always loads that triangle's face normal into stepDir first. The loop
				// stops at the first hit.
				for( ; i < faceCornerIdx.length / 3 && !rc; rc = BallActor.getInstance().physics.resolveTriangleCollision(elapsed,
						corners[faceCornerIdx[i * 3]], corners[faceCornerIdx[i * 3 + 1]],
						corners[faceCornerIdx[i * 3 + 2]], stepDir, hitNormal), i++ )
				{
					stepDir.set(axisSigns[i / 2 * 3], axisSigns[i / 2 * 3 + 1], axisSigns[i / 2 * 3 + 2]);
				}
				if( !rc )
				{
					// Steps are capped at one unit so each face test covers a short segment.
					float step = remaining > 1f ? 1f : remaining;
					remaining -= step;
					stepPos.copy(curPos);
					stepPos.scale(step);
					stepPos.add(BallActor.getInstance().getPhysicsVector());
					BallActor.getInstance().moveTo(stepPos);
				}
			} while( remaining > 0f && !rc );

			if( rc )
			{
				computeHitDepth(hitNormal, stepDir, startPos, BallActor.getInstance().physics.physics.getMass());
				BallActor.getInstance().playBounceSound(2);
				// On a hit the contact position becomes the new previous position, so the next
				// sweep starts at the box surface.
				BallActor.getInstance().previousPosition.copy(BallActor.getInstance().getPhysicsVector());
				return rc;
			}

			// Without a hit the ball goes back to where the physics moved it.
			BallActor.getInstance().moveTo(endPos);
			return rc;
		}
		
		// Other path: the box is tested as an upright cylinder at position. stepDir is its top at
		// height and hitNormal its base at y = 0.
		stepDir.copy(position); //Get directio
		hitNormal.copy(position);
		stepDir.y += height;
		hitNormal.y = 0f;

		//Check for collision
		startPos.copy(BallActor.getInstance().physics.physics.getVelocity());
		rc = BallActor.getInstance().physics.bounceOffPlayers(0f, 
				hitNormal, stepDir, hitNormal, null, null, radius, 100000f, hitNormal);
		if(rc)
		{
			computeHitDepth(hitNormal, BallActor.getInstance().physics.getNormal(), startPos, BallActor.getInstance()
					.physics.physics.getMass());
			BallActor.getInstance().playBounceSound(2);
		}

		return rc;
	}
	
	public final void applyPosition() 
	{
		
		// positionSet is only true after createActor has made the actor.
		if( positionSet == false ) return;
		
		((WTContainer)actor).setPosition(position.x, position.y, position.z);
		
	}

	public CollidableActor()
	{
		GameObject.register(this);

		for( int i = 0; i < corners.length; i++) corners[i] = new Vector3();
		
		// The render option is cached in a static and queried again only while the cached value is
		// 0.
		if( renderOption == 0 ) 
				renderOption = GameObject.webDriver.getRenderOption(8);
	}
	
	/**
	 * Hit depth of a collision; currently always 2
	 * @param normal
	 * @param origin
	 * @param time
	 * @return
	 */
	public final float computeHitDepth(Vector3 normal, Vector3 origin, Vector3 time, float par)
	{ return 2f; }
	
	public int update(float time) 
	{

		// A typeId of 0 marks an object that takes part in no collision.
		if( typeId == 0 )
		{ return 0; }
		if(BallActor.getInstance()!=null)
		if( typeId == BallActor.getInstance().ballType )		
		 	moveWithCollision(time); //IF COLLISON
	
		return 0;

	}
	
	/**
	 * Obtain the objects height and collidable dimensions
	 *
	 */
	public final void computeBounds()
	{

		// Extents are only meaningful once the model and its children have loaded. Until then
		// corners, radius and height keep their old values.
		if ( typeId == 0 || actor == null || 
		          ((WTObject) actor).isLoadedWithChildren() == false ) return;

		WTVector3D min = ((WTContainer)actor).getGeometryExtents(false);
		WTVector3D max = ((WTContainer)actor).getGeometryExtents(true);

		try
		{
			// Corners 0 to 3 lie on the min Z face and 4 to 7 on the max Z face. This order must
			// match faceCornerIdx.
			corners[0].set(min.getX(), max.getY(), min.getZ());
			corners[1].set(max.getX(), max.getY(), min.getZ());
			corners[2].set(max.getX(), min.getY(), min.getZ());
			corners[3].set(min.getX(), min.getY(), min.getZ());
			
			corners[4].set(min.getX(), max.getY(), max.getZ());
			corners[5].set(max.getX(), max.getY(), max.getZ());
			corners[6].set(max.getX(), min.getY(), max.getZ());
			corners[7].set(min.getX(), min.getY(), max.getZ());	
		}
		catch( Exception e ) {}
		
		// Corners are moved from model space to world space by the object position.
		for(int i = 0; i < corners.length; i++)
			corners[i].add(position);

		min.setX( Math.abs( min.getX() ) );
		min.setZ( Math.abs( min.getZ() ) );
		
		max.setX( Math.abs( max.getX() ) );
		max.setZ( Math.abs( max.getZ() ) );
			
		// The radius uses the smaller absolute extent on each axis. Extents x -3..2 and z -1..4
		// give vX = 2, vZ = 1 and radius √5 ≈ 2.24.
		float vX = ( ( min.getX() < max.getX() ) ? min.getX() : max.getX() );
		float vZ = ( ( min.getZ() < max.getZ() ) ? min.getZ() : max.getZ() );
		radius = (float) Math.sqrt((double) ((vX * vX) + (vZ * vZ)));
		
		// Height is measured from the model origin, not from the minimum Y.
		height = max.getY();

	}

	/**
	 * Creates this objects graphical representation
	 * @param sDataName name of the data file
	 * @param xTypeId type id of this object
	 */
	public final void createActor(String sDataName, int xTypeId)
	{
		
		typeId = xTypeId;
		
		//Create the actor
		actor = GameObject.webDriver.createActor(GameObject.basePath + sDataName, 2);
		((WTObject) actor).setName (sDataName);
		((WTObject) actor).setUserData(this);
		
		positionSet = true;
		scale = 1f;

	}
	/**
	 * Removes this object and any memory associated with it
	 */
	public final void delete()
	{
		
		GameObject.unregister(this);

		if( actor != null ) 
		{
			((WTObject) actor).setUserData(null);
			((WTObject) actor).setName(null);
			actor = null;
		}
		
		if( corners != null )
			for( int i = 0; i < corners.length; i++ ) corners[ i ] = null;
			
		corners = null;

	}
	
	/**
	 * Pushes the given location out of this object's radius on the XZ plane
	 * @param xTypeId
	 * @param xLocation
	 * @param xRadius
	 * @return true if the location was pushed
	 */
	public final boolean checkHit( int xTypeId, Vector3 xLocation, float xRadius )
	{

		boolean rc = false;

		// Only objects of the same non-zero type interact.
		if( typeId != 0 && typeId == xTypeId )
		{

			float dist = xLocation.distanceXZ(position);

			if( dist < xRadius + radius )
			{

				stepDir.copy( xLocation);
				stepDir.subtract(position);
				
				stepDir.y = 0f;
				stepDir.setLength( xRadius + radius - dist );
				
				xLocation.add(stepDir);
				
				rc = true;

			}

		}
	
		return rc;
		
	}

}
