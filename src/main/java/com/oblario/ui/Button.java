/*
 * Builds and drives a tree of interface elements loaded from DataStorage. init reads an element's
 * ID, bounds and clickable flag and runs the subclass onInit hook. It then creates a child by
 * reflection for each nested entry that names a class, registering itself as that child's load
 * listener so readiness is reported upward only when a whole subtree has loaded. Update ticks,
 * keyboard events and mouse events travel from parent to children and stop at any inactive node,
 * with mouse coordinates made relative to each parent. Visibility changes attach or detach the
 * whole subtree, and init must run before any event because mouse handling calls the manager it
 * stores.
 */
package com.oblario.ui;

import com.oblario.data.DataStorage;

import java.util.Enumeration;

import unnamed.ObjectList;

public abstract class Button implements ButtonLoadListener {
    public final int getID() {
        return m_iID;
    }

    public final boolean isQueued() {
        return m_fQueued;
    }

    /**
     * Children are detached before this button's own onDetach, the reverse of attach, so a
     * DropButton child removes its drop from the parent's drop while that parent drop still
     * exists.
     */
    private final void detach() {
        int iNumChildren = m_oChildren.size();
        // Only the first size() entries of the backing array are read, here and in the other child
        // loops.
        Object[] arrObjects = m_oChildren.m_rgoArr;
        for (int i = 0; i < iNumChildren; i++)
            ((Button)arrObjects[i]).detach();

        onDetach();
        m_fAttached = false;
    }

    /**
     * Destroys the subtree depth-first, then releases this button's references; afterwards the
     * button must receive no further calls, because the methods that walk children dereference
     * m_oChildren.
     */
    public final void destroy() {
        if (m_oChildren != null) {
            Object[] arrObjects = m_oChildren.m_rgoArr;
            // Each pass destroys the first child and then removes it, until the list is empty.
            for (; m_oChildren.size() > 0; m_oChildren.remove(0))
                ((Button)arrObjects[0]).destroy();

            m_oChildren.m_rgoArr = null;
        }
        m_oChildren = null;
        // onDestroy runs after the children are destroyed, so a DropButton's child drops are
        // removed before its own.
        onDestroy();
        m_oExtents = null;
        m_pMgr = null;
        m_pParent = null;
    }

    public final void setQueued(boolean fQueued) {
        m_fQueued = fQueued;
    }

    public final InterfaceMgr getManager() {
        return m_pMgr;
    }

    /**
     * Searches descendants only, never this button, and returns null when no ID matches. Example:
     * if a direct child and a grandchild both have ID 7, the direct child is returned because the
     * whole first level is scanned before any recursion.
     */
    public final Button getChildByID(int iID) {
        int iNumChildren = m_oChildren.size();
        Object[] arrObjects = m_oChildren.m_rgoArr;
        // Direct children are checked before descending into the subtrees
        for (int i = 0; i < iNumChildren; i++) {
            Button oButton = (Button)arrObjects[i];
            if (oButton.m_iID == iID)
                return oButton;
        }

        for (int i = 0; i < iNumChildren; i++) {
            Button oButton;
            if ((oButton = ((Button)arrObjects[i]).getChildByID(iID)) != null) {
                return oButton;
            }
        }

        return null;
    }

    /**
     * Clears hover state on this button and its whole subtree; the manager's global mouse-out is
     * raised only for clickable buttons that were hovered.
     */
    public final void clearMouseInput() {
        if (m_fMouseOver) {
            if (m_fClickable)
                m_pMgr.globalOnMouseOut();
            onMouseOut();
            m_fMouseOver = false;
        }
        int iNumChildren = m_oChildren.size();
        Object[] arrObjects = m_oChildren.m_rgoArr;
        for (int i = 0; i < iNumChildren; i++)
            ((Button)arrObjects[i]).clearMouseInput();
    }

    /**
     * x and y are relative to the parent, since onMouseEvent subtracts the parent's position
     * before passing coordinates down; onMove runs only when a coordinate actually changes.
     */
    public final void setPosition(int iX, int iY) {
        if (iX != m_oExtents.getX() || iY != m_oExtents.getY()) {
            m_oExtents.setPosition(iX, iY);
            onMove();
        }
    }

    public final void setClickable(boolean fClickable) {
        m_fClickable = fClickable;
    }

    public final boolean isAttached() {
        return m_fAttached;
    }

    /**
     * Called by each child, which init registers with its parent; it forwards to this button's own
     * listener only when this button and all its descendants report loaded, so nothing reaches the
     * top until the full tree is ready.
     */
    public final void onButtonLoad(Button oButton) {
        if (isLoadedWithChildren() && m_pListener != null)
            m_pListener.onButtonLoad(this);
    }

    public final boolean isActive() {
        return m_fActive;
    }

    public abstract boolean isLoaded();

    public final int getHeight() {
        return m_oExtents.getHeight();
    }

