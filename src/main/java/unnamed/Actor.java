package unnamed;

public class Actor extends GameObject
{
	// Orientation and position
	public AffineMatrix transform = new AffineMatrix();
	public Vector3 position;
	public Vector3 forward;
	public Vector3 up;
	public Vector3 right;
	
	private transient Vector3 scratch;
	
	public Actor()
	{
		position = new Vector3();
		
		forward = new Vector3();
		forward.z = 1.0f;
		
		up = new Vector3();
		up.y = 1.0f;
		
		right = new Vector3();
		right.x = 1.0f;
		
		scratch = new Vector3();
		
		updateTransform();
	}

	public final void updateTransform()
	{
		// The three axis vectors become the matrix axes (forward as Z, up as Y, right as X) and
		// position its translation, so constructor defaults give the identity basis at the
		// origin.
		transform.setZAxis(forward);
		transform.setYAxis(up);
		transform.setXAxis(right);
		transform.setTranslation(position);
		// Only the matrix is orthonormalized; the axis vectors are left as they are.
		transform.orthonormalize();
	}
	
	/**
	 * Only the translation is refreshed; the matrix axes keep whatever was last set.
	 */
	public void setPosition(float x, float y, float z)
	{
		position.x = x;
		position.y = y;
		position.z = z;
		transform.setTranslation(position);
	}
	
	public void setPosition(Vector3 other)
	{
		position.copy(other);
		transform.setTranslation(position);
	}
	
	/**
	 * Only the matrix axis is updated here, without orthonormalize, so arbitrary values can leave
	 * the basis non-orthogonal until updateTransform runs.
	 */
	public void setForward(float x, float y, float z)
	{
		forward.x = x;
		forward.y = y;
		forward.z = z;
		transform.setZAxis(forward);
	}
	
	public final void copyForwardTo(Vector3 target)
	{
		target.copy(forward);
	}
	
	/**
	 * As with setForward, the basis is not re-orthonormalized here.
	 */
	public final void setUp(float x, float y, float z)
	{
		up.x = x;
		up.y = y;
		up.z = z;
		transform.setYAxis(up);
	}
	
	/**
	 * As with setForward, the basis is not re-orthonormalized here.
	 */
	public final void setRight(float x, float y, float z)
	{
		right.x = x;
		right.y = y;
		right.z = z;
		transform.setXAxis(right);
	}
	
	/**
	 * Rotating the matrix moves all three axes together; updateAxes then copies them back so the
	 * vectors stay in step with the matrix.
	 */
	public final void rotate(float ax, float ay, float az, float theta)
	{
		transform.rotate(ax, ay, az, theta);
		updateAxes();
	}
	
	// Reads the rotated axes back from the matrix into the axis vectors
	public final void updateAxes()
	{
		transform.getZAxis(forward);
		transform.getYAxis(up);
		transform.getXAxis(right);
	}
	
	/**
	 * After delete every field is null, so any further call throws NullPointerException.
	 */
	@Override
	public void delete()
	{
		position = null;
		forward = null;
		up = null;
		right = null;
		scratch = null;
		transform = null;
	}
}
