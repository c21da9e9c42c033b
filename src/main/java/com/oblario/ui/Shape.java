package com.oblario.ui;

/**
 * Bounds used for button hit tests and layout; contains takes x then y.
 */
public interface Shape {
    public abstract boolean contains(int i, int j);

    public abstract int getY();

    public abstract int getX();

    public abstract int getHeight();

    public abstract int getWidth();

    public abstract void setSize(int i, int j);

    public abstract void setPosition(int i, int j);
}
