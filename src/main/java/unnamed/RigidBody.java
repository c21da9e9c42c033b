/*
 * Simulates one rigid body. The apply methods accumulate force and torque, and step integrates
 * them over a time slice. It advances velocity, a per-step displacement and an orientation matrix
 * that is re-orthonormalized each sub-step. Contacts act as instantaneous impulses on velocity and
 * angular momentum, with per-axis scaling of the tangential and angular responses. The scratch
 * vectors are shared temporaries, so a method must finish with a scratch value before calling one
 * that reuses it; for example, integrateOver copies simpsonIntegrate's returned scratch[4] at
 * once.
 */
package unnamed;

public class RigidBody
{
	private static float epsilon = 0.01f; // drift correction
	private static float slop = 0.04f;
	
	private Particle[] items;
	private int size;
	private float mass; 
	private float inverseMass;
	
	private Vector3 anchor;
	private Vector3 displacement;
	private Vector3 velocity;
	private Vector3 offset;
	private Vector3 angularMomentum;
	
	private Vector3 forceSum;
	private Vector3 torqueSum;
	private Vector3 angularVelocity; // offset = rotation * velocity, angularVelocity = massMatrix * angularMomentum;
	private Vector3 deltaVelocity;
	
	private AffineMatrix transform;
	private AffineMatrix inertia;
	private AffineMatrix massMatrix; // massMatrix = transform * inertia * rotation
	private AffineMatrix rotation; // rotation = ~transform
	private AffineMatrix stepMatrix;
	private AffineMatrix workMatrix;
	
	private float dampingFactor;
	private float stiffness;
	private float dragFactor;
	private float stepSize;
	private boolean groundClamp;

	private Vector3 scratch[] = new Vector3[7];
	
	private void initialize(int size)
	{
		this.size = size;
		if (this.size == 0)
			this.items = null;
		else
			this.items = new Particle[this.size];

		// With zero mass and zero inverse mass, forces have no linear effect until setMass is
		// called.
		this.mass = 0.0f;
		this.inverseMass = 0.0f;

		this.anchor = new Vector3();
		this.displacement = new Vector3();
		this.velocity = new Vector3();
		this.offset = new Vector3();
		this.angularMomentum = new Vector3();
		
		this.deltaVelocity = new Vector3();
		
		this.transform = AffineMatrix.identity();
		this.rotation = AffineMatrix.identity();
		// Inertia starts as the zero matrix, so angular momentum yields no angular velocity until
		// setMass(inertia, mass) fills the diagonal.
		this.inertia = AffineMatrix.identity();
		this.inertia.scale(0.0f);

		this.forceSum = new Vector3();
		this.torqueSum = new Vector3();
		this.massMatrix = AffineMatrix.identity();
		this.angularVelocity = new Vector3();
		
		for (int i = 0; i < scratch.length; i++)
			scratch[i] = new Vector3();

		this.stepMatrix = AffineMatrix.identity();
		this.workMatrix = AffineMatrix.identity();
		
		dampingFactor = 1.0f;
		stiffness = 1.0f;
		dragFactor= 1.0f;
		stepSize = 0.005f;
	}
	
	final void release()
	{
		if (this.items != null)
		{
			for (int i = 0; i < this.items.length; i++)
			{
				if (this.items[i] != null)
					this.items[i] = null;
			}
		}

		this.items = null;
		this.anchor = null;
		this.displacement = null;
		this.velocity = null;
		this.offset = null;
		this.angularMomentum = null;
		
		this.transform = null;
		this.rotation = null;
		this.inertia = null;

		this.forceSum = null;
		this.torqueSum = null;
		this.massMatrix = null;
		this.angularVelocity = null;

		for (int i = 0; i < scratch.length; i++)
			scratch[i] = null;
		this.scratch = null;

		this.stepMatrix = null;
		this.workMatrix = null;

		this.deltaVelocity = null;
	}
	
	public RigidBody(int size)
	{
		this.initialize(size);
	}

