/*
 * Robolectric tests for the login screen. It is built with a return target and a product_id extra,
 * so a successful login must store the session and move on to that target. The success test checks
 * the posted phone and password, the is_logged_in flag and user_id in AuthPrefs, and that
 * product_id is forwarded. The refusal test checks that an empty field sends nothing, and that a
 * server refusal shows its message, writes no preferences and keeps the screen open.
 */
package com.bramerex.mathbaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.bramerex.mathbaria.activities.MessageListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public TestServer portal = new TestServer();
    /**
     * Mode 0 is Context.MODE_PRIVATE; these are the preferences the login screen writes to.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AuthPrefs", 0);
    /**
     * Field initializers run for each test instance, so every test gets a fresh login screen aimed
     * at MessageListActivity with product_id 5.
     */
    private final LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent()
            .putExtra("return_activity", MessageListActivity.class.getName()).putExtra("product_id", 5)).setup().get();

    /**
     * Fills both inputs and presses the login button in one step.
     */
    private void logIn(String phone, String password) {
        ((TextView) a.findViewById(R.id.phoneInput)).setText(phone);
        ((TextView) a.findViewById(R.id.passwordInput)).setText(password);
        a.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void logsInAndGoesOn() throws Exception {
        portal.answer("auth/login.php", "{\"success\":true,\"user_id\":\"7\"}");
        logIn("017", "pw");
        TestServer.until(a::isFinishing);
        assertEquals("phone=017&password=pw", TestServer.form(portal.request("auth/login.php")));
        // The login flag and the server's user_id must both be stored on success.
        assertEquals(true, prefs.getBoolean("is_logged_in", false));
        assertEquals("7", prefs.getString("user_id", null));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), next.getComponent().getClassName());
        // product_id 5 must be carried from the login intent to the next screen.
        assertEquals(5, next.getIntExtra("product_id", 0));
    }

    // An empty field sends nothing; a refusal shows the server's message and stores nothing.
    @Test
    public void refusedOrIncompleteLoginStoresNothing() {
        portal.answer("auth/login.php", "{\"success\":false,\"message\":\"ভুল পাসওয়ার্ড\"}");
        // An empty password must be refused locally with a toast.
        logIn("017", "");
        assertEquals("সব তথ্য পূরণ করুন", ShadowToast.getTextOfLatestToast());
        logIn("017", "x");
        TestServer.until(() -> "ভুল পাসওয়ার্ড".equals(ShadowToast.getTextOfLatestToast()));
        // One request in total shows that only the second attempt reached the server.
        assertEquals(1, portal.count("auth/login.php"));
        // A refusal leaves both preference keys unset and the screen open.
        assertFalse(prefs.contains("is_logged_in") || prefs.contains("user_id") || a.isFinishing());
    }
}
