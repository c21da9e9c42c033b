package unnamed;

/**
 * Thrown by LeftistHeap.popMin on an empty heap; unchecked, callers test empty() first.
 */
public class EmptyHeapException extends RuntimeException
{
    /**
     * Carries no message or cause; the type alone identifies the failure.
     */
    public EmptyHeapException()
    {
    }
}