	/**
	 * Adds a torque of -epsilon times angular velocity. For example, with epsilon 0.01 a spin of
	 * (0,2,0) adds (0,-0.02,0), which damps rotation slightly each step.
	 */
	public final void applyDrift()
	{	
		scratch[0].copy(this.angularVelocity);
		scratch[0].scale(-epsilon);
		this.torqueSum.add(scratch[0]);
	}
	
	public final void applyCorrection(Vector3 dp, Vector3 p)
	{
		scratch[0].setCross(p, dp);
		this.torqueSum.add(scratch[0]);
	}

	public final void applyImpulse(Vector3 F, Vector3 p)
	{
		scratch[0].setCross(p, F);
		this.torqueSum.add(scratch[0]);

		this.forceSum.add(F);
	}

	/**
	 * Builds massMatrix as transform × inertia × transform⁻¹, the inverse inertia in world axes.
	 * From it, derives angular velocity from momentum and the body-space offset from velocity.
	 * stepMatrix and workMatrix serve as temporaries here, so their previous contents are lost.
	 */
	private final void updateTransforms()
	{
		AffineMatrix.multiply(this.transform, this.inertia, this.massMatrix);
		AffineMatrix.invert(this.transform, this.stepMatrix);
		
		this.workMatrix.copyFrom(this.massMatrix);
		AffineMatrix.multiply(this.workMatrix, this.stepMatrix, this.massMatrix);
		AffineMatrix.transformVector(this.massMatrix, this.angularMomentum, this.angularVelocity);

		AffineMatrix.invert(this.transform, this.rotation);
		AffineMatrix.transformVector(this.rotation, this.velocity, this.offset);
	}

	/**
	 * Weights four samples 1, 2, 2, 1 over 6 and adds the result to the running total pa. Each
	 * sample is h × (velocity + forceSum × t), where forceSum already holds acceleration during
	 * step. For example, velocity (1,0,0), zero force and h 0.005 add (0.005,0,0).
	 */
	private final Vector3 simpsonIntegrate(float elapsed, Vector3 pa, float h)
	{
		float h2 = h / 2.0f;
		
		this.computeSample(elapsed, this.scratch[5], h);
		this.scratch[0].copy(this.scratch[5]);
		this.computeSample(elapsed + h2, this.scratch[5], h);
		this.scratch[1].copy(this.scratch[5]);
		this.computeSample(elapsed + h2, this.scratch[5], h);
		this.scratch[2].copy(this.scratch[5]);
		this.computeSample(elapsed + h, this.scratch[5], h);
		this.scratch[3].copy(this.scratch[5]);
		
		this.scratch[1].scale(2.0f);
		this.scratch[2].scale(2.0f);
		
		this.scratch[4].copy(this.scratch[0]);
		this.scratch[4].add(this.scratch[1]);
		this.scratch[4].add(this.scratch[2]);
		this.scratch[4].add(this.scratch[3]);
		this.scratch[4].scale(1.0f / 6.0f);
		this.scratch[4].add(pa);

		return this.scratch[4];
	}

	private final void computeSample(float t, Vector3 s, float h)
	{
		s.copy(this.forceSum);
		s.scale(t);
		s.add(this.velocity);
		s.scale(h);
	}

	private final void integrateOver(float h, Vector3 result)
	{
		Vector3 sums = result;

		// Splits h into whole sub-steps plus a remainder. For example, h 0.012 with stepSize 0.005
		// gives count 2 and a final step of 0.002, so the loop runs count + 1 times.
		int count = (int)(h / this.stepSize);
		float currentSize = h - count * this.stepSize;
		
		float elapsed = 0.0f;
		
		for (int i = 0; i < count + 1; i++)
		{
			float currentH = i == count ? currentSize : this.stepSize;

			sums.copy(this.simpsonIntegrate(elapsed, sums, currentH));
			elapsed += currentH;
		}
	}

