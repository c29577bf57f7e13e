/*
 * Tests the Login screen through its real fields and button. A good login saves the user's session
 * and starts the screen named by redirectTo, or the Dashboard as a new task when redirectTo is
 * empty; empty fields are marked, and wrong credentials show the server's message. loginScreen
 * only clicks and returns, so each test chooses what to wait for. The saved key is checked by
 * loading a logged-in list with it.
 */
package com.cyvania.pathfinderacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class LoginTest extends AppTestSupport {

    /**
     * Unlike logIn it does not wait for Login to finish, so failing logins can be tested as well.
     */
    static Login loginScreen(String redirectTo, String username, String password) {
        Login login = open(Login.class, new Intent().putExtra("redirectTo", redirectTo));
        ((EditText) login.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void aGoodLoginKeepsTheSessionAndGoesWhereRedirectToSays() {
        Login login = loginScreen("AllPlanList", "student1", "pass1");
        waitFor(login::isFinishing);
        assertEquals(AllPlanList.class.getName(), nextStarted(login).getComponent().getClassName());
        Map<String, String> sent = requestsTo("api/student/login").get(0);
        assertEquals("student1", sent.get("username"));
        assertEquals("pass1", sent.get("password"));

        // The finished Login still serves as the context from which SessionManagement reads the
        // saved details.
        HashMap<String, String> user = new SessionManagement(login).getUserDetails();
        assertEquals("1", user.get("id"));
        assertEquals("REG1001", user.get("regid"));
        // the kept key is the one the server accepts: a logged-in list loads
        AllPlanList plans = open(AllPlanList.class, new Intent());
        assertEquals(3, rows(plans).size());
        // The key sent with getallplan must equal the saved loggedinkey.
        assertEquals(user.get("loggedinkey"), requestsTo("api/plan/getallplan").get(0).get("loggedinkey"));

        // With an empty redirectTo the Dashboard is started with NEW_TASK and CLEAR_TASK, so Back
        // does not return to Login.
        Login again = loginScreen("", "student2", "pass2");
        Intent dashboard = waitForNext(again);
        assertEquals(Dashboard.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, dashboard.getFlags());
        // The second login replaces the first user's saved details.
        assertEquals("2", new SessionManagement(login).getUserDetails().get("id"));
    }

    @Test
    public void emptyFieldsAreMarkedAndWrongCredentialsShowTheServersMessage() {
        Login empty = loginScreen("", "", "");
        assertNotNull(((EditText) empty.findViewById(R.id.txtUsername)).getError());
        assertNotNull(((EditText) empty.findViewById(R.id.txtPassword)).getError());
        Login noPassword = loginScreen("", "student1", "");
        assertNull(((EditText) noPassword.findViewById(R.id.txtUsername)).getError());
        assertNotNull(((EditText) noPassword.findViewById(R.id.txtPassword)).getError());
        // While any field is empty, no login request is sent.
        assertEquals(0, requestsTo("api/student/login").size());

        Login wrong = loginScreen("", "student1", "wrong");
        assertEquals("Invalid username or password.", messageOf(waitForAlert()));
        assertFalse(new SessionManagement(wrong).isLoggedIn());
        assertFalse(wrong.isFinishing());
        assertTrue(requestsTo("api/student/login").size() == 1);
    }
}
