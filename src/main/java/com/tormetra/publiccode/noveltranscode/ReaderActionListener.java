/*
 * Callbacks for reader actions: page up and down, showing the menu, dismissing, and changes to
 * text color type or line spacing.
 */
package com.tormetra.publiccode.noveltranscode;

public interface ReaderActionListener {
    void onTextColorChanged(int type);

    void onMenuShow();

    void onPageUp();

    void onPageDown();

    void onLineSpaceChanged(int space);

    void onDismiss();

}
