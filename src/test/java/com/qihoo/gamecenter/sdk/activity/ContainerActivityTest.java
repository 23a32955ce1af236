/*
 * Checks ContainerActivity's fallback for a function code it does not handle. Launched with code
 * 1025 and a registered callback, the activity is already finishing when setup returns, and the
 * callback has by then received JSON whose error_code is 1.
 */
package com.qihoo.gamecenter.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.CallbackManager;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The modules' own tests open ContainerActivity with their codes; this is the code it lacks. */
@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

  @Test
  public void anUnknownCodeFinishesAndReportsFailureToTheCallback() throws Exception {
    final String[] result = {null};
    long callbackId = CallbackManager.register(new IDispatcherCallback() {
      @Override
      public void onFinished(String data) {
        result[0] = data;
      }
    });
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
        .putExtra("function_code", 1025).putExtra("callback_id", callbackId);

    ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();

    assertTrue(activity.isFinishing());
    // result[0] is read with no looper idling, so the failure is reported synchronously during
    // activity creation.
    assertEquals(1, new JSONObject(result[0]).getInt("error_code"));
  }
}
