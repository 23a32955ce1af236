/*
 * Chinese user-facing texts for the pay flow, kept in the enum.
 */
package com.qihoo.gamecenter.sdk.common.res;

/**
 * The texts of the pay messages, by code.
 */
public class StringResources {

    public enum PayMessageCode {
        network_not_connected("网络未连接，请检查网络设置"),
        order_num_achieve_fail("获取订单号失败，请稍后重试"),
        retry_for_recharge_order("充值下单失败，请重试"),
        pay_on_going("正在支付，请稍候..."),
        sms_pay_sms_only_support_fixed_amount("话费支付仅支持固定金额"),
        bind_alipay_tips("绑定支付宝账户后，支付时无需输入密码"),
        loading_tip("正在加载...");

        private final String text;

        PayMessageCode(String text) {
            this.text = text;
        }
    }

    public static String getString(PayMessageCode code) {
        // Every constant has a text, so this never returns null.
        return code.text;
    }
}
