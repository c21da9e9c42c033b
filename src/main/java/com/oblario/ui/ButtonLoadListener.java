/*
 * Told when a button and all its descendants have finished loading.
 */
package com.oblario.ui;

public interface ButtonLoadListener {
    public abstract void onButtonLoad(Button button);
}
