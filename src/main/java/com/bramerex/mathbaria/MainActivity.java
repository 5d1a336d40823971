/*
 * Home screen whose buttons each open one section of the app. Most buttons go straight to their
 * screen through open. The message button first checks the "is_logged_in" flag in "AuthPrefs";
 * when it is not set, the button routes through LoginActivity, which continues to the message list
 * after a successful login.
 */
package com.bramerex.mathbaria;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerex.mathbaria.activities.LawyerListActivity;
import com.bramerex.mathbaria.activities.MessageListActivity;
import com.bramerex.mathbaria.activities.ProductListActivity;
import com.bramerex.mathbaria.activities.ToletListActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("মঠবাড়িয়া");

        open(R.id.bloodDonorButton, BloodDonorActivity.class);
        open(R.id.ambulanceButton, AmbulanceActivity.class);
        open(R.id.lawyerButton, LawyerListActivity.class);
        open(R.id.toletButton, ToletListActivity.class);
        open(R.id.productButton, ProductListActivity.class);
        open(R.id.journalistButton, JournalistActivity.class);
        open(R.id.privacyButton, PrivacyPolicyActivity.class);

        // Messages need a logged-in user; otherwise log in first and come back to them.
        findViewById(R.id.messageButton).setOnClickListener(v -> {
            // The flag defaults to false, so a fresh install with no stored preferences is treated
            // as logged out.
            if (getSharedPreferences("AuthPrefs", MODE_PRIVATE).getBoolean("is_logged_in", false)) {
                startActivity(new Intent(this, MessageListActivity.class));
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                // Passed as a class name string because LoginActivity turns it back into a class
                // with Class.forName.
                intent.putExtra("return_activity", MessageListActivity.class.getName());
                startActivity(intent);
            }
        });
    }

    /**
     * Each lambda captures its own target, so every button keeps its own destination; a new Intent
     * is built on each tap.
     */
    private void open(int buttonId, Class<?> target) {
        findViewById(buttonId).setOnClickListener(v -> startActivity(new Intent(this, target)));
    }
}
