/*
 * Builds an account-setting screen that asks the server for the bound account of the current
 * session user. It then shows either that account, masked, with an unbind action, or an
 * empty-state picture and message. The constructor builds the header and a loading view, then
 * starts QueryBindTask; its callback swaps the loading view for contentLayout and fills it through
 * updateAccountView. Tapping the bound row opens a confirm dialog whose positive button runs
 * UnbindAlipayTask; success resets a stored preference and redraws the empty state. A failed query
 * leaves a tappable loading text that starts the query again.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.SessionHelper;
import com.qihoo.gamecenter.sdk.common.task.HttpTask;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.prefs.PayPrefsWriter;
import com.qihoo.gamecenter.sdk.pay.res.ThemeManager;
import com.qihoo.gamecenter.sdk.pay.task.QueryBindTask;
import com.qihoo.gamecenter.sdk.pay.task.UnbindAlipayTask;
import com.qihoo.stat.QHStatDo;

public class BindALiPayContentView extends FrameLayout {

    /**
     * Vertical root holding the account name header first and then the loading view, which
     * showContent replaces with contentLayout.
     */
    private LinearLayout container;
    /**
     * Holds either the bound-account row or the empty state; built in initViews but added to
     * container only by showContent.
     */
    private LinearLayout contentLayout;
    private AccountNameView accountNameView;
    private Activity activity;
    private Intent intent;
    private ThemeManager themeManager;
    private boolean isPortrait;
    private LinearLayout loadingView;
    private TextView loadingText;
    /**
     * Set only by showLoadError; the loading text's click handler retries only while it is true.
     */
    private boolean loadFailed = false;
    /**
     * Masked account text shown to the user; an empty string means no account is bound.
     */
    private String bindAliPayAccount;
    /**
     * The unbind request in flight, or null; cleared by its callback once it finishes.
     */
    private UnbindAlipayTask unbindTask;

    /**
     * Order matters: initViews creates container before initLoadingView adds the loading view to
     * it, and both run before loadBindInfo, whose callback uses loadingText and contentLayout.
     * SessionHelper.init runs before the query reads the user id, and a missing screen_orientation
     * extra means portrait.
     */
    public BindALiPayContentView(Activity act, Intent intent) {
        this(act);
        this.intent = intent;
        activity = act;
        themeManager = ThemeManager.getInstance(mContext);
        isPortrait = intent.getBooleanExtra("screen_orientation", true);
        SessionHelper.init();
        initViews();
        initLoadingView();
        loadBindInfo();
    }

    /**
     * Private, so outside code must use the public constructor, which builds the views and starts
     * the query.
     */
    private BindALiPayContentView(Context context) {
        super(context);
    }

    private void initViews() {
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(container);

        // Portrait uses 15 dp top and 80 dp side padding; landscape uses 20 dp for both.
        int topPadding = PhoneInfoUtil.dipToPx(activity, 15f);
        int sidePadding = PhoneInfoUtil.dipToPx(activity, 80f);
        if (!isPortrait) {
            topPadding = PhoneInfoUtil.dipToPx(activity, 20f);
            sidePadding = topPadding;
        }

        accountNameView = new AccountNameView(activity);
        accountNameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                PhoneInfoUtil.dipToPx(activity, 40f)));
        // The header gets only the left side padding, the same left inset that contentLayout uses.
        accountNameView.setPadding(sidePadding, 0, 0, 0);
        container.addView(accountNameView);

        contentLayout = new LinearLayout(activity);
        contentLayout.setPadding(sidePadding, topPadding, sidePadding, 0);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Chooses the bound row or the empty state from bindAliPayAccount. Both paths clear
     * contentLayout first, so a second call, as after a successful unbind, replaces views rather
     * than stacking them.
     */
    private void updateAccountView() {
        if (!TextUtils.isEmpty(bindAliPayAccount)) {
            showBoundAccount();
        } else {
            contentLayout.removeAllViews();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Weight 1 with match_parent lets the empty state fill the space under the header,
            // with its content centred vertically in it.
            params.weight = 1.0f;

            LinearLayout aliPayCenterLayout;
            aliPayCenterLayout = new LinearLayout(activity);
            params.gravity = Gravity.CENTER_VERTICAL;
            aliPayCenterLayout.setGravity(Gravity.CENTER_VERTICAL);
            aliPayCenterLayout.setLayoutParams(params);

            contentLayout.addView(aliPayCenterLayout);

            LinearLayout aliPayImageLayout = new LinearLayout(activity);
            aliPayImageLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            aliPayImageLayout.setGravity(Gravity.CENTER);
            aliPayImageLayout.setOrientation(LinearLayout.VERTICAL);
            aliPayCenterLayout.addView(aliPayImageLayout);

            View aliPayImg = new ImageView(activity);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                    PhoneInfoUtil.dipToPx(activity, 90.0f),
                    PhoneInfoUtil.dipToPx(activity, 90.0f));
            imgParams.bottomMargin = PhoneInfoUtil.dipToPx(activity, 4.0f);
            aliPayImg.setLayoutParams(imgParams);
            themeManager.applyDrawable(aliPayImg, 1073741826);

            aliPayImageLayout.addView(aliPayImg);

            TextView noAliPayText = new TextView(activity);
            noAliPayText.setGravity(Gravity.CENTER);
            noAliPayText.setTextColor(0xff4c4c4c);
            // Message telling the user that no account is bound yet.
            noAliPayText.setText("暂无绑定的支付宝账号");
            noAliPayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PhoneInfoUtil.scaleTextSize(activity, 14f));
            aliPayImageLayout.addView(noAliPayText);
        }
    }

    /**
     * Shows the bound account, masked, with a button to unbind it.
     */
    private void showBoundAccount() {
        contentLayout.removeAllViews();

        TextView bindAliPayTextView = new TextView(activity);
        bindAliPayTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PhoneInfoUtil.scaleTextSize(activity, 14.7f));
        bindAliPayTextView.setTextColor(0xff4c4c4c);
        bindAliPayTextView.setText(StringResources.getString(StringResources.PayMessageCode.bind_alipay_tips));
        contentLayout.addView(bindAliPayTextView);

        // Landscape uses 15 dp and portrait 10 dp; the same value is the row's top margin and its
        // top and bottom padding.
        int topHeight = PhoneInfoUtil.dipToPx(activity, 15f);
        if (isPortrait) {
            topHeight = PhoneInfoUtil.dipToPx(activity, 10f);
        }
        LinearLayout.LayoutParams boundParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        boundParams.topMargin = topHeight;
        RelativeLayout boundAccountLayout = new RelativeLayout(activity);
        // The whole row, not only the unbind label, opens the confirmation dialog.
        boundAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360PaySdk_Offline_account_manage_zfbdk_unbind_btn_click", null);
                showUnbindDialog();
            }
        });
        boundAccountLayout.setLayoutParams(boundParams);
        themeManager.applyDrawable(boundAccountLayout, -1073741630);
        boundAccountLayout.setPadding(PhoneInfoUtil.dipToPx(activity, 7.0f),
                topHeight,
                PhoneInfoUtil.dipToPx(activity, 7.0f),
                topHeight);
        contentLayout.addView(boundAccountLayout);

        RelativeLayout.LayoutParams aliPayParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Icon and account text sit on the left, centred vertically; the unbind label and arrow
        // are pinned to the right edge by the rules below.
        aliPayParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        LinearLayout aliPayLayout = new LinearLayout(activity);
        aliPayLayout.setLayoutParams(aliPayParam);
        aliPayLayout.setGravity(Gravity.CENTER_VERTICAL);
        aliPayLayout.setOrientation(LinearLayout.HORIZONTAL);
        boundAccountLayout.addView(aliPayLayout);

        ImageView aliPayImg = new ImageView(activity);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                PhoneInfoUtil.dipToPx(activity, 50f),
                PhoneInfoUtil.dipToPx(activity, 50f));
        imgParams.rightMargin = PhoneInfoUtil.dipToPx(activity, 4f);
        aliPayImg.setLayoutParams(imgParams);
        themeManager.applyDrawable(aliPayImg, 1073741825);
        aliPayLayout.addView(aliPayImg);

        TextView aliAccountText = new TextView(activity);
        aliAccountText.setTextColor(0xff4c4c4c);
        aliAccountText.setText(bindAliPayAccount);
        aliAccountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PhoneInfoUtil.scaleTextSize(activity, 14f));
        aliPayLayout.addView(aliAccountText);

        RelativeLayout.LayoutParams boundTextLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        boundTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        boundTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(boundTextLayoutParams);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        boundAccountLayout.addView(layout);
        TextView unbindText = new TextView(activity);
        unbindText.setText("解绑");
        aliAccountText.setPadding(0, 0, PhoneInfoUtil.dipToPx(activity, 8f), 0);
        unbindText.setTextColor(0xff4c4c4c);
        unbindText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PhoneInfoUtil.scaleTextSize(activity, 14f));
        layout.addView(unbindText);

        ImageView arrowImageView = new ImageView(activity);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                PhoneInfoUtil.dipToPx(activity, 10f),
                PhoneInfoUtil.dipToPx(activity, 10f));
        arrowParams.leftMargin = PhoneInfoUtil.dipToPx(activity, 4f);
        arrowImageView.setLayoutParams(arrowParams);
        themeManager.applyDrawable(arrowImageView, 1073742032);
        layout.addView(arrowImageView);

    }

    /**
     * Reuses the loading text as an error asking the user to tap to refresh; setting loadFailed
     * enables the retry tap.
     */
    private void showLoadError() {
        loadFailed = true;
        loadingText.setText("获取信息失败，请点击刷新");
    }

    /**
     * Called only after a successful query. Once the loading view is removed its text can no
     * longer be tapped, so no further query starts from here.
     */
    private void showContent() {
        container.removeView(loadingView);
        container.addView(contentLayout);
    }

    /**
     * Builds the centred loading text and adds it to container below the header, so initViews must
     * have run first.
     */
    private void initLoadingView() {
        loadFailed = false;
        loadingView = new LinearLayout(activity);
        loadingView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        loadingView.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                PhoneInfoUtil.dipToPx(mContext, 35f));
        textParams.gravity = Gravity.CENTER;

        loadingText = new TextView(mContext);
        loadingText.setLayoutParams(textParams);
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setText(StringResources.getString(StringResources.PayMessageCode.loading_tip));
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PhoneInfoUtil.scaleTextSize(mContext, 14f));
        loadingText.setTextColor(0xff4b4b47);
        // Taps retry only once a load has failed, one query per failure. Before the first failure
        // they do nothing.
        loadingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadFailed) {
                    loadFailed = false;
                    loadingText.setText(StringResources.getString(StringResources.PayMessageCode.loading_tip));
                    loadBindInfo();
                }
            }
        });
        loadingView.addView(loadingText);
        container.addView(loadingView);
    }

    private void loadBindInfo() {
        // The callback treats a null result and a non-zero error code alike, as a load failure.
        QueryBindTask task = new QueryBindTask(activity, new HttpTask.HttpCallback<QueryBindTask.QueryBindResult>() {
            @Override
            public void onResult(int errCode, String errMsg, QueryBindTask.QueryBindResult msg) {
                // Cleared first, so any failure leaves the screen with no bound account.
                bindAliPayAccount = "";
                if (msg == null) {
                    showLoadError();
                } else if (msg.getErrorCode() == 0) {
                    showContent();
                    bindAliPayAccount = msg.getAccount();
                    if (!TextUtils.isEmpty(bindAliPayAccount)) {
                        // mask the start of the account
                        StringBuffer buffer = new StringBuffer(bindAliPayAccount);
                        // StringBuffer.replace clamps the end to the length, so the first four
                        // characters, or the whole string if shorter, become five asterisks:
                        // "13812345678" becomes "*****2345678" and "abc" becomes "*****".
                        buffer.replace(0, 4, "*****");
                        bindAliPayAccount = buffer.toString();
                    }
                    updateAccountView();
                } else {
                    showLoadError();
                }
            }
        });
        // Queries with the user id of the current session.
        task.execute(SessionHelper.getUserId());
    }

    /**
     * Builds a confirm dialog whose cancel button only records a statistics event; its confirm
     * button shows a loading dialog and starts the unbind request.
     */
    private void showUnbindDialog() {
        PayDialog dialog = new PayDialog(activity);
        dialog.setStyle(0);
        dialog.setMessage("您确定要解绑您的支付宝账号吗?", Gravity.CENTER, new FrameLayout.LayoutParams(PhoneInfoUtil.dipToPx(activity, 310f),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setHeaderImage(-1073741716);
        dialog.setCloseVisible(false);
        dialog.setNegativeButton("取消", null, new int[0]);
        dialog.setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360PaySdk_Offline_account_manage_zfbdk_unbind_cancel_btn_click", null);
            }
        }, new int[0]);
        dialog.setPositiveButton("确定解绑", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request still held from an earlier confirm is cancelled before the new one
                // replaces it.
                if (unbindTask != null) {
                    unbindTask.cancel(true);
                }
                QHStatDo.event("360PaySdk_Offline_account_manage_zfbdk_unbind_confirm_btn_click", null);
                LoadingDialogManager.INSTANCE.show(activity, "正在解绑您的支付宝...");

                unbindTask = new UnbindAlipayTask(activity, new HttpTask.HttpCallback<UnbindAlipayTask.UnbindResult>() {
                    @Override
                    public void onResult(int errCode, String errMsg, UnbindAlipayTask.UnbindResult msg) {
                        // The loading dialog is dismissed first on every outcome, and unbindTask
                        // is cleared at the end so the next confirm does not cancel a finished
                        // task.
                        LoadingDialogManager.INSTANCE.dismiss();
                        // A null result shows a generic try-later toast; a non-zero error code
                        // shows the server's own message instead.
                        if (msg == null) {
                            ToastHelper.show(activity, "解绑失败，请稍后再试~");
                            QHStatDo.event("360PaySdk_Offline_account_manage_zfbdk_unbind_fail", null);
                        } else if (msg.getErrorCode() == 0) {
                            QHStatDo.event("360PaySdk_Offline_account_manage_zfbdk_unbind_success", null);
                            ToastHelper.show(activity, "解绑成功");

                            // On success the preference under "zfbdk" plus the user id is set to
                            // "false", and then the view is reset to the empty state.
                            PayPrefsWriter.putValue(mContext, "com.qihoo.sdk.setdefault",
                                    "zfbdk" + DeviceInfo.getUserId(), "false");
                            bindAliPayAccount = "";
                            updateAccountView();
                        } else {
                            QHStatDo.event("360PaySdk_Offline_account_manage_zfbdk_unbind_fail", null);
                            ToastHelper.show(activity, msg.getError());
                        }
                        unbindTask = null;
                    }

                });
                // The request is given the current value of bindAliPayAccount as its argument.
                unbindTask.execute(bindAliPayAccount);
            }
        }, new int[0]);
        dialog.show();
    }
}
