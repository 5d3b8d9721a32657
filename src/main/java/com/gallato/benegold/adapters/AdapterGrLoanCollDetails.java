/*
 * Turns a list of loan collection records into RecyclerView rows, each showing a Gr code, loan
 * code, pay date, EMI amount and current balance behind fixed text labels. RecyclerView calls
 * onCreateViewHolder to inflate a row and cache its five TextViews in the holder. It then calls
 * onBindViewHolder to fill those views from the list element at the row's position. The adapter
 * keeps a reference to the caller's list, so later changes to that list appear only once the
 * caller notifies the adapter.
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
import com.gallato.benegold.model.SetGetGrLoanCollDetails;

import java.util.ArrayList;

public class AdapterGrLoanCollDetails extends RecyclerView.Adapter<AdapterGrLoanCollDetails.GrLoanCollDetailsViewHolder>{

    private Context context;
    private ArrayList<SetGetGrLoanCollDetails> arrayList;

    public AdapterGrLoanCollDetails(Context context, ArrayList<SetGetGrLoanCollDetails> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public GrLoanCollDetailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with false lets the row take the parent's layout params while leaving
        // RecyclerView to attach it.
        View view = LayoutInflater.from(context).inflate(R.layout.row_arr_gr_loan_coll_details, parent, false);
        return new GrLoanCollDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GrLoanCollDetailsViewHolder holder, int position) {
        // Each field is prefixed with its label, so a loan code of L7 shows as "Loan Code - L7".
        holder.mTv_grCode.setText("Gr Code - "+arrayList.get(position).getGrCode());
        holder.mTv_loanCode.setText("Loan Code - "+arrayList.get(position).getLoanCode());
        holder.mTv_payDate.setText("Pay Date - "+arrayList.get(position).getPayDate());
        holder.mTv_emiAMt.setText("EMI Rs. "+arrayList.get(position).getEmiAmt());
        holder.mTv_currBal.setText("Current Bal Rs. "+arrayList.get(position).getCurrentBal());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class GrLoanCollDetailsViewHolder extends RecyclerView.ViewHolder {
        TextView mTv_grCode, mTv_loanCode, mTv_payDate, mTv_emiAMt, mTv_currBal;

        public GrLoanCollDetailsViewHolder(@NonNull View itemView) {
            super(itemView);

            mTv_grCode = itemView.findViewById(R.id.tv_row_gr_loan_coll_details_gr_code);
            mTv_loanCode = itemView.findViewById(R.id.tv_row_gr_loan_coll_details_loan_code);
            mTv_payDate = itemView.findViewById(R.id.tv_row_gr_loan_coll_details_pay_date);
            mTv_emiAMt = itemView.findViewById(R.id.tv_row_gr_loan_coll_details_emi_amt);
            mTv_currBal = itemView.findViewById(R.id.tv_row_gr_loan_coll_details_curr_bal);

        }
    }
}
