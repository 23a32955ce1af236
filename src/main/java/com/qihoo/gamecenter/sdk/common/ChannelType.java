/*
 * Maps a channel code to the carrier channels it turns on.
 */
package com.qihoo.gamecenter.sdk.common;

/**
 * The carrier SMS channels that the stored channel code turns on, one bit each.
 */
public class ChannelType {

    public enum ChannelTypeCheck {
        CMCC_YDMM(1), CMCC_YBK(2), CUCC_WSD(4), CUCC_YBK(8), CTCC_LT(16);

        private final int bit;

        ChannelTypeCheck(int bit) {
            this.bit = bit;
        }

        /**
         * For example, code 5 (1 | 4) enables CMCC_YDMM and CUCC_WSD and no others.
         */
        public boolean isEnabled(int channelCode) {
            return (channelCode & bit) != 0;
        }
    }
}
