/*
 * Assembles the text of a billing SMS from Bundle values plus a trade id, and sends it to a fixed
 * short number through SmsManager. The constructor fills the optional fields with defaults when
 * they are missing or empty; the three cp fields have no default. buildSmsMsg returns null, and
 * sendSms sends nothing, unless every field has its exact required length. setTradeId must be
 * called before sending, because tradeId has no default.
 */
package com.qihoo.gamecenter.sdk.pay.sms;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

public class SmsPayMessage
{
  private String cpId;
  private String cpServiceId;
  private String consumerCode;
  private String feeType;
  private String tradeId;
  private String fid;
  private String packageId;
  private String cpSign;

  private boolean isWrongLength(String value, int expectedLength)
  {
    if ((value == null) || (value.length() != expectedLength)) {
      return true;
    }
    return false;
  }

  /**
   * Required lengths are feeType 2, fid 4, packageId 12, cpSign 6 and tradeId 16, plus the cp
   * fields checked in hasCpInfo. With all of them met, the message is 2+6+12+12+4+12+6+16 = 70
   * characters.
   */
  private boolean isReady()
  {
    if ((isWrongLength(this.feeType, 2)) || (!hasCpInfo()) || (isWrongLength(this.fid, 4)) || (isWrongLength(this.packageId, 12)) || (isWrongLength(this.cpSign, 6)) || (isWrongLength(this.tradeId, 16)))
    {
      return false;
    }
    return true;
  }

  private String readExtra(Bundle info, String key, String defaultValue)
  {
    String value = info.getString(key);
    if (!TextUtils.isEmpty(value)) {
      return value;
    }
    return defaultValue;
  }

  public SmsPayMessage(Bundle extras)
  {
    this.feeType = readExtra(extras, "fee_type", "12");
    this.cpId = extras.getString("cp_id");
    this.cpServiceId = extras.getString("cp_serviceid");
    this.consumerCode = extras.getString("consumer_code");
    this.fid = readExtra(extras, "fid", "1000");
    this.packageId = readExtra(extras, "package_id", "000000000000");

    this.cpSign = readExtra(extras, "cp_sign", "000000");
  }

  public void setTradeId(String tradeId) {
    this.tradeId = tradeId;
  }

  public boolean hasCpInfo() {
    // cpId must be 6 characters, and cpServiceId and consumerCode 12 each; a null value fails the
    // same way as a wrong length.
    if ((isWrongLength(this.cpId, 6)) || (isWrongLength(this.cpServiceId, 12)) || (isWrongLength(this.consumerCode, 12)))
    {
      return false;
    }
    return true;
  }

  public String buildSmsMsg()
  {
    if (!isReady()) {
      return null;
    }
    StringBuilder sb = new StringBuilder();

    // The field order is fixed: fee type, cp id, service id, consumer code, fid, package id, sign,
    // trade id.
    sb.append(this.feeType).append(this.cpId).append(this.cpServiceId);
    sb.append(this.consumerCode).append(this.fid).append(this.packageId);
    sb.append(this.cpSign).append(this.tradeId);
    PayLogger.log("CmccSms", new Object[] { "getPaySmsMsg=", sb.toString() });
    return sb.toString();
  }

  public String getCpInfo() {
    StringBuilder sb = new StringBuilder();
    // No length check is made here, so a missing field is appended as the text "null".
    sb.append(this.cpId).append(this.cpServiceId).append(this.consumerCode);
    PayLogger.log("CmccSms", new Object[] { "getPayInfo1=", sb.toString() });
    return sb.toString();
  }

  public void sendSms() {
    String smsMsg = buildSmsMsg();
    if (!TextUtils.isEmpty(smsMsg)) {
      SmsManager manager = SmsManager.getDefault();
      // No sent or delivery intents are passed, so the outcome of sending is not reported back
      // here.
      manager.sendTextMessage("106588992", null, smsMsg, null, null);
    }
  }
}
