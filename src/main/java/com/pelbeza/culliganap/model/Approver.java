package com.pelbeza.culliganap.model;

/**
 * One approver an invoice can be reassigned to, as the reassign search lists it.
 */
public class Approver {

    public String approverName;
    public String restrictionEmail;
    public String employeeId;
    public String businessUnit;
    public String managerName;
    public String authorisationGroup;
    public String title;
    public String company;
    public String restrictionAccess;
    public String email;
    public String approvalLevel;
    public String aCELocation;
    public String approverLevel;
    public String approvalReassignrestriction;
}
