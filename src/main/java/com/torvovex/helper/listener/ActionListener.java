package com.torvovex.helper.listener;

/**
 * Told when the soft keyboard opens or closes over a chat screen.
 */
public interface ActionListener {
    void onKeyboardShown();

    void onKeyboardHidden();
}
