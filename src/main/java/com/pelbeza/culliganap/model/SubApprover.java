/*
 * Wraps an approver for a selectable list by copying every Approver field into a new object. Rows
 * can then be marked selected without changing the approvers they came from.
 */
package com.pelbeza.culliganap.model;

/**
 * An approver row of the selection list, carrying whether it is selected.
 */
public class SubApprover extends Approver {

    private boolean selected;

    /**
     * The copy is field by field. A field added to Approver must be added here too, or its value
     * is lost in the list row.
     */
    public SubApprover(Approver approver, boolean selected) {
        approverName = approver.approverName;
        restrictionEmail = approver.restrictionEmail;
        employeeId = approver.employeeId;
        businessUnit = approver.businessUnit;
        managerName = approver.managerName;
        authorisationGroup = approver.authorisationGroup;
        title = approver.title;
        company = approver.company;
        restrictionAccess = approver.restrictionAccess;
        email = approver.email;
        approvalLevel = approver.approvalLevel;
        aCELocation = approver.aCELocation;
        approverLevel = approver.approverLevel;
        approvalReassignrestriction = approver.approvalReassignrestriction;
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