    /**
     * The hook runs before the children attach, so a DropButton creates its drop before its
     * children nest their drops inside it; children are attached whatever their own visible flags
     * say.
     */
    private final void attach() {
        onAttach();
        m_fAttached = true;
        int iNumChildren = m_oChildren.size();
        Object[] arrObjects = m_oChildren.m_rgoArr;
        for (int i = 0; i < iNumChildren; i++)
            ((Button)arrObjects[i]).attach();
    }

    /**
     * Only unlinks the children; they are neither detached nor destroyed.
     */
    public final void removeAllChildren() {
        while (m_oChildren.size() > 0)
            m_oChildren.remove(0);
    }

    /**
     * Recursive check that fails at the first unloaded button; a button with no children reduces
     * to isLoaded().
     */
    public final boolean isLoadedWithChildren() {
        if (!isLoaded())
            return false;
        int iNumChildren = m_oChildren.size();
        Object[] arrObjects = m_oChildren.m_rgoArr;
        for (int i = 0; i < iNumChildren; i++)
            if (!((Button)arrObjects[i]).isLoadedWithChildren())
                return false;

        return true;
    }

    /**
     * This button's hook runs before its children's, so each child is raised after its parent.
     */
    public final void bringToFront() {
        onBringToFront();
        int iNumChildren = m_oChildren.size();
        Object[] arrObjects = m_oChildren.m_rgoArr;
        for (int i = 0; i < iNumChildren; i++)
            ((Button)arrObjects[i]).bringToFront();
    }

    public final void setSize(int iWidth, int iHeight) {
        if (iWidth != m_oExtents.getWidth() || iHeight != m_oExtents.getHeight()) {
            m_oExtents.setSize(iWidth, iHeight);
            onResize();
        }
    }

    /**
     * Attach and detach happen only on a real change of the flag, and onVisibilityChange runs
     * after the subtree has been attached or detached; the children's own visible flags are left
     * as they are.
     */
    public final void setVisible(boolean fVisible) {
        if (m_fVisible != fVisible) {
            m_fVisible = fVisible;
            if (m_fVisible && !m_fAttached)
                attach();
            else
            if (!m_fVisible && m_fAttached)
                detach();
            onVisibilityChange();
        }
    }

    public final int getX() {
        return m_oExtents.getX();
    }

    /**
     * Not recursive: children keep their flags, but an inactive button returns early from update
     * and from keyboard and mouse events, so its whole subtree stops receiving them.
     */
    public final void setActive(boolean fActive) {
        if (fActive != m_fActive) {
            m_fActive = fActive;
            if (m_fActive)
                onActivate();
            else
                onDeactivate();
        }
    }

    public final int getY() {
        return m_oExtents.getY();
    }

    public final Button getParent() {
        return m_pParent;
    }

    public final Enumeration getChildren() {
        return null;
    }

    /**
     * Fires at once when the tree is already loaded, so a listener set late still hears about it;
     * in that case the listener must not be null.
     */
    public final void setOnButtonLoad(ButtonLoadListener listener) {
        m_pListener = listener;
        if (isLoadedWithChildren())
            m_pListener.onButtonLoad(this);
    }

    public final boolean isClickable() {
        return m_fClickable;
    }

    public final int getWidth() {
        return m_oExtents.getWidth();
    }

    public final boolean isVisible() {
        return m_fVisible;
    }

    /**
     * The subclass hook runs before the children are updated.
     */
    public final void update(float sTimeDelta) {
        if (!m_fActive)
            return;
        int iNumChildren = m_oChildren.size();
        Object[] arrObjects = m_oChildren.m_rgoArr;
        onUpdate(sTimeDelta);
        for (int i = 0; i < iNumChildren; i++)
            ((Button)arrObjects[i]).update(sTimeDelta);

    }

    /**
     * Only appends; the child's parent, manager and load listener come from its own init, which
     * the loop in init calls first.
     */
    public final void addChild(Button oButton) {
        m_oChildren.add(oButton);
    }

    public final void setOnButtonClick(ButtonListener listener) {
        m_pClickListener = listener;
    }

    /**
     * Visibility and activity are set directly rather than through setVisible and setActive, so no
     * attach, activate or visibility hook runs here; the click listener defaults to the manager
     * until setOnButtonClick replaces it.
     */
    public final void init(Button oParent, InterfaceMgr oMgr, DataStorage storage) {
        m_pMgr = oMgr;
        m_pParent = oParent;
        m_pClickListener = m_pMgr;
        m_iID = storage.getValueAsInt("ID");
        m_oExtents.setPosition(storage.getValueAsInt("x"), storage.getValueAsInt("y"));
        m_oExtents.setSize(storage.getValueAsInt("width"), storage.getValueAsInt("height"));
        m_fClickable = storage.getValueAsBoolean("clickable");
        m_fVisible = true;
        m_fActive = true;
        onInit(oParent, oMgr, storage);
        // Each nested storage entry with a class name becomes a child button
        Enumeration e = storage.m_hKeys.elements();
        while (e.hasMoreElements())  {
            // Every value in m_hKeys must be a DataStorage; the cast is outside the try block, so
            // any other value throws.
            DataStorage data = (DataStorage)e.nextElement();
            String strClassName = data.getValueAsString("className");
            if (strClassName != null) {
                Button btn = null;
                try {
                    Class child = Class.forName(strClassName);
                    if (child == null) {
                        continue;
                    }
                    btn = (Button) child.newInstance();
                }
                catch (Exception ee) {
                    // A class that cannot be found or instantiated is skipped silently, unlike
                    // InterfaceMgr.onDataStorageLoad, which throws for a menu class.
                    continue;
                }
                if (btn != null) {
                    // The child is initialised before registration, so setOnButtonLoad can report
                    // a child that is already loaded straight away.
                    btn.init(this, oMgr, data);
                    btn.setOnButtonLoad(this);
                    addChild(btn);
                }
            }
        }
    }

