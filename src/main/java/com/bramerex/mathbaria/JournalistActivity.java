/*
 * Shows a scrolling list of journalists fetched once from the API when the screen opens.
 * loadJournalists parses the "journalists" array into model objects, replaces the contents of the
 * list the adapter reads, and asks the adapter to redraw. Bad replies, parse errors and network
 * failures all end in a toast and leave the current rows unchanged.
 */
package com.bramerex.mathbaria;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerex.mathbaria.adapters.JournalistAdapter;
import com.bramerex.mathbaria.api.ApiService;
import com.bramerex.mathbaria.api.RetrofitClient;
import com.bramerex.mathbaria.models.Journalist;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JournalistActivity extends AppCompatActivity {
    /**
     * Starts empty, so the screen shows no rows until the first successful response.
     */
    private final List<Journalist> journalists = new ArrayList<>();
    private JournalistAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journalist);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("সাংবাদিক তালিকা");

        RecyclerView recyclerView = findViewById(R.id.journalistRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this list reference, so refilling the list is enough.
        adapter = new JournalistAdapter(journalists);
        recyclerView.setAdapter(adapter);

        loadJournalists();
    }

    private void loadJournalists() {
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        apiService.getJournalists().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // Rejects a non-2xx status, a null body, or a "journalists" value that is absent
                // or not an array; for example {"journalists": null} fails the isJsonArray check.
                if (!response.isSuccessful() || body == null || !body.has("journalists")
                        || !body.get("journalists").isJsonArray()) {
                    showError("ডাটা লোড করতে সমস্যা হয়েছে");
                    return;
                }
                try {
                    JsonArray array = body.getAsJsonArray("journalists");
                    Gson gson = new Gson();
                    // Parsing into a separate list first means an element that is not an object,
                    // or that Gson cannot map, throws before the shown list is touched.
                    List<Journalist> loaded = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        loaded.add(gson.fromJson(array.get(i).getAsJsonObject(), Journalist.class));
                    }
                    // The list is cleared and refilled in place rather than replaced with a new
                    // list, so the adapter keeps seeing the current data. An empty array gives an
                    // empty list.
                    journalists.clear();
                    journalists.addAll(loaded);
                    // A full refresh, because the whole contents may differ from what was shown.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    showError("ডাটা লোড করতে সমস্যা হয়েছে");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Runs for transport failures; a reply with an error status goes through
                // onResponse instead.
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
}
