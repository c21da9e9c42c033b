/*
 * Receives a click from a button after that button's own onClick.
 */
package com.oblario.ui;

public interface ButtonListener {
    public abstract void onButtonClick(Button button);
}
