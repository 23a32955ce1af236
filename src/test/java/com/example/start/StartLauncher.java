/*
 * Runs as a single test that combines a stub server, an optional sign-in, a registered callback
 * and extras built from system properties into one ContainerActivity launch. It then idles the
 * main looper for about four seconds and prints what the launch left behind. Output is only
 * printed, never asserted, so the run fails only on an exception. The screen dump walks every root
 * view the window manager holds. Dialog decor views are taken out of that walk and printed
 * separately, and the dump ends with the last toast, the callback data and the next started
 * Intent.
 */
package com.example.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.stub.server.StubServer;
import com.example.stub.signin.SignInStub;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackManager;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The start: does the game's part and opens ContainerActivity under Robolectric. The Intent's
 * extras come from -Dstart.NAME=VALUE (function_code and callback_id as numbers, screen_orientation
 * and isSdkLogin as booleans, the others as strings); -Dstart.account=ID signs that account in on
 * the sign-in stand-in first. Prints what the screen shows, the callback's
 * result and the next Intent started.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

  @Test
  public void start() throws Exception {
    // The server is stopped in the finally block, so its port is released even when the launch
    // throws.
    StubServer server = StubServer.start();
    try {
      String account = System.getProperty("start.account");
      if (account != null) {
        // Signing in happens before the activity is built, so the launch already sees the session.
        SignInStub.setAccount(account, account, "");
        SignInStub.login(RuntimeEnvironment.getApplication(), new Intent());
      }
      final String[] result = {null};
      // The callback keeps only the latest data it receives; CALLBACK RESULT prints null if it
      // never fires.
      long callbackId = CallbackManager.register(new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
          result[0] = data;
        }
      });
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class);
      // Put before the property loop, so a start.callback_id property replaces it, because
      // putExtra overwrites the same key.
      intent.putExtra("callback_id", callbackId);
      for (Map.Entry<Object, Object> p : System.getProperties().entrySet()) {
        String key = String.valueOf(p.getKey());
        String value = String.valueOf(p.getValue());
        // start.account was already used for sign-in above, so it is not passed on as an extra.
        if (!key.startsWith("start.") || key.equals("start.account")) {
          continue;
        }
        // Drops the six-character prefix, e.g. start.function_code becomes function_code.
        key = key.substring(6);
        if (key.equals("function_code")) {
          // A value that is not a number throws NumberFormatException and ends the run.
          intent.putExtra(key, Integer.parseInt(value));
        } else if (key.equals("callback_id")) {
          intent.putExtra(key, Long.parseLong(value));
        } else if (key.equals("screen_orientation") || key.equals("isSdkLogin")) {
          // parseBoolean gives true only for "true" in any case; any other text becomes false.
          intent.putExtra(key, Boolean.parseBoolean(value));
        } else {
          intent.putExtra(key, value);
        }
      }
      System.out.println("START " + intent + " " + intent.getExtras());
      ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
      // Forty passes of idling plus a 100 ms sleep give background threads about four seconds to
      // post results, and each idle runs what they posted.
      for (int i = 0; i < 40; i++) {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
      }

      // Collected first so the root-view loop can skip dialog windows and print them under DIALOG
      // instead.
      List<View> dialogs = new ArrayList<View>();
      for (Dialog dialog : ShadowDialog.getShownDialogs()) {
        dialogs.add(dialog.getWindow().getDecorView());
      }
      System.out.println("SCREEN" + (activity.isFinishing() ? " (finished)" : "") + ":");
      for (View root : rootViews()) {
        if (!dialogs.contains(root)) {
          print(root, "  ");
        }
      }
      for (View dialog : dialogs) {
        if (dialog.isShown()) {
          System.out.println("DIALOG:");
          print(dialog, "  ");
        }
      }
      if (ShadowToast.shownToastCount() > 0) {
        System.out.println("TOAST (last of " + ShadowToast.shownToastCount() + "): " + ShadowToast.getTextOfLatestToast());
      }
      System.out.println("CALLBACK RESULT: " + result[0]);
      // Robolectric removes the Intent it returns from its queue of started activities.
      Intent next = shadowOf(activity).getNextStartedActivity();
      System.out.println("NEXT INTENT: " + (next == null ? null : next + " " + extras(next)));
    } finally {
      server.stop();
    }
  }

  /** Every window on the screen: the activity's and any other view added to the window manager. */
  @SuppressWarnings("unchecked")
  private static List<View> rootViews() throws Exception {
    // WindowManagerGlobal is hidden API, so it is reached by reflection; the mViews list itself is
    // returned, holding one root per added window.
    Class<?> global = Class.forName("android.view.WindowManagerGlobal");
    Object instance = global.getMethod("getInstance").invoke(null);
    Field views = global.getDeclaredField("mViews");
    views.setAccessible(true);
    return (List<View>) views.get(instance);
  }

  private static void print(View view, String indent) {
    // isShown is false if the view or any ancestor is hidden, so a hidden subtree is skipped
    // whole.
    if (!view.isShown()) {
      return;
    }
    // Empty texts are skipped, and the indent is passed down unchanged, so all text prints flat in
    // depth-first order.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(indent + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent);
      }
    }
  }

  private static String extras(Intent intent) {
    Bundle extras = intent.getExtras();
    StringBuilder sb = new StringBuilder();
    // A TreeSet sorts the keys so the output is stable; null extras give an empty set and an empty
    // string.
    for (String key : extras == null ? new java.util.TreeSet<String>() : new java.util.TreeSet<String>(extras.keySet())) {
      Object value = extras.get(key);
      // String arrays are printed element by element; other values print through their toString.
      sb.append(key).append('=').append(value instanceof String[] ? java.util.Arrays.toString((String[]) value) : value).append(' ');
    }
    return sb.toString();
  }
}
