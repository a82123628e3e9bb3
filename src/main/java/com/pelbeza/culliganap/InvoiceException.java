package com.pelbeza.culliganap;

/**
 * One exception reason an invoice can be rejected with, and the queue it sends the invoice to.
 */
public class InvoiceException {

    private String expId;
    private String expTargetQueue;
    private String expLabel;

    public String getExpId() {
        return expId;
    }

    public void setExpId(String expId) {
        this.expId = expId;
    }

    public String getExpTargetQueue() {
        return expTargetQueue;
    }

    public void setExpTargetQueue(String expTargetQueue) {
        this.expTargetQueue = expTargetQueue;
    }

    public String getExpLabel() {
        return expLabel;
    }

    public void setExpLabel(String expLabel) {
        this.expLabel = expLabel;
    }
}
