/*
 * Loads rental listings from the web API into a two-column grid. The user can narrow them with a
 * search box, refresh them by swiping, and add a listing through a button that first checks a
 * stored login flag. loadTolets fetches with Retrofit and keeps the full result in allTolets.
 * filterTolets never changes that list; it only hands a subset to the adapter, so clearing the
 * search brings everything back. searchView stays null until the options menu is built, so the
 * load callback applies any typed query again once the data arrives.
 */
package com.bramerex.mathbaria.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.bramerex.mathbaria.LoginActivity;
import com.bramerex.mathbaria.R;
import com.bramerex.mathbaria.adapters.ToletAdapter;
import com.bramerex.mathbaria.api.ApiService;
import com.bramerex.mathbaria.api.RetrofitClient;
import com.bramerex.mathbaria.models.Tolet;
import com.bramerex.mathbaria.models.ToletResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ToletListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ToletAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CircularProgressIndicator progressIndicator;
    private View emptyView;
    private SearchView searchView;
    private ApiService apiService;
    /**
     * Full, unfiltered result of the last successful load. It stays null until then, and while it
     * is null filterTolets does nothing.
     */
    private List<Tolet> allTolets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tolet_list);

        // Initialize API service
        apiService = RetrofitClient.getClient().create(ApiService.class);

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("টুলেট তালিকা");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        // Initialize views
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        progressIndicator = findViewById(R.id.progressIndicator);
        emptyView = findViewById(R.id.emptyView);
        FloatingActionButton addButton = findViewById(R.id.addButton);

        // Setup RecyclerView
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new ToletAdapter(this);
        recyclerView.setAdapter(adapter);

        // Setup SwipeRefresh
        swipeRefreshLayout.setOnRefreshListener(this::loadTolets);

        // Setup FAB
        addButton.setOnClickListener(v -> {
            // Without the login flag, the login screen opens instead, with the add screen's class
            // name passed as the return_activity extra.
            if (isLoggedIn()) {
                startActivity(new Intent(this, AddToletActivity.class));
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("return_activity", AddToletActivity.class.getName());
                startActivity(intent);
            }
        });

        // Load data
        loadTolets();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tolet_list_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        
        searchView.setQueryHint("সার্চ করুন...");
        
        // Both submitting and every keystroke filter the list, so the grid updates while the user
        // types. Returning true marks the event as handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterTolets(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterTolets(newText);
                return true;
            }
        });

        return true;
    }

    /**
     * Matches the query as a case-insensitive substring of location or description. For example,
     * "Dhaka" becomes "dhaka" and matches the location "Road 5, DHAKA". An empty query shows the
     * whole list again. In every branch the empty view is shown exactly when the displayed list is
     * empty.
     */
    private void filterTolets(String query) {
        if (allTolets == null) return;

        if (query.isEmpty()) {
            adapter.setTolets(allTolets);
            emptyView.setVisibility(allTolets.isEmpty() ? View.VISIBLE : View.GONE);
            return;
        }

        List<Tolet> filteredList = new ArrayList<>();
        String lowercaseQuery = query.toLowerCase();

        for (Tolet tolet : allTolets) {
            // Search by location or description
            if (tolet.getLocation().toLowerCase().contains(lowercaseQuery) ||
                tolet.getDescription().toLowerCase().contains(lowercaseQuery)) {
                filteredList.add(tolet);
            }
        }

        adapter.setTolets(filteredList);
        emptyView.setVisibility(filteredList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private boolean isLoggedIn() {
        // Reads a boolean from the private AuthPrefs preferences; a missing key counts as logged
        // out.
        SharedPreferences preferences = getSharedPreferences("AuthPrefs", MODE_PRIVATE);
        return preferences.getBoolean("is_logged_in", false);
    }

    /**
     * True only when an active network reports itself connected. It says nothing about whether the
     * server is reachable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }

    private void loadTolets() {
        // When offline, this shows a message and stops the swipe spinner. allTolets and the grid
        // keep what they held before.
        if (!isNetworkAvailable()) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Shown on every load, including swipe refreshes; both callbacks hide it again.
        progressIndicator.setVisibility(View.VISIBLE);
        Log.d("ToletListActivity", "Loading tolets from API...");

        // enqueue runs the request in the background. On Android, Retrofit delivers onResponse and
        // onFailure on the main thread, so the callbacks touch views directly.
        apiService.getTolets().enqueue(new Callback<ToletResponse>() {
            @Override
            public void onResponse(Call<ToletResponse> call, Response<ToletResponse> response) {
                progressIndicator.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

                // There are two failure levels: an HTTP error or empty body, and a body whose
                // success flag is false. Both show the same toast and the empty view but leave the
                // grid's current items as they were.
                if (response.isSuccessful() && response.body() != null) {
                    ToletResponse toletResponse = response.body();
                    Log.d("ToletListActivity", "API response successful. Success: " + toletResponse.isSuccess());
                    
                    if (toletResponse.isSuccess()) {
                        // Replaced even when the response holds null. After that, searching does
                        // nothing until the next good load.
                        allTolets = toletResponse.getTolets();
                        Log.d("ToletListActivity", "Received " + (allTolets != null ? allTolets.size() : 0) + " tolets");
                        
                        if (allTolets != null && !allTolets.isEmpty()) {
                            // Log each tolet's details for debugging
                            for (Tolet tolet : allTolets) {
                                Log.d("ToletListActivity", "Tolet: " + tolet + ", Image URLs: " + 
                                    (tolet.getImageUrls() != null ? tolet.getImageUrls().toString() : "null"));
                            }
                            adapter.setTolets(allTolets);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            Log.w("ToletListActivity", "No tolets received from API");
                            // The adapter gets a fresh empty list here, not the null or empty
                            // allTolets.
                            adapter.setTolets(new ArrayList<>());
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // The typed search text is applied again to the new listings.
                        if (searchView != null) filterTolets(searchView.getQuery().toString());
                    } else {
                        Log.e("ToletListActivity", "API response indicates failure");
                        Toast.makeText(ToletListActivity.this, R.string.error_loading_tolets, Toast.LENGTH_SHORT).show();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Log.e("ToletListActivity", "API response not successful. Code: " + response.code());
                    Toast.makeText(ToletListActivity.this, R.string.error_loading_tolets, Toast.LENGTH_SHORT).show();
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            // Network or conversion errors land here. Cleanup matches the error branches of
            // onResponse, and the previously shown listings stay in the grid.
            @Override
            public void onFailure(Call<ToletResponse> call, Throwable t) {
                Log.e("ToletListActivity", "API call failed", t);
                progressIndicator.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(ToletListActivity.this, R.string.error_loading_tolets, Toast.LENGTH_SHORT).show();
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Same up-arrow handling as the details screen: the home item acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
