package unnamed;

public interface Updatable
{
	       /**
	        * Returns an int; CameraRig always returns 0.
	        */
	       int update(float elapsed);
}
