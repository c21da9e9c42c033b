package unnamed;

public interface Updatable
{
	       /**
	        * Returns an int; Player always returns 0.
	        */
	       int update(float elapsed);
}
