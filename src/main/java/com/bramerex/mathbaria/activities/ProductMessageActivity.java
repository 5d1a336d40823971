/*
 * Shows one product conversation and sends new messages into it. onCreate first checks the stored
 * login. Without a login it hands off to LoginActivity with its own class name and every incoming
 * extra, so this screen reopens afterwards with the same product and seller. With a login, it
 * reads the product and seller ids and loads the whole conversation. Each successful send clears
 * the input and reloads the full list rather than adding the message locally. The messages list is
 * shared with MessageRowAdapter, and rows are marked as the user's own by comparing sender ids
 * with userId.
 */
package com.bramerex.mathbaria.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerex.mathbaria.LoginActivity;
import com.bramerex.mathbaria.R;
import com.bramerex.mathbaria.api.ApiService;
import com.bramerex.mathbaria.api.RetrofitClient;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One product conversation between the logged-in user and the other party passed as "seller_id".
 */
public class ProductMessageActivity extends AppCompatActivity {
    private ApiService apiService;
    /**
     * All three default to 0; past the login check in onCreate, userId is never 0.
     */
    private int productId, sellerId, userId;
    private final List<Message> messages = new ArrayList<>();
    private MessageRowAdapter adapter;
    private RecyclerView recyclerView;
    private EditText messageInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_message);

        SharedPreferences prefs = getSharedPreferences("AuthPrefs", MODE_PRIVATE);
        // The stored id is a string and is converted to an int for the sender comparison; with
        // nothing stored it becomes 0.
        userId = Integer.parseInt(prefs.getString("user_id", "0"));
        // Both the flag and a non-zero id are required; for example, is_logged_in true with
        // user_id "0" still goes to login.
        if (!prefs.getBoolean("is_logged_in", false) || userId == 0) {
            Toast.makeText(this, "অনুগ্রহ করে লগইন করুন", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("return_activity", ProductMessageActivity.class.getName());
            // Copying the original extras lets LoginActivity forward product_id, seller_id and
            // seller_name when it reopens this screen.
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
            // Returning here skips the rest of setup, which needs a logged-in user id.
            return;
        }

        productId = getIntent().getIntExtra("product_id", 0);
        sellerId = getIntent().getIntExtra("seller_id", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar title is the seller_name extra.
        getSupportActionBar().setTitle(getIntent().getStringExtra("seller_name"));

        apiService = RetrofitClient.getClient().create(ApiService.class);

        recyclerView = findViewById(R.id.messageRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageRowAdapter(messages);
        recyclerView.setAdapter(adapter);

        messageInput = findViewById(R.id.messageInput);
        MaterialButton sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(v -> sendMessage());

        loadMessages();
    }

    private void loadMessages() {
        // This call reads the raw ResponseBody and parses it with org.json, while the send call
        // receives a Gson JsonObject.
        apiService.getProductMessages("messages", productId, sellerId, userId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Throwing here sends non-2xx replies and null bodies into the catch
                            // below, so they share one generic error toast.
                            if (!response.isSuccessful() || response.body() == null) {
                                throw new IllegalStateException("HTTP " + response.code());
                            }
                            // string() reads the body stream once; it cannot be read a second
                            // time.
                            JSONObject json = new JSONObject(response.body().string());
                            // optBoolean gives false when "success" is absent or not a boolean, so
                            // such replies show the server's message or the fallback.
                            if (!json.optBoolean("success")) {
                                showError(json.optString("message", "মেসেজ লোড করতে সমস্যা হয়েছে"));
                                return;
                            }
                            // getJSONArray throws if "messages" is absent or not an array, which
                            // lands in the catch.
                            JSONArray array = json.getJSONArray("messages");
                            List<Message> loaded = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject m = array.getJSONObject(i);
                                // optInt returns 0 for an absent sender_id, and userId is never 0
                                // here, so such a message is shown as the other party's.
                                loaded.add(new Message(m.optString("message"), m.optString("created_at"),
                                        m.optInt("sender_id") == userId));
                            }
                            // Refilled in place because the adapter holds this same list.
                            messages.clear();
                            messages.addAll(loaded);
                            adapter.notifyDataSetChanged();
                            if (!messages.isEmpty()) {
                                // For example, with 5 messages this scrolls to position 4, the
                                // last entry of the server's array.
                                recyclerView.scrollToPosition(messages.size() - 1);
                            }
                        } catch (Exception e) {
                            showError("মেসেজ লোড করতে সমস্যা হয়েছে");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        showError("নেটওয়ার্ক সমস্যা");
                    }
                });
    }

    private void sendMessage() {
        String message = messageInput.getText().toString().trim();
        // Whitespace-only input is ignored without a request or a toast.
        if (message.isEmpty()) {
            return;
        }
        // The id order here is product, user, seller, while loadMessages passes product, seller,
        // user.
        apiService.sendProductMessage("send", productId, userId, sellerId, message)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        JsonObject body = response.body();
                        if (response.isSuccessful() && body != null && body.has("success")
                                && body.get("success").getAsBoolean()) {
                            // The input is cleared only after the server accepts the message, so a
                            // failed send keeps the text for another try.
                            messageInput.setText("");
                            // Reloading fetches the whole conversation again, so the new message
                            // appears as the server returns it.
                            loadMessages();
                        } else {
                            showError("মেসেজ পাঠাতে সমস্যা হয়েছে");
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A transport failure leaves the typed text in place.
                        showError("নেটওয়ার্ক সমস্যা");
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

    /**
     * One chat row; mine is true when the logged-in user sent it.
     */
    private static class Message {
        final String text, time;
        final boolean mine;

        Message(String text, String time, boolean mine) {
            this.text = text;
            this.time = time;
            this.mine = mine;
        }
    }

    /** Each row is a single TextView: the text, then the time; the user's own ones sit at the end. */
    private static class MessageRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Message> items;

        MessageRowAdapter(List<Message> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are built in code with no layout file. The anonymous ViewHolder needs no fields
            // because the row view is the TextView itself.
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Converts 8dp to pixels, truncating. At density 2.0 the padding is 16 px, which gives
            // 32 px left and right and 16 px top and bottom.
            int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(pad * 2, pad, pad * 2, pad);
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Message m = items.get(position);
            TextView view = (TextView) holder.itemView;
            // Own messages get a label prefix before the text, and the time goes on a second line.
            view.setText((m.mine ? "আমি: " : "") + m.text + "\n" + m.time);
            // Gravity aligns the text inside the full-width row, so own messages sit on the end
            // side and others on the start side.
            view.setGravity(m.mine ? Gravity.END : Gravity.START);
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so it follows each reload once the adapter is notified.
            return items.size();
        }
    }
}
