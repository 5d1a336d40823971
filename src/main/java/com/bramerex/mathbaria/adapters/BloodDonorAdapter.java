/*
 * Binds a list of blood donors to rows showing name, blood group, phone, location and photo. Each
 * row's button opens the dialer, and tapping the row opens the donor details screen with the whole
 * donor object. The list is held as given, so its size drives getItemCount and each position
 * indexes straight into it. The constructor's context inflates rows, loads images and starts the
 * other screens.
 */
package com.bramerex.mathbaria.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bramerex.mathbaria.DonorDetailsActivity;
import com.bramerex.mathbaria.R;
import com.bramerex.mathbaria.models.BloodDonor;

import java.util.List;

public class BloodDonorAdapter extends RecyclerView.Adapter<BloodDonorAdapter.ViewHolder> {
    /**
     * Stored by reference, not copied. Changes the caller makes to this list appear once the
     * caller notifies the adapter.
     */
    private List<BloodDonor> donors;
    /**
     * Used for inflation, for Glide and as the context that starts the dialer and details screens.
     */
    private Context context;

    public BloodDonorAdapter(Context context, List<BloodDonor> donors) {
        this.context = context;
        this.donors = donors;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_blood_donor, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // RecyclerView passes positions from 0 to getItemCount() minus 1, so this lookup stays
        // inside the list.
        BloodDonor donor = donors.get(position);
        
        holder.nameText.setText(donor.getName());
        holder.bloodGroupText.setText(donor.getBloodGroup());
        holder.phoneText.setText(donor.getPhone());
        holder.locationText.setText(donor.getLocation());

        // Set drawable icons for phone and location
        int iconSize = (int) (16 * context.getResources().getDisplayMetrics().density); // 16dp to pixels
        
        // Only the left slot gets an icon; the zeros clear top, right and bottom. The left
        // drawable (index 0 of getCompoundDrawables) is then resized to iconSize: at density 2.0,
        // 16 becomes 32 px on each side.
        holder.phoneText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);
        holder.locationText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location, 0, 0, 0);
        
        // Set drawable bounds for proper sizing and spacing
        if (holder.phoneText.getCompoundDrawables()[0] != null) {
            holder.phoneText.getCompoundDrawables()[0].setBounds(0, 0, iconSize, iconSize);
        }
        if (holder.locationText.getCompoundDrawables()[0] != null) {
            holder.locationText.getCompoundDrawables()[0].setBounds(0, 0, iconSize, iconSize);
        }

        // Load image using Glide with the full image path
        String imagePath = donor.getImagePath();
        // The timeout is 60000 ms, i.e. 60 seconds per request. The else branch cancels the row's
        // pending request and sets the placeholder, so a recycled row never shows the previous
        // donor's photo.
        if (imagePath != null && !imagePath.isEmpty()) {
            Glide.with(context)
                    .load(imagePath)
                    .placeholder(R.drawable.image_placeholder_bg)
                    .error(R.drawable.image_placeholder_bg)
                    .timeout(60000)
                    .into(holder.donorImageView);
        } else {
            Glide.with(context).clear(holder.donorImageView);
            holder.donorImageView.setImageResource(R.drawable.image_placeholder_bg);
        }

        // Both listeners are set again on every bind and capture this position's donor, so a
        // recycled row never acts on the donor it showed before.
        holder.callButton.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + donor.getPhone()));
            context.startActivity(intent);
        });

        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, DonorDetailsActivity.class);
            // The donor travels as one extra, which the putExtra overloads allow only because
            // BloodDonor is Parcelable or Serializable.
            intent.putExtra("donor", donor);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return donors.size();
    }

    /**
     * Looks up the row's views once, when the row is created, so binding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView donorImageView;
        TextView nameText, bloodGroupText, phoneText, locationText;
        ImageButton callButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            donorImageView = itemView.findViewById(R.id.donorImageView);
            nameText = itemView.findViewById(R.id.nameText);
            bloodGroupText = itemView.findViewById(R.id.bloodGroupText);
            phoneText = itemView.findViewById(R.id.phoneText);
            locationText = itemView.findViewById(R.id.locationText);
            callButton = itemView.findViewById(R.id.callButton);
        }
    }
}
