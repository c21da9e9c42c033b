/*
 * Manages a list of SoccerPlayer members for one side. It spawns them, drives per-frame updates,
 * answers spatial queries on the XZ plane (nearest, overlapping, blocked, in bounds) and hands
 * human control from one member to another. configure must run before spawnActor, because it sets
 * the formation index, bounds, anchor and the other group that spawned players and line-of-sight
 * checks use. Many methods share the private tempVec and scratch vectors, so a value written there
 * only lasts until the next call. delete unregisters the group and drops its state, after which
 * methods that touch the member list cannot run.
 */
package unnamed;

import oblario.webdriver.WTObject;

public class ActorGroup extends GameObject {

	/**
	 * Returns the closest member whose direction from refPoint has a dot product above minDot with
	 * the excluded player's forward, or null. Distances of 100000 or more never qualify.
	 */
	public final SoccerPlayer findNearestTarget(SoccerPlayer excluded, Vector3 refPoint, float minDot, boolean filtered, boolean losCheck)
	{
		float best = 100000.0f;
		int  c = -1;
	
		for( int i = 0; i < items.size(); i++ )
		{
			if( filtered && excluded == items.m_rgoArr[i] ) continue;

			Actor act = (SoccerPlayer)items.m_rgoArr[i];
			tempVec.copy(act.position);			
			tempVec.subtract(refPoint);
			float d = tempVec.length();
			// Normalizes the offset for the facing test; a zero offset is left unscaled.
			tempVec.scale(d != 0.0f ? 1.0f / d : 1.0f);
			// A member exactly at refPoint wins outright and skips the facing and line-of-sight
			// tests; no later distance can beat 0, so only another zero-distance member can
			// replace it. Any other member must be closer, lie ahead of excluded.forward by more
			// than minDot, and, when losCheck is set, have no parentGroup member near the segment
			// from excluded to it. excluded must be non-null here because its forward is read.
			if( d == 0.0f || d < best && tempVec.dot(excluded.forward) > minDot && (!losCheck || losCheck && findBlocker(parentGroup, excluded, act.position) == null)) {
				best = d;
				c = i;
			}
		}

		SoccerPlayer rv = null;
		if( c != -1 ) {
			rv = (SoccerPlayer)items.m_rgoArr[c];
		}
		return rv;
	}

    
	public final SoccerPlayer findFirstInRange(Vector3 pos, Vector3 hnormal, float dist)
	{
		for( int i = 0; i < items.size(); i++ )
		{
			SoccerPlayer actor = getAt(i);
			// A dist of -1 removes the distance limit. The first member holding the ball within
			// range decides the result, and later members are not examined.
			if( actor.hasBall && (dist == -1.0f || actor.position.distanceXZ(pos) < dist) )
			{
				Vector3.differenceNormalized(actor.position, pos, tempVec);
				float dot = tempVec.dot(hnormal);
				
				// If hnormal is unit length, a dot above 0.5 means the direction between the two
				// positions lies within about 60 degrees of it.
				if( dot > 0.5f ) return actor;
				else return null;
			}
		}
		return null;
	}


    
	public final void setAllActive(boolean state)
	{
		for( int i = 0; i < items.size(); i++ )
		{
			SoccerPlayer actor = (SoccerPlayer)items.m_rgoArr[i];
			actor.setActorVisible(state);					
		}
	}

    
	public final void stunAll(float duration)
	{
		for( int i = 0; i < items.size(); i++ )
		{
			SoccerPlayer actor = (SoccerPlayer)items.m_rgoArr[i];
			actor.beginStun(duration);
		}
	}
    

	public final boolean allLoaded()
	{
		for( int i = 0; i < items.size(); i++ )
		{
			SoccerPlayer actor = (SoccerPlayer)items.m_rgoArr[i];
			if( !((WTObject)actor.actor).isLoaded() ) return false;
		}
		return true;
	}    
    

	public final SoccerPlayer findClosest(Vector3 v)
	{
		SoccerPlayer g = null;
		// Reads slot 0 without a check, so the group needs at least one member; ties keep the
		// earlier index.
		g = (SoccerPlayer)items.m_rgoArr[0];
		float d = g.position.distanceXZ(v);
		
        for( int i = 1; i < items.size(); i++ )            
        {   
            SoccerPlayer temp = (SoccerPlayer)items.m_rgoArr[i];
			float t = temp.position.distanceXZ(v);
			if( t < d ) {
				g = temp;
				d = t;
			}
		}
		return g;
	}      


