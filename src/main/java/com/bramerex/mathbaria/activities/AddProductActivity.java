/*
 * Lets a logged-in user post a product listing by collecting five text fields and one or more
 * picked images, then sending them as one multipart upload through the Retrofit ApiService.
 * onCreate only proceeds if a login flag is set in the AuthPrefs preferences, then wires the
 * inputs, the category dropdown, a horizontal image strip and the image picker. Picked Uris pile
 * up in selectedImages, which both the strip and submitProduct read. submitProduct re-checks the
 * stored user id, validates the inputs, copies each image into a cache file and enqueues the
 * request. The async callbacks delete those files, then either confirm and close the screen or
 * re-arm the submit button.
 */
package com.bramerex.mathbaria.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.bramerex.mathbaria.LoginActivity;
import com.bramerex.mathbaria.R;
import com.bramerex.mathbaria.adapters.SelectedImageAdapter;
import com.bramerex.mathbaria.api.ApiService;
import com.bramerex.mathbaria.api.RetrofitClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddProductActivity extends AppCompatActivity {
    private TextInputEditText titleInput, priceInput, descriptionInput, phoneInput;
    private AutoCompleteTextView categorySpinner;
    private MaterialButton addImagesButton, submitButton;
    private RecyclerView selectedImagesRecyclerView;
    private SelectedImageAdapter imageAdapter;
    /**
     * Every picked image Uri in pick order; the same list is handed to the image adapter and later
     * indexed to build the upload parts, so its order is the upload order.
     */
    private List<Uri> selectedImages = new ArrayList<>();
    private ApiService apiService;
    /**
     * The AuthPrefs file, read in onCreate for the login flag and again in submitProduct for the
     * user id.
     */
    private SharedPreferences prefs;

    /**
     * Fixed dropdown choices; the chosen text is sent, lowercased with spaces turned to
     * underscores, as the category field.
     */
    private final String[] categories = {
            "\u09ae\u09c7\u09af\u09bc\u09c7\u09a6\u09c7\u09b0 \u09ab\u09cd\u09af\u09be\u09b6\u09a8", 
            "\u099b\u09c7\u09b2\u09c7\u09a6\u09c7\u09b0 \u09ab\u09cd\u09af\u09be\u09b6\u09a8", 
            "\u0987\u09b2\u09c7\u0995\u099f\u09cd\u09b0\u09a8\u09bf\u0995\u09cd\u09b8", 
            "\u09a8\u09bf\u09a4\u09cd\u09af \u09aa\u09cd\u09b0\u09af\u09bc\u09cb\u099c\u09a8\u09c0\u09af\u09bc"
    };

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity is started; the callback only runs after a later launch from the
     * add-images button.
     */
    private final ActivityResultLauncher<String> imagePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.GetMultipleContents(),
            uris -> {
                // Cancelling the picker yields null or an empty list, which leaves the current
                // selection untouched; otherwise new picks are appended, so picking twice adds to
                // the earlier images and the same Uri can appear more than once.
                if (uris != null && !uris.isEmpty()) {
                    selectedImages.addAll(uris);
                    imageAdapter.notifyDataSetChanged();
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);

        // Initialize SharedPreferences
        prefs = getSharedPreferences("AuthPrefs", MODE_PRIVATE);
        // A missing key reads as false, so a fresh install is treated as logged out.
        boolean isLoggedIn = prefs.getBoolean("is_logged_in", false);

        // Sends the user to login and finishes here before any view is bound, so none of the
        // listeners below exist for a logged-out session.
        if (!isLoggedIn) {
            Toast.makeText(this, "\u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c1\u09a8", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            // Names this class so the login screen can come back here afterwards; finish() keeps
            // this unusable instance off the back stack.
            intent.putExtra("return_activity", AddProductActivity.class.getName());
            startActivity(intent);
            finish();
            return;
        }

        // Initialize views
        titleInput = findViewById(R.id.titleInput);
        priceInput = findViewById(R.id.priceInput);
        descriptionInput = findViewById(R.id.descriptionInput);
        phoneInput = findViewById(R.id.phoneInput);
        categorySpinner = findViewById(R.id.categorySpinner);
        addImagesButton = findViewById(R.id.addImagesButton);
        submitButton = findViewById(R.id.submitButton);
        selectedImagesRecyclerView = findViewById(R.id.selectedImagesRecyclerView);

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference right after setSupportActionBar; the up arrow it enables is handled
        // in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("\u09a8\u09a4\u09c1\u09a8 \u09aa\u09cd\u09b0\u09cb\u09a1\u09be\u0995\u09cd\u099f \u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8");

        // Built once per screen and reused by submitProduct for the upload call.
        apiService = RetrofitClient.getClient().create(ApiService.class);

        // Setup category spinner
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, categories);
        categorySpinner.setAdapter(categoryAdapter);

        // Setup RecyclerView for selected images
        imageAdapter = new SelectedImageAdapter(selectedImages);
        // Horizontal, non-reversed layout, so images appear left to right in selectedImages order.
        selectedImagesRecyclerView.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        );
        selectedImagesRecyclerView.setAdapter(imageAdapter);

        // Set click listeners
        addImagesButton.setOnClickListener(v -> imagePickerLauncher.launch("image/*"));
        // Submission is taken no further here; all validation happens inside submitProduct on each
        // tap.
        submitButton.setOnClickListener(v -> submitProduct());
    }

    /**
     * Validates the form and images, then builds and enqueues the multipart request. Any early
     * return happens before the button is disabled, so the user can correct the input and tap
     * again.
     */
    private void submitProduct() {
        String title = titleInput.getText().toString().trim();
        String price = priceInput.getText().toString().trim();
        String description = descriptionInput.getText().toString().trim();
        String category = categorySpinner.getText().toString().trim();
        String phoneNumber = phoneInput.getText().toString().trim();

        // Get user ID from SharedPreferences
        String userId = prefs.getString("user_id", "0");
        System.out.println("User ID from SharedPreferences: " + userId); // Debug log

        // Check if user is logged in
        if (userId.equals("0")) {
            Toast.makeText(this, "\u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c1\u09a8", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("return_activity", AddProductActivity.class.getName());
            startActivity(intent);
            finish();
            return;
        }

        // Validate inputs
        if (title.isEmpty() || price.isEmpty() || description.isEmpty() || category.isEmpty() || phoneNumber.isEmpty()) {
            Toast.makeText(this, "\u09b8\u09ac \u09a4\u09a5\u09cd\u09af \u09aa\u09c2\u09b0\u09a3 \u0995\u09b0\u09c1\u09a8", Toast.LENGTH_SHORT).show();
            return;
        }

        // Runs after the text check, so an empty form reports missing fields before missing
        // images.
        if (selectedImages.isEmpty()) {
            Toast.makeText(this, "\u0995\u09ae\u09aa\u0995\u09cd\u09b7\u09c7 \u098f\u0995\u099f\u09bf \u099b\u09ac\u09bf \u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8", Toast.LENGTH_SHORT).show();
            return;
        }

        // Convert text data to RequestBody
        RequestBody titlePart = RequestBody.create(MediaType.parse("text/plain"), title);
        RequestBody pricePart = RequestBody.create(MediaType.parse("text/plain"), price);
        RequestBody descriptionPart = RequestBody.create(MediaType.parse("text/plain"), description);
        // A label such as "A B" would be sent as "a_b"; the other fields are sent as trimmed.
        RequestBody categoryPart = RequestBody.create(MediaType.parse("text/plain"), category.toLowerCase().replace(" ", "_"));
        RequestBody userIdPart = RequestBody.create(MediaType.parse("text/plain"), userId);
        RequestBody phonePart = RequestBody.create(MediaType.parse("text/plain"), phoneNumber);

        // Debug logs
        System.out.println("Sending product data:");
        System.out.println("Title: " + title);
        System.out.println("Price: " + price);
        System.out.println("Description: " + description);
        System.out.println("Category: " + category);
        System.out.println("User ID: " + userId);
        System.out.println("Phone Number: " + phoneNumber);
        System.out.println("Number of images: " + selectedImages.size());

        // Convert images to MultipartBody.Part
        MultipartBody.Part[] imageParts = new MultipartBody.Part[selectedImages.size()];
        // The cache copies are deleted once the upload ends or the submit stops.
        List<File> tempFiles = new ArrayList<>();
        // Index i keeps imageParts aligned with selectedImages; a single bad image aborts the
        // whole submit rather than skipping that image.
        for (int i = 0; i < selectedImages.size(); i++) {
            Uri imageUri = selectedImages.get(i);
            File imageFile;
            try {
                // The copy is recorded before its type is checked, so the cleanup in the rejection
                // branch also removes the file that was just made.
                imageFile = createTempFileFromUri(imageUri);
                tempFiles.add(imageFile);

                // Get the MIME type
                String mimeType = getContentResolver().getType(imageUri);
                // A provider that reports no type is treated as JPEG, so such an image always
                // passes the check below.
                if (mimeType == null) {
                    mimeType = "image/jpeg"; // Default to JPEG if type can't be determined
                }

                // Validate file type
                if (!mimeType.equals("image/jpeg") && !mimeType.equals("image/png") && !mimeType.equals("image/jpg")) {
                    Toast.makeText(this, "\u09b6\u09c1\u09a7\u09c1\u09ae\u09be\u09a4\u09cd\u09b0 JPG, JPEG \u09ac\u09be PNG \u099b\u09ac\u09bf \u0986\u09aa\u09b2\u09cb\u09a1 \u0995\u09b0\u09c1\u09a8", Toast.LENGTH_SHORT).show();
                    // For example, with three images where the second is not JPEG or PNG, the
                    // first two copies are deleted and no request is sent.
                    for (File file : tempFiles) file.delete();
                    return;
                }

                // Create RequestBody with correct MIME type
                RequestBody requestFile = RequestBody.create(MediaType.parse(mimeType), imageFile);
                // Every part uses the field name images[] and the cache file name, which always
                // ends in .jpg even when the content is PNG.
                imageParts[i] = MultipartBody.Part.createFormData("images[]", imageFile.getName(), requestFile);

                // Debug log for image file
                System.out.println("Image " + i + " MIME type: " + mimeType);
                System.out.println("Image " + i + " file name: " + imageFile.getName());
                System.out.println("Image " + i + " file size: " + imageFile.length());
            } catch (IOException e) {
                e.printStackTrace();
                for (File file : tempFiles) file.delete();
                Toast.makeText(this, "\u099b\u09ac\u09bf \u0986\u09aa\u09b2\u09cb\u09a1 \u0995\u09b0\u09a4\u09c7 \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Show loading state
        submitButton.setEnabled(false);
        submitButton.setText("\u09aa\u09cd\u09b0\u09cb\u09a1\u09be\u0995\u09cd\u099f \u09af\u09cb\u0997 \u0995\u09b0\u09be \u09b9\u099a\u09cd\u099b\u09c7...");

        // Call API to add product
        apiService.addProduct(titlePart, pricePart, descriptionPart, categoryPart, 
            userIdPart, phonePart, imageParts)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Cleanup runs first so the cache files are removed whatever the outcome.
                        // Retrofit on Android delivers these callbacks on the main thread, which
                        // is why they can update views and show toasts directly.
                        for (File file : tempFiles) file.delete();
                        try {
                            // Debug log for request URL and headers
                            System.out.println("API Call URL: " + call.request().url());
                            System.out.println("Request Headers: " + call.request().headers());
                            System.out.println("Response Code: " + response.code());
                            
                            // Success needs both a 2xx code and a body; reading the body with
                            // string() consumes it and may throw, which lands in the catch below.
                            if (response.isSuccessful() && response.body() != null) {
                                String responseStr = response.body().string();
                                System.out.println("API Response: " + responseStr);
                                
                                // On success the button stays disabled, and the dialog cannot be
                                // dismissed by back or an outside tap, so the only exit is its
                                // button, which closes the screen and prevents a second submit.
                                new AlertDialog.Builder(AddProductActivity.this)
                                        .setTitle("\u09a4\u09a5\u09cd\u09af \u099c\u09ae\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7")
                                        .setMessage("\u0986\u09aa\u09a8\u09be\u09b0 \u09aa\u09cd\u09b0\u09cb\u09a1\u09be\u0995\u09cd\u099f\u09c7\u09b0 \u09a4\u09a5\u09cd\u09af\u0997\u09c1\u09b2\u09bf \u09b8\u09ab\u09b2\u09ad\u09be\u09ac\u09c7 \u099c\u09ae\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u098f\u09a1\u09ae\u09bf\u09a8 \u09af\u09be\u099a\u09be\u0987 \u0995\u09b0\u09c7 \u0985\u09a8\u09c1\u09ae\u09cb\u09a6\u09a8 \u0995\u09b0\u09be\u09b0 \u09aa\u09b0 \u09a4\u09be \u09aa\u09cd\u09b0\u0995\u09be\u09b6\u09bf\u09a4 \u09b9\u09ac\u09c7\u0964 \u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c1\u09a8\u0964")
                                        .setPositiveButton("\u09a0\u09bf\u0995 \u0986\u099b\u09c7", (dialog, which) -> {
                                            // Close the dialog
                                            dialog.dismiss();
                                            // Close the activity
                                            finish();
                                        })
                                        .setCancelable(false)
                                        .show();
                            } else {
                                // The error body can also be read only once; when it is absent a
                                // fixed text is logged instead.
                                String errorBody = response.errorBody() != null ? 
                                    response.errorBody().string() : "Unknown error";
                                System.out.println("API Error Body: " + errorBody);
                                System.out.println("Response Headers: " + response.headers());
                                Toast.makeText(AddProductActivity.this, "\u09aa\u09cd\u09b0\u09cb\u09a1\u09be\u0995\u09cd\u099f \u09af\u09cb\u0997 \u0995\u09b0\u09a4\u09c7 \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
                                // Re-enables the button and restores its label so the same form
                                // can be sent again.
                                submitButton.setEnabled(true);
                                submitButton.setText("\u09aa\u09cd\u09b0\u09cb\u09a1\u09be\u0995\u09cd\u099f \u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8");
                            }
                        } catch (Exception e) {
                            // Catches failures while reading the response, for example an
                            // IOException from string(), and recovers the button the same way as a
                            // server error.
                            e.printStackTrace();
                            System.out.println("Exception in API response: " + e.getMessage());
                            System.out.println("Stack trace: " + Arrays.toString(e.getStackTrace()));
                            Toast.makeText(AddProductActivity.this, 
                                "\u09aa\u09cd\u09b0\u09cb\u09a1\u09be\u0995\u09cd\u099f \u09af\u09cb\u0997 \u0995\u09b0\u09a4\u09c7 \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
                            submitButton.setEnabled(true);
                            submitButton.setText("\u09aa\u09cd\u09b0\u09cb\u09a1\u09be\u0995\u09cd\u099f \u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Called for network or request-building failures, when no HTTP response
                        // arrived; cleanup and button recovery mirror onResponse.
                        for (File file : tempFiles) file.delete();
                        t.printStackTrace();
                        System.out.println("API Call Failed URL: " + call.request().url());
                        System.out.println("Network Error: " + t.getMessage());
                        System.out.println("Stack trace: " + Arrays.toString(t.getStackTrace()));
                        Toast.makeText(AddProductActivity.this, 
                            "\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u099a\u09c7\u0995 \u0995\u09b0\u09c1\u09a8", Toast.LENGTH_SHORT).show();
                        submitButton.setEnabled(true);
                        submitButton.setText("\u09aa\u09cd\u09b0\u09cb\u09a1\u09be\u0995\u09cd\u099f \u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8");
                    }
                });
    }

    /**
     * Copies the content behind a picker Uri into a new file in the app cache directory and
     * returns it; the caller owns the file and must delete it. Throws IOException if the content
     * cannot be opened, created or copied.
     */
    private File createTempFileFromUri(Uri uri) throws IOException {
        InputStream is = getContentResolver().openInputStream(uri);
        // createTempFile adds a unique part between prefix and suffix, so repeated calls never
        // overwrite one another's copies.
        File tempFile = File.createTempFile("image", ".jpg", getCacheDir());
        // A fallback only for files still present when the JVM exits; normal cleanup is the
        // explicit deletes in submitProduct.
        tempFile.deleteOnExit();
        
        OutputStream os = new FileOutputStream(tempFile);
        // Streams the content in 4096-byte chunks, so the whole image is never held in memory at
        // once. Both streams are closed even when a read or write fails.
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } finally {
            os.close();
            is.close();
        }
        
        return tempFile;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the toolbar up arrow enabled in onCreate; it behaves like the back
        // button, and other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
