/*
 * Stores a login flag and three ids in one private SharedPreferences file. createLoginSession
 * writes them together, and logoutUser clears the whole file. isLoggedIn reads only the flag, so
 * callers should check it before reading ids.
 */
package com.cyvania.pathfinderacademy;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the logged-in student's id, regid and loggedinkey in SharedPreferences.
 */
public class SessionManagement {

    private static final String PREF_NAME = "PathfinderAcademySession";
    private static final String IS_LOGIN = "IsLoggedIn";

    public static final String KEY_ID = "id";
    public static final String KEY_REGID = "regid";
    public static final String KEY_LOGGEDINKEY = "loggedinkey";

    SharedPreferences pref;

    public SessionManagement(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes with commit, so the values are on disk before callers navigate away.
     */
    public void createLoginSession(String id, String regid, String loggedinkey) {
        pref.edit()
                .putBoolean(IS_LOGIN, true)
                .putString(KEY_ID, id)
                .putString(KEY_REGID, regid)
                .putString(KEY_LOGGEDINKEY, loggedinkey)
                .commit();
    }

    /**
     * Values never written come back as null under their keys.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_ID, pref.getString(KEY_ID, null));
        user.put(KEY_REGID, pref.getString(KEY_REGID, null));
        user.put(KEY_LOGGEDINKEY, pref.getString(KEY_LOGGEDINKEY, null));
        return user;
    }

    /**
     * Clears the session only; the callers open Login themselves.
     */
    public void logoutUser() {
        pref.edit().clear().commit();
    }

    /**
     * Returns false after logoutUser and before any login.
     */
    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }
}