	/**
	 * Returns the impulse magnitude along nrm, or 0 when the contact is not approaching or the
	 * effective mass is zero. The numerator is -(1 + rst) times the approach speed. The
	 * denominator adds inverseMass to ((I⁻¹(r × n)) × r) · n. For example, approach -2, rst 0.5
	 * and denominator 0.5 give 6.
	 */
	private final float computeContactScale(Vector3 oppPos, Vector3 nrm, float rst)
	{
		this.scratch[1].setCross(this.angularVelocity, oppPos);
		this.scratch[1].add(this.velocity);

		float vu = this.scratch[1].dot(nrm);
		if (vu >= 0.0f)
			return 0.0f;

		vu *= -(1 + rst);

		this.scratch[0].setCross(oppPos, nrm);

		this.massMatrix.transformInPlace(this.scratch[0]);

		this.scratch[1].setCross(this.scratch[0], oppPos);

		float u = this.inverseMass + this.scratch[1].dot(nrm);
		if (u == 0.0f)
			return 0.0f;

		return vu / u;
	}

	/**
	 * Applies impulse f along nrm at lever arm pos. Velocity changes by f/m along nrm, scaled by
	 * dragFactor, and with groundClamp the change never lowers Y. stiffness scales the angular
	 * part. Two further responses of size impulse × alt factor follow: one against the tangential
	 * velocity and one opposite angularMomentum × pos. Both are clamped so no component changes
	 * sign. dp receives the linear change before drag.
	 */
	private final void applyContactImpulse(Vector3 pos, Vector3 nrm, float f, float rst, float altMassX, float altMassY, float altMassZ, float altMomentX, float altMomentY, float altMomentZ, Vector3 dp)
	{
		if (f == 0.0f)
			return;

		this.scratch[0].copy(nrm);
		this.scratch[0].scale(f);
		this.scratch[1].copy(this.scratch[0]);
		this.scratch[1].scale(this.inverseMass);

		if (dp != null)
			dp.copy(this.scratch[1]);

		this.scratch[2].copy(this.scratch[1]);
		this.scratch[2].scale(this.dragFactor);

		if (this.groundClamp && this.scratch[2].getY() < 0.0f)
			this.scratch[2].setY(0.0f);

		this.velocity.add(this.scratch[2]);

		this.scratch[0].scale(this.stiffness);
		this.scratch[2].setCross(pos, this.scratch[0]);

		this.angularMomentum.add(this.scratch[2]);

		AffineMatrix.transformVector(this.massMatrix, this.angularMomentum, this.angularVelocity);

		float impulse = this.scratch[1].length();

		// direction of the velocity component tangential to the contact normal
		float vForce = this.velocity.dot(nrm);

		this.scratch[3].copy(nrm);
		this.scratch[3].scale(vForce);
		this.scratch[3].subtract(this.velocity);
		this.scratch[3].normalize();

		// When all three factors are equal, the scaling is done in world space. Otherwise the
		// vector is rotated into body axes, scaled per axis, and transformed back.
		if (altMassX == altMassY && altMassX == altMassZ)
			this.scratch[3].scale(impulse * altMassX);
		else
		{
			this.rotation.transformInPlace(this.scratch[3]);
			this.scratch[3].setX(this.scratch[3].getX() * impulse * altMassX);
			this.scratch[3].setY(this.scratch[3].getY() * impulse * altMassY);
			this.scratch[3].setZ(this.scratch[3].getZ() * impulse * altMassZ);
			this.transform.transformInPlace(this.scratch[3]);
		}

		this.scratch[2].copy(this.scratch[3]);
		this.clampToBounds(this.velocity, this.scratch[2]);
		this.scratch[2].scale(this.dampingFactor);

		this.scratch[2].scale(this.mass);
		this.scratch[1].setCross(pos, this.scratch[2]);
		this.angularMomentum.add(this.scratch[1]);

		// angular correction opposite to the current angular momentum around the contact point
		this.scratch[1].setCross(this.angularMomentum, pos);
		this.scratch[1].scale(-1.0f);
		this.scratch[1].normalize();

		if (altMomentX == altMomentY && altMomentX == altMomentZ)
			this.scratch[1].scale(impulse * altMomentX);
		else
		{
			this.rotation.transformInPlace(this.scratch[1]);
			this.scratch[1].setX(this.scratch[1].getX() * impulse * altMomentX);
			this.scratch[1].setY(this.scratch[1].getY() * impulse * altMomentY);
			this.scratch[1].setZ(this.scratch[1].getZ() * impulse * altMomentZ);
			this.transform.transformInPlace(this.scratch[1]);
		}

		this.scratch[1].scale(this.mass);
		this.scratch[2].setCross(pos, this.scratch[1]);

		this.clampToBounds(this.angularMomentum, this.scratch[2]);

		AffineMatrix.transformVector(this.massMatrix, this.angularMomentum, this.angularVelocity);
		AffineMatrix.transformVector(this.rotation, this.velocity, this.offset);
	}

