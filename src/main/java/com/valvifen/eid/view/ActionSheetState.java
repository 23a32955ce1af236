/*
 * Phases of the action sheet animation; NORMAL is fully shown.
 */
package com.valvifen.eid.view;

enum ActionSheetState {
    SHOWING,
    DISMISSING,
    NORMAL,
    NONE
}
