/*
 * Robolectric tests for the home screen and the privacy policy screen. The button test clicks each
 * home button in turn and checks which activity it starts, using two parallel arrays. Logged out,
 * the message button leads to login with the message list as return target. After logIn it opens
 * the message list directly. The privacy test only checks that the policy text contains its
 * Bengali title.
 */
package com.bramerex.mathbaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bramerex.mathbaria.activities.LawyerListActivity;
import com.bramerex.mathbaria.activities.MessageListActivity;
import com.bramerex.mathbaria.activities.ProductListActivity;
import com.bramerex.mathbaria.activities.ToletListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // Every home button opens its screen; messages ask for a login first.
    @Test
    public void buttonsOpenTheirScreens() {
        // ids and targets are parallel arrays, so their orders must match entry by entry.
        int[] ids = {R.id.bloodDonorButton, R.id.ambulanceButton, R.id.lawyerButton, R.id.toletButton,
                R.id.productButton, R.id.journalistButton, R.id.privacyButton, R.id.messageButton};
        Class<?>[] targets = {BloodDonorActivity.class, AmbulanceActivity.class, LawyerListActivity.class,
                ToletListActivity.class, ProductListActivity.class, JournalistActivity.class,
                PrivacyPolicyActivity.class, LoginActivity.class};
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = null;
        // Each click is checked by taking the next started intent, which keeps the clicks
        // separate.
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            started = shadowOf(a).getNextStartedActivity();
            assertEquals(targets[i].getName(), started.getComponent().getClassName());
        }
        // started holds the last intent, from the message button while logged out, so it is the
        // login screen with the message list as return target.
        assertEquals(MessageListActivity.class.getName(), started.getStringExtra("return_activity"));
        // After logging in, the same button must open the message list itself.
        TestServer.logIn("7");
        a.findViewById(R.id.messageButton).performClick();
        assertEquals(MessageListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPolicyShowsText() {
        PrivacyPolicyActivity a = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // Only a contains check on the title is made, not the full policy text.
        assertTrue(((TextView) a.findViewById(R.id.privacyText)).getText().toString().contains("প্রাইভেসি পলিসি"));
    }
}