	public final void setSelected(SoccerPlayer h)
	{
		selected = h;
	}

    
	public final SoccerPlayer getSelected()
	{
		return selected;
	}

    
	public final SoccerPlayer resolveCollisions(SoccerPlayer ap0)
	{
		// Only a member that can kick is separated, and only from overlapping members that can
		// also kick.
		if(!ap0.canKick) return null;
		SoccerPlayer g = null;
		
		for( int i = 0; i < items.size(); i++ )
		{
			if( items.m_rgoArr[i] == ap0 ) continue;

			SoccerPlayer ap1 = (SoccerPlayer)items.m_rgoArr[i];

			if( ap0.position.distanceXZ(ap1.position) < ap0.radius + ap1.radius && ap1.canKick )
			{
				tempVec.copy(ap0.position);
				tempVec.subtract(ap1.position);    
				// Places ap0 exactly touching ap1 along the line between their centres. Example:
				// radii 5 and 5, ap0 at (3,0,0), ap1 at the origin, so tempVec becomes (10,0,0).
				tempVec.setLength(ap0.radius + ap1.radius);
				tempVec.add(ap1.position);
  
				// A moving player is advanced a further two right steps so the pair separate
				// along their motion as well.
				if( ap0.moveSpeed != 0.0f ) {
					scratch.copy(ap0.right);
					scratch.scale(2.0f);
					tempVec.add(scratch);
				}
				// y is forced to 0. ap1 is moved through its position vector rather than
				// setPosition. With several overlaps ap0 is pushed off each in turn, and the last
				// one is returned.
				ap0.setPosition(tempVec.x, 0.0f, tempVec.z);                

				if( ap1.moveSpeed != 0.0f ) {                
					scratch.copy(ap1.right);
					scratch.scale(2.0f);
					ap1.position.add(scratch);
				}
				g = ap1;
			}
		}
		return g;
	}


	public final SoccerPlayer findFirstOffSide()
	{
		for( int i = 0 ; i < items.size(); i++ )
		{
			SoccerPlayer p = (SoccerPlayer)items.m_rgoArr[i];
			if( !isOnSide(p.position) ) return p;
		}
		return null;
	}


	public final SoccerPlayer findFirstOnSide()
	{
		for( int i = 0; i < items.size(); i++ )    
		{
			SoccerPlayer p = (SoccerPlayer)items.m_rgoArr[i];
			if( isOnSide(p.position) ) return p;
		}
		return null;
	}

    
	public final int indexOfId(int id)
	{
		for( int i = 0; i < items.size(); i++ )
		{  
			SoccerPlayer act = (SoccerPlayer)items.m_rgoArr[i];
			if( act.actionId == id ) return i;
		}
		return -1;
	}

    
	public final int updateAll(float elapsed)
	{
		for( int i = 0; i < items.size(); i++ )
		{
			SoccerPlayer actor = (SoccerPlayer)items.m_rgoArr[i];
			actor.update(elapsed);
		}
		// Always 0 in this code.
		return 0;
	}

    
	public final void postUpdateAll()
	{
		for( int i = 0;  i < items.size(); i++ )
		{
			SoccerPlayer act = (SoccerPlayer)items.m_rgoArr[i];
			act.deactivate();
		}
	}


	public final void selectExclusive(SoccerPlayer g)
	{
		// A locked group keeps its current controller; configure locks every group whose kind is
		// non-zero.
		if( locked ) return;
		float ml0 = 0.0f;
		float td0 = 0.0f;
		
		for(int i = 0;  i < items.size(); i++ ) {            
			SoccerPlayer c = (SoccerPlayer)items.m_rgoArr[i];
			if( c.isHumanControlled )
			{
				// Speed and turn rate come from the last flagged member seen, or stay 0 if none
				// was flagged, and are handed to g so control passes without a change in motion.
				// If g was itself flagged, it is cleared and then restored with its own values.
				ml0 = c.moveSpeed;
				td0 = c.turnRate;
				c.setHumanControlled(false);
			}
		}
		
		if( g != null )
		{
			g.setHumanControlled(true);
			g.turnRate = td0;
			g.moveSpeed = ml0;
		}
	}

    
	public final void setAllBallTimers(float timer)
	{
		for( int i = 0; i < items.size(); i++ )
		{      
			SoccerPlayer actor = (SoccerPlayer)items.m_rgoArr[i];
			actor.setBallTimer(timer);
		}
	}
    
    
	public final SoccerPlayer findFirstActive()
	{
		for( int i = 0; i < items.size(); i++ )
		{
			SoccerPlayer g = (SoccerPlayer)items.m_rgoArr[i];
			if( g.hasBall ) return g;
		}
		return null;
	}
    
    
	public final SoccerPlayer getAt(int index)
	{
		// Only the upper bound is tested.
		if( index < items.size() ) {
			return (SoccerPlayer)items.m_rgoArr[index];
		} else {
			return null;
		}
	}
    
    
	public final boolean getWithinRange()
	{
		return withinRange;
	}
    
    
	public ActorGroup()
	{
		state = 0;
		items = new ObjectList(15, 15);
		// Pairs with GameObject.unregister in delete.
		GameObject.register(this);
		selected = null;
		withinRange = false;
		counter = 0;
		locked = false;
		// Defaults; configure overwrites both.
		hitRadius = 60.0f;
		maxDistance = 60.0f;
	}


