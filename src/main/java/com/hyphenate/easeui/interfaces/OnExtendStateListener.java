/*
 * Two no-argument callbacks, one for an extended area showing and one for it hiding.
 */
package com.hyphenate.easeui.interfaces;

public interface OnExtendStateListener {
    void onExtendShow();

    void onExtendHide();
}
