/*
 * Called by ActionSheetAnimator once the sheet's fade-out has finished.
 */
package com.valvifen.eid.view;

public interface DismissCallback {
    void onDismissed();
}
