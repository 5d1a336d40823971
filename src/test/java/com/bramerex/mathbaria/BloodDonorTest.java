/*
 * Robolectric tests for the blood donor list, filters, details, photo loading and add form, each
 * driven by canned portal replies. Listing tests share one approved donor record, D, and then
 * check which names the RecyclerView shows after group picks, typed groups and search queries. A
 * row tap must pass the donor to the details screen, whose call button opens the dialer. The photo
 * test checks that a row recycled for a donor without a photo is not overwritten when the earlier
 * donor's image arrives late. The add test checks that a blank field blocks the post and that a
 * full form is sent once with the user id.
 */
package com.bramerex.mathbaria;

import static com.bramerex.mathbaria.TestServer.search;
import static com.bramerex.mathbaria.TestServer.submit;
import static com.bramerex.mathbaria.TestServer.text;
import static com.bramerex.mathbaria.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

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
public class BloodDonorTest {
    /**
     * D is one approved donor with id 1, group A+ and a null image_path, and it is reused as an
     * entry in several list replies.
     */
    static final String P = "blood_donors/approved_list.php", D = "{\"id\":1,\"name\":\"রহিম\",\"phone\":\"017\",\"blood_group\":\"A+\",\"location\":\"ঢাকা\",\"status\":\"approved\",\"image_path\":null}";
    @Rule
    public TestServer portal = new TestServer();

    @Test
    public void listsDonors() {
        portal.answer(P, "{\"donors\":[" + D + "]}");
        BloodDonorActivity activity = Robolectric.buildActivity(BloodDonorActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.donorRecyclerView);
        // The single row must have been bound before its name text is read.
        TestServer.until(() -> list.getChildCount() == 1);
        assertEquals("রহিম", ((TextView) list.getChildAt(0).findViewById(R.id.nameText)).getText().toString());
    }

