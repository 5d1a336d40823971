/*
 * Lists products from the API in a RecyclerView and lets the user open a product's details or
 * start adding a new product. The products field is the same list the nested adapter reads.
 * loadProducts swaps its contents and then notifies the adapter. Each row shows the title, the
 * price after a taka sign and the first image. A tap starts ProductDetailsActivity with only the
 * product id. The list is fetched once, in onCreate, so returning from the add screen does not
 * reload it.
 */
package com.bramerex.mathbaria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerex.mathbaria.R;
import com.bramerex.mathbaria.api.ApiService;
import com.bramerex.mathbaria.api.RetrofitClient;
import com.bramerex.mathbaria.models.Product;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductListActivity extends AppCompatActivity {
    /**
     * The adapter holds this exact instance, so it must be changed in place and never reassigned.
     */
    private final List<Product> products = new ArrayList<>();
    private ProductRowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("পণ্য তালিকা");

        RecyclerView recyclerView = findViewById(R.id.productRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the list itself, not a copy.
        adapter = new ProductRowAdapter(products);
        recyclerView.setAdapter(adapter);

        // AddProductActivity makes its own login check.
        FloatingActionButton fab = findViewById(R.id.fabAddProduct);
        fab.setOnClickListener(v -> startActivity(new Intent(this, AddProductActivity.class)));

        loadProducts();
    }

    private void loadProducts() {
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        apiService.getProducts().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // Rejects a non-2xx status, a null body, or a "products" value that is absent or
                // not an array.
                if (!response.isSuccessful() || body == null || !body.has("products")
                        || !body.get("products").isJsonArray()) {
                    showError("পণ্য লোড করতে সমস্যা হয়েছে");
                    return;
                }
                try {
                    JsonArray array = body.getAsJsonArray("products");
                    Gson gson = new Gson();
                    // Building a separate list first means an element that Gson or getAsJsonObject
                    // rejects throws before the shown rows change.
                    List<Product> loaded = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        loaded.add(gson.fromJson(array.get(i).getAsJsonObject(), Product.class));
                    }
                    // The shared list is refilled in place; an empty array gives an empty screen.
                    products.clear();
                    products.addAll(loaded);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    showError("পণ্য লোড করতে সমস্যা হয়েছে");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failures leave any rows already shown in place.
                showError("নেটওয়ার্ক এরর");
            }
        });
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts as back.
        onBackPressed();
        return true;
    }

    /** One row per product; a tap opens its details by id. */
    private static class ProductRowAdapter extends RecyclerView.Adapter<ProductRowAdapter.Holder> {
        /**
         * The activity's own list, read on every bind, so changes show after notifyDataSetChanged.
         */
        private final List<Product> items;

        ProductRowAdapter(List<Product> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
            // only so the layout's params resolve.
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_product, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Product product = items.get(position);
            holder.titleText.setText(product.getTitle());
            // The price is appended after the currency sign, so a price of 1200 shows as "৳1200".
            holder.priceText.setText("৳" + product.getPrice());
            List<String> images = product.getImages();
            // Only the first image is used as the thumbnail; a null or empty list goes to the
            // placeholder branch.
            if (images != null && !images.isEmpty()) {
                Glide.with(holder.itemView.getContext())
                        .load(images.get(0))
                        .placeholder(R.drawable.image_placeholder_bg)
                        .error(R.drawable.image_placeholder_bg)
                        .centerCrop()
                        .into(holder.productImage);
            } else {
                // A recycled row may still hold an older request and picture.
                Glide.with(holder.itemView.getContext()).clear(holder.productImage);
                // The placeholder is set after the clear, so it is the last picture this row is
                // given.
                holder.productImage.setImageResource(R.drawable.image_placeholder_bg);
            }
            // The listener captures the product of this binding; when the row is bound again, its
            // listener is replaced.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(v.getContext(), ProductDetailsActivity.class);
                // Only the id is passed; no other product data goes with the intent.
                intent.putExtra("product_id", product.getId());
                v.getContext().startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so the count changes only once its contents are swapped.
            return items.size();
        }

        /**
         * Looks up the three views once per row view, so binding does not search the layout again.
         */
        static class Holder extends RecyclerView.ViewHolder {
            final ImageView productImage;
            final TextView titleText, priceText;

            Holder(@NonNull View itemView) {
                super(itemView);
                productImage = itemView.findViewById(R.id.productImage);
                titleText = itemView.findViewById(R.id.titleText);
                priceText = itemView.findViewById(R.id.priceText);
            }
        }
    }
}
