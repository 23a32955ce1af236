/*
 * Drives ContainerActivity under Robolectric the way a game launches it, then reads and taps what
 * its window shows. A test calls serve() for a StubServer with no session, optionally signIn(),
 * then builds an intent() and passes it to start() or launch(). Building the intent clears result
 * and registers a callback that writes into it. Because result is static, only the latest
 * callback's value is seen. Launching idles the main looper so posted work has run before
 * assertions. texts(), find() and click() walk the view tree depth first and only count views that
 * are shown.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.stub.server.StubServer;
import com.example.stub.signin.SignInStub;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackManager;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts ContainerActivity as the game does and reads what its screen shows. */
final class Screens {

    /** The last result that the game's callback received. */
    static String result;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server stand-in, with no account signed in. */
    static StubServer serve() {
        // Both the account and the saved login info are static, so both are cleared here;
        // otherwise a session from an earlier test in the same run could carry over.
        SignInStub.setAccount(null, null, null);
        DeviceInfo.setLoginInfo("");
        return StubServer.start();
    }

    static void signIn() {
        SignInStub.setAccount("u100", "Gamer", null);
        SignInStub.login(app(), new Intent());
    }

    static Intent intent(int functionCode) {
        // Cleared first so a value from an earlier launch cannot satisfy a later check on result.
        result = null;
        // A PayDialog still current from an earlier launch is dismissed so it does not stay open
        // over the new screen.
        if (PayDialog.getCurrent() != null) {
            PayDialog.getCurrent().dismiss();
        }
        // The returned id goes into the intent as callback_id, which is how the activity's outcome
        // reaches this callback.
        long id = CallbackManager.register(new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                result = data;
            }
        });
        // Every launch carries the same order (amount "600", productId "1001"); a test that needs
        // other values must put its own extras on the returned intent.
        return new Intent(app(), ContainerActivity.class).putExtra("function_code", functionCode)
                .putExtra("callback_id", id).putExtra("amount", "600").putExtra("productId", "1001")
                .putExtra("product_name", "100 gold").putExtra("app_name", "mrblack2");
    }

    static ContainerActivity start(Intent intent) {
        return launch(intent).get();
    }

    static ActivityController<ContainerActivity> launch(Intent intent) {
        // setup() takes the activity through create, start and resume before the looper is idled.
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        // Runs every task already due on the paused main looper; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work, bounded). */
    static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the first sleep, so one that already holds returns at
        // once. The loop allows at most 200 rounds of 25 ms, about 5 seconds, and then returns
        // without failing, so the caller must still assert the condition.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Each shown text is followed by '|', in depth-first order; two shown labels "Pay" and
        // "OK" give "Pay|OK|". Buttons count too, as they are TextViews.
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The shown view with this text, or the index-th shown view of this class. */
    static <T extends View> T find(View view, Class<T> type, String text, int[] index) {
        // index is a one-element array so its countdown is shared across the recursion. With text
        // null, every shown view of the type decrements it, and the view seen while it is 0 is
        // returned, so {1} yields the second. With text set, index is untouched and the cast needs
        // type to be TextView or a subclass.
        if (type.isInstance(view) && view.isShown() && (text == null
                ? index[0]-- == 0 : text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text, index);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(View root, String text) {
        // The text is non-null, so index is ignored and the first shown TextView with exactly this
        // text is used.
        TextView view = find(root, TextView.class, text, new int[1]);
        // The label is passed as the failure message, so a missing button is named in the report.
        assertNotNull(text, view);
        view.performClick();
        // Idled so that work posted by the click handler has run before the caller looks at the
        // screen.
        idle();
    }
}