	private final float sign(float f)
	{
		if (f == 0.0f)
			return 0.0f;
		else if (f > 0.0f)
			return 1.0f;
		else
			return -1.0f;
	}

	/**
	 * Adds dv to oldV per component, but a component never crosses zero and a zero component stays
	 * zero. dv is rewritten to the change actually applied. For example, old x 3 with dv x -5
	 * gives dv -3 and a result of 0, while old x 3 with dv x -2 gives 1 unchanged.
	 */
	private final void clampToBounds(Vector3 oldV, Vector3 dv)
	{
		float oSx = this.sign(oldV.getX());
		float oSy = this.sign(oldV.getY());
		float oSz = this.sign(oldV.getZ());
		float nSx = this.sign(oldV.getX() + dv.getX());
		float nSy = this.sign(oldV.getY() + dv.getY());
		float nSz = this.sign(oldV.getZ() + dv.getZ());

		if (oSx != 0.0f)
		{
			// did we pass through zero?
			if (nSx != 0.0f && oSx != nSx)
				dv.setX(-oldV.getX());
		}
		else
			dv.setX(0.0f);

		if (oSy != 0.0f)
		{
			// did we pass through zero?
			if (nSy != 0.0f && oSy != nSy)
				dv.setY(-oldV.getY());
		}
		else
			dv.setY(0.0f);

		if (oSz != 0.0f)
		{
			// did we pass through zero?
			if (nSz != 0.0f && oSz != nSz)
				dv.setZ(-oldV.getZ());
		}
		else
			dv.setZ(0.0f);

		oldV.add(dv);
	}

	/**
	 * Returns false and changes nothing when there is no approach. Otherwise coefficient acts as
	 * restitution, and the altInertia values scale the angular correction.
	 */
	public final boolean resolveContact(Vector3 pos, Vector3 wall, float coefficient, float altMassX, float altMassY, float altMassZ, float altInertiaX, float altInertiaY, float altInertiaZ, Vector3 velocityChange)
	{
		float j = this.computeContactScale(pos, wall, coefficient);
		if (j == 0.0f)
			return false;

		this.applyContactImpulse(pos, wall, j, coefficient, altMassX, altMassY, altMassZ, altInertiaX, altInertiaY, altInertiaZ, velocityChange);

		float v = wall.dot(this.velocity);
		if (v < 0.0f)
		{
			this.scratch[0].copy(wall);
			this.scratch[0].scale(-v);
		}

		return true;
	}

	/**
	 * Computes the same impulse as resolveContact but only reports the linear velocity change j/m
	 * along wall through velocityChange. The body's state is left untouched.
	 */
	public final boolean computeContactImpulse(Vector3 pos, Vector3 wall, float coefficient, float altMassX, float altMassY, float altMassZ, Vector3 velocityChange)
	{
		float j = this.computeContactScale(pos, wall, coefficient);
		if (j == 0.0f)
			return false;

		this.scratch[0].copy(wall);
		this.scratch[0].scale(j);
		this.scratch[0].scale(this.inverseMass);
		if (velocityChange != null)
			velocityChange.copy(this.scratch[0]);

		return true;
	}

	public final void addImpulseXYZ(float fx, float fy, float fz, float ax, float ay, float az)
	{
		this.scratch[2].set(fx, fy, fz);
		this.scratch[1].set(ax, ay, az);
		this.applyImpulse(this.scratch[2], this.scratch[1]);
	}

	public final void setEndpointsXYZ(float ax, float ay, float az, float bx, float by, float bz)
	{
		this.scratch[0].set(ax, ay, az);
		this.scratch[1].set(bx, by, bz);
		this.setEndpoints(this.scratch[0], this.scratch[1]);
	}
	
