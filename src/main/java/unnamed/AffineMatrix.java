/*
 * Keeps a 3D affine transform as four rows of three floats: rows 0 to 2 hold the linear 3x3 part,
 * whose columns the axis getters and setters read and write, and row 3 holds the translation.
 * Static methods combine, invert and apply matrices through shared static scratch buffers and copy
 * the result into the destination only at the end, so the destination may be the same object as an
 * input. rotate builds a rotation from an axis and angle, multiplies it onto this matrix and,
 * after enough calls, rescales the axes to undo float drift.
 */
package unnamed;

public final class AffineMatrix {
	/**
	 * Scratch storage shared by every instance; results are built here first so that in-place
	 * calls such as multiply(this, x, this) never read a half-written input.
	 */
	private static final AffineMatrix scratchMatrix = new AffineMatrix();
	private static final AffineMatrix rotationMatrix = new AffineMatrix();
	private static final Vector3 scratchVector = new Vector3();
	private static final Vector3 tempVectorA = new Vector3();
	private static final Vector3 tempVectorB = new Vector3();
	/**
	 * Counts rotate calls that actually multiplied, so the axes can be rescaled periodically; it
	 * is per instance, unlike the scratch fields.
	 */
	private int updateCount = 0;
	/**
	 * Rows 0 to 2 are the linear part and row 3 is the translation; a new instance starts all
	 * zero, not as the identity.
	 */
	protected float[][] elements = new float[4][3];

	/**
	 * Each axis is a column of the 3x3 part, element [row][n] for row 0 to 2, so these accessors
	 * never touch the translation row.
	 */
	public final void getZAxis(Vector3 out) {
		out.x = elements[0][2];
		out.y = elements[1][2];
		out.z = elements[2][2];
	}

	public final void setZAxis(Vector3 v) {
		elements[0][2] = v.x;
		elements[1][2] = v.y;
		elements[2][2] = v.z;
	}

	public final void setSkewVector(Vector3 v) {
		setSkew(v.getX(), v.getY(), v.getZ());
	}

	/**
	 * Transposes the 3x3 part and rotates the negated translation back through it, which gives the
	 * true inverse only when the 3x3 part is a pure rotation (orthonormal).
	 */
	public static final void invert(AffineMatrix src, AffineMatrix dst) {
		scratchMatrix.elements[0][0] = src.elements[0][0];
		scratchMatrix.elements[0][1] = src.elements[1][0];
		scratchMatrix.elements[0][2] = src.elements[2][0];
		scratchMatrix.elements[1][0] = src.elements[0][1];
		scratchMatrix.elements[1][1] = src.elements[1][1];
		scratchMatrix.elements[1][2] = src.elements[2][1];
		scratchMatrix.elements[2][0] = src.elements[0][2];
		scratchMatrix.elements[2][1] = src.elements[1][2];
		scratchMatrix.elements[2][2] = src.elements[2][2];
		// New translation component i is minus the dot product of the old translation with source
		// row i; for identity rotation and translation (1,2,3) this yields (-1,-2,-3).
		scratchMatrix.elements[3][0] = -(src.elements[3][0] * src.elements[0][0] + src.elements[3][1] * src.elements[0][1] + src.elements[3][2] * src.elements[0][2]);
		scratchMatrix.elements[3][1] = -(src.elements[3][0] * src.elements[1][0] + src.elements[3][1] * src.elements[1][1] + src.elements[3][2] * src.elements[1][2]);
		scratchMatrix.elements[3][2] = -(src.elements[3][0] * src.elements[2][0] + src.elements[3][1] * src.elements[2][1] + src.elements[3][2] * src.elements[2][2]);
		// With a null destination the result is computed but only left in the scratch matrix.
		if (dst != null) {
			System.arraycopy(scratchMatrix.elements[0], 0, dst.elements[0], 0, 3);
			System.arraycopy(scratchMatrix.elements[1], 0, dst.elements[1], 0, 3);
			System.arraycopy(scratchMatrix.elements[2], 0, dst.elements[2], 0, 3);
			System.arraycopy(scratchMatrix.elements[3], 0, dst.elements[3], 0, 3);
		}
	}

