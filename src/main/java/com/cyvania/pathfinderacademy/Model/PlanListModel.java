/*
 * Stores one plan's id, name, description, amounts and date range as strings and returns them
 * through getters. It has the same plan fields as AllPlanListModel but lacks the category and
 * purchase order values.
 */
package com.cyvania.pathfinderacademy.Model;

public class PlanListModel {

    String plan_id;
    String plan_name;
    String plan_description;
    String plan_amount;
    String plan_offeramount;
    String plan_startdate;
    String plan_enddate;


    /**
     * Each argument is copied into the field of the same name with no validation, so the amount
     * and offer amount are free text. Comparing or summing them requires the caller to parse them.
     */
    public PlanListModel(String plan_id, String plan_name, String plan_description, String plan_amount, String plan_offeramount, String plan_startdate,  String plan_enddate) {
        this.plan_id = plan_id;
        this.plan_name = plan_name;
        this.plan_description = plan_description;
        this.plan_amount = plan_amount;
        this.plan_offeramount  = plan_offeramount;
        this.plan_startdate = plan_startdate;
        this.plan_enddate = plan_enddate;

    }


    public String getPlanId() {
        return plan_id;
    }


    public String getPlanName() {
        return plan_name;
    }


    public String getPlanDescription() {
        return plan_description;
    }


    public String getPlanAmount() {
        return plan_amount;
    }


    public String getPlanOfferAmount() {
        return plan_offeramount;
    }

    public String getPlanStartDate() {
        return plan_startdate;
    }


    public String getPlanEndDate() {
        return plan_enddate;
    }



}
