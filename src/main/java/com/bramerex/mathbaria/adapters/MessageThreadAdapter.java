/*
 * Shows conversation threads as rows with the other user's name, the product title, the last
 * message and its time, and reports a tapped row to an OnThreadClickListener. setThreads replaces
 * the list and redraws all rows at once, so callers need no separate notify. The listener is
 * optional and is read at tap time, so it can be set before or after the threads arrive.
 */
package com.bramerex.mathbaria.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerex.mathbaria.R;
import com.bramerex.mathbaria.models.MessageThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation list; a row tap is handed to the listener.
 */
public class MessageThreadAdapter extends RecyclerView.Adapter<MessageThreadAdapter.ViewHolder> {
    /**
     * Receives the bound MessageThread object itself, with its product and other-user ids.
     */
    public interface OnThreadClickListener {
        void onThreadClick(MessageThread thread);
    }

    private List<MessageThread> threads = new ArrayList<>();
    private OnThreadClickListener listener;

    public void setThreads(List<MessageThread> threads) {
        this.threads = threads;
        // Redraws every row, since no difference between the old and new lists is computed.
        notifyDataSetChanged();
    }

    public void setOnThreadClickListener(OnThreadClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_thread, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The click lambda below captures this thread, and every bind sets a fresh listener, so a
        // recycled row reports the thread it currently shows.
        MessageThread thread = threads.get(position);
        holder.userNameText.setText(thread.getOtherUserName());
        holder.productTitleText.setText(thread.getProductTitle());
        holder.lastMessageText.setText(thread.getLastMessage());
        holder.timeText.setText(thread.getLastMessageTime());

        holder.itemView.setOnClickListener(v -> {
            // With no listener set, taps are ignored rather than failing.
            if (listener != null) listener.onThreadClick(thread);
        });
    }

    @Override
    public int getItemCount() {
        return threads.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView userNameText, productTitleText, lastMessageText, timeText;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            userNameText = itemView.findViewById(R.id.userNameText);
            productTitleText = itemView.findViewById(R.id.productTitleText);
            lastMessageText = itemView.findViewById(R.id.lastMessageText);
            timeText = itemView.findViewById(R.id.timeText);
        }
    }
}
