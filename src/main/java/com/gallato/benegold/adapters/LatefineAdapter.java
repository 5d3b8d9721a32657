/*
 * Binds each RenewalLatefineSetGet in the list to one row_late_fine row. onCreateViewHolder
 * inflates the row, and its holder looks up the two text views once. onBindViewHolder then fills
 * them from the item at the given position. getItemCount reads the list's size on every call, so
 * the row count follows the list as it currently stands.
 */
package com.gallato.benegold.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gallato.benegold.R;
import com.gallato.benegold.model.RenewalLatefineSetGet;

import java.util.ArrayList;

/**
 * Rows of instalment number and late fine. The list is kept by reference, so callers notify after
 * changing it.
 */
public class LatefineAdapter extends RecyclerView.Adapter<LatefineAdapter.LatefineViewHolder> {

    private Context context;
    private ArrayList<RenewalLatefineSetGet> arrayList;

    public LatefineAdapter(Context context, ArrayList<RenewalLatefineSetGet> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public LatefineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_late_fine, parent, false);
        return new LatefineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LatefineViewHolder holder, int position) {
        // The instalment number goes through String.valueOf because a bare int passed to setText
        // would be read as a string resource id.
        holder.mTv_instNo.setText(String.valueOf(arrayList.get(position).getInstNo()));
        holder.mTv_lateFine.setText(arrayList.get(position).getLatefine());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class LatefineViewHolder extends RecyclerView.ViewHolder {

        TextView mTv_instNo, mTv_lateFine;

        public LatefineViewHolder(@NonNull View itemView) {
            super(itemView);

            mTv_instNo = itemView.findViewById(R.id.tv_row_late_fine_inst_no);
            mTv_lateFine = itemView.findViewById(R.id.tv_row_late_fine_amt);
        }
    }
}