	/**
	 * Maps both points through transform and adds the torque end' × start'. The inputs of
	 * setEndpointsXYZ in scratch 0 and 1 are read before applyCorrection overwrites scratch 0.
	 */
	public final void setEndpoints(Vector3 start, Vector3 end)
	{	
		AffineMatrix.transformVector(this.transform, start, this.scratch[2]);
		AffineMatrix.transformVector(this.transform, end, this.scratch[3]);
		
		this.applyCorrection(this.scratch[2], this.scratch[3]);	
	}

	public final void copyAnchor(Vector3 v)
	{
		v.copy(this.anchor);
	}
	
	public final void copyDisplacement(Vector3 p)
	{
		p.copy(this.displacement);
	}

	/**
	 * Zeroes velocity and angular momentum, but not forceSum or torqueSum. The derived angular
	 * velocity and offset become zero too.
	 */
	public final void clearAccumulators()
	{
		this.velocity.setZero();
		this.angularMomentum.setZero();
		this.updateTransforms();
	}

	public final void copyVelocity(Vector3 b)
	{
		b.copy(this.velocity);
	}

	public final void setVelocity(Vector3 v)
	{
		this.velocity.copy(v);
		AffineMatrix.transformVector(this.rotation, this.velocity, this.offset);
	}

	/**
	 * Stored as mass × deltaV. step divides by mass and multiplies by elapsed, so deltaV acts as
	 * an acceleration: (0,-9.8,0) over 0.02 adds (0,-0.196,0).
	 */
	public final void applyVelocity(Vector3 deltaV)
	{
		this.scratch[0].copy(deltaV);
		this.scratch[0].scale(this.mass);
		this.forceSum.add(this.scratch[0]);
	}
	
	public final void applyVelocityXYZ(float vx, float vy, float vz)
	{
		this.scratch[0].set(vx, vy, vz);
		this.applyVelocity(this.scratch[0]);
	}
	
	public final float getMass()
	{
		return this.mass;
	}
	
	public final Vector3 getVelocity()
	{
		return this.velocity;
	}
	
	/**
	 * The first triple is passed as the force and the second as the lever arm.
	 */
	public final void applyImpulseXYZ(float px, float py, float pz, float dx, float dy, float dz)
	{
		this.scratch[2].set(px, py, pz);
		this.scratch[1].set(dx, dy, dz);
		this.applyImpulse(this.scratch[2], this.scratch[1]);
	}

	/**
	 * Order matters here. Drift torque is added first, forceSum becomes acceleration in place,
	 * displacement is integrated from the pre-step velocity, and only then does velocity advance.
	 * Rotation uses the same sub-steps: each adds torque × h to momentum, refreshes angular
	 * velocity, and adds the skew matrix × transform × h to transform. The accumulators are
	 * cleared at the end, so forces must be reapplied before each step.
	 */
	public final void step(float elapsed)
	{
		this.applyDrift(); // correct the drift

		this.forceSum.scale(this.inverseMass);
		this.deltaVelocity.copy(this.forceSum);
		this.deltaVelocity.scale(elapsed);

		this.displacement.setZero();
		this.integrateOver(elapsed, this.displacement);

		this.velocity.add(this.deltaVelocity);

		int count = (int)(elapsed / this.stepSize);
		float currentSize = elapsed - count * this.stepSize;

		for (int i = 0; i <= count; i++)
		{
			float currentH = i == count ? currentSize : this.stepSize;

			this.scratch[0].copy(this.torqueSum);
			this.scratch[0].scale(currentH);
			this.angularMomentum.add(this.scratch[0]);

			this.updateTransforms();

			this.stepMatrix.setSkewVector(this.angularVelocity);
			this.stepMatrix.scale(currentH);
			AffineMatrix.multiply(this.stepMatrix, this.transform, this.workMatrix);
			this.transform.add(this.workMatrix);
			this.transform.orthonormalize();
		}

		this.forceSum.setZero();
		this.torqueSum.setZero();
	}

	public final AffineMatrix getTransform()
	{
		return this.transform;
	}
	
