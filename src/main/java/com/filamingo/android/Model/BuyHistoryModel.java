/*
 * Carries one row of the purchase history (transaction id, amount, package title, payment date and
 * status) as final strings fixed at construction and returned unchanged by the getters.
 */
package com.filamingo.android.Model;

public class BuyHistoryModel {
    private final String transactionid;
    /**
     * The amount is kept as text, not a number, so any arithmetic or formatting must parse it
     * first.
     */
    private final String amount;
    private final String ptitle;
    private final String paymentdate;
    private final String status;

    public BuyHistoryModel(String transactionid, String amount, String ptitle, String paymentdate, String status) {
        this.transactionid = transactionid;
        this.amount = amount;
        this.ptitle = ptitle;
        this.paymentdate = paymentdate;
        this.status = status;
    }

    public String getTransactionid() {
        return transactionid;
    }

    public String getAmount() {
        return amount;
    }

    public String getPtitle() {
        return ptitle;
    }

    public String getPaymentdate() {
        return paymentdate;
    }

    public String getStatus() {
        return status;
    }
}
