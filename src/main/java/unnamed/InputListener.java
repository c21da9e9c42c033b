package unnamed;

/**
 * Marker for the engine-facing objects SceneManager and ViewCamera; it has no members.
 */
public interface InputListener
{
}
