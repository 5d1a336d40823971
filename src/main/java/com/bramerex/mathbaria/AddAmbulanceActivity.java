/*
 * Collects a driver name, phone, location and type from four text fields and submits them as a new
 * ambulance entry, together with the stored user id. onCreate binds the views and wires the submit
 * button. submit checks the input and then makes one asynchronous ApiService call. Its callback
 * closes the screen on success, or leaves it open with a toast so the user can try again. The user
 * id is read from the "AuthPrefs" preferences that LoginActivity writes.
 */
package com.bramerex.mathbaria;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.bramerex.mathbaria.api.ApiService;
import com.bramerex.mathbaria.api.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAmbulanceActivity extends AppCompatActivity {
    private TextInputEditText driverNameInput, phoneInput, locationInput, typeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ambulance);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("অ্যাম্বুলেন্স যোগ করুন");

        driverNameInput = findViewById(R.id.driverNameInput);
        phoneInput = findViewById(R.id.phoneInput);
        locationInput = findViewById(R.id.locationInput);
        typeInput = findViewById(R.id.typeInput);

        findViewById(R.id.submitButton).setOnClickListener(v -> submit());
    }

    private void submit() {
        // All four values are trimmed first, so a field holding only spaces counts as empty and
        // blocks the request.
        String driverName = driverNameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String location = locationInput.getText().toString().trim();
        String type = typeInput.getText().toString().trim();
        if (driverName.isEmpty() || phone.isEmpty() || location.isEmpty() || type.isEmpty()) {
            Toast.makeText(this, "সব তথ্য পূরণ করুন", Toast.LENGTH_SHORT).show();
            return;
        }
        // Falls back to "0" when no login has stored a user id; the value is sent to the server as
        // it is.
        String userId = getSharedPreferences("AuthPrefs", MODE_PRIVATE).getString("user_id", "0");

        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        apiService.addAmbulance(driverName, phone, location, type, userId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // Retrofit leaves body null for a non-2xx status or a reply it cannot parse, so
                // those cases also take the else branch. Success needs a "success" field whose
                // value is JSON true.
                if (body != null && body.has("success") && body.get("success").getAsBoolean()) {
                    Toast.makeText(AddAmbulanceActivity.this, "সফলভাবে যোগ করা হয়েছে", Toast.LENGTH_SHORT).show();
                    // Closing returns to the screen that opened this form, and the entered values
                    // are discarded.
                    finish();
                } else {
                    // Prefers the server's own "message" text; the fixed fallback covers a null
                    // body or a body without that field.
                    Toast.makeText(AddAmbulanceActivity.this, body != null && body.has("message")
                            ? body.get("message").getAsString() : "যোগ করতে সমস্যা হয়েছে", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Runs on transport failures such as no connection or a timeout. The form keeps
                // its values, so pressing submit again retries.
                Toast.makeText(AddAmbulanceActivity.this, "নেটওয়ার্ক সমস্যা", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back button and returns to the previous screen, not
        // to a fixed parent.
        onBackPressed();
        return true;
    }
}
