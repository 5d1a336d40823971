/*
 * Robolectric tests for the ambulance list and add screens, run on a fixed 411 by 891 dp screen,
 * with each server reply set per path through the portal rule before the activity starts. The list
 * test loads two entries and then feeds search queries, checking which driver names remain. A
 * record that lacks the type key must end in a load-error toast instead of a row. Adding is
 * checked twice: logged out, the button routes to login with the add screen as the return target;
 * logged in, the posted form carries the typed fields followed by the stored user id.
 */
package com.bramerex.mathbaria;

import static com.bramerex.mathbaria.TestServer.search;
import static com.bramerex.mathbaria.TestServer.submit;
import static com.bramerex.mathbaria.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AmbulanceTest {
    /**
     * Path of the approved-list request that both listing tests answer.
     */
    static final String P = "ambulances/approved_list.php";
    @Rule
    public TestServer portal = new TestServer();

    @Test // search matches name, location or type (any case), not phone
    public void listsAndSearches() {
        portal.answer(P, "{\"ambulances\":[{\"driver_name\":\"করিম\",\"phone\":\"018\",\"location\":\"ঢাকা\",\"type\":\"AC\"},{\"driver_name\":\"রহিম\",\"phone\":\"019\",\"location\":\"খুলনা\",\"type\":\"ICU\"}]}");
        AmbulanceActivity a = Robolectric.buildActivity(AmbulanceActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.ambulanceRecyclerView);
        // The expected order করিম then রহিম is the order of the reply, so the list keeps server
        // order; each name is followed by a comma in the joined string.
        TestServer.until(() -> texts(list, R.id.nameText).equals("করিম,রহিম,"));
        SearchView sv = search(a);
        // Each pair is a query and the names left after it. "icu" matches type ICU despite case,
        // "ঢাকা" matches the location, and "018" is only a phone number, so the list ends empty.
        for (String[] q : new String[][]{{"icu", "রহিম,"}, {"ঢাকা", "করিম,"}, {"রহিম", "রহিম,"}, {"018", ""}}) {
            sv.setQuery(q[0], false);
            TestServer.until(() -> texts(list, R.id.nameText).equals(q[1]));
        }
    }

    @Test
    public void missingFieldShowsLoadError() {
        // The only entry has no type key, and that must count as a failed load rather than produce
        // a partial row.
        portal.answer(P, "{\"ambulances\":[{\"driver_name\":\"করিম\",\"phone\":\"018\",\"location\":\"ঢাকা\"}]}");
        Robolectric.buildActivity(AmbulanceActivity.class).setup();
        TestServer.until(() -> "ডাটা লোড করতে সমস্যা হয়েছে".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addWhileLoggedOutGoesToLogin() {
        AmbulanceActivity a = Robolectric.buildActivity(AmbulanceActivity.class).setup().get();
        // No logIn call comes before this click, so the add button must route to login rather than
        // open the form.
        a.findViewById(R.id.fabAddAmbulance).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // return_activity names the add screen so login can resume there afterwards.
        assertEquals(AddAmbulanceActivity.class.getName(), login.getStringExtra("return_activity"));
    }

    @Test
    public void addsAmbulance() throws Exception {
        TestServer.logIn("7");
        portal.answer("ambulances/add.php", "{\"success\":true}");
        AddAmbulanceActivity a = submit(Robolectric.buildActivity(AddAmbulanceActivity.class).setup().get(),
                new int[]{R.id.driverNameInput, R.id.phoneInput, R.id.locationInput, R.id.typeInput}, "করিম", "018", "ঢাকা", "AC");
        // The four typed fields are posted in form order, and user_id=7 from the earlier logIn is
        // appended last.
        assertEquals("driver_name=করিম&phone=018&location=ঢাকা&type=AC&user_id=7", TestServer.form(portal.request("ambulances/add.php")));
        // The success reply must close the add screen.
        TestServer.until(a::isFinishing);
    }
}
