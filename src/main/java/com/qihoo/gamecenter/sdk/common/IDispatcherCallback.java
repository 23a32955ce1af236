/*
 * Callback that a game registers with CallbackManager.
 */
package com.qihoo.gamecenter.sdk.common;

/**
 * Receives the result of an SDK call as a JSON string.
 */
public interface IDispatcherCallback {

    void onFinished(String data);
}
