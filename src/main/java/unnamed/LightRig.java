package unnamed;

public class LightRig extends GameObject
{
	// Lighting
	public AffineMatrix renderer = new AffineMatrix();
	public Vector3 fillLight;
	public Vector3 blueLight;
	public Vector3 greenLight;
	public Vector3 redLight;
	
	private transient Vector3 scratch;
	
	public LightRig()
	{
		fillLight = new Vector3();
		
		blueLight = new Vector3();
		blueLight.z = 1.0f;
		
		greenLight = new Vector3();
		greenLight.y = 1.0f;
		
		redLight = new Vector3();
		redLight.x = 1.0f;
		
		scratch = new Vector3();
		
		initLights();
	}

	public final void initLights()
	{
		// The three light vectors become the matrix axes (blue as Z, green as Y, red as X) and the
		// fill light its translation, so constructor defaults give the identity basis at the
		// origin.
		renderer.setZAxis(blueLight);
		renderer.setYAxis(greenLight);
		renderer.setXAxis(redLight);
		renderer.setTranslation(fillLight);
		renderer.orthonormalize();
	}
	
	public void setFillLight(float x, float y, float z)
	{
		fillLight.x = x;
		fillLight.y = y;
		fillLight.z = z;
		renderer.setTranslation(fillLight);
	}
	
	public void setFillLightFrom(Vector3 other)
	{
		fillLight.copy(other);
		renderer.setTranslation(fillLight);
	}
	
	/**
	 * Only the matrix axis is updated here, without orthonormalize, so arbitrary values can leave
	 * the basis non-orthogonal until initLights runs.
	 */
	public void setBlueLight(float x, float y, float z)
	{
		blueLight.x = x;
		blueLight.y = y;
		blueLight.z = z;
		renderer.setZAxis(blueLight);
	}
	
	public final void copyBlueLightTo(Vector3 target)
	{
		target.copy(blueLight);
	}
	
	public final void setGreenLight(float x, float y, float z)
	{
		greenLight.x = x;
		greenLight.y = y;
		greenLight.z = z;
		renderer.setYAxis(greenLight);
	}
	
	public final void setRedLight(float x, float y, float z)
	{
		redLight.x = x;
		redLight.y = y;
		redLight.z = z;
		renderer.setXAxis(redLight);
	}
	
	/**
	 * Rotating the matrix moves all three axes together; applyLights then copies them back so the
	 * vectors stay in step with the matrix.
	 */
	public final void setAmbient(float ax, float ay, float az, float theta)
	{
		renderer.rotate(ax, ay, az, theta);
		applyLights();
	}
	
	// Reads the rotated axes back from the matrix into the light vectors
	public final void applyLights()
	{
		renderer.getZAxis(blueLight);
		renderer.getYAxis(greenLight);
		renderer.getXAxis(redLight);
	}
	
	/**
	 * After delete every field is null, so any further call throws NullPointerException.
	 */
	@Override
	public void delete()
	{
		fillLight = null;
		blueLight = null;
		greenLight = null;
		redLight = null;
		scratch = null;
		renderer = null;
	}
}
