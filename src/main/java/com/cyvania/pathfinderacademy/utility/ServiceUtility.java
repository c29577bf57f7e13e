package com.cyvania.pathfinderacademy.utility;

public class ServiceUtility {

    /**
     * An empty string for null, else the value itself.
     */
    public static Object chkNull(Object pData) {
        return pData == null ? "" : pData;
    }
}
