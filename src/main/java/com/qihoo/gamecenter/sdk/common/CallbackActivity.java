/*
 * Lets a module report back to the game.
 */
package com.qihoo.gamecenter.sdk.common;

/**
 * A host Activity that hands a result to the caller's callback.
 */
public interface CallbackActivity {

    void execCallback(String result);
}
