/*
 * Signs a user in by phone and password. On success it records the login in the "AuthPrefs"
 * preferences that other screens read, namely "is_logged_in" and "user_id". A screen that needs a
 * login starts this one with a "return_activity" class name plus its own extras. After success,
 * openReturnActivity reopens that screen with the same extras, and this screen closes. Without
 * that extra the login simply closes back to whoever opened it.
 */
package com.bramerex.mathbaria;

import android.content.Intent;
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

public class LoginActivity extends AppCompatActivity {
    private TextInputEditText phoneInput, passwordInput;
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Built once per screen and reused for every login attempt.
        apiService = RetrofitClient.getClient().create(ApiService.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("লগইন");

        phoneInput = findViewById(R.id.phoneInput);
        passwordInput = findViewById(R.id.passwordInput);
        findViewById(R.id.loginButton).setOnClickListener(v -> login());
    }

    private void login() {
        String phone = phoneInput.getText().toString().trim();
        // The password is trimmed like the phone, so leading or trailing spaces typed into it are
        // not sent.
        String password = passwordInput.getText().toString().trim();
        if (phone.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "সব তথ্য পূরণ করুন", Toast.LENGTH_SHORT).show();
            return;
        }

        apiService.login(phone, password).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // A non-2xx status or a null body is reported as a server problem before any field
                // of the reply is read.
                if (!response.isSuccessful() || body == null) {
                    Toast.makeText(LoginActivity.this, "সার্ভার সমস্যা", Toast.LENGTH_SHORT).show();
                } else if (body.has("success") && body.get("success").getAsBoolean()) {
                    // apply writes to disk in the background, but the in-memory preferences change
                    // at once. The screen opened next therefore already sees the login.
                    getSharedPreferences("AuthPrefs", MODE_PRIVATE).edit()
                            .putBoolean("is_logged_in", true)
                            .putString("user_id", body.get("user_id").getAsString())
                            .apply();
                    Toast.makeText(LoginActivity.this, "লগইন সফল হয়েছে", Toast.LENGTH_SHORT).show();
                    // The target screen is started first and then this one finishes, so going back
                    // from the reopened screen skips the login.
                    openReturnActivity();
                    finish();
                } else {
                    // Uses the server's "message" when the reply has one, and the fixed fallback
                    // otherwise.
                    Toast.makeText(LoginActivity.this, body.has("message")
                            ? body.get("message").getAsString() : "লগইন ব্যর্থ হয়েছে", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failures leave the fields filled so the user can press login again.
                Toast.makeText(LoginActivity.this, "নেটওয়ার্ক সমস্যা", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Goes on to the screen that asked for the login, named by its class in "return_activity". */
    private void openReturnActivity() {
        // A fully qualified class name, as MainActivity and ProductMessageActivity put it with
        // getName().
        String name = getIntent().getStringExtra("return_activity");
        if (name == null) return;
        // Class.forName resolves the name at run time. The copied extras also include
        // "return_activity" itself.
        try {
            // The extras that came with the login (e.g. which conversation) go on to that screen.
            startActivity(new Intent(this, Class.forName(name)).putExtras(getIntent()));
        } catch (ClassNotFoundException e) {
            // Unknown screen: just close the login.
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts as back.
        onBackPressed();
        return true;
    }
}
