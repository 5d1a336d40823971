/*
 * Shows one lawyer's profile, fetched from the server by the id that the launching intent carries.
 * onCreate binds the views and checks the "lawyer_id" extra, then loadLawyerDetails enqueues a
 * Retrofit call. Its callback maps the "data" object to a Lawyer with Gson and hands it to
 * displayLawyerDetails. On a bad response, a non-success status or a network failure, the callback
 * shows a toast and closes the screen. showLoading toggles between the loading view and the
 * content view while the request is pending.
 */
package com.bramerex.mathbaria.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bramerex.mathbaria.R;
import com.bramerex.mathbaria.adapters.ImageSliderAdapter;
import com.bramerex.mathbaria.api.RetrofitClient;
import com.bramerex.mathbaria.api.ApiService;
import com.bramerex.mathbaria.models.Lawyer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LawyerDetailsActivity extends AppCompatActivity {
    /**
     * The view fields below are bound once in onCreate; the request callback and
     * displayLawyerDetails use them later, so binding must come before loadLawyerDetails runs.
     */
    private ViewPager2 imageSlider;
    private TextView nameTextView;
    private TextView experienceTextView;
    private TextView addressTextView;
    private TextView descriptionTextView;
    private ExtendedFloatingActionButton callButton;
    private View loadingView;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lawyer_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("আইনজীবীর বিস্তারিত");

        imageSlider = findViewById(R.id.imageSlider);
        nameTextView = findViewById(R.id.nameTextView);
        experienceTextView = findViewById(R.id.experienceTextView);
        addressTextView = findViewById(R.id.addressTextView);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        callButton = findViewById(R.id.callButton);
        loadingView = findViewById(R.id.loadingView);
        contentView = findViewById(R.id.contentView);

        // -1 is the default when the extra is absent. A missing id and an id explicitly passed as
        // -1 are treated the same way: a toast appears and the screen closes before any request is
        // made.
        int lawyerId = getIntent().getIntExtra("lawyer_id", -1);
        if (lawyerId == -1) {
            Toast.makeText(this, "আইনজীবীর তথ্য পাওয়া যায়নি", Toast.LENGTH_SHORT).show();
            finish();
            // Without this return, loadLawyerDetails would still start a request for a screen that
            // is already finishing.
            return;
        }

        loadLawyerDetails(lawyerId);
    }

    private void loadLawyerDetails(int lawyerId) {
        // The content stays hidden until one of the two callbacks calls showLoading(false).
        showLoading(true);
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        Call<JsonObject> call = apiService.getLawyerDetails(lawyerId);

        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so the callbacks can touch views directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                showLoading(false);
                // A non-2xx code or an empty body skips all parsing and closes the screen with the
                // generic message.
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject jsonObject = response.body();
                    
                    // Success requires "status" to equal exactly "success"; a missing key or any
                    // other value falls to the else branch, which prefers the server's "message"
                    // when present.
                    if (jsonObject.has("status") && jsonObject.get("status").getAsString().equals("success")) {
                        JsonObject data = jsonObject.getAsJsonObject("data");
                        
                        // Parse complete lawyer object
                        Gson gson = new Gson();
                        // Which JSON keys fill which Lawyer fields is decided by the Lawyer class,
                        // not here.
                        Lawyer lawyer = gson.fromJson(data, Lawyer.class);
                        
                        displayLawyerDetails(lawyer);
                    } else {
                        String errorMessage = "আইনজীবীর তথ্য লোড করতে সমস্যা হয়েছে";
                        if (jsonObject.has("message")) {
                            errorMessage = jsonObject.get("message").getAsString();
                        }
                        Toast.makeText(LawyerDetailsActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(LawyerDetailsActivity.this, 
                        "আইনজীবীর তথ্য লোড করতে সমস্যা হয়েছে", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showLoading(false);
                Toast.makeText(LawyerDetailsActivity.this, 
                    "নেটওয়ার্ক সমস্যা! দয়া করে আবার চেষ্টা করুন", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void displayLawyerDetails(Lawyer lawyer) {
        // Set text values
        nameTextView.setText(lawyer.getName());
        // The experience value is concatenated before the suffix text, so a value of 5 shows as
        // "5" followed by the suffix.
        experienceTextView.setText(lawyer.getExperience() + " বছরের অভিজ্ঞতা");
        addressTextView.setText(lawyer.getAddress());
        descriptionTextView.setText(lawyer.getDescription());

        // Setup image slider
        if (lawyer.getImageUrls() != null && !lawyer.getImageUrls().isEmpty()) {
            ImageSliderAdapter adapter = new ImageSliderAdapter(this, lawyer.getImageUrls());
            imageSlider.setAdapter(adapter);
        }

        // Setup call button
        callButton.setOnClickListener(v -> {
            // The phone number is read from the captured lawyer at click time; with a null or
            // empty number, the click does nothing.
            String phoneNumber = lawyer.getPhone();
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call-phone
                // permission is involved and the user still places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }
        });
    }

    private void showLoading(boolean show) {
        // The two views are always opposite: loading visible means content gone, and the reverse.
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        contentView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow behaves like Back and returns to whichever screen opened this one.
        onBackPressed();
        return true;
    }
}
