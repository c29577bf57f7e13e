/*
 * Holds the separators for form-style post bodies, such as order_id=1&amount=100, and the payment
 * transaction address.
 */
package com.cyvania.pathfinderacademy.utility;

public class Constants {

    /**
     * Constants for making post data
     */
    public static final String PARAMETER_SEP = "&";
    public static final String PARAMETER_EQUALS = "=";
    public static final String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";
}
