/*
 * Collects a donor's name, phone, blood group and location and submits them, with the stored user
 * id, as a new blood donor entry. onCreate binds the fields and fills the blood group dropdown
 * from a resource array. submit checks the input and makes one asynchronous ApiService call. A
 * success reply closes the screen. Any other reply, or a network failure, shows a toast and keeps
 * the form open. The user id comes from the "AuthPrefs" preferences written by LoginActivity.
 */
package com.bramerex.mathbaria;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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

public class AddDonorActivity extends AppCompatActivity {
    private TextInputEditText nameInput, phoneInput, locationInput;
    private AutoCompleteTextView bloodGroupInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_donor);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("রক্তদাতা যোগ করুন");

        nameInput = findViewById(R.id.nameInput);
        phoneInput = findViewById(R.id.phoneInput);
        bloodGroupInput = findViewById(R.id.bloodGroupInput);
        locationInput = findViewById(R.id.locationInput);
        // The dropdown offers the entries of the blood_groups array resource. An
        // AutoCompleteTextView still accepts typed text that is not in the list, and submit only
        // checks that text for emptiness.
        bloodGroupInput.setAdapter(ArrayAdapter.createFromResource(this,
                R.array.blood_groups, android.R.layout.simple_dropdown_item_1line));

        findViewById(R.id.submitButton).setOnClickListener(v -> submit());
    }

    private void submit() {
        // Each value is trimmed, so whitespace-only input counts as empty and stops the request
        // before any call is made.
        String name = nameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String bloodGroup = bloodGroupInput.getText().toString().trim();
        String location = locationInput.getText().toString().trim();
        if (name.isEmpty() || phone.isEmpty() || bloodGroup.isEmpty() || location.isEmpty()) {
            Toast.makeText(this, "সব তথ্য পূরণ করুন", Toast.LENGTH_SHORT).show();
            return;
        }
        // Defaults to "0" when LoginActivity has not stored an id; that string is passed on
        // unchanged.
        String userId = getSharedPreferences("AuthPrefs", MODE_PRIVATE).getString("user_id", "0");

        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        apiService.addBloodDonor(name, phone, bloodGroup, location, userId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // A non-2xx status or an unparsable reply gives a null body in Retrofit and lands
                // in the else branch. Success requires "success" to be JSON true.
                if (body != null && body.has("success") && body.get("success").getAsBoolean()) {
                    Toast.makeText(AddDonorActivity.this, "সফলভাবে যোগ করা হয়েছে", Toast.LENGTH_SHORT).show();
                    // finish returns to the screen that opened the form; the entered data is not
                    // kept.
                    finish();
                } else {
                    // Shows the server's "message" when present, and the fixed fallback when the
                    // body is null or has no such field.
                    Toast.makeText(AddDonorActivity.this, body != null && body.has("message")
                            ? body.get("message").getAsString() : "যোগ করতে সমস্যা হয়েছে", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failures only show a toast; the fields stay filled for another
                // attempt.
                Toast.makeText(AddDonorActivity.this, "নেটওয়ার্ক সমস্যা", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like back, returning to whichever screen opened this one.
        onBackPressed();
        return true;
    }
}
