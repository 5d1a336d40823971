/*
 * Binds journalist records to rows showing name, phone, media house, designation, location and a
 * photo loaded by Glide, with each step of the image load logged. Tapping a row opens the details
 * screen with each field copied into its own string extra, and the call button opens the dialer.
 * The adapter keeps no context; it takes one from the parent view or the row whenever it needs
 * one. Position indexes straight into the list held by reference.
 */
package com.bramerex.mathbaria.adapters;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.button.MaterialButton;
import com.bramerex.mathbaria.JournalistDetailsActivity;
import com.bramerex.mathbaria.R;
import com.bramerex.mathbaria.models.Journalist;

import java.util.List;

public class JournalistAdapter extends RecyclerView.Adapter<JournalistAdapter.JournalistViewHolder> {
    /**
     * Stored as passed, not copied; its size is the row count.
     */
    private List<Journalist> journalists;
    private static final String BASE_URL = "https://service.example/";

    public JournalistAdapter(List<Journalist> journalists) {
        this.journalists = journalists;
    }

    @NonNull
    @Override
    public JournalistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent's context gives the row the parent's theme. attachToRoot is
        // false because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_journalist, parent, false);
        return new JournalistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull JournalistViewHolder holder, int position) {
        Journalist journalist = journalists.get(position);
        
        holder.nameText.setText(journalist.getName());
        holder.phoneText.setText(journalist.getPhone());
        holder.mediaHouseText.setText(journalist.getMediaHouse());
        holder.designationText.setText(journalist.getDesignation());
        holder.locationText.setText(journalist.getLocation());

        // Handle image loading using Glide with the full image URL
        String imagePath = journalist.getImagePath(); // Get the image path from the model
        
        Log.d("JournalistAdapter", "Original image path: " + imagePath);
        
        // A non-empty path is loaded as-is, without adding any prefix. It is centre-cropped to
        // fill the view, with the placeholder shown while loading and on error.
        if (imagePath != null && !imagePath.isEmpty()) {
            // Log the actual URL being used
            Log.d("JournalistAdapter", "Loading image from: " + imagePath);
            
            // Make sure ImageView is visible
            holder.imageView.setVisibility(View.VISIBLE);
            
            // Exceptions thrown while building or starting the request, such as Glide.with
            // rejecting a destroyed activity, are logged here and fall back to the placeholder.
            // Failures during the actual load arrive later through onLoadFailed instead.
            try {
                Glide.with(holder.itemView.getContext())
                    .load(imagePath)
                    .placeholder(R.drawable.image_placeholder_bg)
                    .error(R.drawable.image_placeholder_bg)
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        // Logs the URL, the message and every root cause Glide collected.
                        // Returning false lets Glide still apply the error drawable, which is the
                        // same placeholder set here directly.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                  Target<Drawable> target, boolean isFirstResource) {
                            Log.e("JournalistAdapter", "Image load failed for URL: " + imagePath);
                            Log.e("JournalistAdapter", "Error: " + (e != null ? e.getMessage() : "unknown error"));
                            if (e != null) {
                                for (Throwable t : e.getRootCauses()) {
                                    Log.e("JournalistAdapter", "Caused by: " + t.getMessage());
                                }
                            }
                            holder.imageView.setImageResource(R.drawable.image_placeholder_bg);
                            return false;
                        }

                        // Returning false lets Glide put the image into the view itself; this
                        // callback only logs.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                     Target<Drawable> target, DataSource dataSource,
                                                     boolean isFirstResource) {
                            Log.d("JournalistAdapter", "Image loaded successfully from: " + imagePath);
                            return false;
                        }
                    })
                    .into(holder.imageView);
            } catch (Exception e) {
                Log.e("JournalistAdapter", "Exception while loading image: " + e.getMessage());
                holder.imageView.setImageResource(R.drawable.image_placeholder_bg);
            }
        } else {
            Log.d("JournalistAdapter", "No image path available");
            // Show placeholder if no image path, after cancelling the previous row's request
            holder.imageView.setVisibility(View.VISIBLE);
            // Clearing first cancels any request still running for this recycled view, so it
            // cannot later overwrite the placeholder with another journalist's photo.
            Glide.with(holder.itemView.getContext()).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.image_placeholder_bg);
        }

        // Set click listener for the entire item
        holder.itemView.setOnClickListener(v -> {
            // Each field goes under its own key: name, phone, media_house, designation, location
            // and image_path. The details screen has to read these same keys to get the values
            // back.
            Intent intent = new Intent(v.getContext(), JournalistDetailsActivity.class);
            intent.putExtra("name", journalist.getName());
            intent.putExtra("phone", journalist.getPhone());
            intent.putExtra("media_house", journalist.getMediaHouse());
            intent.putExtra("designation", journalist.getDesignation());
            intent.putExtra("location", journalist.getLocation());
            intent.putExtra("image_path", journalist.getImagePath());
            v.getContext().startActivity(intent);
        });

        // Set click listener for the call button
        holder.callButton.setOnClickListener(v -> {
            // Opens the dialer with this row's number filled in; no call is placed until the user
            // confirms it there.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + journalist.getPhone()));
            v.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return journalists.size();
    }

    /**
     * Holds the row's views, found once when the row is created and reused on every bind.
     */
    static class JournalistViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, phoneText, mediaHouseText, designationText, locationText;
        ImageView imageView;
        MaterialButton callButton;

        JournalistViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.nameText);
            phoneText = itemView.findViewById(R.id.phoneText);
            mediaHouseText = itemView.findViewById(R.id.mediaHouseText);
            designationText = itemView.findViewById(R.id.designationText);
            locationText = itemView.findViewById(R.id.locationText);
            imageView = itemView.findViewById(R.id.journalistImage);
            callButton = itemView.findViewById(R.id.callButton);
        }
    }
}
