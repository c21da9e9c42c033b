package unnamed;

/**
 * Simple dynamic array
 * 
 */
public final class ObjectList
{

    public Object[] m_rgoArr;           // Internal array for the Collection.
    /**
     * Starts at 0 rather than the array length, so the first add always reallocates. The default
     * constructor's first add therefore allocates 10 slots.
     */
    private int m_iMaxSize;            // Maximum Size of m_rgoArr.
    private int m_iCurrentSize;        // Current size of m_rgoArr.
    private int m_iCapacityIncrement;  // How much to increase maxSize when
                                       //  we hit the maximum size.

    /**
     * Construct this list with an initial size of 1 and capacity
     * increments of 10.
     */
    public ObjectList()
    {
        this(1, 10);
    } 

    /**
     * Construct this list with an initial size of iInitialSize and
     * capacity increments of iCapacityIncrement.
     * @param iInitialSize Initial size of m_rgoArr.
     * @param iCapacityIncrement How much to increase size by when we
     * hit the maximum size of the array.
     */
    public ObjectList( int iInitialSize, int iCapacityIncrement )
    {
        m_rgoArr = new Object[iInitialSize];
        m_iCapacityIncrement = iCapacityIncrement;
    }

    /**
     * Grows by a fixed increment, so many adds cost repeated copies.
     */
    public final void add(Object o)
    {
        if ( m_iCurrentSize == m_iMaxSize )
        {
            m_iMaxSize += m_iCapacityIncrement;

            Object[] tempArr = new Object[m_iMaxSize];

            // only copy what's needed
            System.arraycopy( m_rgoArr, 0, tempArr, 0, m_iCurrentSize );

            m_rgoArr = tempArr;
        }

        m_rgoArr[m_iCurrentSize++] = o;
    }

    public final int size()
    {
        return m_iCurrentSize;
    }

    public final void clear()
    {
        // References stay in the array until overwritten by later adds.
        m_iCurrentSize = 0;
    }

    /**
     * Searches from the end and calls equals on each stored element. The last element is moved
     * into the freed slot, so order is not preserved.
     */
    public final boolean remove(Object o)
    {
        for(int i = m_iCurrentSize-1; i >= 0; --i)
        {
            if (m_rgoArr[i].equals(o))
            {
                m_rgoArr[i] = null; // let's help the GC if we can

                --m_iCurrentSize;

                m_rgoArr[i] = m_rgoArr[m_iCurrentSize];
                m_rgoArr[m_iCurrentSize] = null;

                return true;
            }
        }

        return false;
    }

    /**
     * Out-of-range indexes return null. As with remove(Object), the last element fills the gap.
     */
    public final Object remove(int iIndex)
    {
        if ( (iIndex >= 0) && (iIndex <= m_iCurrentSize-1) )
        {
            Object oldObj = m_rgoArr[iIndex];
            m_rgoArr[iIndex] = null;

            --m_iCurrentSize;

            m_rgoArr[iIndex] = m_rgoArr[m_iCurrentSize];
            m_rgoArr[m_iCurrentSize] = null;

            return oldObj;
        }

        return null;
    }

}