	public final SoccerPlayer findBlocker(ActorGroup ag, SoccerPlayer a1, Vector3 v2)
	{
		// ag is searched, not this group; a null ag means nothing can block.
		if( ag == null ) return null;
		SoccerPlayer ap = null;
		
		// Stops at the first member, in list order, that is near the segment from a1 to v2.
		for( int i = 0; i < ag.items.size() && ap == null; i++ )
		{
			if( ((SoccerPlayer)ag.items.m_rgoArr[i]).isNearSegment(a1.position, v2) ) {
				ap = (SoccerPlayer)ag.items.m_rgoArr[i];
			}
		}
		return ap;
	}


	public final SoccerPlayer findFirstFlagged()
	{
		for( int i = 0; i < items.size(); i++)
		{
			SoccerPlayer g = (SoccerPlayer)items.m_rgoArr[i];
			if( g.isHumanControlled ) return g;
		}
		return null;
	}


	public final void setLocked(boolean l)
	{
		locked = l;
	}                  


	public final boolean allFinished()
	{
		for(int i = 0; i < items.size(); i++ )
		{
			SoccerPlayer g = (SoccerPlayer)items.m_rgoArr[i];
			// An empty group counts as finished, as it also does in allLoaded.
			if( g.getSubState() != 4 ) return false;
		}
		return true;
	}

    
	public final void setAllType(int mode)
	{
		for( int i = 0; i < items.size(); i++ )
		{      
			SoccerPlayer actor = (SoccerPlayer)items.m_rgoArr[i];
			actor.setMode(mode);
		}
	}

    
	public final void resetAll()
	{
		for( int i = 0; i < items.size(); i++ )
		{
			SoccerPlayer ap = (SoccerPlayer)items.m_rgoArr[i];
			ap.resetPosition();
		}
	}
    
    
	public final SoccerPlayer spawnActor(Vector3  vPos, float fRadius, Vector3  vScale, int[] iStats, int roundid, boolean flipped, int groupIndex, boolean flag)
	{
		SoccerPlayer actorP = new SoccerPlayer();
		// Takes typeIndex and parentGroup from configure; the new member starts in mode 0 and
		// stays hidden until setAllActive shows it.
		actorP.initialize(typeIndex, this, parentGroup, vPos, fRadius, vScale, iStats, roundid, flipped, groupIndex, flag);
		actorP.setMode(0);
		actorP.setActorVisible(false);
		items.add(actorP);
		return actorP;
    }
    
    
	/**
	 * Picks the member nearest the ball and gives it control, unless it is already current.
	 */
	public final SoccerPlayer pickNearest(SoccerPlayer current)
	{
		Vector3 b = BallActor.getInstance().getPhysicsVector();
		// Uses XZ distance to the ball with current not excluded, so current keeps control when it
		// is nearest.
		SoccerPlayer g = findNearest(current, b, false);
		if( current != g ) selectExclusive(g);
		return g;
	}

    
	public final void clampToBounds(SoccerPlayer a0)
	{
		Vector3 vTemp = boundsMax;                
		Vector3 vTemp2 = boundsMin;

		tempVec.copy(a0.position);

		// Keeps the member's circle inside the box on x and z. Example: boundsMin.x -100, radius
		// 5, x -98 gives -103 < -100, so x becomes -95. The max tests run after the min tests and
		// win if the box is narrower than the diameter.
		if( tempVec.x - a0.radius < vTemp2.x ) {
			tempVec.x = vTemp2.x + a0.radius;
		}
		if( tempVec.x + a0.radius > vTemp.x ) {
			tempVec.x = vTemp.x - a0.radius;
		}
		if( tempVec.z - a0.radius < vTemp2.z ) {
			tempVec.z = vTemp2.z + a0.radius;
		}
		if( tempVec.z + a0.radius > vTemp.z ) {
			tempVec.z = vTemp.z - a0.radius;
		}
		// Any clamp triggers maybeAutoKick before the new position is applied; y is kept.
		if( tempVec.x != a0.position.x || tempVec.z != a0.position.z) {
			a0.maybeAutoKick();
		}
		a0.setPosition(tempVec.x, a0.position.y, tempVec.z);
	}

    
	public final void configure(int formationId, ActorGroup obj, Vector3 vEndPt, Vector3 vStartPt, Vector3 center, int groupKind, float range, float maxHeight)
	{
		boundsMax.copy(vEndPt);
		boundsMin.copy(vStartPt);
		anchor.copy(center);
		parentGroup = obj;
		kind = groupKind;
		typeIndex = formationId;
		// Any non-zero kind starts locked, which blocks selectExclusive until setLocked(false).
		locked = kind != 0;
		maxDistance = maxHeight;
		hitRadius = range;

		// typeIndex is treated as 1-based into GameConfig.featured; out-of-range values fall back to
		// 9.
		if( this.typeIndex - 1 < 0 || this.typeIndex - 1 >= GameConfig.featured.length ) {
			this.typeIndex = 9;
		}
	}
    
    
	public final void delete()
	{
		GameObject.unregister(this);
		if( items != null )
		{
			while( items.size() > 0 )
			{
				// Empties the list one element at a time from the front before clearing it.
				SoccerPlayer actor = (SoccerPlayer)items.remove(0);          
			}
			items.clear();
		}
		// Nulling these makes later calls on the group fail, so delete must be the last call.
		items = null;
		anchor = null;
		tempVec = null;
		boundsMax = null;
		boundsMin = null;
		scratch = null;
	}
    
    
	public final SoccerPlayer findNearest(SoccerPlayer excluded, Vector3 refPoint, boolean filtered)
	{
		float best = 100000.0f;
		int c = -1;
		
		for( int i = 0; i < items.size(); i++ )
		{
			SoccerPlayer candidate = null;
			candidate = (SoccerPlayer)items.m_rgoArr[i];

			// Null slots are skipped here, unlike in the other scans; ties keep the earlier index,
			// and members at 100000 or beyond are never chosen.
			if( candidate == null || filtered && excluded == candidate ) continue;
			float d = candidate.position.distanceXZ(refPoint);
			if( d < best ) {
				best = d;
				c = i;
			}
		}
		SoccerPlayer result = null;
		if( c != -1 ) {
			result = (SoccerPlayer)items.m_rgoArr[c];
		}
		return result;
	}

    
	public final boolean checkWithinRange()
	{
		Vector3 pos;
		// With no ball instance the group reports out of range.
		if( BallActor.getInstance() != null ) {
			pos = BallActor.getInstance().getVelocity();
			tempVec.copy(pos);
			tempVec.normalize();
		} else {
			tempVec.setZero();
			withinRange = false;
			return withinRange;
		}

		Vector3 pos2 = BallActor.getInstance().getPhysicsVector();
		// The ball must lie inside the square of half-width hitRadius around the anchor on XZ, be
		// moving, and be below maxDistance in height. Example: anchor at the origin, hitRadius 60,
		// maxDistance 60, a moving ball at (50, 10, -59) gives true; at y 60 it gives false.
		if(            pos2.x >= anchor.x - hitRadius &&
					   pos2.x <= anchor.x + hitRadius &&
					   pos2.z >= anchor.z - hitRadius &&
					   pos2.z <= anchor.z + hitRadius &&
					   !BallActor.getInstance().stopped &&
					   BallActor.getInstance().getPhysicsVector().y < maxDistance ) withinRange = true;
		else
			withinRange = false;
		
		// The result is cached for getWithinRange.
		return withinRange;
	}


