/*
 * Shows a list of Ambulance records as RecyclerView rows, each with name, phone, location, type
 * and a call button. RecyclerView calls onCreateViewHolder to inflate item_ambulance and cache its
 * views in a ViewHolder, calls onBindViewHolder to fill a holder for one position, and calls
 * getItemCount to learn how many rows exist. The button passes the row's phone number to the
 * system dialer through an ACTION_DIAL intent.
 */
package com.bramerex.mathbaria.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerex.mathbaria.R;
import com.bramerex.mathbaria.models.Ambulance;

import java.util.List;

/**
 * Stores the caller's list without copying it; the caller notifies after changing it.
 */
public class AmbulanceAdapter extends RecyclerView.Adapter<AmbulanceAdapter.ViewHolder> {
    private List<Ambulance> ambulances;

    public AmbulanceAdapter(List<Ambulance> ambulances) {
        this.ambulances = ambulances;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ambulance, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position comes from RecyclerView and stays below getItemCount, which reads the same
        // shared list.
        Ambulance ambulance = ambulances.get(position);
        holder.nameText.setText(ambulance.getName());
        holder.phoneText.setText(ambulance.getPhone());
        holder.locationText.setText(ambulance.getLocation());
        holder.typeText.setText(ambulance.getType());

        // Opens the dialer only, so no call permission is needed.
        holder.callButton.setOnClickListener(v -> {
            // A new listener is set on every bind, so a recycled holder's button always dials the
            // number of the row it now shows.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + ambulance.getPhone()));
            v.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size at call time, so items added by the caller count once it
        // notifies.
        return ambulances.size();
    }

    /**
     * Finds each child view once per inflated row, so binding only sets text and listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, phoneText, locationText, typeText;
        ImageButton callButton;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.nameText);
            phoneText = itemView.findViewById(R.id.phoneText);
            locationText = itemView.findViewById(R.id.locationText);
            typeText = itemView.findViewById(R.id.typeText);
            callButton = itemView.findViewById(R.id.callButton);
        }
    }
}
