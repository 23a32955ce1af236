/*
 * Floating panel that shows a payment result. createContentView builds a vertical column of image,
 * title, message and a button that closes the panel. showResult fills those views afterwards, so
 * the content must be created before showResult is called.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.component.BaseFloatContent;

/**
 * The result of a payment: an image for the result code, a title and a message, and a button
 * that closes the panel.
 */
public class PayResponseView extends BaseFloatContent {

    private ImageView resultImage;
    private TextView titleView;
    private TextView messageView;

    public PayResponseView(Activity activity, Intent intent, String payMode) {
        super(activity, intent);
    }

    @Override
    protected View.OnClickListener getClickListener() {
        // No shared click listener is returned; the only button sets its own.
        return null;
    }

    @Override
    protected View createContentView(int themeFlag) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        resultImage = new ImageView(context);
        layout.addView(resultImage);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        layout.addView(titleView);
        messageView = new TextView(context);
        messageView.setTextColor(0xff4c4c4c);
        messageView.setPadding(0, 20, 0, 20);
        layout.addView(messageView);
        Button button = new Button(context);
        button.setText("返回游戏");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close comes from BaseFloatContent and dismisses this panel.
                close();
            }
        });
        layout.addView(button);
        return layout;
    }

    /** Shows the result of a payment in the panel that show put on the screen. */
    public void showResult(int code, String title, String message) {
        // The result code goes to drawableHelper, which picks the image. The views are set in
        // createContentView and are null before it runs.
        drawableHelper.applyDrawable(resultImage, code);
        titleView.setText(title);
        messageView.setText(message);
    }

    @Override
    protected void release() {
    }
}
