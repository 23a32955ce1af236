/*
 * A mutable coupon entry filled through setters. Every field is text except the list of apps it
 * applies to.
 */
package com.qihoo.gamecenter.sdk.pay;

/**
 * One coupon of the wallet-record list.
 */
public class WalletRecord {

    /**
     * All fields start null until set. Balance and limit are text, so comparing them as amounts
     * needs parsing by the caller.
     */
    private String balance;
    private String couponLimit;
    private String validBegin;
    private String validEnd;
    private String state;
    /**
     * The setter stores the array reference itself and the getter returns that same reference.
     * Changes made to the array by either side therefore show in the record.
     */
    private String[] validApps;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCouponLimit() {
        return couponLimit;
    }

    public void setCouponLimit(String couponLimit) {
        this.couponLimit = couponLimit;
    }

    public String getValidBegin() {
        return validBegin;
    }

    public void setValidBegin(String validBegin) {
        this.validBegin = validBegin;
    }

    public String getValidEnd() {
        return validEnd;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String[] getValidApps() {
        return validApps;
    }

    public void setValidApps(String[] validApps) {
        this.validApps = validApps;
    }
}
