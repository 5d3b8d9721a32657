/*
 * Shows one RecyclerView row per element of the current day's loan report list, each with an
 * account number, an amount and a name. onCreateViewHolder inflates a row and caches its three
 * TextViews. onBindViewHolder then copies the three getter values into those views unchanged, with
 * no labels or formatting. The list is held by reference, so the row count follows the caller's
 * list.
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
import com.gallato.benegold.model.LoanReportOfCurrentDaySetGet;

import java.util.ArrayList;

public class LoanReportOfCurrentDayAdapter extends RecyclerView.Adapter<LoanReportOfCurrentDayAdapter.CurrLoanViewHolder> {

    private Context context;
    private ArrayList<LoanReportOfCurrentDaySetGet> arrayList;

    public LoanReportOfCurrentDayAdapter(Context context, ArrayList<LoanReportOfCurrentDaySetGet> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public CurrLoanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_loan_report_current_day, parent, false);
        return new CurrLoanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CurrLoanViewHolder holder, int position) {

        // Values go in as returned, unlike the labelled text built by the other adapters.
        holder.mTv_accNo.setText(arrayList.get(position).getAccNumber());
        holder.mTv_amt.setText(arrayList.get(position).getAmt());
        holder.mTv_name.setText(arrayList.get(position).getName());

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Package-private, so only code in this package can name the holder type.
     */
    class CurrLoanViewHolder extends RecyclerView.ViewHolder {

        TextView mTv_accNo, mTv_amt, mTv_name;

        public CurrLoanViewHolder(@NonNull View itemView) {
            super(itemView);

            mTv_accNo = itemView.findViewById(R.id.tv_row_loan_report_current_day_acc_no);
            mTv_amt = itemView.findViewById(R.id.tv_row_loan_report_current_day_amt);
            mTv_name = itemView.findViewById(R.id.tv_row_loan_report_current_day_name);

        }
    }
}
