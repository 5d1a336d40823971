package com.bramerex.mathbaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BloodDonorTest {
    @Rule
    public TestServer portal = new TestServer();

    @Test
    public void listsDonors() {
        portal.answer("blood_donors/approved_list.php", "{\"donors\":[{\"id\":1,\"name\":\"রহিম\",\"phone\":\"017\",\"blood_group\":\"A+\",\"location\":\"ঢাকা\",\"status\":\"approved\",\"image_path\":null}]}");
        BloodDonorActivity activity = Robolectric.buildActivity(BloodDonorActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.donorRecyclerView);
        TestServer.until(() -> list.getChildCount() == 1);
        assertEquals("রহিম", ((TextView) list.getChildAt(0).findViewById(R.id.nameText)).getText().toString());
    }
}
