/*
 * Displays a fixed Bengali privacy policy in a screen with a toolbar, and its Up arrow leaves the
 * screen the same way the system Back button does.
 */
package com.bramerex.mathbaria;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_privacy_policy);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Installing the toolbar first is what makes getSupportActionBar return it; the next two
        // calls use that result without a null check.
        setSupportActionBar(toolbar);
        // Turns on the Up arrow, whose taps arrive in onOptionsItemSelected with the id
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("প্রাইভেসি পলিসি");

        TextView privacyText = findViewById(R.id.privacyText);
        // The whole policy is one string literal rather than a string resource, with sections
        // separated by blank lines via double newlines, so edits happen here.
        privacyText.setText(
                "মঠবাড়িয়া অ্যাপের প্রাইভেসি পলিসি\n\n" +
                        "১. ব্যক্তিগত তথ্য সংগ্রহ:\n" +
                        "• আমরা আপনার ফোন নম্বর সংগ্রহ করি শুধুমাত্র লগইন এবং নিবন্ধনের জন্য\n" +
                        "• আপনার অবস্থান তথ্য (লোকেশন) শুধুমাত্র প্রয়োজনীয় সেবা প্রদানের জন্য ব্যবহার করা হয়\n\n" +
                        "২. তথ্যের ব্যবহার:\n" +
                        "• আপনার তথ্য শুধুমাত্র অ্যাপের সেবা প্রদানের জন্য ব্যবহার করা হয়\n" +
                        "• আমরা আপনার তথ্য তৃতীয় পক্ষের সাথে শেয়ার করি না\n\n" +
                        "৩. তথ্য সুরক্ষা:\n" +
                        "• আপনার সমস্ত তথ্য সুরক্ষিতভাবে সংরক্ষণ করা হয়\n" +
                        "• আমরা উন্নত এনক্রিপশন পদ্ধতি ব্যবহার করি\n\n" +
                        "৪. ইউজার রাইটস:\n" +
                        "• আপনি যেকোনো সময় আপনার তথ্য দেখতে পারবেন\n" +
                        "• আপনি চাইলে আপনার অ্যাকাউন্ট মুছে ফেলতে পারবেন\n\n" +
                        "৫. কুকিজ ব্যবহার:\n" +
                        "• আমরা অ্যাপের কার্যক্রম উন্নত করার জন্য কুকিজ ব্যবহার করি\n" +
                        "• আপনি চাইলে কুকিজ বন্ধ করতে পারবেন\n\n" +
                        "৬. শিশুদের গোপনীয়তা:\n" +
                        "• ১৩ বছরের কম বয়সী শিশুদের তথ্য আমরা সংগ্রহ করি না\n\n" +
                        "৭. পরিবর্তন:\n" +
                        "• এই প্রাইভেসি পলিসি যেকোনো সময় পরিবর্তন হতে পারে\n" +
                        "• পরিবর্তন হলে আপনাকে অবহিত করা হবে\n\n" +
                        "৮. যোগাযোগ:\n" +
                        "• কোনো প্রশ্ন থাকলে আমাদের সাথে যোগাযোগ করুন\n" +
                        "• ইমেইল: support@app.example"
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow is handled as a back press and consumed by returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Any other menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
