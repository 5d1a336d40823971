/*
 * Robolectric tests for the lawyer list, details and add screens. Replies use a status field and a
 * data envelope; L is the shared lawyer record. The list test checks that a row tap passes the
 * lawyer's numeric id. The details tests check that the id goes out as a query parameter and that
 * the fields are shown. They also check that a missing id closes the screen without any request,
 * and that a non-success status closes it after toasting the server's message. The add test checks
 * the posted form order with the user id last.
 */
package com.bramerex.mathbaria;

import static com.bramerex.mathbaria.TestServer.submit;
import static com.bramerex.mathbaria.TestServer.text;
import static com.bramerex.mathbaria.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerex.mathbaria.activities.AddLawyerActivity;
import com.bramerex.mathbaria.activities.LawyerDetailsActivity;
import com.bramerex.mathbaria.activities.LawyerListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LawyerTest {
    /**
     * L is lawyer id 3 with experience "5" and an empty image_urls array.
     */
    static final String L = "{\"id\":3,\"name\":\"রহিম\",\"phone\":\"017\",\"experience\":\"5\",\"address\":\"ঢাকা\",\"description\":\"দেওয়ানি\",\"image_urls\":[]}";
    @Rule
    public TestServer portal = new TestServer();

    /**
     * Builds the details screen with the lawyer_id int extra that it reads.
     */
    static LawyerDetailsActivity details(int id) {
        return Robolectric.buildActivity(LawyerDetailsActivity.class, new Intent().putExtra("lawyer_id", id)).setup().get();
    }

    @Test // a row opens the details with its id
    public void listsLawyers() {
        // The list reply wraps its entries in a data array next to status "success".
        portal.answer("lawyers/list.php", "{\"status\":\"success\",\"data\":[" + L + "]}");
        LawyerListActivity a = Robolectric.buildActivity(LawyerListActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        TestServer.until(() -> texts(list, R.id.nameText).equals("রহিম,"));
        list.getChildAt(0).performClick();
        // getIntExtra falls back to 0, so 3 proves the row passed its lawyer's id.
        assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("lawyer_id", 0));
    }

    @Test
    public void detailsLoadById() {
        portal.answer("lawyers/details.php", "{\"status\":\"success\",\"data\":" + L + "}");
        LawyerDetailsActivity d = details(3);
        // The id travels as a query parameter of the details request.
        assertEquals("3", portal.request("lawyers/details.php").getRequestUrl().queryParameter("id"));
        TestServer.until(() -> text(d, R.id.nameTextView).equals("রহিম"));
        // Experience "5" is shown with a years-of-experience suffix, not bare.
        assertEquals("5 বছরের অভিজ্ঞতা", text(d, R.id.experienceTextView));
    }

    @Test // no lawyer_id closes at once; a non-"success" status toasts the server's message
    public void detailsErrorsClose() {
        // Without the lawyer_id extra, the screen must close during setup.
        assertTrue(Robolectric.buildActivity(LawyerDetailsActivity.class).setup().get().isFinishing());
        // No request may be sent when the id is missing; this is checked before any reply is set.
        assertEquals(0, portal.count("lawyers/details.php"));
        // A status other than success must toast the message field and close the screen.
        portal.answer("lawyers/details.php", "{\"status\":\"error\",\"message\":\"পাওয়া যায়নি\"}");
        LawyerDetailsActivity d = details(3);
        TestServer.until(d::isFinishing);
        assertEquals("পাওয়া যায়নি", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsLawyer() throws Exception {
        TestServer.logIn("7");
        portal.answer("lawyers/add.php", "{\"status\":\"success\"}");
        AddLawyerActivity a = submit(Robolectric.buildActivity(AddLawyerActivity.class).setup().get(),
                new int[]{R.id.nameInput, R.id.phoneInput, R.id.experienceInput, R.id.addressInput, R.id.descriptionInput}, "রহিম", "017", "5", "ঢাকা", "দেওয়ানি");
        // Fields are posted in form order, with user_id=7 appended last.
        assertEquals("name=রহিম&phone=017&experience=5&address=ঢাকা&description=দেওয়ানি&user_id=7", TestServer.form(portal.request("lawyers/add.php")));
        TestServer.until(a::isFinishing);
    }
}
