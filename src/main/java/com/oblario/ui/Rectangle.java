/*
 * Axis-aligned pixel bounds kept as an origin and a size; contains gives the Shape point test, and
 * setPosition and setSize change the bounds in place without any checks.
 */
package com.oblario.ui;

/**
 * Axis-aligned bounds in pixels; contains takes the near edges as inside and the far edges as
 * outside.
 */
public class Rectangle implements Shape {
    private int m_iX;
    private int m_iY;
    private int m_iWidth;
    private int m_iHeight;

    public Rectangle(int iX, int iY, int iWidth, int iHeight) {
        m_iX = iX;
        m_iY = iY;
        m_iWidth = iWidth;
        m_iHeight = iHeight;
    }

    public boolean contains(int iX, int iY) {
        // Example: Rectangle(10, 20, 30, 40) holds x 10 to 39 and y 20 to 59; with a zero or
        // negative width or height, no point is inside.
        return iX >= m_iX && iX < m_iX + m_iWidth && iY >= m_iY && iY < m_iY + m_iHeight;
    }

    public int getX() {
        return m_iX;
    }

    public int getY() {
        return m_iY;
    }

    public int getWidth() {
        return m_iWidth;
    }

    public int getHeight() {
        return m_iHeight;
    }

    public void setPosition(int iX, int iY) {
        m_iX = iX;
        m_iY = iY;
    }

    public void setSize(int iWidth, int iHeight) {
        m_iWidth = iWidth;
        m_iHeight = iHeight;
    }
}
