/*
 * Shows one rental listing from Intent extras: rent, phone, location, description and a list of
 * image URLs. The text goes into views, the images into a swipeable slider, and a button opens the
 * phone dialer. Callers must put each value under the EXTRA_ keys declared here. onCreate reads
 * them once and keeps only the phone number in a field, which makePhoneCall reads later when the
 * call button is tapped.
 */
package com.bramerex.mathbaria.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.bramerex.mathbaria.R;
import com.bramerex.mathbaria.adapters.ImageSliderAdapter;

import java.util.ArrayList;

public class ToletDetailsActivity extends AppCompatActivity {
    /**
     * Keys a starting activity must use when putting extras. The rent is a raw amount formatted
     * here, and the image URLs are an ArrayList of strings.
     */
    public static final String EXTRA_PHONE = "extra_phone";
    public static final String EXTRA_MONTHLY_RENT = "extra_monthly_rent";
    public static final String EXTRA_LOCATION = "extra_location";
    public static final String EXTRA_DESCRIPTION = "extra_description";
    public static final String EXTRA_IMAGE_URLS = "extra_image_urls";
    
    /**
     * Kept past onCreate because the call button's listener reads it later; it is null if the
     * extra was absent.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tolet_details);

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar here only because setSupportActionBar was called
        // just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("টুলেট বিবরণ");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        // Get data from intent
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra(EXTRA_PHONE);
        // The rent extra is inserted into the price_per_month string resource, so the caller
        // passes only the amount and not the surrounding text.
        String rent = getString(R.string.price_per_month, intent.getStringExtra(EXTRA_MONTHLY_RENT));
        String location = intent.getStringExtra(EXTRA_LOCATION);
        String description = intent.getStringExtra(EXTRA_DESCRIPTION);
        ArrayList<String> imageUrls = intent.getStringArrayListExtra(EXTRA_IMAGE_URLS);

        // Initialize views
        ViewPager2 viewPager = findViewById(R.id.viewPager);
        // Each view id must exist in activity_tolet_details, or the setText calls below fail on a
        // null view.
        TextView rentText = findViewById(R.id.rentText);
        TextView phoneText = findViewById(R.id.phoneText);
        TextView locationText = findViewById(R.id.locationText);
        TextView descriptionText = findViewById(R.id.descriptionText);
        ExtendedFloatingActionButton callButton = findViewById(R.id.callButton);

        // Set data
        rentText.setText(rent);
        phoneText.setText(phoneNumber);
        locationText.setText(location);
        descriptionText.setText(description);

        // Setup image slider
        if (imageUrls != null && !imageUrls.isEmpty()) {
            // With no URLs the pager gets no adapter and stays blank, instead of handing the
            // adapter a null or empty list.
            ImageSliderAdapter adapter = new ImageSliderAdapter(this, imageUrls);
            viewPager.setAdapter(adapter);
        }

        // Setup call button
        callButton.setOnClickListener(v -> makePhoneCall());
    }

    private void makePhoneCall() {
        // A null or empty number makes the button do nothing. ACTION_DIAL only opens the dialer
        // with the number filled in and does not place the call.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled like the back button;
        // any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
