/*
 * Loads a menu description through DataStorage and keeps the top-level menu buttons in an array
 * indexed by their IDs, together with the WT group, blank bitmap and foreground drop that the
 * menus draw into. init starts the read, and when the storage calls onDataStorageLoad the menus
 * are created hidden and inactive and the manager counts as initialised; most public methods
 * return early before then. setMenuActive queues a menu, and update shows every queued menu
 * together once the transition time has passed and all of them have loaded. Mouse events reach
 * every menu in interface coordinates, and subclasses supply sounds, bitmaps and the global hover
 * and click reactions.
 */
package com.oblario.ui;

import com.oblario.data.DataStorage;
import com.oblario.data.DataStorageLoadListener;

import java.util.Enumeration;

import oblario.webdriver.WT;
import oblario.webdriver.WTAudioClip;
import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTCamera;
import oblario.webdriver.WTContainer;
import oblario.webdriver.WTDrop;
import oblario.webdriver.WTGroup;
import oblario.webdriver.WTObject;
import oblario.webdriver.WTStage;

public abstract class InterfaceMgr implements ButtonListener, ButtonLoadListener, DataStorageLoadListener {
    private WT m_pWT;
    private WTCamera m_pCamera;
    private WTStage m_pStage;
    private String m_strBasePath;
    /**
     * Interface offset: subtracted from mouse coordinates before they reach menus, and used as the
     * fore drop's position.
     */
    private int m_iOffsetX;
    private int m_iOffsetY;
    /**
     * Last mouse position seen by onMouseEvent, replayed to menus as they are shown.
     */
    private int m_iMouseX;
    private int m_iMouseY;
    private boolean m_fActive;
    private boolean m_fVisible;
    private boolean m_fInitialized;
    private WTGroup m_oInterfaceGroup;
    private WTBitmap m_oBlankBitmap;
    private WTDrop m_oForeDrop;
    private Button m_oMenus[];
    /**
     * While true, onMouseEvent ignores input and update counts m_sTransitionTimer up towards
     * m_sTransitionLength.
     */
    private boolean m_fInTransition;
    private float m_sTransitionTimer;
    /**
     * At 0 the timer check passes on the first update after a menu is queued, so only loading can
     * hold a transition back.
     */
    private float m_sTransitionLength = 0.0F;
    private InterfaceLoadListener m_pListener;
    /**
     * Selects the update branch: 0 runs menus and transitions, 1 falls back to 0, 2 hides the
     * interface and moves to -1, and -1 or any other value does nothing.
     */
    private int m_iState;

    /**
     * Activating also makes the manager active and visible, even for an out-of-range ID, but only
     * queues the menu; deactivating hides and deactivates it at once and takes it off the queue.
     * Example: with three menus, setMenuActive(1, true) on a hidden menu marks it queued and
     * restarts the transition, and the next update shows it once every queued menu has loaded.
     */
    public final void setMenuActive(int iID, boolean fActive) {
        if (!m_fInitialized)
            return;
        if (fActive) {
            if (!m_fActive)
                setActive(true);
            if (!m_fVisible)
                setVisible(true);
        }
        if (iID >= 0 && iID < m_oMenus.length) {
            if (!fActive) {
                m_oMenus[iID].clearMouseInput();
                m_oMenus[iID].setVisible(false);
                m_oMenus[iID].setActive(false);
                m_oMenus[iID].setQueued(false);
            } else {
                // A menu that is already showing or already waiting is left alone, so repeated
                // requests do not restart the transition.
                if (m_oMenus[iID].isActive() || m_oMenus[iID].isQueued())
                    return;
                // The menu is shown by update() once the transition has finished
                m_oMenus[iID].clearMouseInput();
                m_oMenus[iID].setQueued(true);
                m_fInTransition = true;
                m_sTransitionTimer = 0.0F;
                // setVisible(false) leaves the state at -1, so it is reset here for update to run
                // the menu branch again.
                m_iState = 0;
            }
        }
        System.gc();
    }

    /**
     * No range check: the ID must lie between 0 and the menu count minus one.
     */
    public final Button getMenu(int iID) {
        return m_oMenus[iID];
    }

    public final WTBitmap getBlankBitmap() {
        return m_oBlankBitmap;
    }