	/**
	 * Y and Z are set to (0,1,0) and (0,0,1), the up and forward axes that copyAxes reads back.
	 */
	public final void resetTransform()
	{
		this.velocity.setZero();
		this.angularMomentum.setZero();

		AffineMatrix.setIdentity(this.transform);
		this.scratch[0].set(0.0f, 1.0f, 0.0f);
		this.transform.setYAxis(this.scratch[0]);
		this.scratch[0].set(0.0f, 0.0f, 1.0f);
		this.transform.setZAxis(this.scratch[0]);

		this.updateTransforms();
	}

	public final void setDamping(float damping)
	{
		this.dampingFactor = damping;
	}

	public final void setMass(float mass)
	{
		this.mass = mass;
		this.inverseMass = mass != 0.0f ? 1.0f / mass : 0.0f;
		this.updateTransforms();
	}

	/**
	 * Stores 1/inertia on the diagonal, so inertia 4 gives 0.25, and updateTransforms multiplies
	 * momentum straight into angular velocity. Inertia 0 leaves the zero matrix, so the body
	 * cannot spin. The anchor is also reset.
	 */
	public final void setMass(float inertia, float mass)
	{
		this.mass = mass;

		this.inertia = AffineMatrix.identity();
		this.inertia.scale(0.0f);
		this.anchor.setZero();

		if (inertia != 0.0f)
		{
			this.inertia.setElement(0, 0, 1.0f / inertia);
			this.inertia.setElement(1, 1, 1.0f / inertia);
			this.inertia.setElement(2, 2, 1.0f / inertia);
		}

		if (this.mass != 0.0f)
			this.inverseMass = 1.0f / this.mass
					;
		else
			this.inverseMass = 0.0f;

		this.updateTransforms();
	}

	/**
	 * Like resolveContact, but uses computeImpulse and applies the impulse with wall as the lever
	 * arm.
	 */
	public final boolean resolveImpulse(Vector3 pos, float f, Vector3 wall, Vector3 nrm, float coefficient, float altMassX, float altMassY, float altMassZ, float altInertiaX, float altInertiaY, float altInertiaZ, Vector3 velocityChange)
	{
		float j = this.computeImpulse(pos, f, wall, nrm, coefficient);
		if (j == 0.0f)
			return false;

		this.applyContactImpulse(wall, nrm, j, coefficient, altMassX, altMassY, altMassZ, altInertiaX, altInertiaY, altInertiaZ, velocityChange);
		return true;
	}
	
	public final void copyAxes(Vector3 forward, Vector3 up)
	{
		if (forward != null)
			this.transform.getZAxis(forward);	

		if (up != null)
			this.transform.getYAxis(up);
	}
	
	/**
	 * Has the same form as computeContactScale, except that ballPos is subtracted from velocity
	 * and the denominator adds (inverseMass + 1/f) × (nrm · nrm). For example, approach -1,
	 * coefficient 0, no rotation term, inverseMass 1 and f 1 give 1/2.
	 */
	private final float computeImpulse(Vector3 ballPos, float f, Vector3 wall, Vector3 nrm, float coefficient)
	{
		this.scratch[0].copy(this.velocity);
		this.scratch[0].subtract(ballPos);
		
		this.scratch[1].setCross(this.angularVelocity, wall);
		this.scratch[1].add(this.scratch[0]);
		
		float vu = this.scratch[1].dot(nrm);
		if (vu >= 0.0f)
			return 0.0f;
		
		vu *= -(1 + coefficient);

		this.scratch[0].setCross(wall, nrm);
		
		this.massMatrix.transformInPlace(this.scratch[0]);
		
		this.scratch[1].setCross(this.scratch[0], wall);
		
		float scalarNum = this.scratch[1].dot(nrm);
		this.scratch[0].copy(nrm);
		this.scratch[0].scale(this.inverseMass + 1.0f / f);
		scalarNum += nrm.dot(this.scratch[0]);

		if (scalarNum == 0.0f)
			return 0.0f;

		return vu / scalarNum;
	}
	
	/**
	 * Writes the static field, so it changes the value for every RigidBody.
	 */
	public final void setEpsilon(float epsilon)
	{
		RigidBody.epsilon = epsilon;
	}
}
