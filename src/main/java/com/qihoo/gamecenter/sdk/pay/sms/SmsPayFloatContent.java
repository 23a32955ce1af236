/*
 * Builds the fixed-amount payment dialog body for carrier SMS billing and for the ZFB_DAIKOU pay
 * type, and forwards its actions to the inherited actionListener. createContentView looks up the
 * PayInfo for the product under the first configured channel. It then stacks the amount view, the
 * game and item rows or an authorization tip, a payment-method row or a carrier prompt, the pay
 * button and a service phone line. The payType given to the constructor picks the labels, the
 * button text, which views are visible and the service number. payInfo is filled only in
 * createContentView, so getPayAmount returns "0" before that runs.
 */
package com.qihoo.gamecenter.sdk.pay.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.StatHelper;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayInfo;
import com.qihoo.gamecenter.sdk.pay.component.BaseFloatContent;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatFixAmountOffline;
import com.qihoo.gamecenter.sdk.pay.component.PayPopupCreditInfo;
import com.qihoo.gamecenter.sdk.pay.prefs.PayPrefsWriter;
import com.qihoo.gamecenter.sdk.pay.channel.SmsChannelLoader;
import com.qihoo.gamecenter.sdk.pay.utils.FloatActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsPayFloatContent extends BaseFloatContent
{
  private PayFloatFixAmountOffline floatView;
  private TextView nameView;
  private Button payButton;
  private TextView itemView;
  private TextView serviceView;
  /**
   * Compared against the three carrier types, "select_channel" and "ZFB_DAIKOU". Most tests call
   * equals on it directly, so it must be non-null when the view is built.
   */
  private String payType;
  /**
   * When empty, the service number is chosen from payType; otherwise the stored or default number
   * for this channel is used.
   */
  private String channel;
  private PayPopupCreditInfo creditInfo;
  private TextView authTipView;
  /**
   * Set once in createContentView and read later by the dial click handler.
   */
  private String serviceNumber;
  /**
   * Null until createContentView runs; the click handlers and getPayAmount read it afterwards.
   */
  private PayInfo payInfo = null;

  public SmsPayFloatContent(Activity activity, Intent callerIntent, Handler handler, String payType, String channel)
  {
    super(activity, callerIntent);

    this.payType = payType;
    this.channel = channel;
  }

  /**
   * infoText is parsed as HTML so the font tags built by callers can color the label and the value
   * separately. margin is the bottom padding in dp, and the top padding is a fixed 2 dp.
   */
  private TextView createInfoView(Context context, String infoText, int margin) {
    TextView infoView = new TextView(context);

    infoView.setPadding(0, PhoneInfoUtil.dipToPx(context, 2.0F), 0, PhoneInfoUtil.dipToPx(context, margin));
    infoView.setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    infoView.setGravity(Gravity.CENTER_VERTICAL);
    infoView.setText(Html.fromHtml(infoText));

    infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PhoneInfoUtil.scaleTextSize(context, 13.3F));

    return infoView;
  }

  /**
   * A number stored in preferences wins. When none is stored, the fallback is a fixed default per
   * carrier type, or SmsChannelLoader's default when a channel is set. With no channel, a payType
   * other than the three carrier types gets an empty string, as ZFB_DAIKOU does.
   */
  private String getServiceNumber()
  {
    String tel = "";
    if (TextUtils.isEmpty(this.channel)) {
      if (this.payType.equals("CMCC_SMS")) {
        tel = PayPrefsWriter.getServiceTel(this.context, "YDMM");
        if (TextUtils.isEmpty(tel)) {
          tel = "40060010255";
        }
      } else if (this.payType.equals("UNICOM_SMS")) {
        tel = PayPrefsWriter.getServiceTel(this.context, "LTWSD");
        if (TextUtils.isEmpty(tel)) {
          tel = "40060010255";
        }
      } else if (this.payType.equals("CTCC_SMS")) {
        tel = PayPrefsWriter.getServiceTel(this.context, "DXLT");
        if (TextUtils.isEmpty(tel))
          tel = "4009988150";
      }
    }
    else
    {
      tel = PayPrefsWriter.getServiceTel(this.context, this.channel);
      if (TextUtils.isEmpty(tel)) {
        tel = SmsChannelLoader.getDefaultServiceTel(this.channel);
      }
    }
    return tel;
  }

  private LinearLayout.LayoutParams createLayoutParams(int width, int height)
  {
    return new LinearLayout.LayoutParams(width, height);
  }

  protected String getPayAmount()
  {
    return (this.payInfo == null) ? "0" : this.payInfo.getMoney();
  }

  /**
   * Read straight from the caller's intent, and used as the item name when PayInfo has no goods
   * name.
   */
  protected final String getProductName() {
    return this.intent.getStringExtra("product_name");
  }

  /**
   * Returns no shared listener; each clickable view below installs its own.
   */
  @Override
  protected View.OnClickListener getClickListener()
  {
    return null;
  }

  @Override
  protected View createContentView(int themeFlag)
  {
    // Price data is read under the first channel for payType. With no channels it falls back to
    // "LTWSD", not the "YDMM" fallback used in MobileSmsPayUtil.
    List<String> listChannel = SmsChannelLoader.getChannels(this.context, this.payType);
    String channelType;
    if ((listChannel == null) || (listChannel.size() == 0))
      channelType = "LTWSD";
    else {
      channelType = listChannel.get(0);
    }
    this.payInfo = PayDelegate.INSTANCE.getPayInfo(this.context, this.intent.getStringExtra("productId"), channelType);
    // The amount is recorded for stats only when money is present, and Long.valueOf requires it to
    // be a whole decimal number.
    if (!TextUtils.isEmpty(this.payInfo.getMoney())) {
      StatHelper.setPayAmount(this.context, Long.valueOf(this.payInfo.getMoney()));
    }

    // The close row and the content column are both children of this frame, so they overlap
    // instead of stacking.
    FrameLayout frame = new FrameLayout(this.context);
    frame.setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    RelativeLayout closeRow = new RelativeLayout(this.context);
    closeRow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

    ImageView closeBtn = new ImageView(this.context);
    RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    this.drawableHelper.applyDrawable(closeBtn, 1073741911, 1073741912, 1073741911);
    closeBtn.setLayoutParams(closeParams);
    closeRow.addView(closeBtn);
    closeBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        SmsPayFloatContent.this.close();
      }
    });
    frame.addView(closeRow);

    LinearLayout row = new LinearLayout(this.context);
    row.setOrientation(LinearLayout.VERTICAL);
    frame.addView(row);

    // 10 dp converted to pixels. It is used as the method-row margins and halved for the margin
    // under the pay button.
    int padding = PhoneInfoUtil.dipToPx(this.context, 10.0F);

    LinearLayout.LayoutParams params = createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    params.bottomMargin = PhoneInfoUtil.dipToPx(this.context, 5.0F);

    this.floatView = new PayFloatFixAmountOffline(this.context);
    this.floatView.setLayoutParams(params);
    this.floatView.applyTheme(themeFlag);

    // For ZFB_DAIKOU the amount comes from the intent instead of the price entry: an amount extra
    // of "600" becomes "6" and overwrites payInfo's money, so getPayAmount reports the same value.
    if (isZfbDaikou()) {
      String itemAmount = String.valueOf(Integer.valueOf(this.intent.getStringExtra("amount")).intValue() / 100);
      this.payInfo.setMoney(itemAmount);
      this.floatView.setAmount(itemAmount);
    } else if (TextUtils.isEmpty(this.payInfo.getMoney())) {
      this.floatView.setAmount("0");
    } else {
      this.floatView.setAmount(this.payInfo.getMoney());
    }

    // Events from the amount view are passed on unchanged to the inherited actionListener, when
    // one is set.
    this.floatView.setActionListener(new FloatActionListener()
    {
      @Override
      public void onAction(int action, View view, Object... args) {
        if (SmsPayFloatContent.this.actionListener != null)
          SmsPayFloatContent.this.actionListener.onAction(action, view, args);
      }
    });
    row.addView(this.floatView);
    // Game and item rows appear for every non-ZFB type, and for ZFB_DAIKOU only once auto-deduct
    // is enabled; otherwise an authorization tip takes their place.
    if ((!isZfbDaikou()) || (isZfbAutoDeductEnabled()))
    {
      if (isZfbDaikou()) {
        // For ZFB_DAIKOU the names come from the intent and replace what the price entry held.
        this.payInfo.setGameName(this.intent.getStringExtra("app_name"));
        this.payInfo.setGoodName(this.intent.getStringExtra("product_name"));
      }

      String text = String.format("<font color='#666666'>游戏名称：</font><font color='#fb6a00'>%s</font>", new Object[] { this.payInfo.getGameName() });
      this.nameView = createInfoView(this.context, text, 0);
      row.addView(this.nameView);

      // The item name falls back to the intent's product_name when PayInfo has no goods name.
      String itemText = String.format("<font color='#666666'>购买道具：</font><font color='#fb6a00'>%s</font><font color='#fb6a00'> X 1</font>", new Object[] { this.payInfo.getGoodName() != null ? this.payInfo.getGoodName() : getProductName() });

      this.itemView = createInfoView(this.context, itemText, 0);
      row.addView(this.itemView);
    } else {
      String text = "您需要先进行支付宝代扣授权才能进行支付";
      this.authTipView = createInfoView(this.context, text, 0);

      row.addView(this.authTipView);
    }

    params = createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PhoneInfoUtil.dipToPx(this.context, 40.0F));
    params.topMargin = padding;
    params.bottomMargin = padding;
    // select_channel shows a prompt in place of the payment-method row, so creditInfo stays null
    // for that type.
    if (this.payType.equals("select_channel")) {
      TextView tipsTextView = new TextView(this.context);
      tipsTextView.setText("请选择您的手机卡运营商");
      tipsTextView.setTextColor(-1804237);
      tipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PhoneInfoUtil.scaleTextSize(this.context, 16.0F));
      row.addView(tipsTextView);
    } else {
      String tipsLabel = "";
      int iconResId = 0;

      // Each carrier type gets its own label and icon. ZFB_DAIKOU gets a label with icon id 0, and
      // any other type gets an empty label.
      if (this.payType.equals("UNICOM_SMS")) {
        tipsLabel = "中国联通手机话费支付";
        iconResId = 1073742045;
      } else if (this.payType.equals("CMCC_SMS")) {
        tipsLabel = "中国移动手机话费支付";
        iconResId = 1073741894;
      } else if (this.payType.equals("CTCC_SMS")) {
        tipsLabel = "中国电信手机话费支付";
        iconResId = 1073741903;
      } else if (isZfbDaikou()) {
        tipsLabel = "使用支付宝快付支付";
        iconResId = 0;
      }
      // The current method is the single entry passed to setInfoList, together with the label for
      // other payment methods.
      Pair pair = new Pair(Integer.valueOf(iconResId), tipsLabel);

      List listInfo = new ArrayList();
      listInfo.add(pair);

      this.creditInfo = new PayPopupCreditInfo(this.context);
      this.creditInfo.applyTheme(themeFlag);

      this.creditInfo.setTipsLabel("");
      this.creditInfo.setCurrentInfo(pair);
      this.creditInfo.setInfoList(listInfo, "其他支付方式");

      this.creditInfo.setActionListener(new FloatActionListener()
      {
        @Override
        public void onAction(int action, View view, Object... args) {
          // If args carries no Integer, position stays at Integer.MAX_VALUE and the event is
          // forwarded. Only positions below 1 (the current entry) are ignored.
          if (action == 65295) {
            int position = Integer.MAX_VALUE;
            if ((args != null) && (args.length > 0) && ((args[0] instanceof Integer))) {
              position = ((Integer)args[0]).intValue();
            }

            if (position < 1) {
              return;
            }

            if (SmsPayFloatContent.this.actionListener != null) {
              QHStatDo.event("360PaySdk_Offline_pay_dialog_select_other", null);
              // The selected position is not passed on; the listener only learns that another
              // method was asked for.
              SmsPayFloatContent.this.actionListener.onAction(65286, view, new Object[0]);
            }
          }
        }
      });
      this.creditInfo.setLayoutParams(params);
      row.addView(this.creditInfo);
    }
    params = createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PhoneInfoUtil.dipToPx(this.context, 50.0F));
    params.bottomMargin = (padding / 2);
    this.payButton = new Button(this.context);
    this.payButton.setEnabled(true);

    // Same rule as for the info rows: "buy" text unless this is ZFB_DAIKOU without auto-deduct,
    // which asks for authorization instead.
    if ((isZfbAutoDeductEnabled()) || (!isZfbDaikou()))
      this.payButton.setText("立即购买");
    else {
      this.payButton.setText("立即授权");
    }

    // The text color depends on the enabled state, so disabling the button also changes its color.
    this.payButton.setTextColor(new ColorStateList(new int[][] { new int[] { android.R.attr.state_enabled }, new int[] { -android.R.attr.state_enabled } }, new int[] { Color.WHITE, -789517 }));

    this.drawableHelper.applyDrawable(this.payButton, -1073741678, -1073741676, -1073741677);
    this.payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PhoneInfoUtil.scaleTextSize(this.context, 16.0F));
    this.payButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {
        // Disabled at once so repeated taps don't fire twice. The SMS path re-enables it only on
        // the early returns below, which start no payment.
        SmsPayFloatContent.this.payButton.setEnabled(false);

        // Airplane mode is checked first, then a game name in PayInfo; both must pass before the
        // pay action is sent.
        if (!SmsPayFloatContent.this.isZfbDaikou()) {
          if (PhoneInfoUtil.isAirplaneMode(SmsPayFloatContent.this.context)) {
            ToastHelper.show(SmsPayFloatContent.this.context, "飞行模式下，无法进行支付");
            SmsPayFloatContent.this.payButton.setEnabled(true);
            return;
          }

          if (TextUtils.isEmpty(SmsPayFloatContent.this.payInfo.getGameName())) {
            ToastHelper.show(SmsPayFloatContent.this.context, "暂不支持该额度计费");
            SmsPayFloatContent.this.payButton.setEnabled(true);
            return;
          }

          // With no listener set, the button stays disabled and no action is sent.
          if (SmsPayFloatContent.this.actionListener != null) {
            Map statParams = new HashMap();

            statParams.put("paytype", SmsPayFloatContent.this.payType);
            statParams.put("channel", SmsPayFloatContent.this.channel);
            QHStatDo.event("360PaySdk_Offline_pay_dialog_go_pay", statParams);

            PayLogger.log("SMSPayFloatContent", new Object[] { "click gopaybtn_paytype:" + SmsPayFloatContent.this.payType });
            // The pay action carries payType as its only argument. The button is not re-enabled
            // here; setSubmitEnabled is the public way to turn it back on.
            SmsPayFloatContent.this.actionListener.onAction(65291, SmsPayFloatContent.this.payButton, new Object[] { SmsPayFloatContent.this.payType });
          }
        }
        else
        {
          // The ZFB path re-enables the button at once, then sends either a pay action or an
          // authorize action depending on the stored auto-deduct flag.
          SmsPayFloatContent.this.payButton.setEnabled(true);

          if (SmsPayFloatContent.this.isZfbAutoDeductEnabled()) {
            SmsPayFloatContent.this.actionListener.onAction(65291, SmsPayFloatContent.this.payButton, new Object[] { SmsPayFloatContent.this.payType });
            QHStatDo.event("360PaySdk_Offline_zfbdk_pay_click", null);
          } else {
            QHStatDo.event("360PaySdk_Offline_zfbdk_authorize_click", null);
            SmsPayFloatContent.this.actionListener.onAction(65319, SmsPayFloatContent.this.payButton, new Object[] { SmsPayFloatContent.this.payType });
          }
        }
      }
    });
    // select_channel starts with the button disabled; in this class only setSubmitEnabled turns it
    // back on.
    if (this.payType.equals("select_channel")) {
      this.payButton.setEnabled(false);
    }

    row.addView(this.payButton, params);

    params = createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    this.serviceView = new TextView(this.context);

    // One value serves both the visible label and the dial intent below.
    this.serviceNumber = getServiceNumber();
    this.serviceView.setText("客服电话:" + this.serviceNumber);
    this.serviceView.setLayoutParams(params);

    this.serviceView.setPadding(0, PhoneInfoUtil.dipToPx(this.context, 2.0F), 0, PhoneInfoUtil.dipToPx(this.context, 2.0F));
    this.serviceView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
    this.serviceView.setTextColor(-9404272);
    this.serviceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PhoneInfoUtil.scaleTextSize(this.context, 13.3F));

    // INVISIBLE, not GONE, so the view keeps its layout space while hidden.
    if ((this.payType.equals("select_channel")) || (isZfbDaikou()))
      this.serviceView.setVisibility(View.INVISIBLE);
    else {
      this.serviceView.setVisibility(View.VISIBLE);
    }
    this.serviceView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + SmsPayFloatContent.this.serviceNumber));
        SmsPayFloatContent.this.context.startActivity(intent);
      }
    });
    row.addView(this.serviceView);
    return frame;
  }

  /**
   * Stored per user under "zfbdk" plus the user id. parseBoolean gives false for null or any
   * value other than "true", case-insensitive.
   */
  private boolean isZfbAutoDeductEnabled() {
    String value = PayPrefsWriter.read(this.context, "com.qihoo.sdk.setdefault", "zfbdk" + DeviceInfo.getUserId());

    return Boolean.parseBoolean(value);
  }

  /**
   * The one payType test in this class that tolerates null.
   */
  private boolean isZfbDaikou() {
    return (this.payType != null) && (this.payType.equals("ZFB_DAIKOU"));
  }

  @Override
  protected void release()
  {
  }

  public void reset()
  {
  }

  /**
   * payButton is created in createContentView, so this must not be called before that runs.
   */
  public void setSubmitEnabled(boolean enabled)
  {
    this.payButton.setEnabled(enabled);
  }

  /**
   * Same value as getPayAmount: "0" before the content is built, and the PayInfo money after.
   */
  public String getAmountText()
  {
    return getPayAmount();
  }
}