    @Test // tap a row -> details from the "donor" extra, call -> dialer
    public void detailsShowDonorAndDial() {
        portal.answer(P, "{\"donors\":[" + D + "]}");
        BloodDonorActivity a = Robolectric.buildActivity(BloodDonorActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.donorRecyclerView);
        TestServer.until(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The intent started by the row click goes straight into the details activity, so every
        // label there must come from that intent's extras.
        DonorDetailsActivity d = Robolectric.buildActivity(DonorDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The four labels are joined with | so one assertion checks the name and the three
        // prefixed fields together.
        assertEquals("রহিম|রক্তের গ্রুপ: A+|ফোন: 017|ঠিকানা: ঢাকা", text(d, R.id.nameText) + "|" + text(d, R.id.bloodGroupText) + "|" + text(d, R.id.phoneText) + "|" + text(d, R.id.locationText));
        d.findViewById(R.id.callButton).performClick();
        Intent dial = shadowOf(d).getNextStartedActivity();
        // Tapping call must open the dialer with the donor's number, not place the call.
        assertEquals(Intent.ACTION_DIAL + " tel:017", dial.getAction() + " " + dial.getDataString());
    }

    @Test // null field skipped; group picked, "সব গ্রুপ", typed " B+ " vs " b+ "; search on name/location
    public void filtersByGroupAndSearch() {
        // The second donor's group " b+ " has spaces and lower case. The third has a null location
        // and must be skipped, so only রহিম and করিম appear.
        portal.answer(P, "{\"donors\":[" + D + ",{\"name\":\"করিম\",\"phone\":\"018\",\"blood_group\":\" b+ \",\"location\":\"খুলনা\"},{\"name\":\"নাল\",\"phone\":\"019\",\"blood_group\":\"A+\",\"location\":null}]}");
        BloodDonorActivity a = Robolectric.buildActivity(BloodDonorActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.donorRecyclerView);
        AutoCompleteTextView group = a.findViewById(R.id.bloodGroupFilter);
        SearchView sv = search(a);
        TestServer.until(() -> texts(list, R.id.nameText).equals("রহিম,করিম,"));
        // Drop-down entry 1 narrows the list to রহিম, whose group is A+, and entry 0 restores both
        // names.
        for (int pick : new int[]{1, 0}) {
            group.showDropDown();
            TestServer.idle();
            group.setListSelection(pick);
            TestServer.idle();
            group.performCompletion();
            TestServer.until(() -> texts(list, R.id.nameText).equals(pick == 1 ? "রহিম," : "রহিম,করিম,"));
        }
        // খুলনা matches only করিম's location.
        sv.setQuery("খুলনা", false);
        TestServer.until(() -> texts(list, R.id.nameText).equals("করিম,"));
        sv.setQuery("রহিম", false);
        TestServer.until(() -> texts(list, R.id.nameText).equals("রহিম,"));
        // With the query cleared, the typed group " B+ " must still match করিম's stored " b+ ", so
        // the filter compares groups without surrounding spaces and without case.
        group.setText(" B+ ");
        sv.setQuery("", false);
        TestServer.until(() -> texts(list, R.id.nameText).equals("করিম,"));
    }

    @Test // the row reused for a donor without photo keeps its placeholder when the earlier photo arrives
    public void reusedRowKeepsPlaceholder() throws Exception {
        // করিম comes first and has a photo, so the first row starts loading k.png before the
        // search rebinds that row to রহিম.
        portal.answer(P, "{\"donors\":[{\"name\":\"করিম\",\"phone\":\"018\",\"blood_group\":\"B+\",\"location\":\"খুলনা\",\"image_path\":\"k.png\"}," + D + "]}");
        portal.serve("/uploads/blood_donors/k.png", "src/main/res/drawable/ic_call.png", 300);
        BloodDonorActivity a = Robolectric.buildActivity(BloodDonorActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.donorRecyclerView);
        TestServer.until(() -> list.getChildCount() == 2);
        // After this search, the only row left is the one reused for রহিম, who has no image_path.
        search(a).setQuery("রহিম", false);
        TestServer.until(() -> texts(list, R.id.nameText).equals("রহিম,"));
        ImageView photo = list.getChildAt(0).findViewById(R.id.donorImageView);
        Drawable placeholder = photo.getDrawable();
        // Once the k.png request completes, the late image must not land in the row that now shows
        // রহিম.
        portal.settle("/uploads/blood_donors/k.png");
        // assertSame requires the very same placeholder Drawable, not just an equal-looking one.
        assertSame(placeholder, photo.getDrawable());
    }

    @Test
    public void serverErrorShowsInEmptyView() {
        // The status code is 500 while the body is valid JSON, so the error must come from the
        // status and not from parsing.
        portal.answer(P, 500, "{}");
        BloodDonorActivity a = Robolectric.buildActivity(BloodDonorActivity.class).setup().get();
        // The error text goes into the empty view instead of a toast.
        TestServer.until(() -> text(a, R.id.emptyView).equals("সার্ভার এরর"));
    }

    @Test // a blank field sends nothing; the full form is posted with user_id and closes
    public void addsDonor() throws Exception {
        TestServer.logIn("7");
        portal.answer("blood_donors/add.php", "{\"success\":true}");
        AddDonorActivity a = submit(Robolectric.buildActivity(AddDonorActivity.class).setup().get(),
                new int[]{R.id.nameInput, R.id.phoneInput, R.id.bloodGroupInput, R.id.locationInput}, "রহিম", "017", "A+", " ");
        assertEquals("সব তথ্য পূরণ করুন", ShadowToast.getTextOfLatestToast());
        // Only the location is refilled; the other three fields keep their earlier values.
        submit(a, new int[]{R.id.locationInput}, "ঢাকা");
        // Fields are posted in form order, with user_id=7 appended last.
        assertEquals("name=রহিম&phone=017&blood_group=A+&location=ঢাকা&user_id=7", TestServer.form(portal.request("blood_donors/add.php")));
        TestServer.until(a::isFinishing);
        // One request in total proves that the refused submit sent nothing.
        assertEquals(1, portal.count("blood_donors/add.php"));
    }
}