    public void update(float sTimeDelta) {
        if (!m_fInitialized)
            return;
        switch (m_iState) {
        case 0: 
            // Menus are updated even during a transition; inactive ones return at once.
            int iNumMenus = m_oMenus.length;
            for (int i = 0; i < iNumMenus; i++)
                m_oMenus[i].update(sTimeDelta);

            if (m_fInTransition) {
                m_sTransitionTimer += sTimeDelta;
                if (m_sTransitionTimer >= m_sTransitionLength) {
                    // Queued menus are only shown once all of them have loaded
                    boolean fReady = true;
                    for (int i = 0; i < iNumMenus; i++)
                        if (m_oMenus[i].isQueued() && !m_oMenus[i].isLoadedWithChildren()) {
                            fReady = false;
                            break;
                        }

                    if (fReady) {
                        for (int i = 0; i < iNumMenus; i++)
                            if (m_oMenus[i].isQueued()) {
                                m_oMenus[i].setQueued(false);
                                m_oMenus[i].setActive(true);
                                m_oMenus[i].setVisible(true);
                                // Replays the last mouse position with the button released, so
                                // hover state matches the cursor without any click firing.
                                m_oMenus[i].onMouseEvent(m_iMouseX, m_iMouseY, false);
                                onMenuVisible(i);
                            }

                        // The fore drop is placed again and the interface group added to the stage
                        // each time a transition completes.
                        m_oForeDrop.setPosition(m_iOffsetX, m_iOffsetY);
                        m_pStage.addObject(m_oInterfaceGroup);
                        m_sTransitionTimer = 0.0F;
                        m_fInTransition = false;
                    }
                }
            }
            break;

        case 1:
            m_iState = 0;
            break;

        case 2:
            m_oForeDrop.setVisible(false);
            m_pStage.removeObject(m_oInterfaceGroup);
            m_iState = -1;
            break;
        }
    }

    public final void bringMenuToFront(int iID) {
        if (!m_fInitialized)
            return;
        if (iID >= 0 && iID < m_oMenus.length)
            m_oMenus[iID].bringToFront();
    }

    public final WTDrop getForeDrop() {
        return m_oForeDrop;
    }

    public final WTCamera getCamera() {
        return m_pCamera;
    }

    /**
     * Flags are cleared first so update and onMouseEvent return early, and menus are destroyed
     * before the fore drop is detached because DropButton menus nest their drops in it.
     */
    public void destroy() {
        m_fInitialized = false;
        m_fActive = false;
        m_fInTransition = false;
        int iNumMenus = m_oMenus.length;
        for (int i = 0; i < iNumMenus; i++) {
            Button oMenu = m_oMenus[i];
            if (oMenu != null)
                oMenu.destroy();
            oMenu = null;
        }

        m_oMenus = null;
        if (m_oForeDrop != null)
            m_oForeDrop.detach();
        m_oForeDrop = null;
        m_oBlankBitmap.destroy();
        m_oBlankBitmap = null;
        m_pStage.removeObject(m_oInterfaceGroup);
        m_oInterfaceGroup = null;
        m_pWT = null;
        m_pCamera = null;
        m_pStage = null;
    }

    public abstract void globalOnMouseOver();

    public abstract void globalOnMouseOut();

    public abstract void globalOnClick();

    public abstract void onMenuVisible(int iID);

    /**
     * Empty: readiness of queued menus is polled in update through isLoadedWithChildren instead.
     */
    public final void onButtonLoad(Button oButton) {
    }

    public abstract void onButtonClick(Button button);

    public final WT getWT() {
        return m_pWT;
    }

    /**
     * The array is sized by the entry count and filled by each menu's ID, so IDs must lie in 0 to
     * count-1; an out-of-range ID or a menu class that cannot be created throws before the manager
     * is initialized, and an entry without a class name leaves a null slot that later loops over
     * menus dereference.
     */
    public final void onDataStorageLoad(DataStorage storage) {
        m_oMenus = new Button[storage.m_hKeys.size()];
        Enumeration e = storage.m_hKeys.elements();
        while (e.hasMoreElements())  {
            DataStorage data;
            try {
                 data = (DataStorage)e.nextElement();
            }
            catch (Exception ee) {
                // An element that cannot be read as a DataStorage is skipped.
                continue;
            }
            String strClassName = data.getValueAsString("className");
            if (strClassName != null && !strClassName.equals("")) {
                Button btn = null;
                try {
                    Class child = Class.forName(strClassName);
                    if (child == null)
                        continue;
                    btn = (Button)child.newInstance();
                }
                catch (Exception ee) {
                    throw new IllegalStateException("Menu class " + strClassName + " cannot be created", ee);
                }
                if (btn != null) {
                    // A null parent makes a DropButton menu nest its drop in this manager's fore
                    // drop when it attaches; menus start hidden and inactive until setMenuActive
                    // and update show them.
                    btn.init(null, this, data);
                    btn.setVisible(false);
                    btn.setActive(false);
                    btn.setOnButtonLoad(this);
                    m_oMenus[btn.getID()] = btn;
                }
            }
        }
        // Set only after every menu has been created, so the load listener sees a complete array.
        m_fInitialized = true;
        if (m_pListener != null)
            m_pListener.onInterfaceLoad(this);
    }