	public static final AffineMatrix identity() {
		AffineMatrix m = new AffineMatrix();
		m.elements[0][0] = 1.0f;
		m.elements[0][1] = 0.0f;
		m.elements[0][2] = 0.0f;
		m.elements[1][0] = 0.0f;
		m.elements[1][1] = 1.0f;
		m.elements[1][2] = 0.0f;
		m.elements[2][0] = 0.0f;
		m.elements[2][1] = 0.0f;
		m.elements[2][2] = 1.0f;
		// Both aliases refer to row 3, so these three writes zero the translation; a fresh
		// instance already holds zeros there.
		float[] row = m.elements[3];
		float[] row1 = m.elements[3];
		m.elements[3][2] = 0.0f;
		row1[1] = 0.0f;
		row[0] = 0.0f;
		return m;
	}

	public static final void setIdentity(AffineMatrix m) {
		m.elements[0][0] = 1.0f;
		m.elements[0][1] = 0.0f;
		m.elements[0][2] = 0.0f;
		m.elements[1][0] = 0.0f;
		m.elements[1][1] = 1.0f;
		m.elements[1][2] = 0.0f;
		m.elements[2][0] = 0.0f;
		m.elements[2][1] = 0.0f;
		m.elements[2][2] = 1.0f;
		float[] row = m.elements[3];
		float[] row1 = m.elements[3];
		m.elements[3][2] = 0.0f;
		row1[1] = 0.0f;
		row[0] = 0.0f;
	}

	/**
	 * Rescales each axis column to unit length on its own; the angles between the axes are left as
	 * they are.
	 */
	public final void orthonormalize() {
		Vector3 scratchVector = AffineMatrix.scratchVector;
		this.getYAxis(scratchVector);
		scratchVector.normalize();
		this.setYAxis(scratchVector);
		this.getXAxis(scratchVector);
		scratchVector.normalize();
		this.setXAxis(scratchVector);
		this.getZAxis(scratchVector);
		scratchVector.normalize();
		this.setZAxis(scratchVector);
	}

	/**
	 * Fills the 3x3 part with the cross-product matrix of (x, y, z), so transformVector with it
	 * gives (x, y, z) cross v, and clears the translation.
	 */
	public final void setSkew(float x, float y, float z) {
		this.setElement(0, 0, 0.0f);
		this.setElement(0, 1, -z);
		this.setElement(0, 2, y);
		this.setElement(1, 0, z);
		this.setElement(1, 1, 0.0f);
		this.setElement(1, 2, -x);
		this.setElement(2, 0, -y);
		this.setElement(2, 1, x);
		this.setElement(2, 2, 0.0f);
		this.setElement(3, 0, 0.0f);
		this.setElement(3, 1, 0.0f);
		this.setElement(3, 2, 0.0f);
	}

