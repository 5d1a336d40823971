/*
 * Robolectric tests for the journalist list and details screens. The list test loads one
 * journalist, reads the row's name and media house, and checks that a row tap starts the details
 * screen with the fields as string extras. The rebinding test binds the first row to a journalist
 * without a photo while the first journalist's image is still pending, then checks that the late
 * image leaves the placeholder alone. The details test builds the screen from hand-made extras and
 * checks each labelled field and the dial intent.
 */
package com.bramerex.mathbaria;

import static com.bramerex.mathbaria.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class JournalistTest {
    @Rule
    public TestServer portal = new TestServer();

    @Test
    public void listsJournalists() {
        portal.answer("journalists/list.php", "{\"journalists\":[{\"name\":\"রহিম\",\"phone\":\"017\",\"media_house\":\"আলো\","
                + "\"designation\":\"প্রতিনিধি\",\"location\":\"ঢাকা\",\"image_path\":null}]}");
        JournalistActivity a = Robolectric.buildActivity(JournalistActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.journalistRecyclerView);
        // The only row must exist before the activity-wide text lookups below.
        TestServer.until(() -> list.getChildCount() == 1);
        // With a single row, the activity-wide lookups for nameText and mediaHouseText can only
        // find that row.
        assertEquals("রহিম", text(a, R.id.nameText));
        assertEquals("আলো", text(a, R.id.mediaHouseText));
        list.getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(JournalistDetailsActivity.class.getName(), open.getComponent().getClassName());
        // Details receive their fields as separate string extras, not as one serialized object.
        assertEquals("আলো", open.getStringExtra("media_house"));
    }

    @Test // a row rebound to a journalist without photo keeps its placeholder when the earlier photo arrives
    public void reboundRowKeepsPlaceholder() throws Exception {
        // Here image_path is a full URL, unlike the relative file name used by donors, yet the
        // same server path is requested.
        portal.answer("journalists/list.php", "{\"journalists\":[{\"name\":\"করিম\",\"image_path\":\"https://portal.example/uploads/k.png\"},{\"name\":\"রহিম\",\"image_path\":null}]}");
        portal.serve("/uploads/k.png", "src/main/res/drawable/ic_call.png", 300);
        JournalistActivity a = Robolectric.buildActivity(JournalistActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.journalistRecyclerView);
        TestServer.until(() -> list.getChildCount() == 2);
        // The first row's holder is taken directly so it can be rebound without scrolling.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // Binding row 0 to position 1 reproduces recycling: the holder now shows রহিম, who has a
        // null image_path.
        list.getAdapter().bindViewHolder(row, 1);
        ImageView photo = row.itemView.findViewById(R.id.journalistImage);
        Drawable placeholder = photo.getDrawable();
        // The k.png load started for করিম completes only after the rebind.
        portal.settle("/uploads/k.png");
        // The photo view must still hold the same placeholder instance.
        assertSame(placeholder, photo.getDrawable());
    }

    @Test
    public void detailsShowJournalistAndDial() {
        JournalistDetailsActivity a = Robolectric.buildActivity(JournalistDetailsActivity.class, new Intent()
                .putExtra("name", "রহিম").putExtra("phone", "017").putExtra("media_house", "আলো")
                .putExtra("designation", "প্রতিনিধি").putExtra("location", "ঢাকা").putExtra("image_path", "")).setup().get();
        assertEquals("রহিম", text(a, R.id.nameText));
        // Each details field carries a Bengali label prefix ahead of the raw value.
        assertEquals("ফোন: 017", text(a, R.id.phoneText));
        assertEquals("মিডিয়া: আলো", text(a, R.id.mediaHouseText));
        assertEquals("পদবী: প্রতিনিধি", text(a, R.id.designationText));
        assertEquals("ঠিকানা: ঢাকা", text(a, R.id.locationText));
        a.findViewById(R.id.callButton).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's data is the phone number with the tel: scheme.
        assertEquals("tel:017", dial.getDataString());
    }
}
