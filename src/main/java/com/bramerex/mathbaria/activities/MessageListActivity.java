/*
 * Shows the message threads of the logged-in user and opens a conversation when one is tapped.
 * onCreate reads "user_id" from the stored auth preferences and closes the screen when it is 0.
 * Otherwise it creates the ApiService, registers this activity as the adapter's click listener and
 * starts loadMessageThreads. The response is read as a raw body, parsed with org.json into
 * MessageThread objects and given to the adapter. onThreadClick passes the thread's product and
 * other participant to ProductMessageActivity.
 */
package com.bramerex.mathbaria.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerex.mathbaria.R;
import com.bramerex.mathbaria.adapters.MessageThreadAdapter;
import com.bramerex.mathbaria.api.ApiService;
import com.bramerex.mathbaria.api.RetrofitClient;
import com.bramerex.mathbaria.models.MessageThread;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageListActivity extends AppCompatActivity implements MessageThreadAdapter.OnThreadClickListener {
    
    private RecyclerView recyclerView;
    private MessageThreadAdapter adapter;
    private ApiService apiService;
    /**
     * Parsed from the stored string; 0 means no logged-in user.
     */
    private int userId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("মেসেজ সমূহ");
        
        // Get user ID
        SharedPreferences prefs = getSharedPreferences("AuthPrefs", MODE_PRIVATE);
        // The id is stored as a string; the "0" default makes a missing id end the screen just
        // below.
        String userIdStr = prefs.getString("user_id", "0");
        userId = Integer.parseInt(userIdStr);
        
        if (userId == 0) {
            // Returning stops the adapter setup and the request for a screen that is closing.
            finish();
            return;
        }
        
        apiService = RetrofitClient.getClient().create(ApiService.class);
        
        recyclerView = findViewById(R.id.messageListRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        
        adapter = new MessageThreadAdapter();
        adapter.setOnThreadClickListener(this);
        recyclerView.setAdapter(adapter);
        
        loadMessageThreads();
    }
    
    private void loadMessageThreads() {
        Log.d("MessageList", "Loading threads for user: " + userId);
        
        // Requests with the action "threads" and this user's id; the two 0 arguments are sent as
        // given, and the raw body is parsed below instead of by a converter.
        apiService.getProductMessages("threads", 0, 0, userId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // A response body can be read only once, so the string is kept and
                            // used for both the log line and the parse; "null" is only a log
                            // placeholder, because the next check fails when the body is missing.
                            String responseString = response.body() != null ? response.body().string() : "null";
                            Log.d("MessageList", "API Response: " + responseString);
                            
                            if (response.isSuccessful() && response.body() != null) {
                                JSONObject jsonObject = new JSONObject(responseString);
                                Log.d("MessageList", "Success: " + jsonObject.getBoolean("success"));
                                
                                // This endpoint signals success with a boolean "success" key; if
                                // the key is missing, getBoolean throws and the catch below shows
                                // the error toast.
                                if (jsonObject.getBoolean("success")) {
                                    JSONArray threadsArray = jsonObject.getJSONArray("threads");
                                    Log.d("MessageList", "Found " + threadsArray.length() + " threads");
                                    List<MessageThread> threads = new ArrayList<>();
                                    
                                    for (int i = 0; i < threadsArray.length(); i++) {
                                        JSONObject threadObj = threadsArray.getJSONObject(i);
                                        Log.d("MessageList", "Thread " + i + ": " + threadObj.toString());
                                        // Every key is required; one missing or mistyped key in
                                        // any thread throws, so the whole load fails into the
                                        // catch and the adapter keeps its old list.
                                        MessageThread thread = new MessageThread(
                                                threadObj.getInt("product_id"),
                                                threadObj.getInt("other_user_id"),
                                                threadObj.getString("other_user_name"),
                                                threadObj.getString("last_message"),
                                                threadObj.getString("last_message_time"),
                                                threadObj.getString("product_title"),
                                                threadObj.getString("product_image")
                                        );
                                        threads.add(thread);
                                    }
                                    
                                    // Set even when empty, so a reload that finds no threads
                                    // clears the previous list before the toast.
                                    adapter.setThreads(threads);
                                    
                                    if (threads.isEmpty()) {
                                        Toast.makeText(MessageListActivity.this, "কোন মেসেজ নেই", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // optString falls back to the built-in message when the server
                                    // sends no "message".
                                    String message = jsonObject.optString("message", "মেসেজ লোড করতে সমস্যা হয়েছে");
                                    Toast.makeText(MessageListActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // For non-2xx codes, Retrofit leaves body() null, so only the
                                // status code is logged.
                                Log.e("MessageList", "Response not successful: " + response.code());
                                Toast.makeText(MessageListActivity.this, "মেসেজ লোড করতে সমস্যা হয়েছে", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("MessageList", "Error parsing response: " + e.getMessage());
                            Toast.makeText(MessageListActivity.this, "মেসেজ লোড করতে সমস্যা হয়েছে", Toast.LENGTH_SHORT).show();
                        }
                    }
                    
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e("MessageList", "API call failed: " + t.getMessage());
                        Toast.makeText(MessageListActivity.this, "নেটওয়ার্ক সমস্যা", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    
    @Override
    public void onThreadClick(MessageThread thread) {
        Intent intent = new Intent(this, ProductMessageActivity.class);
        // The other participant goes under the "seller_id" and "seller_name" keys, whichever side
        // of the conversation the current user is on.
        intent.putExtra("product_id", thread.getProductId());
        intent.putExtra("seller_id", thread.getOtherUserId());
        intent.putExtra("seller_name", thread.getOtherUserName());
        startActivity(intent);
    }
    
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow behaves like Back.
        onBackPressed();
        return true;
    }
}
