/*
 * Exercises the eID dialogs and title bar under Robolectric: EidDialogBuilder with its
 * QihooEidDialogLayout, ActionSheetDialog and LoadingDialog with their animations, and
 * QPWalletTitleBarLayout inflated from its layout. A shown dialog's root layout is read from the
 * content frame. Time is moved forward with idleFor on the paused main looper. That shows a
 * dismiss leaving the dialog open until its close animation ends. The builder tests share one
 * listener that records the which-value of the last button click.
 */
package com.valvifen.eid.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvifen.eid.QPEidR;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EidViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private int clicked;
    /**
     * JUnit makes a new instance for each test, so clicked starts at 0 every time.
     */
    private final DialogInterface.OnClickListener listener = (d, which) -> clicked = which;

    private static void idle(long ms) {
        // Moves the looper clock forward by ms and runs whatever falls due, which is what drives
        // the animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static QihooEidDialogLayout shownLayout(EidDialog dialog) {
        dialog.show();
        // Depends on the dialog layout being the first child of the content frame, available only
        // after show().
        return (QihooEidDialogLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void builderFillsTheDialogAndButtonsReachTheListener() {
        ColorDrawable icon = new ColorDrawable(Color.RED);
        QihooEidDialogLayout layout = shownLayout(new EidDialogBuilder(activity).setTitle("Pay")
                .setIcon(icon).setMessageHtml("<b>10</b> yuan", true)
                .setPositiveButton("OK", listener).setNegativeButton("Cancel", listener).create());
        assertEquals("Pay", layout.titleView.getText().toString());
        assertSame(icon, layout.iconView.getDrawable());
        Spanned text = (Spanned) layout.messageView.getText();
        assertEquals(1, text.getSpans(0, text.length(), StyleSpan.class).length);
        assertEquals("10 yuan", text.toString());
        // The divider shows because both buttons are set.
        assertEquals(View.VISIBLE, layout.buttonDivider.getVisibility());
        layout.positiveButton.performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked);
        layout.negativeButton.performClick();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked);
    }

    @Test
    public void oneButtonPlainMessageAndCustomViewBranches() {
        View custom = new View(activity);
        // setMessage keeps the markup literal. With no title, icon or negative button set, those
        // views and the divider are GONE.
        QihooEidDialogLayout layout = shownLayout(new EidDialogBuilder(activity).setMessage("<b>plain</b>")
                .setCustomView(custom).setPositiveButton("OK", listener).create());
        assertEquals(View.GONE, layout.titleView.getVisibility());
        assertEquals(View.GONE, layout.iconView.getVisibility());
        assertEquals(View.GONE, layout.negativeButton.getVisibility());
        assertEquals(View.GONE, layout.buttonDivider.getVisibility());
        assertEquals("<b>plain</b>", layout.messageView.getText().toString());
        // When a message is set, the custom view is not added to the dialog.
        assertNull(custom.getParent());

        // The same view can be reused because the first dialog never attached it.
        layout = shownLayout(new EidDialogBuilder(activity).setCustomView(custom)
                .setNegativeButton("Cancel", null).create());
        // Without a message, the custom view goes into the content container.
        assertSame(layout.contentContainer, custom.getParent());
        assertEquals(View.GONE, layout.positiveButton.getVisibility());
        // performClick returns false, so no click listener was attached to the button when its
        // listener was null.
        assertFalse(layout.negativeButton.performClick());
    }

    @Test
    public void actionSheetAndLoadingShowAndCloseThroughTheirAnimations() {
        ActionSheetDialog sheet = new ActionSheetDialog(activity);
        sheet.addContent(new TextView(activity), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT), true);
        sheet.show();
        idle(1000);
        // After the show animation the sheet's dim alpha has reached 150.
        assertEquals(150, sheet.sheetView.alpha);
        // The dim is drawn once, however many children the sheet holds.
        sheet.sheetView.addView(new TextView(activity));
        final int[] dims = new int[1];
        // Only drawARGB is counted; every other drawing call goes to the plain Canvas.
        sheet.sheetView.draw(new Canvas() {
            @Override
            public void drawARGB(int a, int r, int g, int b) {
                dims[0]++;
            }
        });
        assertEquals(1, dims[0]);
        sheet.dismiss();
        // dismiss() starts the close animation, and the dialog stays showing until it ends.
        assertTrue(sheet.isShowing());
        idle(1000);
        assertFalse(sheet.isShowing());

        LoadingDialog loading = new LoadingDialog(activity);
        loading.show();
        idle(1000);
        // The loading mask settles at alpha 120 once shown.
        assertEquals(120, loading.loadingView.maskAlpha);
        loading.dismiss();
        assertTrue(loading.isShowing());
        idle(1000);
        assertFalse(loading.isShowing());
    }

    @Test
    public void aDismissWhileShowingWaitsForTheShowAndATapOnTheSheetDismisses() {
        ActionSheetDialog sheet = new ActionSheetDialog(activity);
        sheet.show();
        // The dismiss arrives 250 ms in, while the show animation is running. 100 ms later the
        // sheet is still showing with a positive alpha, so the close waits for the show to finish.
        idle(250);
        sheet.dismiss();
        idle(100);
        assertTrue(sheet.sheetView.alpha > 0 && sheet.isShowing());
        idle(1000);
        assertFalse(sheet.isShowing());

        sheet.show();
        idle(1000);
        // A tap on the sheet view itself dismisses the dialog.
        sheet.sheetView.performClick();
        idle(1000);
        assertFalse(sheet.isShowing());

        LoadingDialog loading = new LoadingDialog(activity, true);
        loading.show();
        idle(150);
        // A dismiss 150 ms after show still ends closed once the animations run out.
        loading.dismiss();
        idle(1000);
        assertFalse(loading.isShowing());
    }

    private QPWalletTitleBarLayout titleBar() {
        // Inflated without a parent and then made the content view, so the activity owns it and
        // the back button can finish it.
        QPWalletTitleBarLayout bar = (QPWalletTitleBarLayout) LayoutInflater.from(activity)
                .inflate(QPEidR.layout.eid_titlebar, null);
        activity.setContentView(bar);
        return bar;
    }

    @Test
    public void titleBarFromItsLayout() {
        QPWalletTitleBarLayout bar = titleBar();
        TextView title = bar.findViewById(QPEidR.id.tv_title_name);
        ViewGroup custom = bar.findViewById(QPEidR.id.ll_title_custom);
        bar.setTitle("eID");
        assertEquals("eID", title.getText().toString());
        View view = new View(activity);
        bar.setCustomView(view);
        // Setting a custom view clears the title text and puts the view in the custom container.
        assertEquals("", title.getText().toString());
        assertSame(custom, view.getParent());
        final boolean[] right = { false };
        bar.setRightButton(QPEidR.drawable.qp_eid_btn_titlebar_more, v -> right[0] = true);
        // The click listener sits on the right-hand container, so tapping the container fires it.
        bar.findViewById(QPEidR.id.ll_title_right).performClick();
        assertTrue(right[0]);
        // The back button finishes the host activity.
        bar.findViewById(QPEidR.id.btn_title_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTitleTapGoesBackOnlyWhileTheBackButtonShows() {
        QPWalletTitleBarLayout bar = titleBar();
        View title = bar.findViewById(QPEidR.id.tv_title_name);
        // With the back button hidden, a title tap does nothing; once it shows again, the same tap
        // finishes the activity.
        bar.setBackHidden(true);
        title.performClick();
        assertFalse(activity.isFinishing());
        bar.setBackHidden(false);
        title.performClick();
        assertTrue(activity.isFinishing());
    }
}
