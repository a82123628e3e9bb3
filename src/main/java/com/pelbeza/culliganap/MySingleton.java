/*
 * A lazily created, process-wide holder that one screen writes and a later screen reads. The
 * writer's setters must run before the reader starts. Nothing is cleared between invoices, so a
 * value from the previous invoice stays until it is overwritten.
 */
package com.pelbeza.culliganap;

import android.app.Activity;
import android.content.Context;

/**
 * Values one screen hands on to the next: the open invoice, its figures from the details screen,
 * and whether the queues need reloading.
 */
public class MySingleton {

    /**
     * Created on the first getInstance call and kept for the life of the process. When the process
     * is recreated, every string field is back to null and invoiceChangesDone is back to false.
     */
    private static MySingleton instance;

    private String urn;
    private String autoId;
    private String approveID;
    private String businessUnit;
    private String invoiceAmt;
    private String invoiceType;
    private String roleName;
    private String indCurrency;
    /**
     * False until a screen sets it. It stays true until something calls
     * setInvoiceChangesDone(false), so every check in between sees true.
     */
    private boolean invoiceChangesDone;
    private Activity activity;
    private Context appContext;

    private MySingleton() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each build their own instance.
     */
    public static synchronized MySingleton getInstance() {
        if (instance == null) {
            instance = new MySingleton();
        }
        return instance;
    }

    public String getUrn() {
        return urn;
    }

    public void setUrn(String urn) {
        this.urn = urn;
    }

    public String getAutoId() {
        return autoId;
    }

    public void setAutoId(String autoId) {
        this.autoId = autoId;
    }

    public String getApproveID() {
        return approveID;
    }

    public void setApproveID(String approveID) {
        this.approveID = approveID;
    }

    public String getBusinessUnit() {
        return businessUnit;
    }

    public void setBusinessUnit(String businessUnit) {
        this.businessUnit = businessUnit;
    }

    public String getInvoiceAmt() {
        return invoiceAmt;
    }

    public void setInvoiceAmt(String invoiceAmt) {
        this.invoiceAmt = invoiceAmt;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setIndCurrency(String indCurrency) {
        this.indCurrency = indCurrency;
    }

    public boolean isInvoiceChangesDone() {
        return invoiceChangesDone;
    }

    public void setInvoiceChangesDone(boolean invoiceChangesDone) {
        this.invoiceChangesDone = invoiceChangesDone;
    }

    /**
     * The invoice details screen, which GLHome closes after saving so a fresh one shows the
     * new lines.
     */
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }
}