	/**
	 * Computes a times b with row-vector convention: the 3x3 parts multiply normally and a's
	 * translation row is carried through b's 3x3 part before b's translation is added.
	 */
	public static final void multiply(AffineMatrix a, AffineMatrix b, AffineMatrix dest) {
		scratchMatrix.elements[0][0] = a.elements[0][0] * b.elements[0][0] + a.elements[0][1] * b.elements[1][0] + a.elements[0][2] * b.elements[2][0];
		scratchMatrix.elements[0][1] = a.elements[0][0] * b.elements[0][1] + a.elements[0][1] * b.elements[1][1] + a.elements[0][2] * b.elements[2][1];
		scratchMatrix.elements[0][2] = a.elements[0][0] * b.elements[0][2] + a.elements[0][1] * b.elements[1][2] + a.elements[0][2] * b.elements[2][2];
		scratchMatrix.elements[1][0] = a.elements[1][0] * b.elements[0][0] + a.elements[1][1] * b.elements[1][0] + a.elements[1][2] * b.elements[2][0];
		scratchMatrix.elements[1][1] = a.elements[1][0] * b.elements[0][1] + a.elements[1][1] * b.elements[1][1] + a.elements[1][2] * b.elements[2][1];
		scratchMatrix.elements[1][2] = a.elements[1][0] * b.elements[0][2] + a.elements[1][1] * b.elements[1][2] + a.elements[1][2] * b.elements[2][2];
		scratchMatrix.elements[2][0] = a.elements[2][0] * b.elements[0][0] + a.elements[2][1] * b.elements[1][0] + a.elements[2][2] * b.elements[2][0];
		scratchMatrix.elements[2][1] = a.elements[2][0] * b.elements[0][1] + a.elements[2][1] * b.elements[1][1] + a.elements[2][2] * b.elements[2][1];
		scratchMatrix.elements[2][2] = a.elements[2][0] * b.elements[0][2] + a.elements[2][1] * b.elements[1][2] + a.elements[2][2] * b.elements[2][2];
		// Translation row of the product: a's translation times b's linear part plus b's
		// translation, e.g. a translation (1,0,0) with b the identity plus translation (0,5,0)
		// gives (1,5,0).
		scratchMatrix.elements[3][0] = a.elements[3][0] * b.elements[0][0] + a.elements[3][1] * b.elements[1][0] + a.elements[3][2] * b.elements[2][0] + b.elements[3][0];
		scratchMatrix.elements[3][1] = a.elements[3][0] * b.elements[0][1] + a.elements[3][1] * b.elements[1][1] + a.elements[3][2] * b.elements[2][1] + b.elements[3][1];
		scratchMatrix.elements[3][2] = a.elements[3][0] * b.elements[0][2] + a.elements[3][1] * b.elements[1][2] + a.elements[3][2] * b.elements[2][2] + b.elements[3][2];
		if (dest != null) {
			System.arraycopy(scratchMatrix.elements[0], 0, dest.elements[0], 0, 3);
			System.arraycopy(scratchMatrix.elements[1], 0, dest.elements[1], 0, 3);
			System.arraycopy(scratchMatrix.elements[2], 0, dest.elements[2], 0, 3);
			System.arraycopy(scratchMatrix.elements[3], 0, dest.elements[3], 0, 3);
		}
	}

	public final void getYAxis(Vector3 out) {
		out.x = elements[0][1];
		out.y = elements[1][1];
		out.z = elements[2][1];
	}

	public final void setYAxis(Vector3 v) {
		elements[0][1] = v.x;
		elements[1][1] = v.y;
		elements[2][1] = v.z;
	}

	/**
	 * Only the linear part is scaled; the translation row keeps its value.
	 */
	public final void scale(float factor) {
		elements[0][0] *= factor;
		elements[0][1] *= factor;
		elements[0][2] *= factor;
		elements[1][0] *= factor;
		elements[1][1] *= factor;
		elements[1][2] *= factor;
		elements[2][0] *= factor;
		elements[2][1] *= factor;
		elements[2][2] *= factor;
	}

	public final void getXAxis(Vector3 out) {
		out.x = elements[0][0];
		out.y = elements[1][0];
		out.z = elements[2][0];
	}

	public final void setXAxis(Vector3 v) {
		elements[0][0] = v.x;
		elements[1][0] = v.y;
		elements[2][0] = v.z;
	}

