/*
 * Holds one plan record as plain strings, together with the category it belongs to and a purchase
 * order id, and returns each value through a getter. Values are set once in the constructor and
 * there are no setters, though the package-private fields can still be written by code in this
 * package.
 */
package com.cyvania.pathfinderacademy.Model;

public class AllPlanListModel {

    String plan_id;
    String plan_name;
    String plan_description;
    String plan_amount;
    String plan_offeramount;
    String plan_startdate;
    String plan_enddate;
    String categoryName;
    String categoryId;
    String purchaseOrderId;


    /**
     * Each argument is stored in the order given with no checks, so null or empty strings pass
     * straight through to the getters. Amounts and dates stay as text and are never parsed here,
     * so callers must convert them before comparing or adding.
     */
    public AllPlanListModel(String plan_id, String plan_name, String plan_description, String plan_amount, String plan_offeramount, String plan_startdate,  String plan_enddate, String categoryName, String categoryId, String purchaseOrderId) {
        this.plan_id = plan_id;
        this.plan_name = plan_name;
        this.plan_description = plan_description;
        this.plan_amount = plan_amount;
        this.plan_offeramount  = plan_offeramount;
        this.plan_startdate = plan_startdate;
        this.plan_enddate = plan_enddate;
        this.categoryName = categoryName;
        this.categoryId = categoryId;
        this.purchaseOrderId = purchaseOrderId;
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

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getPurchaseOrderId() {
        return purchaseOrderId;
    }
}
