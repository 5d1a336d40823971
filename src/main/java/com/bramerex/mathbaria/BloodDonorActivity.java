/*
 * Shows blood donors fetched through a Retrofit service and lets the user narrow them by text
 * search and by a blood-group dropdown. loadDonors parses the response's "donors" array into
 * donorList and then calls filterDonors. filterDonors applies both filters together into
 * filteredList and switches between the list and the empty-message view. Whenever one filter
 * changes, the current value of the other is read back from its widget. Failures go through
 * showError, which shows a toast and puts the message in place of the list.
 */
package com.bramerex.mathbaria;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bramerex.mathbaria.adapters.BloodDonorAdapter;
import com.bramerex.mathbaria.api.ApiService;
import com.bramerex.mathbaria.api.RetrofitClient;
import com.bramerex.mathbaria.models.BloodDonor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BloodDonorActivity extends AppCompatActivity {
    private static final String BASE_URL = "http://your-server-url";
    
    private RecyclerView donorRecyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;
    private BloodDonorAdapter adapter;
    /**
     * Every donor parsed from the last response. filteredList is the subset shown, and it is the
     * instance handed to the adapter.
     */
    private List<BloodDonor> donorList;
    private List<BloodDonor> filteredList;
    private SearchView searchView;
    private AutoCompleteTextView bloodGroupFilter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_donor);

        // The service must be ready before loadDonors runs at the end of onCreate.
        apiService = RetrofitClient.getClient().create(ApiService.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("রক্তদাতার তালিকা");

        // Initialize views
        donorRecyclerView = findViewById(R.id.donorRecyclerView);
        progressBar = findViewById(R.id.progressBar);
        emptyView = findViewById(R.id.emptyView);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        bloodGroupFilter = findViewById(R.id.bloodGroupFilter);

        donorList = new ArrayList<>();
        filteredList = new ArrayList<>();
        adapter = new BloodDonorAdapter(this, filteredList);
        
        donorRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        donorRecyclerView.setAdapter(adapter);

        // Setup Blood Group Autocomplete
        ArrayAdapter<CharSequence> filterAdapter = ArrayAdapter.createFromResource(this,
                R.array.blood_groups_with_all,
                android.R.layout.simple_dropdown_item_1line);
        
        // The choices come from the blood_groups_with_all resource array.
        bloodGroupFilter.setAdapter(filterAdapter);
        bloodGroupFilter.setText("সব গ্রুপ", false); // Default text without filtering
        
        // Update filter when blood group is selected
        bloodGroupFilter.setOnItemClickListener((parent, view, position, id) -> {
            // The chosen item's text becomes the blood-group filter. The search text is included
            // only once the menu has created searchView.
            String selectedBloodGroup = parent.getItemAtPosition(position).toString();
            filterDonors(searchView != null ? searchView.getQuery().toString() : "", selectedBloodGroup);
        });

        // Setup pull-to-refresh
        swipeRefreshLayout.setOnRefreshListener(this::refreshDonorList);
        swipeRefreshLayout.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        );

        // Without the stored login flag, the login screen is opened with the add-donor class name
        // as "return_activity".
        FloatingActionButton fabAddDonor = findViewById(R.id.fabAddDonor);
        fabAddDonor.setOnClickListener(v -> {
            if (!isLoggedIn()) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("return_activity", AddDonorActivity.class.getName());
                startActivity(intent);
            } else {
                startActivity(new Intent(this, AddDonorActivity.class));
            }
        });

        loadDonors();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blood_donor_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("সার্চ করুন");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The dropdown text starts as the all-groups label set in onCreate, so until a
                // group is picked only the text search narrows the list.
                filterDonors(newText, bloodGroupFilter.getText().toString());
                return true;
            }
        });
        return true;
    }

    /**
     * A donor is kept only when both tests pass. The query must be empty or a case-insensitive
     * substring of the name or location. The blood group must equal the filter after trimming,
     * ignoring case. For example, query "" with filter " A+ " keeps a donor whose group is "a+".
     */
    private void filterDonors(String query, String bloodGroup) {
        filteredList.clear();
        
        for (BloodDonor donor : donorList) {
            boolean matchesSearch = query.isEmpty() || 
                    donor.getName().toLowerCase().contains(query.toLowerCase()) ||
                    donor.getLocation().toLowerCase().contains(query.toLowerCase());
                    
            // The all-groups label must match exactly. Any other dropdown text, including text the
            // user typed, is compared as a group name.
            boolean matchesBloodGroup = bloodGroup.equals("সব গ্রুপ") || 
                    donor.getBloodGroup().trim().equalsIgnoreCase(bloodGroup.trim());
            
            if (matchesSearch && matchesBloodGroup) {
                filteredList.add(donor);
            }
        }

        // An empty result, including an empty download, shows the message instead of a blank list.
        if (filteredList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            donorRecyclerView.setVisibility(View.GONE);
            emptyView.setText("কোন রক্তদাতা পাওয়া যায়নি");
        } else {
            emptyView.setVisibility(View.GONE);
            donorRecyclerView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    private void refreshDonorList() {
        // Turns the pull spinner on for the reload. Both response callbacks turn it off.
        swipeRefreshLayout.setRefreshing(true);
        loadDonors();
    }

    private void loadDonors() {
        // Shown on every load, including refreshes, and hidden as the first step of either
        // callback.
        progressBar.setVisibility(View.VISIBLE);
        
        Call<JsonObject> call = apiService.getBloodDonors();
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Both indicators are cleared before any branch below, so they go off whether
                // parsing succeeds or fails.
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                
                try {
                    // A non-success status or an empty body goes to the else branch, which logs
                    // the error body.
                    if (response.isSuccessful() && response.body() != null) {
                        JsonObject jsonResponse = response.body();
                        Log.d("BloodDonor", "API Response: " + jsonResponse.toString());
                        
                        // donorList is cleared only once a donors array is present. A missing
                        // array keeps the old entries and shows an error.
                        if (jsonResponse.has("donors") && jsonResponse.get("donors").isJsonArray()) {
                            JsonArray donorsArray = jsonResponse.getAsJsonArray("donors");
                            donorList.clear();
                            
                            for (JsonElement element : donorsArray) {
                                // Each element has its own try, so one malformed donor is logged
                                // and skipped while the rest still load.
                                try {
                                    JsonObject obj = element.getAsJsonObject();
                                    
                                    // Absent keys fall back to 0, an empty string, or "pending"
                                    // for status. A key that is present but not convertible
                                    // throws, and the inner catch drops that donor.
                                    int id = obj.has("id") ? obj.get("id").getAsInt() : 0;
                                    String name = obj.has("name") ? obj.get("name").getAsString() : "";
                                    String phone = obj.has("phone") ? obj.get("phone").getAsString() : "";
                                    String bloodGroup = obj.has("blood_group") ? obj.get("blood_group").getAsString() : "";
                                    String location = obj.has("location") ? obj.get("location").getAsString() : "";
                                    String status = obj.has("status") ? obj.get("status").getAsString() : "pending";
                                    
                                    // Handle image path
                                    String imagePath = null;
                                    if (obj.has("image_path") && !obj.get("image_path").isJsonNull()) {
                                        // Only the last path segment is kept and appended to the
                                        // fixed uploads base. For example, "x/y/photo.jpg" gives
                                        // "photo.jpg".
                                        String fileName = new File(obj.get("image_path").getAsString()).getName();
                                        imagePath = "https://portal.example/uploads/blood_donors/" + fileName;
                                    }

                                    BloodDonor donor = new BloodDonor(id, name, phone, bloodGroup, 
                                                                location, status, imagePath);
                                    donorList.add(donor);
                                } catch (Exception e) {
                                    Log.e("BloodDonor", "Error parsing donor object", e);
                                }
                            }
                            
                            // Re-applies the current search text and dropdown choice, so a reload
                            // keeps the user's filters.
                            filterDonors(searchView != null ? searchView.getQuery().toString() : "", 
                                       bloodGroupFilter.getText().toString());
                        } else {
                            showError("ডাটা লোড করতে সমস্যা হয়েছে");
                        }
                    } else {
                        // Reading the error body can throw an IOException, which the outer catch
                        // turns into the parse-error message.
                        String errorBody = response.errorBody() != null ? 
                                         response.errorBody().string() : "No error body";
                        Log.e("BloodDonor", "Error Response: " + errorBody);
                        showError("সার্ভার এরর");
                    }
                } catch (Exception e) {
                    Log.e("BloodDonor", "Error parsing response", e);
                    showError("ডাটা পার্স করতে সমস্যা হয়েছে");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("BloodDonor", "Network error", t);
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                showError("নেটওয়ার্ক এরর");
            }
        });
    }

    /**
     * Hides the list even when donorList still holds earlier entries, so a failed refresh replaces
     * the shown donors with the message.
     */
    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        emptyView.setVisibility(View.VISIBLE);
        donorRecyclerView.setVisibility(View.GONE);
        emptyView.setText(message);
    }

    /**
     * A missing flag in the private "AuthPrefs" store reads as not logged in.
     */
    private boolean isLoggedIn() {
        return getSharedPreferences("AuthPrefs", MODE_PRIVATE)
                .getBoolean("is_logged_in", false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