    /**
     * Until init runs, the button is inactive, hidden, not clickable and has ID -1.
     */
    public Button() {
        m_iID = -1;
        m_fActive = false;
        m_fVisible = false;
        m_fClickable = false;
        m_fMouseOver = false;
        m_fClicked = false;
        m_fQueued = false;
        m_fAttached = false;
        m_oChildren = new ObjectList(1, 5);
        m_oExtents = new Rectangle(0, 0, 0, 0);
    }

    /**
     * Broadcast to every active descendant with no hit test or focus; the hook runs before the
     * children.
     */
    final void onKeyboardEvent(int iKeyCode, boolean fPressed) {
        if (!m_fActive)
            return;
        onKeyEvent(iKeyCode, fPressed);
        int iNumChildren = m_oChildren.size();
        Object[] arrObjects = m_oChildren.m_rgoArr;
        for (int i = 0; i < iNumChildren; i++)
            ((Button)arrObjects[i]).onKeyboardEvent(iKeyCode, fPressed);

    }

    /**
     * Coordinates are in the parent's space. Example: a button at (100, 50) receiving (130, 70) is
     * hovered if its extents contain that point, and it passes (30, 20) to its children.
     */
    final void onMouseEvent(int iX, int iY, boolean fPressed) {
        if (!m_fActive)
            return;
        boolean fNowOver = m_oExtents.contains(iX, iY);
        if (fNowOver && !m_fMouseOver) {
            if (m_fClickable)
                m_pMgr.globalOnMouseOver();
            onMouseOver();
            m_fMouseOver = true;
        } else
        if (!fNowOver && m_fMouseOver) {
            if (m_fClickable)
                m_pMgr.globalOnMouseOut();
            onMouseOut();
            m_fMouseOver = false;
            // This button's own flag is already false, so this clears hover state in the
            // descendants.
            clearMouseInput();
        }
        // A button the pointer is not over neither forwards the event nor handles clicks.
        if (!m_fMouseOver)
            return;
        // Children receive coordinates relative to this button
        int iNumChildren = m_oChildren.size();
        Object[] arrObjects = m_oChildren.m_rgoArr;
        for (int i = 0; i < iNumChildren; i++)
            ((Button)arrObjects[i]).onMouseEvent(iX - m_oExtents.getX(), iY - m_oExtents.getY(), fPressed);

        // m_fClicked latches a press so a held button fires onClick and the listener once; it
        // resets only on a release received while the pointer is still over the button.
        if (m_fClickable)
            if (fPressed && !m_fClicked) {
                m_fClicked = true;
                m_pMgr.globalOnClick();
                onClick();
                if (m_pClickListener != null)
                    m_pClickListener.onButtonClick(this);
            } else
            if (!fPressed && m_fClicked)
                m_fClicked = false;
    }

    protected abstract void onActivate();

    protected abstract void onAttach();

    protected abstract void onDestroy();

    protected abstract void onDeactivate();

    protected abstract void onResize();

    protected abstract void onKeyEvent(int iKeyCode, boolean fPressed);

    protected abstract void onUpdate(float sTimeDelta);

    protected abstract void onDetach();

    protected abstract void onInit(Button oParent, InterfaceMgr oMgr, DataStorage storage);

    protected abstract void onBringToFront();

    protected abstract void onVisibilityChange();

    protected abstract void onMove();

    protected abstract void onMouseOver();

    protected abstract void onMouseOut();

    protected abstract void onClick();
    private ObjectList m_oChildren;
    /**
     * Bounds relative to the parent; the constructor supplies a Rectangle.
     */
    private Shape m_oExtents;
    private int m_iID;
    private boolean m_fActive;
    private boolean m_fVisible;
    private boolean m_fClickable;
    private boolean m_fMouseOver;
    private boolean m_fClicked;
    /**
     * Set by InterfaceMgr while a menu waits to be shown at the end of a transition.
     */
    private boolean m_fQueued;
    private boolean m_fAttached;
    private int m_iChildrenLoaded;
    private ButtonLoadListener m_pListener;
    /**
     * Receives clicks after onClick; init sets it to the manager.
     */
    private ButtonListener m_pClickListener;
    private InterfaceMgr m_pMgr;
    private Button m_pParent;
}
