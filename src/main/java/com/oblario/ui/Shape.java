/*
 * Bounds of a button: position and size setters and getters plus the contains hit test that mouse
 * handling uses.
 */
package com.oblario.ui;

public interface Shape {
    public abstract boolean contains(int iX, int iY);

    public abstract int getY();

    public abstract int getX();

    public abstract int getHeight();

    public abstract int getWidth();

    public abstract void setSize(int iWidth, int iHeight);

    public abstract void setPosition(int iX, int iY);
}
