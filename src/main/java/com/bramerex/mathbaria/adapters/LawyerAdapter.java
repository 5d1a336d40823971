/*
 * Lists lawyers as rows showing name, years of experience and address, and opens
 * LawyerDetailsActivity for the tapped lawyer. The list starts empty and is replaced through
 * setLawyers. RecyclerView then asks getItemCount for the size and onBindViewHolder for each row's
 * text and click listener.
 */
package com.bramerex.mathbaria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerex.mathbaria.R;
import com.bramerex.mathbaria.activities.LawyerDetailsActivity;
import com.bramerex.mathbaria.models.Lawyer;

import java.util.ArrayList;
import java.util.List;

/**
 * setLawyers only swaps the list; the caller calls notifyDataSetChanged afterwards.
 */
public class LawyerAdapter extends RecyclerView.Adapter<LawyerAdapter.ViewHolder> {
    private final Context context;
    /**
     * Starts as an empty list, so getItemCount returns 0 before setLawyers is first called.
     */
    private List<Lawyer> lawyers = new ArrayList<>();

    public LawyerAdapter(Context context) {
        this.context = context;
    }

    public void setLawyers(List<Lawyer> lawyers) {
        this.lawyers = lawyers;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_lawyer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Lawyer lawyer = lawyers.get(position);
        holder.nameText.setText(lawyer.getName());
        // The experience string is used as given, with a Bengali suffix appended; for experience
        // "5" the row reads "5 বছরের অভিজ্ঞতা".
        holder.experienceText.setText(lawyer.getExperience() + " বছরের অভিজ্ঞতা");
        holder.addressText.setText(lawyer.getAddress());

        // The details screen loads the lawyer again by id.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, LawyerDetailsActivity.class);
            // The key "lawyer_id" must match the key LawyerDetailsActivity reads, and the value is
            // the int from getId.
            intent.putExtra("lawyer_id", lawyer.getId());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return lawyers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, experienceText, addressText;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.nameText);
            experienceText = itemView.findViewById(R.id.experienceText);
            addressText = itemView.findViewById(R.id.addressText);
        }
    }
}
