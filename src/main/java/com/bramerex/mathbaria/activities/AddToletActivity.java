/*
 * Collects a to-let listing's phone, rent, location and description and submits them, with the
 * stored user id, through ApiService. submit checks that every trimmed field is filled, then makes
 * one asynchronous call. A reply whose "success" is true closes the screen; any other reply or a
 * network failure shows a toast and keeps the form open.
 */
package com.bramerex.mathbaria.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.bramerex.mathbaria.R;
import com.bramerex.mathbaria.api.ApiService;
import com.bramerex.mathbaria.api.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddToletActivity extends AppCompatActivity {
    private TextInputEditText phoneInput, rentInput, locationInput, descriptionInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tolet);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("টু-লেট যোগ করুন");

        phoneInput = findViewById(R.id.phoneInput);
        rentInput = findViewById(R.id.rentInput);
        locationInput = findViewById(R.id.locationInput);
        descriptionInput = findViewById(R.id.descriptionInput);

        findViewById(R.id.submitButton).setOnClickListener(v -> submit());
    }

    private void submit() {
        // All values are trimmed, so whitespace-only fields are treated as empty.
        String phone = phoneInput.getText().toString().trim();
        // Rent is kept as text and only checked for emptiness, so the server receives exactly what
        // was typed.
        String rent = rentInput.getText().toString().trim();
        String location = locationInput.getText().toString().trim();
        String description = descriptionInput.getText().toString().trim();
        if (phone.isEmpty() || rent.isEmpty() || location.isEmpty() || description.isEmpty()) {
            Toast.makeText(this, "সব তথ্য পূরণ করুন", Toast.LENGTH_SHORT).show();
            return;
        }
        // Defaults to "0" when LoginActivity has not stored a user id.
        String userId = getSharedPreferences("AuthPrefs", MODE_PRIVATE).getString("user_id", "0");

        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        apiService.addTolet(phone, rent, location, description, userId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // Retrofit gives a null body for a non-2xx status, so only a parsed reply with
                // "success" equal to JSON true counts as success.
                if (body != null && body.has("success") && body.get("success").getAsBoolean()) {
                    Toast.makeText(AddToletActivity.this, "সফলভাবে যোগ করা হয়েছে", Toast.LENGTH_SHORT).show();
                    // Closing returns to the screen that opened the form.
                    finish();
                } else {
                    // Prefers the server's "message" text over the fixed fallback.
                    Toast.makeText(AddToletActivity.this, body != null && body.has("message")
                            ? body.get("message").getAsString() : "যোগ করতে সমস্যা হয়েছে", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failures only show a toast; nothing is cleared.
                Toast.makeText(AddToletActivity.this, "নেটওয়ার্ক সমস্যা", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts as back.
        onBackPressed();
        return true;
    }
}
