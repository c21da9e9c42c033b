/*
 * Gives a button its own WTDrop, nested in the parent's drop when the parent is also a DropButton
 * and in the manager's fore drop otherwise. The drop is created in onAttach and removed in
 * onDetach or onDestroy, so it exists only while the button is attached. The move, resize and
 * bring-to-front hooks mirror the button onto it. onInit sets m_fInitialized and reads the z
 * order, and the move, resize, visibility and bring-to-front hooks do nothing before it.
 */
package com.oblario.ui;

import com.oblario.data.DataStorage;

import oblario.webdriver.WTBitmap;
import oblario.webdriver.WTDrop;
import oblario.webdriver.WTObject;

public abstract class DropButton extends Button {
    private boolean m_fInitialized = false;
    private int m_iZOrder;
    private WTDrop m_oFgDrop;
    private WTDrop m_pParentForeDrop;

    protected void onDestroy() {
        if (m_fInitialized) {
            if (m_pParentForeDrop != null && m_oFgDrop != null) {
                m_pParentForeDrop.removeDrop(m_oFgDrop);
                m_oFgDrop.detach();
            }
            m_pParentForeDrop = null;
            m_oFgDrop = null;
        }
    }

    /**
     * Button.attach runs this hook before the children's, so the parent's drop already exists when
     * a child asks for it; the button's x and y are parent-relative, matching the nested drop.
     */
    protected void onAttach() {
        InterfaceMgr oMgr = getManager();
        Button oParent = getParent();
        int iX = getX();
        int iY = getY();
        int iWidth = getWidth();
        int iHeight = getHeight();
        WTBitmap oBlankMap = oMgr.getBlankBitmap();
        // Nest inside the parent's drop when the parent has one, else use the interface drop
        if (oParent != null && (oParent instanceof DropButton))
            m_pParentForeDrop = ((DropButton)oParent).getForeDrop();
        else
            m_pParentForeDrop = oMgr.getForeDrop();
        m_oFgDrop = m_pParentForeDrop.addDrop(oBlankMap);
        ((WTObject)m_oFgDrop).setName((new StringBuffer()).append("Button ").append(getID()).append(" fore drop").toString());
        m_oFgDrop.setVisible(isVisible());
        m_oFgDrop.setFiltering(false);
        m_oFgDrop.setPosition(iX, iY);
        m_oFgDrop.setSize(iWidth, iHeight);
        m_oFgDrop.setZOrder(m_iZOrder);
    }

    protected void onVisibilityChange() {
        if (!m_fInitialized)
            return;
        if (isVisible())
            m_oFgDrop.setVisible(true);
    }

    public WTDrop getForeDrop() {
        return m_oFgDrop;
    }

    protected final void onResize() {
        if (!m_fInitialized)
            return;
        m_oFgDrop.setSize(getWidth(), getHeight());
    }

    protected void onDetach() {
        if (m_oFgDrop == null)
            return;
        // The null check makes a detach that follows destroy do nothing.
        m_pParentForeDrop.removeDrop(m_oFgDrop);
        m_oFgDrop.detach();
        m_oFgDrop = null;
    }

    public DropButton() {
    }

    protected void onInit(Button oParent, InterfaceMgr oMgr, DataStorage storage) {
        m_fInitialized = true;
        // The z order is applied when the drop is next created in onAttach.
        m_iZOrder = storage.getValueAsInt("zOrder");
    }

    protected void onBringToFront() {
        if (!m_fInitialized)
            return;
        if (isVisible())
            m_oFgDrop.bringToFront();
    }

    protected final void onMove() {
        if (!m_fInitialized)
            return;
        m_oFgDrop.setPosition(getX(), getY());
    }
}
