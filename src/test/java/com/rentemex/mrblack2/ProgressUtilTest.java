/*
 * Checks ProgressUtil's show, setText and dismiss helpers on a ProgressDialog owned by a
 * Robolectric activity. ShadowDialog reports which dialog was shown last and its title.
 */
package com.rentemex.mrblack2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressUtilTest {

  @Test
  public void showSetTextAndDismissOnAnActivity() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ProgressDialog dialog = ProgressUtil.show(activity, "Pay", "Paying");
    assertTrue(dialog.isShowing());
    assertEquals(dialog, ShadowDialog.getLatestDialog());
    // A null second argument is accepted, and the first becomes the title.
    ProgressUtil.setText(dialog, "Paid", null);
    assertEquals("Paid", shadowOf(dialog).getTitle().toString());
    ProgressUtil.dismiss(dialog);
    assertFalse(dialog.isShowing());
    // Dismissing null must not throw.
    ProgressUtil.dismiss(null);
  }

  @Test
  public void nonCancelableFormFiresTheListenerOnlyOnCancel() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final boolean[] cancelled = {false};
    ProgressDialog dialog = ProgressUtil.show(activity, android.R.string.ok, android.R.string.cancel,
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface d) {
            cancelled[0] = true;
          }
        });
    // A back press leaves this dialog open, so back does not cancel it.
    dialog.onBackPressed();
    assertTrue(dialog.isShowing());
    dialog.cancel();
    // Dialog.cancel() posts its cancel message, so the listener runs only once the looper is
    // idled.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(cancelled[0]);
  }

  @Test
  public void showReturnsNullWhenTheDialogCannotBeBuilt() {
    // A null activity gives null instead of throwing.
    assertNull(ProgressUtil.show(null, "t", "m"));
  }
}
