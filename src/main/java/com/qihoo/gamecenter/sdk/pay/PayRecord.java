/*
 * A payment entry for a record list. The constructor fixes every field except the expanded flag,
 * which can be set later.
 */
package com.qihoo.gamecenter.sdk.pay;

/**
 * One payment of the pay-record list.
 */
public class PayRecord {

    private final long id;
    private final String productName;
    /**
     * Amount, time and status are held as display text, and nothing here parses them.
     */
    private final String amount;
    private final String time;
    private final String status;
    /**
     * The only mutable field. It starts false and changes only through setExpanded.
     */
    private boolean expanded;

    public PayRecord(long id, String productName, String amount, String time, String status) {
        this.id = id;
        this.productName = productName;
        this.amount = amount;
        this.time = time;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getAmount() {
        return amount;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
