/*
 * Phases of the loading animation; PROGRESSING holds full mask alpha.
 */
package com.valvifen.eid.view;

enum LoadingState {
	SHOWING, DISMISSING, PROGRESSING, NONE
}
