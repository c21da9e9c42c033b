/*
 * Told by InterfaceMgr once the menus described in storage have been created.
 */
package com.oblario.ui;

public interface InterfaceLoadListener {
    public abstract void onInterfaceLoad(InterfaceMgr mgr);
}
