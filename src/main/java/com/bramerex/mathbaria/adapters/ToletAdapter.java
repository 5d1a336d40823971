/*
 * Renders to-let listings as cards showing monthly rent, location and the first photo, and opens
 * ToletDetailsActivity with the listing's fields when a card is tapped. setTolets replaces the
 * list and redraws every card. Binding formats the rent through the price_per_month string
 * resource. Depending on whether the listing has photos, it then either loads the first one with
 * Glide or clears the view and shows the placeholder.
 */
package com.bramerex.mathbaria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bramerex.mathbaria.R;
import com.bramerex.mathbaria.activities.ToletDetailsActivity;
import com.bramerex.mathbaria.models.Tolet;

import java.util.ArrayList;
import java.util.List;

/**
 * setTolets swaps the list and refreshes the grid itself.
 */
public class ToletAdapter extends RecyclerView.Adapter<ToletAdapter.ViewHolder> {
    private final Context context;
    /**
     * Starts empty, so the grid shows no cards until setTolets is called.
     */
    private List<Tolet> tolets = new ArrayList<>();

    public ToletAdapter(Context context) {
        this.context = context;
    }

    public void setTolets(List<Tolet> tolets) {
        this.tolets = tolets;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tolet, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Tolet tolet = tolets.get(position);
        // The rent is passed unparsed as the format argument; with rent "5000" the resource's
        // placeholder is filled with "5000".
        holder.rentText.setText(context.getString(R.string.price_per_month, tolet.getMonthlyRent()));
        holder.locationText.setText(tolet.getLocation());

        // urls is null when the JSON had no image_urls key, so both uses below check for null.
        List<String> urls = tolet.getImageUrls();
        // The placeholder is set explicitly so a recycled card never keeps another to-let's photo.
        if (urls != null && !urls.isEmpty()) {
            // Only the first URL appears on the card; the click below passes all of them on.
            Glide.with(context)
                    .load(urls.get(0))
                    .placeholder(R.drawable.image_placeholder_bg)
                    .error(R.drawable.image_placeholder_bg)
                    .centerCrop()
                    .into(holder.toletImage);
        } else {
            // Clearing first cancels any pending load for this view, so a slow load started for an
            // earlier listing cannot replace the placeholder afterwards.
            Glide.with(context).clear(holder.toletImage);
            holder.toletImage.setImageResource(R.drawable.image_placeholder_bg);
        }

        // The details screen reads everything from these extras.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ToletDetailsActivity.class);
            intent.putExtra(ToletDetailsActivity.EXTRA_PHONE, tolet.getPhone());
            // Rent travels as the same String the card shows, not as a number.
            intent.putExtra(ToletDetailsActivity.EXTRA_MONTHLY_RENT, tolet.getMonthlyRent());
            intent.putExtra(ToletDetailsActivity.EXTRA_LOCATION, tolet.getLocation());
            intent.putExtra(ToletDetailsActivity.EXTRA_DESCRIPTION, tolet.getDescription());
            // putStringArrayListExtra needs an ArrayList, so the list is copied into one; a null
            // list becomes an empty one, so the extra is always present.
            intent.putStringArrayListExtra(ToletDetailsActivity.EXTRA_IMAGE_URLS,
                    urls != null ? new ArrayList<>(urls) : new ArrayList<>());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return tolets.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView toletImage;
        TextView rentText, locationText;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            toletImage = itemView.findViewById(R.id.toletImage);
            rentText = itemView.findViewById(R.id.rentText);
            locationText = itemView.findViewById(R.id.locationText);
        }
    }
}