	/**
	 * Normalizes the four values (axis times sine, cosine) into a unit quaternion, turns it into a
	 * 3x3 matrix and right-multiplies this matrix by it.
	 */
	public final void rotate(float x, float y, float z, float angleDeg) {
		// A zero angle returns before anything changes, so it also does not advance updateCount.
		if (angleDeg == 0.0f) {
			return;
		}
		float angleRad = angleDeg * 0.017453292f;
		float sinA = (float)Math.sin(angleRad);
		float cosA = (float)Math.cos(angleRad);
		float ax = x * sinA;
		float ay = y * sinA;
		float az = z * sinA;
		float w = cosA;
		// The axis need not be unit length: axis (0,0,2) at 30 degrees gives az = 1, w = 0.866,
		// len = 1.3229, then nz = 0.756 and nw = 0.655.
		float len = (float)Math.sqrt(ax * ax + ay * ay + az * az + w * w);
		// Zero only when the axis is zero and the cosine is exactly zero, which would otherwise
		// divide by zero.
		if (len == 0.0f) {
			return;
		}
		float nx = ax / len;
		float ny = ay / len;
		float nz = az / len;
		float nw = w / len;
		rotationMatrix.elements[0][0] = 1.0f - 2.0f * ny * ny - 2.0f * nz * nz;
		rotationMatrix.elements[0][1] = 2.0f * nx * ny - 2.0f * nz * nw;
		rotationMatrix.elements[0][2] = 2.0f * nx * nz + 2.0f * ny * nw;
		rotationMatrix.elements[1][0] = 2.0f * nx * ny + 2.0f * nz * nw;
		rotationMatrix.elements[1][1] = 1.0f - 2.0f * nx * nx - 2.0f * nz * nz;
		rotationMatrix.elements[1][2] = 2.0f * ny * nz - 2.0f * nx * nw;
		rotationMatrix.elements[2][0] = 2.0f * nx * nz - 2.0f * ny * nw;
		rotationMatrix.elements[2][1] = 2.0f * ny * nz + 2.0f * nx * nw;
		rotationMatrix.elements[2][2] = 1.0f - 2.0f * nx * nx - 2.0f * ny * ny;
		// rotationMatrix row 3 is never written and stays zero, so the product keeps this matrix's
		// translation rotated by the new 3x3 part.
		AffineMatrix.multiply(this, rotationMatrix, this);
		// re-normalize the axes every 50 rotations
		++this.updateCount;
		// The counter must exceed 50, so the rescale happens on the 51st counted call and the
		// count restarts from zero.
		if (this.updateCount > 50) {
			this.updateCount = 0;
			this.orthonormalize();
		}
	}

	/**
	 * Adds only the 3x3 parts element by element; the translation row is not summed.
	 */
	public final void add(AffineMatrix other) {
		elements[0][0] += other.elements[0][0];
		elements[0][1] += other.elements[0][1];
		elements[0][2] += other.elements[0][2];
		elements[1][0] += other.elements[1][0];
		elements[1][1] += other.elements[1][1];
		elements[1][2] += other.elements[1][2];
		elements[2][0] += other.elements[2][0];
		elements[2][1] += other.elements[2][1];
		elements[2][2] += other.elements[2][2];
	}

	/**
	 * Copies values row by row, so this instance keeps its own row arrays and later changes to
	 * other do not show here.
	 */
	public final void copyFrom(AffineMatrix other) {
		System.arraycopy(other.elements[0], 0, elements[0], 0, 3);
		System.arraycopy(other.elements[1], 0, elements[1], 0, 3);
		System.arraycopy(other.elements[2], 0, elements[2], 0, 3);
		System.arraycopy(other.elements[3], 0, elements[3], 0, 3);
	}

	public final void invertSelf() {
		AffineMatrix.invert(this, this);
	}

	public final void setElement(int row, int col, float value) {
		elements[row][col] = value;
	}

	/**
	 * Applies only the 3x3 part, each output component being one row dotted with v; the
	 * translation row is ignored, so v acts as a direction.
	 */
	public static final void transformVector(AffineMatrix m, Vector3 v, Vector3 out) {
		Vector3 scratchVector = AffineMatrix.scratchVector;
		scratchVector.x = m.elements[0][0] * v.x + m.elements[0][1] * v.y + m.elements[0][2] * v.z;
		scratchVector.y = m.elements[1][0] * v.x + m.elements[1][1] * v.y + m.elements[1][2] * v.z;
		scratchVector.z = m.elements[2][0] * v.x + m.elements[2][1] * v.y + m.elements[2][2] * v.z;
		// The scratch vector lets out be the same object as v; a null out discards the result.
		if (out != null) {
			out.copy(scratchVector);
		}
	}

	public final void transformInPlace(Vector3 v) {
		AffineMatrix.transformVector(this, v, v);
	}

	/**
	 * Writes row 3 only; the axes and any scale in the 3x3 part are unchanged.
	 */
	public final void setTranslation(Vector3 v) {
		elements[3][0] = v.x;
		elements[3][1] = v.y;
		elements[3][2] = v.z;
	}
}
