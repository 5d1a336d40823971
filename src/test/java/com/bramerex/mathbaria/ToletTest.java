/*
 * Robolectric tests of the to-let screens against the HTTPS server that the TestServer rule starts
 * before each test and shuts down after it. Each test sets the answer for one API path, builds an
 * activity, and runs the main looper until the expected rows, toast or request appear. It then
 * checks the grid, the extras handed to the details screen, search filtering, offline behaviour,
 * or the decoded form body of an add request.
 */
package com.bramerex.mathbaria;

import static com.bramerex.mathbaria.TestServer.search;
import static com.bramerex.mathbaria.TestServer.submit;
import static com.bramerex.mathbaria.TestServer.text;
import static com.bramerex.mathbaria.TestServer.texts;
import static com.bramerex.mathbaria.activities.ToletDetailsActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerex.mathbaria.activities.AddToletActivity;
import com.bramerex.mathbaria.activities.ToletDetailsActivity;
import com.bramerex.mathbaria.activities.ToletListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ToletTest {
    /**
     * P is the list path under /api/ and T its body: two rows shown in this order, ঢাকা then
     * খুলনা, the first with one image URL and the second with none.
     */
    static final String P = "tolets/list.php", T = "{\"success\":true,\"tolets\":[{\"id\":1,\"phone\":\"017\",\"monthly_rent\":\"5000\",\"location\":\"ঢাকা\",\"description\":\"দুই রুম\",\"image_urls\":[\"https://portal.example/t.jpg\"]},"
            + "{\"id\":2,\"phone\":\"018\",\"monthly_rent\":\"3000\",\"location\":\"খুলনা\",\"description\":\"বাজারের পাশে\",\"image_urls\":[]}]}";
    @Rule
    public TestServer portal = new TestServer();

    /**
     * Runs the looper for up to ten seconds until the shown rows' locations read exactly
     * "ঢাকা,খুলনা,", so child 0 is then the row with id 1.
     */
    RecyclerView grid(ToletListActivity a) {
        RecyclerView grid = a.findViewById(R.id.recyclerView);
        TestServer.until(() -> texts(grid, R.id.locationText).equals("ঢাকা,খুলনা,"));
        return grid;
    }

    @Test // a card hands all five extras on; details show the formatted rent
    public void gridOpensDetails() {
        portal.answer(P, T);
        ToletListActivity a = Robolectric.buildActivity(ToletListActivity.class).setup().get();
        grid(a).getChildAt(0).performClick();
        // The intent started by the click is reused to build the details screen, so that screen
        // reads exactly the extras the grid sent.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("017 5000 ঢাকা দুই রুম [https://portal.example/t.jpg]", i.getStringExtra(EXTRA_PHONE) + " " + i.getStringExtra(EXTRA_MONTHLY_RENT) + " "
                + i.getStringExtra(EXTRA_LOCATION) + " " + i.getStringExtra(EXTRA_DESCRIPTION) + " " + i.getStringArrayListExtra(EXTRA_IMAGE_URLS));
        ToletDetailsActivity d = Robolectric.buildActivity(ToletDetailsActivity.class, i).setup().get();
        // The rent is expected as the price_per_month string formatted with "5000", not the raw
        // extra.
        assertEquals(d.getString(R.string.price_per_month, "5000") + " 017", text(d, R.id.rentText) + " " + text(d, R.id.phoneText));
    }

    @Test
    public void searchesLocationOrDescription() {
        portal.answer(P, T);
        ToletListActivity a = Robolectric.buildActivity(ToletListActivity.class).setup().get();
        RecyclerView grid = grid(a);
        SearchView sv = search(a);
        // With submit false, only the query text changes. "খুলনা" must keep row 2 by its location,
        // and "দুই" must keep row 1 by its description "দুই রুম".
        sv.setQuery("খুলনা", false);
        TestServer.until(() -> texts(grid, R.id.locationText).equals("খুলনা,"));
        sv.setQuery("দুই", false);
        TestServer.until(() -> texts(grid, R.id.locationText).equals("ঢাকা,"));
    }

    @Test
    public void offlineShowsNoticeAndSendsNothing() {
        // Clearing the active network before the activity is created makes the list screen start
        // offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ToletListActivity a = Robolectric.buildActivity(ToletListActivity.class).setup().get();
        assertEquals(a.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // request runs the looper for up to five seconds; null means no call reached the list path
        // in that time.
        assertNull(portal.request(P));
    }

    @Test
    public void addsTolet() throws Exception {
        // User "7" is stored in AuthPrefs, and the form body below must end with user_id=7.
        TestServer.logIn("7");
        portal.answer("tolets/add.php", "{\"success\":true}");
        AddToletActivity a = submit(Robolectric.buildActivity(AddToletActivity.class).setup().get(),
                new int[]{R.id.phoneInput, R.id.rentInput, R.id.locationInput, R.id.descriptionInput}, "017", "5000", "ঢাকা", "দুই রুম");
        // form URL-decodes the whole body, so spaces and Bangla text are compared as typed, in the
        // order the fields were sent.
        assertEquals("phone=017&monthly_rent=5000&location=ঢাকা&description=দুই রুম&user_id=7", TestServer.form(portal.request("tolets/add.php")));
        // Fails the test unless the screen finishes within ten seconds of the success answer.
        TestServer.until(a::isFinishing);
    }
}
