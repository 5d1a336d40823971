/*
 * Shows one donor passed in the starting intent and closes at once when none was passed. It fills
 * the text fields, loads the photo with Glide, falling back to a placeholder, and lets the user
 * open the phone dialer with the donor's number.
 */
package com.bramerex.mathbaria;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.bramerex.mathbaria.models.BloodDonor;

public class DonorDetailsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donor_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("রক্তদাতার বিবরণ");

        // The donor arrives as a Serializable extra under the key "donor".
        BloodDonor donor = (BloodDonor) getIntent().getSerializableExtra("donor");
        if (donor == null) {
            // finish does not stop this method, so the return below is what keeps the code after
            // it from running with a null donor.
            finish();
            return;
        }

        TextView nameText = findViewById(R.id.nameText);
        TextView bloodGroupText = findViewById(R.id.bloodGroupText);
        TextView phoneText = findViewById(R.id.phoneText);
        TextView locationText = findViewById(R.id.locationText);
        ImageView donorImage = findViewById(R.id.donorImageView);
        MaterialButton callButton = findViewById(R.id.callButton);

        nameText.setText(donor.getName());
        bloodGroupText.setText("রক্তের গ্রুপ: " + donor.getBloodGroup());
        phoneText.setText("ফোন: " + donor.getPhone());
        locationText.setText("ঠিকানা: " + donor.getLocation());

        // Load donor image, falling back to the placeholder
        String imagePath = donor.getImagePath();
        if (imagePath != null && !imagePath.isEmpty()) {
            donorImage.setVisibility(View.VISIBLE);
            
            try {
                // The placeholder shows while loading and also on load failure. The timeout is
                // 60000 ms, that is 60 seconds.
                Glide.with(this)
                    .load(imagePath)
                    .placeholder(R.drawable.image_placeholder_bg)
                    .error(R.drawable.image_placeholder_bg)
                    .timeout(60000)
                    .into(donorImage);
            } catch (Exception e) {
                // Only errors thrown while setting up the request land here. Failed downloads are
                // handled by error() above.
                e.printStackTrace();
                donorImage.setImageResource(R.drawable.image_placeholder_bg);
            }
        } else {
            donorImage.setVisibility(View.VISIBLE);
            donorImage.setImageResource(R.drawable.image_placeholder_bg);
        }

        callButton.setOnClickListener(v -> {
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still has
            // to press call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + donor.getPhone()));
            startActivity(callIntent);
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the back button.
        onBackPressed();
        return true;
    }
}