	// true when pos lies on the same side of z = 0 as the anchor
	public final boolean isOnSide(Vector3 pos)
	{
		// A z of exactly 0 counts as the positive side: anchor z -10 with pos z 0 gives -1 against
		// 1, so the result is false.
		float a = anchor.z < 0.0f ? -1.0f : 1.0f;
		float b = pos.z < 0.0f ? -1.0f : 1.0f;
		boolean c = a == b ? true : false;
		return c;
	}


	/**
	 * Members, each stored as SoccerPlayer and cast back on read.
	 */
	protected ObjectList items;
	public int state;
	public Vector3 anchor = new Vector3();
	private Vector3 scratch = new Vector3();
	private Vector3 tempVec = new Vector3();
	public Vector3 boundsMax = new Vector3();
	public Vector3 boundsMin = new Vector3();
	/**
	 * Other group searched for blockers by findNearestTarget and passed to each spawned member.
	 */
	private ActorGroup parentGroup;
	public int kind;
	protected SoccerPlayer  selected;
	protected boolean withinRange;
	private int typeIndex;
	public int counter;
	/**
	 * When set, selectExclusive does nothing.
	 */
	private boolean locked;
	public float hitRadius;
	public float maxDistance;

	static float[]tmpFloats = new float[3];
	static int[] tmpInts = new int[3];
}
