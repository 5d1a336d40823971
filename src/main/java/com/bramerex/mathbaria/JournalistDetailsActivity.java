/*
 * Fills a detail screen from intent extras alone, with no network call of its own, and offers a
 * button that opens the dialer with the journalist's phone number. Each text field shows a fixed
 * label prefix followed by its value. The photo is loaded by Glide from the image path extra, with
 * a drawable placeholder.
 */
package com.bramerex.mathbaria;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;

/**
 * Shows one journalist from the string extras JournalistAdapter puts.
 */
public class JournalistDetailsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journalist_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("সাংবাদিকের বিবরণ");

        Intent intent = getIntent();
        // Kept in a local because the call button's click handler reads it later.
        String phone = intent.getStringExtra("phone");
        String imagePath = intent.getStringExtra("image_path");

        TextView nameText = findViewById(R.id.nameText);
        TextView phoneText = findViewById(R.id.phoneText);
        TextView mediaHouseText = findViewById(R.id.mediaHouseText);
        TextView designationText = findViewById(R.id.designationText);
        TextView locationText = findViewById(R.id.locationText);
        ImageView journalistImage = findViewById(R.id.journalistImage);
        MaterialButton callButton = findViewById(R.id.callButton);

        nameText.setText(intent.getStringExtra("name"));
        // String concatenation turns an absent extra into the text "null" after the label; this
        // applies to each labelled field below.
        phoneText.setText("ফোন: " + phone);
        mediaHouseText.setText("মিডিয়া: " + intent.getStringExtra("media_house"));
        designationText.setText("পদবী: " + intent.getStringExtra("designation"));
        locationText.setText("ঠিকানা: " + intent.getStringExtra("location"));

        // A null or empty path skips Glide and sets the placeholder directly. Otherwise the
        // placeholder shows while the image loads, and again if the load fails.
        if (imagePath != null && !imagePath.isEmpty()) {
            Glide.with(this)
                    .load(imagePath)
                    .placeholder(R.drawable.image_placeholder_bg)
                    .error(R.drawable.image_placeholder_bg)
                    .into(journalistImage);
        } else {
            journalistImage.setImageResource(R.drawable.image_placeholder_bg);
        }

        // ACTION_DIAL only fills in the dialer, so no call permission is needed.
        callButton.setOnClickListener(v -> {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // The number is appended to the tel: scheme as it is, without encoding.
            callIntent.setData(Uri.parse("tel:" + phone));
            startActivity(callIntent);
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts as back.
        onBackPressed();
        return true;
    }
}
