/*
 * A holder for one invoice's fields, almost all kept as text, filled through setters and read back
 * through getters. Only orderDate is typed, so rows can be ordered by a real date rather than by
 * comparing date strings. Because the class is Serializable, every field, including orderDate,
 * travels with the object when it is written into an Intent.
 */
package com.pelbeza.culliganap;

import java.io.Serializable;
import java.util.Date;

/**
 * One invoice row of a queue or a search result. Serializable: search results travel to their
 * list screen inside an Intent.
 */
public class Invoice implements Serializable {

    /**
     * Keeping this number fixed lets a serialized invoice be read back after compatible edits to
     * the class. Change it when the fields change in a way older data cannot match.
     */
    private static final long serialVersionUID = 1L;

    private String autoId;
    private String urn;
    private String from;
    private String businessUnit;
    private String documentType;
    private String invoiceNumber;
    /**
     * The amount is text, not a number, so any sum, comparison or ordering by amount must parse it
     * first. Its currency is held separately.
     */
    private String invoiceAmount;
    private String currency;
    /**
     * invoiceDate and assignedDate are text, and orderDate is set separately. Code that changes
     * invoiceDate should also set orderDate again, or ordering uses the old date.
     */
    private String invoiceDate;
    private String vendorName;
    private String vendorCode;
    private String invoiceStatus;
    private String assignedDate;
    private String priorityCss;
    private String companyName;
    private String poNumber;
    private String erpId;
    private String queueName;
    private String comments;
    private String inImageUrl;
    private String assignedTo;
    private String lastApprover;
    private String location;
    private String searchOpcoCompany;
    /**
     * The invoice date as a date, for ordering; null when it could not be read.
     */
    private Date orderDate;

    public String getAutoId() {
        return autoId;
    }

    public void setAutoId(String autoId) {
        this.autoId = autoId;
    }

    public String getUrn() {
        return urn;
    }

    public void setUrn(String urn) {
        this.urn = urn;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setBusinessUnit(String businessUnit) {
        this.businessUnit = businessUnit;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public String getAssignedDate() {
        return assignedDate;
    }

    public void setAssignedDate(String assignedDate) {
        this.assignedDate = assignedDate;
    }

    public String getPriorityCss() {
        return priorityCss;
    }

    public void setPriorityCss(String priorityCss) {
        this.priorityCss = priorityCss;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

    /**
     * These accessors are named ERPID rather than after the field, so callers and any
     * name-matching tools must use getERPID and setERPID.
     */
    public String getERPID() {
        return erpId;
    }

    public void setERPID(String erpId) {
        this.erpId = erpId;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setInImageUrl(String inImageUrl) {
        this.inImageUrl = inImageUrl;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getLastApprover() {
        return lastApprover;
    }

    public void setLastApprover(String lastApprover) {
        this.lastApprover = lastApprover;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSearchOpcoCompany() {
        return searchOpcoCompany;
    }

    public void setSearchOpcoCompany(String searchOpcoCompany) {
        this.searchOpcoCompany = searchOpcoCompany;
    }

    /**
     * Code that orders by this value must handle null.
     */
    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }
}
