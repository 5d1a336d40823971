/*
 * Shows one thumbnail cell per image URI in the list, loading each with Glide into the ImageView
 * of item_selected_image. getItemCount follows the list's current size, and onBindViewHolder loads
 * the URI at a given position.
 */
package com.bramerex.mathbaria.adapters;

import android.net.Uri;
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
 * Thumbnails of the picked images. Stores the caller's list; the caller notifies after adding.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.ViewHolder> {
    /**
     * The reference is final: the adapter never swaps the list, it only reads the one it was
     * given.
     */
    private final List<Uri> images;

    public SelectedImageAdapter(List<Uri> images) {
        this.images = images;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The context comes from the row's own view, so the adapter holds none of its own. The
        // placeholder shows while a URI loads, and centerCrop fills the cell.
        Glide.with(holder.itemView.getContext())
                .load(images.get(position))
                .placeholder(R.drawable.image_placeholder_bg)
                .centerCrop()
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.selectedImage);
        }
    }
}
