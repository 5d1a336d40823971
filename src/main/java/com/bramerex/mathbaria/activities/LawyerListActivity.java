/*
 * Lists lawyers from the server, with pull-to-refresh, a live search box and an add button gated
 * by a stored login flag. loadLawyers fetches the whole list into allLawyers, which stays the
 * unfiltered source. filterLawyers builds a new list from it for each query and hands that list to
 * the adapter. The search view exists only after onCreateOptionsMenu runs, so a load finishing
 * earlier skips re-filtering. showLoading, showEmptyView and showError decide which of the
 * loading, list and empty views are visible.
 */
package com.bramerex.mathbaria.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.bramerex.mathbaria.LoginActivity;
import com.bramerex.mathbaria.R;
import com.bramerex.mathbaria.adapters.LawyerAdapter;
import com.bramerex.mathbaria.api.RetrofitClient;
import com.bramerex.mathbaria.api.ApiService;
import com.bramerex.mathbaria.models.Lawyer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LawyerListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private View loadingView;
    private View emptyView;
    private ExtendedFloatingActionButton addButton;
    private LawyerAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchView searchView;
    /**
     * Cleared and refilled only on a successful load; filtering reads this list but never changes
     * it.
     */
    private List<Lawyer> allLawyers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lawyer_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("আইনজীবী তালিকা");

        recyclerView = findViewById(R.id.recyclerView);
        loadingView = findViewById(R.id.loadingView);
        emptyView = findViewById(R.id.emptyView);
        addButton = findViewById(R.id.addButton);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LawyerAdapter(this);
        recyclerView.setAdapter(adapter);

        // A swipe reloads the full list; both callbacks stop the refresh spinner.
        swipeRefreshLayout.setOnRefreshListener(this::loadLawyers);

        addButton.setOnClickListener(v -> {
            // Being logged in here means only that the stored "is_logged_in" flag is true; a user
            // who is not logged in is sent to LoginActivity instead of the add screen.
            if (isLoggedIn()) {
                Intent intent = new Intent(this, AddLawyerActivity.class);
                startActivity(intent);
            } else {
                // Redirect to login
                Intent intent = new Intent(this, LoginActivity.class);
                // Passes the add screen's fully qualified class name under "return_activity".
                intent.putExtra("return_activity", AddLawyerActivity.class.getName());
                startActivity(intent);
            }
        });

        loadLawyers();
    }

    private boolean isLoggedIn() {
        // The same "AuthPrefs" file supplies "user_id" in MessageListActivity; a missing flag
        // counts as logged out.
        SharedPreferences prefs = getSharedPreferences("AuthPrefs", MODE_PRIVATE);
        return prefs.getBoolean("is_logged_in", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // searchView is assigned only here, so it stays null until the options menu has been
        // created.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("আইনজীবী খুঁজুন");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView, since results are
                // already filtered on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every keystroke; clearing the text passes "", which every name contains,
                // so the full list returns.
                filterLawyers(newText);
                return true;
            }
        });

        return true;
    }

    private void filterLawyers(String query) {
        List<Lawyer> filteredList = new ArrayList<>();
        for (Lawyer lawyer : allLawyers) {
            // Case-insensitive substring match on name or address, using the default locale: for
            // example, the query "Dha" matches the address "dhaka".
            if (lawyer.getName().toLowerCase().contains(query.toLowerCase()) ||
                lawyer.getAddress().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(lawyer);
            }
        }

        // When nothing matches, only the empty view is shown and the adapter keeps its previous
        // list behind it.
        if (filteredList.isEmpty()) {
            showEmptyView(true);
        } else {
            showEmptyView(false);
            adapter.setLawyers(filteredList);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadLawyers() {
        showLoading(true);
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        Call<JsonObject> call = apiService.getLawyers();

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                showLoading(false);
                // Stopped whether or not the load began from a swipe; calling this when no refresh
                // is running has no visible effect.
                swipeRefreshLayout.setRefreshing(false);
                
                if (response.isSuccessful() && response.body() != null) {
                    // Catches shape errors, such as "data" not being an array or an element not
                    // being an object, and reports them as a load error.
                    try {
                        JsonObject jsonObject = response.body();
                        if (jsonObject.has("status") && jsonObject.get("status").getAsString().equals("success")) {
                            JsonArray lawyersArray = jsonObject.getAsJsonArray("data");
                            // Cleared only once a success status is confirmed, so failed loads
                            // leave the previous contents in place.
                            allLawyers.clear();
                            
                            Gson gson = new Gson();
                            for (int i = 0; i < lawyersArray.size(); i++) {
                                JsonObject lawyerObject = lawyersArray.get(i).getAsJsonObject();
                                Lawyer lawyer = gson.fromJson(lawyerObject, Lawyer.class);
                                allLawyers.add(lawyer);
                            }
                            
                            // An empty "data" array shows the empty view instead of an empty list.
                            if (allLawyers.isEmpty()) {
                                showEmptyView(true);
                            } else {
                                showEmptyView(false);
                                adapter.setLawyers(allLawyers);
                                adapter.notifyDataSetChanged();
                            }
                            // After a reload the typed search query, if any, is applied again.
                            if (searchView != null) filterLawyers(searchView.getQuery().toString());
                        } else {
                            String errorMessage = "আইনজীবীর তথ্য লোড করতে সমস্যা হয়েছে";
                            if (jsonObject.has("message")) {
                                errorMessage = jsonObject.get("message").getAsString();
                            }
                            showError(errorMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError("ডেটা লোড করতে সমস্যা হয়েছে");
                    }
                } else {
                    showError("আইনজীবীর তথ্য লোড করতে সমস্যা হয়েছে");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showLoading(false);
                swipeRefreshLayout.setRefreshing(false);
                showError("নেটওয়ার্ক সমস্যা! দয়া করে আবার চেষ্টা করুন");
            }
        });
    }

    private void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        // Hiding the empty view here means the later showEmptyView call alone decides whether it
        // reappears.
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView(boolean show) {
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Errors leave the screen open with the empty view, unlike the details screen, which closes.
     */
    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        showEmptyView(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