    public final void setOnLoad(InterfaceLoadListener listener) {
        m_pListener = listener;
    }

    /**
     * Deactivation cascades to every menu, but activation does not reactivate them; that happens
     * through setMenuActive and update. It needs m_oMenus, so it is only valid after
     * onDataStorageLoad.
     */
    public final void setActive(boolean fActive) {
        if (fActive != m_fActive) {
            m_fActive = fActive;
            int iNumMenus = m_oMenus.length;
            if (!fActive) {
                for (int i = 0; i < iNumMenus; i++)
                    m_oMenus[i].setActive(false);

            }
        }
    }

    /**
     * Showing creates the fore drop on the camera the first time; hiding hides every menu, removes
     * and releases the drop and sets the state to -1, which stops update until setMenuActive
     * resets it.
     */
    public final void setVisible(boolean fVisible) {
        if (!m_fInitialized)
            return;
        m_fVisible = fVisible;
        if (m_fVisible) {
            if (m_oForeDrop == null) {
                m_oForeDrop = m_pCamera.addDrop(m_oBlankBitmap, true);
                ((WTObject)m_oForeDrop).setName("Interface foreground drop");
                m_oForeDrop.setFiltering(false);
            }
            m_oForeDrop.setVisible(true);
            m_oForeDrop.setPosition(m_iOffsetX, m_iOffsetY);
        } else {
            int iNumMenus = m_oMenus.length;
            for (int i = 0; i < iNumMenus; i++)
                m_oMenus[i].setVisible(false);

            if (m_oForeDrop != null) {
                m_pCamera.removeDrop(m_oForeDrop);
                m_oForeDrop.detach();
            }
            m_oForeDrop = null;
            m_iState = -1;
        }
    }

    /**
     * Input is ignored until loading is done, while inactive and during a transition; menus
     * receive coordinates with the interface offset removed.
     */
    public final void onMouseEvent(int iX, int iY, boolean fPressed) {
        if (!m_fInitialized || !m_fActive || m_fInTransition)
            return;
        m_iMouseX = iX;
        m_iMouseY = iY;
        int iNumMenus = m_oMenus.length;
        for (int i = 0; i < iNumMenus; i++)
            m_oMenus[i].onMouseEvent(iX - m_iOffsetX, iY - m_iOffsetY, fPressed);

    }

    public abstract WTAudioClip getSound(String strName, boolean fUnique);

    public InterfaceMgr() {
        m_fInitialized = false;
    }

    /**
     * Creates the group, blank bitmap and storage, then registers for the load callback; menus are
     * only created when that callback arrives.
     */
    public void init(String strBasePath, String strMain, WT oWT, WTStage oStage, WTCamera oCamera) {
        m_fInitialized = false;
        m_pWT = oWT;
        m_pCamera = oCamera;
        m_pStage = oStage;
        m_oInterfaceGroup = m_pWT.createGroup();
        ((WTObject)m_oInterfaceGroup).setName("interface group");
        ((WTContainer)m_oInterfaceGroup).setCollisionMask(0);
        m_strBasePath = strBasePath;
        // Every drop this manager and DropButton create is backed by this one blank bitmap; the
        // same colour is used as its fill and its colour key.
        m_oBlankBitmap = m_pWT.createBlankBitmap(640, 480);
        ((WTObject)m_oBlankBitmap).setName("Interface manager blank bitmap");
        m_oBlankBitmap.setColor(255, 0, 255);
        m_oBlankBitmap.setColorKey(255, 0, 255);
        // Menus are created in onDataStorageLoad once the file has been read
        DataStorage storage = new DataStorage();
        storage.WTReadFromFile(m_pWT, (new StringBuffer()).append(strBasePath).append(strMain).toString());
        storage.setOnLoad(this);
    }

    public abstract WTBitmap getBitmap(String strName);

    public abstract WTBitmap getAlpha(String strImage, String strAlpha, boolean fUniqueMask);
}
