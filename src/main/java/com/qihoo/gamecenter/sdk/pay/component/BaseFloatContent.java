/*
 * The base for pay panels that take over the whole Activity. On its first call, show builds the
 * panel lazily from createContentView plus an optional title bar, wraps it in a translucent root
 * frame and makes that root the Activity's content view. Later calls only resize and reattach it.
 * hide detaches the root and calls release. Style and visibility flags must be set before the
 * first show, because the panel is never rebuilt. Closing goes through the FloatActionListener
 * rather than hiding directly.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.res.ThemeManager;
import com.qihoo.gamecenter.sdk.pay.utils.FloatActionListener;

/**
 * A float panel of the pay screens. show puts the content that the subclass builds in the middle
 * of the Activity, in place of what it showed, under an optional title bar; hide takes it away
 * again. Actions go to the listener.
 */
public abstract class BaseFloatContent {

    protected final Activity activity;
    protected final Context context;
    protected final Intent intent;
    protected final ThemeManager drawableHelper;
    /**
     * May stay null, in which case close does nothing.
     */
    protected FloatActionListener actionListener;

    /**
     * Passed to createContentView only on the first show. Later changes do not restyle the panel.
     */
    private int style;
    private boolean titleVisible = true;
    private boolean backVisible = true;
    private boolean closeVisible = true;
    private boolean helpVisible = false;
    private boolean fullScreen = false;
    /**
     * contentView, panel and root are built together on the first show. A null contentView means
     * none of them exist yet.
     */
    private View contentView;
    private LinearLayout panel;
    private FrameLayout root;

    public BaseFloatContent(Activity activity, Intent intent) {
        this.activity = activity;
        this.context = activity;
        this.intent = intent;
        this.drawableHelper = ThemeManager.getInstance(activity);
    }

    /** The listener of the back and help buttons of the title bar. */
    protected abstract View.OnClickListener getClickListener();

    /**
     * Called once, on the first show, with the style set before that call.
     */
    protected abstract View createContentView(int themeFlag);

    /** Called when the content is taken away. */
    protected abstract void release();

    public void setStyle(int style) {
        this.style = style;
    }

    public void setTitleVisible(boolean visible) {
        titleVisible = visible;
    }

    public void setBackVisible(boolean visible) {
        backVisible = visible;
    }

    public void setCloseVisible(boolean visible) {
        closeVisible = visible;
    }

    public void setHelpVisible(boolean visible) {
        helpVisible = visible;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setListener(FloatActionListener listener) {
        actionListener = listener;
    }

    public void show(int width, int height) {
        if (contentView == null) {
            contentView = createContentView(style);
            panel = new LinearLayout(activity);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setBackgroundColor(Color.WHITE);
            // The padding is 15 dp on the sides and a third of that top and bottom. At density 2.0
            // that is 30 px and 10 px.
            int padding = (int) (15 * activity.getResources().getDisplayMetrics().density);
            panel.setPadding(padding, padding / 3, padding, padding / 3);
            if (titleVisible) {
                LinearLayout title = new LinearLayout(activity);
                // Back and help share getClickListener's listener, which has only the clicked view
                // to tell them apart.
                addTitleButton(title, "<", backVisible, getClickListener());
                addTitleButton(title, "?", helpVisible, getClickListener());
                addTitleButton(title, "×", closeVisible, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
                panel.addView(title);
            }
            panel.addView(contentView);
            root = new FrameLayout(activity);
            root.setBackgroundColor(0x80000000);
        }
        // Removing the panel first lets show run again with a new size without adding the panel
        // twice.
        root.removeAllViews();
        // In full screen mode the given width and height are ignored.
        int w = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : width;
        int h = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : height;
        root.addView(panel, new FrameLayout.LayoutParams(w, h, Gravity.CENTER));
        // A root still attached from an earlier show is detached first. setContentView would
        // otherwise refuse a view that already has a parent.
        if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        activity.setContentView(root);
    }

    /**
     * Takes the content off the screen. Returns true when the content keeps the action for
     * itself, so the caller does not go on with it.
     */
    public boolean hide(int action) {
        // release runs only when the root was attached, so hiding twice, or before any show, calls
        // it at most once per show.
        if (root != null && root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
            release();
        }
        // This base always returns false, so callers go on with the action. A subclass can
        // override it to return true and keep the action.
        return false;
    }

    /** The user closes the panel: the listener decides whether to ask first. */
    public void close() {
        if (actionListener != null) {
            // This only reports to the listener, with the content view and TRUE. The panel stays
            // on screen until someone calls hide.
            actionListener.onAction(65285, contentView, Boolean.TRUE);
        }
    }

    private void addTitleButton(LinearLayout title, String text, boolean visible, View.OnClickListener listener) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextSize(20);
        button.setPadding(20, 0, 20, 0);
        // Hidden buttons use GONE, so they take no room in the bar.
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setOnClickListener(listener);
        // The back button has zero width and weight 1, so it fills the spare width and pushes help
        // and close to the right edge.
        title.addView(button, text.equals("<") ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
