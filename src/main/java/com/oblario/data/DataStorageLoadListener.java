package com.oblario.data;

/**
 * Told once a DataStorage file has been read, from the engine's load notification (a later
 * frame), never from inside WTReadFromFile or setOnLoad.
 */
public interface DataStorageLoadListener {
    /**
     * @param root
     *		the node read from the file's top level; empty if the file could not be read
     */
    public void onDataStorageLoad(DataStorage root);
}
