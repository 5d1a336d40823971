/*
 * Shows a searchable list of ambulances fetched as JSON over Volley, and lets the user reach the
 * add-ambulance screen. onCreate builds the list with an adapter over filteredList, creates the
 * request queue and starts loadAmbulanceList. Each load refills ambulanceList from the response
 * and then runs filterAmbulances, which copies the matches into filteredList and redraws. Typing
 * in the search box and pulling to refresh feed the same two steps. The add button checks a stored
 * login flag and goes either straight to the add screen or to login first.
 */
package com.bramerex.mathbaria;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bramerex.mathbaria.adapters.AmbulanceAdapter;
import com.bramerex.mathbaria.models.Ambulance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmbulanceActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private AmbulanceAdapter adapter;
    /**
     * Holds every ambulance from the last successful parse. filteredList is the list the adapter
     * is built with, and the code only clears and refills that same instance, never replacing it.
     */
    private List<Ambulance> ambulanceList = new ArrayList<>();
    private List<Ambulance> filteredList = new ArrayList<>();
    /**
     * Stays null until onCreateOptionsMenu runs, which is why the load callback checks it before
     * reading the query.
     */
    private SearchView searchView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ambulance);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("অ্যাম্বুলেন্স সেবা");

        recyclerView = findViewById(R.id.ambulanceRecyclerView);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AmbulanceAdapter(filteredList);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(this::refreshAmbulanceList);

        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );

        FloatingActionButton fabAddAmbulance = findViewById(R.id.fabAddAmbulance);
        // When not logged in, the login screen gets the add screen's class name under
        // "return_activity".
        fabAddAmbulance.setOnClickListener(v -> {
            if (isLoggedIn()) {
                Intent intent = new Intent(this, AddAmbulanceActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("return_activity", AddAmbulanceActivity.class.getName());
                startActivity(intent);
            }
        });

        // The queue must exist before the first load below, since loadAmbulanceList adds to it.
        requestQueue = Volley.newRequestQueue(this);
        loadAmbulanceList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no more requests are processed after the screen goes
        // away.
        requestQueue.stop();
    }

    private void loadAmbulanceList() {
        String url = "https://portal.example/api/ambulances/approved_list.php";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        // The old entries are dropped before parsing. If parsing fails partway,
                        // ambulanceList keeps only the entries read so far, but filterAmbulances
                        // is not called, so the shown list stays as it was.
                        ambulanceList.clear();
                        JSONArray ambulances = response.getJSONArray("ambulances");
                        for (int i = 0; i < ambulances.length(); i++) {
                            JSONObject ambulance = ambulances.getJSONObject(i);
                            // getString throws JSONException when any of the four keys is missing,
                            // which ends the whole loop and goes to the catch branch rather than
                            // skipping one entry.
                            ambulanceList.add(new Ambulance(
                                    ambulance.getString("driver_name"),
                                    ambulance.getString("phone"),
                                    ambulance.getString("location"),
                                    ambulance.getString("type")
                            ));
                        }
                        // The typed search text is applied again; with none, every loaded
                        // ambulance is shown.
                        filterAmbulances(searchView != null ? searchView.getQuery().toString() : "");
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "ডাটা লোড করতে সমস্যা হয়েছে",
                                Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },
                error -> {
                    error.printStackTrace();
                    Toast.makeText(this, "নেটওয়ার্ক এরর", Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                }
        );

        // Every load goes through the screen's one request queue, which is stopped when the screen
        // is destroyed.
        requestQueue.add(request);
    }

    /**
     * Keeps an ambulance when the query is empty or is a case-insensitive substring of its name,
     * location or type. The phone is not searched. For example, "DHA" becomes "dha" and matches
     * the location "Dhaka".
     */
    private void filterAmbulances(String query) {
        filteredList.clear();
        for (Ambulance ambulance : ambulanceList) {
            if (query.isEmpty() ||
                    ambulance.getName().toLowerCase().contains(query.toLowerCase()) ||
                    ambulance.getLocation().toLowerCase().contains(query.toLowerCase()) ||
                    ambulance.getType().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(ambulance);
            }
        }
        // Rebinds the whole list, since any number of rows may have changed.
        adapter.notifyDataSetChanged();
    }

    private void refreshAmbulanceList() {
        // The spinner stays on while the reload runs. The request callbacks turn it off when they
        // finish.
        swipeRefreshLayout.setRefreshing(true);
        loadAmbulanceList();
    }

    /**
     * Reads the flag from the private "AuthPrefs" store, and false is the result when it was never
     * written.
     */
    private boolean isLoggedIn() {
        return getSharedPreferences("AuthPrefs", MODE_PRIVATE)
                .getBoolean("is_logged_in", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // From here on, loads re-apply whatever text is in this box.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("সার্চ করুন");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the default handling, because filtering already
                // happened on every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterAmbulances(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the back button.
        onBackPressed();
        return true;
    }
}
