/*
 * Constants shared by whoever builds and reads the intent that opens the SDK's screens, plus the
 * carrier SMS channel enum with its name lookup.
 */
package com.qihoo.gamecenter.sdk.protocols;

/**
 * The keys and function codes of the Intent that opens the SDK's screen, and the carrier SMS
 * channels.
 */
public class ProtocolKeys {

    public static final String FUNCTION_CODE = "function_code";
    public static final String CALLBACK_ID = "callback_id";

    /** The pay entry (OfflinePayTask). */
    public static final int FUNCTION_CODE_PAY = 1040;
    /** The Alipay withhold flow (PayLoginFlow). */
    public static final int FUNCTION_CODE_ALIPAY_DAIKOU = 1036;
    /** The account settings (AccountSettingLauncher). */
    public static final int FUNCTION_CODE_ACCOUNT_SETTING = 1041;

    public enum Chanel {
        YDMM, YDYBK, LTWSD, LTYBK, DXLT, DXYBK, OTHER;

        /** The channel of that name; OTHER for any other name. */
        public static Chanel getChanel(String name) {
            // Matching ignores case, so "ydmm" gives YDMM. A null or unknown name matches nothing
            // and falls through to OTHER.
            for (Chanel chanel : values()) {
                if (chanel.name().equalsIgnoreCase(name)) {
                    return chanel;
                }
            }
            return OTHER;
        }

        /** The name under which the pay statistics count this channel. */
        public String getAction() {
            // The constant's name is returned as is, so renaming a constant changes the name
            // reported to statistics.
            return name();
        }
    }
}
