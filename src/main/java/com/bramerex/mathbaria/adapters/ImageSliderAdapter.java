/*
 * Feeds image URLs to a ViewPager2, one full-size page per URL. onCreateViewHolder inflates the
 * page layout with the stored context, onBindViewHolder has Glide load the URL at that position
 * into the page's ImageView, and getItemCount sets the page count from the list size.
 */
package com.bramerex.mathbaria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bramerex.mathbaria.R;

import java.util.List;

/**
 * One ViewPager2 page per image URL.
 */
public class ImageSliderAdapter extends RecyclerView.Adapter<ImageSliderAdapter.ViewHolder> {
    private final Context context;
    private final List<String> imageUrls;

    public ImageSliderAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewPager2 requires pages that fill it, so the layout is match_parent both ways.
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_slider, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The same drawable shows while loading and after a failed load, and centerCrop fills the
        // page without distortion. Glide's into replaces any earlier request on the same view, so
        // a reused page does not end up with another page's image.
        Glide.with(context)
                .load(imageUrls.get(position))
                .placeholder(R.drawable.image_placeholder_bg)
                .error(R.drawable.image_placeholder_bg)
                .centerCrop()
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.sliderImage);
        }
    }
}
