/*
 * Collects a lawyer's name, phone, experience, address and description and submits them, with the
 * stored user id, as a new lawyer entry. submit checks that all five trimmed fields are filled,
 * then makes one asynchronous ApiService call. Unlike the other add forms, success here is read
 * from a "status" string, not a "success" boolean. A successful reply closes the screen; anything
 * else shows a toast and keeps the form.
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

public class AddLawyerActivity extends AppCompatActivity {
    private TextInputEditText nameInput, phoneInput, experienceInput, addressInput, descriptionInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lawyer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("আইনজীবী যোগ করুন");

        nameInput = findViewById(R.id.nameInput);
        phoneInput = findViewById(R.id.phoneInput);
        experienceInput = findViewById(R.id.experienceInput);
        addressInput = findViewById(R.id.addressInput);
        descriptionInput = findViewById(R.id.descriptionInput);

        findViewById(R.id.submitButton).setOnClickListener(v -> submit());
    }

    private void submit() {
        // Trimming first means a field of only spaces counts as empty; experience is free text and
        // is only checked for emptiness.
        String name = nameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String experience = experienceInput.getText().toString().trim();
        String address = addressInput.getText().toString().trim();
        String description = descriptionInput.getText().toString().trim();
        if (name.isEmpty() || phone.isEmpty() || experience.isEmpty() || address.isEmpty() || description.isEmpty()) {
            Toast.makeText(this, "সব তথ্য পূরণ করুন", Toast.LENGTH_SHORT).show();
            return;
        }
        // "0" is used when no login has stored a user id.
        String userId = getSharedPreferences("AuthPrefs", MODE_PRIVATE).getString("user_id", "0");

        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        apiService.addLawyer(name, phone, experience, address, description, userId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A non-2xx status or an unparsable reply leaves body null in Retrofit and falls
                // to the else branch.
                JsonObject body = response.body();
                // The lawyers API reports success as "status": "success".
                if (body != null && body.has("status") && "success".equals(body.get("status").getAsString())) {
                    // Only the exact text "success" counts; any other status value, such as
                    // "error", shows the server message or the fallback.
                    Toast.makeText(AddLawyerActivity.this, "সফলভাবে যোগ করা হয়েছে", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Prefers the server's "message", falling back to a fixed text for a null body
                    // or one without that field.
                    Toast.makeText(AddLawyerActivity.this, body != null && body.has("message")
                            ? body.get("message").getAsString() : "যোগ করতে সমস্যা হয়েছে", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failures keep the form filled for another try.
                Toast.makeText(AddLawyerActivity.this, "নেটওয়ার্ক সমস্যা", Toast.LENGTH_SHORT).show();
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
