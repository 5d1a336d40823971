/*
 * Shows one product's details: it reads a product id from the launching intent, fetches that
 * product from the API with an asynchronous Retrofit call, and fills the text views, image slider
 * and action buttons from the JSON reply. Control runs from onCreate to loadProductDetails, then
 * the response callback, then updateUI, then setupButtonListeners. The product field is the shared
 * state between these steps: it is set inside the callback and read later by the UI code and the
 * click handlers. A non-positive id, an unsuccessful reply, a parse error or a network failure
 * each close the screen, and all but the bad-id case first show a toast.
 */
package com.bramerex.mathbaria.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.bramerex.mathbaria.R;
import com.bramerex.mathbaria.adapters.ImageSliderAdapter;
import com.bramerex.mathbaria.api.ApiService;
import com.bramerex.mathbaria.api.RetrofitClient;
import com.bramerex.mathbaria.models.Product;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductDetailsActivity extends AppCompatActivity {
    private ApiService apiService;
    /**
     * Stays null until a successful reply has been parsed; updateUI and both click handlers read
     * it, so they only run after it is set.
     */
    private Product product;
    private ViewPager2 imageViewPager;
    private TextView titleText;
    private TextView priceText;
    private TextView categoryText;
    private TextView descriptionText;
    private TextView sellerNameText;
    private TextView dateText;
    private MaterialButton callButton;
    private MaterialButton messageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        // Must be created before loadProductDetails runs, because that method builds its request
        // from this service.
        apiService = RetrofitClient.getClient().create(ApiService.class);

        // Initialize views
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enabling the up arrow makes the toolbar send android.R.id.home, which
        // onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        imageViewPager = findViewById(R.id.imageViewPager);
        titleText = findViewById(R.id.titleText);
        priceText = findViewById(R.id.priceText);
        categoryText = findViewById(R.id.categoryText);
        descriptionText = findViewById(R.id.descriptionText);
        sellerNameText = findViewById(R.id.sellerNameText);
        dateText = findViewById(R.id.dateText);
        callButton = findViewById(R.id.callButton);
        messageButton = findViewById(R.id.messageButton);

        // Get product ID from intent
        int productId = getIntent().getIntExtra("product_id", 0);
        // A missing extra defaults to 0, so both a missing id and any id of 0 or below close the
        // screen without a request or message.
        if (productId > 0) {
            loadProductDetails(productId);
        } else {
            finish();
        }
    }

    private void loadProductDetails(int productId) {
        Log.d("ProductDetails", "Loading product details for ID: " + productId);

        Call<JsonObject> call = apiService.getProductDetails(productId);
        // The request runs off the main thread, and Retrofit on Android delivers these callbacks
        // on the main thread, so they can touch views and call finish directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // Both a 2xx status and a parsed body are required; anything else falls to the
                    // else branch below.
                    if (response.isSuccessful() && response.body() != null) {
                        JsonObject responseBody = response.body();
                        Log.d("ProductDetails", "API Response: " + responseBody.toString());

                        // Gson returns null for a missing member, so a reply without "success"
                        // throws here and ends in the catch block.
                        if (responseBody.get("success").getAsBoolean()) {
                            JsonObject productObj = responseBody.getAsJsonObject("data");
                            Log.d("ProductDetails", "Product data: " + productObj.toString());

                            // Create product object
                            product = new Product(
                                    productObj.get("id").getAsInt(),
                                    productObj.get("title").getAsString(),
                                    productObj.get("price").getAsString(),
                                    productObj.get("description").getAsString(),
                                    productObj.get("category").getAsString(),
                                    productObj.get("user_name").getAsString(),
                                    productObj.get("phone_number").getAsString(),
                                    productObj.get("status").getAsString()
                            );
                            product.setUserId(productObj.get("user_id").getAsInt());
                            product.setCreatedAt(productObj.get("created_at").getAsString());

                            // Handle images array
                            JsonArray imagesArray = productObj.getAsJsonArray("images");
                            List<String> images = new ArrayList<>();
                            for (int i = 0; i < imagesArray.size(); i++) {
                                images.add(imagesArray.get(i).getAsString());
                            }
                            product.setImages(images);

                            updateUI();
                        } else {
                            // Uses the server's own message when the reply has one, otherwise a
                            // fixed fallback text.
                            String errorMessage = responseBody.has("message")
                                    ? responseBody.get("message").getAsString()
                                    : "\u09aa\u09a3\u09cd\u09af\u09c7\u09b0 \u09a4\u09a5\u09cd\u09af \u09b2\u09cb\u09a1 \u0995\u09b0\u09a4\u09c7 \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7";
                            Log.e("ProductDetails", "API Error: " + errorMessage);
                            Toast.makeText(ProductDetailsActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        // Covers non-2xx status codes and successful replies with an empty body.
                        Log.e("ProductDetails", "API Error: " + response.code() + " " + response.message());
                        Toast.makeText(ProductDetailsActivity.this, "\u09aa\u09a3\u09cd\u09af\u09c7\u09b0 \u09a4\u09a5\u09cd\u09af \u09b2\u09cb\u09a1 \u0995\u09b0\u09a4\u09c7 \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    Log.e("ProductDetails", "Error parsing response: " + e.getMessage());
                    e.printStackTrace();
                    Toast.makeText(ProductDetailsActivity.this, "\u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u0995\u09b0\u09a4\u09c7 \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Called for transport failures such as no connection, where no HTTP reply exists.
                Log.e("ProductDetails", "Network Error: " + t.getMessage());
                Toast.makeText(ProductDetailsActivity.this, "\u09a8\u09c7\u099f\u0993\u09af\u09bc\u09be\u09b0\u09cd\u0995 \u09b8\u09ae\u09b8\u09cd\u09af\u09be", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void updateUI() {
        titleText.setText(product.getTitle());
        // The price string is parsed as a double and printed with grouping and no decimals after
        // the currency sign: "1500" shows as 1,500 with a comma under a locale that groups with
        // commas.
        priceText.setText(String.format("\u09f3%,.0f", Double.parseDouble(product.getPrice())));
        // Underscores become spaces, so "home_appliances" shows as "home appliances".
        categoryText.setText(product.getCategory().replace("_", " "));
        descriptionText.setText(product.getDescription());
        sellerNameText.setText(product.getUserName());
        dateText.setText(product.getCreatedAt());

        // Setup image viewer
        if (product.getImages() != null && !product.getImages().isEmpty()) {
            ImageSliderAdapter imageAdapter = new ImageSliderAdapter(this, product.getImages());
            imageViewPager.setAdapter(imageAdapter);
        }

        // Setup button listeners
        setupButtonListeners();
    }

    /**
     * Listeners are attached only after product is set, so clicks before loading finishes do
     * nothing.
     */
    private void setupButtonListeners() {
        callButton.setOnClickListener(v -> {
            // ACTION_DIAL opens the dialer with the seller's number filled in but does not place
            // the call, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + product.getPhoneNumber()));
            startActivity(intent);
        });

        messageButton.setOnClickListener(v -> {
            // Sends the product id, seller id and seller name under these extra keys to the
            // message screen.
            Intent intent = new Intent(this, ProductMessageActivity.class);
            intent.putExtra("product_id", product.getId());
            intent.putExtra("seller_id", product.getUserId());
            intent.putExtra("seller_name", product.getUserName());
            startActivity(intent);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar up arrow enabled in onCreate by treating it as back, returning true
        // so the event is consumed.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
