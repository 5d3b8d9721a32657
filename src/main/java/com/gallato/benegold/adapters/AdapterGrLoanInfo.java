/*
 * Builds editable RecyclerView rows for a list of loans, one per element, showing loan code,
 * holder name, EMI amount, SB balance, loan term and EMIs already paid. The user types how many
 * EMIs to pay in each row's field. A TextWatcher added in onBindViewHolder writes that count, and
 * the matching paying amount, back into the same list element. The adapter holds the caller's list
 * by reference, so the caller reads these values from its own list once editing is done. Rows
 * whose paid EMIs have reached the term get a locked field showing 0.
 */
package com.gallato.benegold.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gallato.benegold.R;
import com.gallato.benegold.model.SetGetGrLoanInfo;

import java.util.ArrayList;

public class AdapterGrLoanInfo extends RecyclerView.Adapter<AdapterGrLoanInfo.GrLoanInfoViewHolder> {

    private Context context;
    private ArrayList<SetGetGrLoanInfo> arrayList;
    /**
     * Listener stored by setOnClick; null until that is called.
     */
    private OnItemClicked onClick;

    public AdapterGrLoanInfo(Context context, ArrayList<SetGetGrLoanInfo> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    public interface OnItemClicked {
        void onItemClick(int position);
    }

    @NonNull
    @Override
    public GrLoanInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_arr_gr_loan_codes_info, parent, false);
        return new GrLoanInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GrLoanInfoViewHolder holder, int position) {

        holder.mTv_loanCode.setText(arrayList.get(position).getLoanCode());
        holder.mTv_name.setText(arrayList.get(position).getHolderName());
        // Numbers pass through String.valueOf because TextView.setText(int) would treat an int as
        // a string resource id.
        holder.mTv_emiAmt.setText(String.valueOf(arrayList.get(position).getEmiAmt()));
        holder.mTv_sbBal.setText(String.valueOf(arrayList.get(position).getSbBal()));
        holder.mTv_laonTerm.setText(String.valueOf(arrayList.get(position).getLoanTerm()));
        holder.mTv_paidEMI.setText(String.valueOf(arrayList.get(position).getMaxEmi()));

        // Loan fully paid: no further EMIs can be entered
        if (arrayList.get(position).getMaxEmi() >= arrayList.get(position).getLoanTerm()){
            // For example, 12 paid EMIs on a 12-EMI term leaves the field at 0 and not editable.
            holder.mEt_noOfEMI.setText("0");
            holder.mEt_noOfEMI.setEnabled(false);
        } else {
            // A recycled row of a paid-off loan is opened again.
            holder.mEt_noOfEMI.setEnabled(true);
        }

        // Only afterTextChanged acts, so each change to the field updates the model once with the
        // full resulting text.
        holder.mEt_noOfEMI.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A recycled row keeps the watchers of its earlier bindings, so each writes to the
                // item the row shows now.
                int position = holder.getAdapterPosition();
                // An empty field sets both the paying amount and the EMI count to 0.
                if (holder.mEt_noOfEMI.getText().toString().length() != 0) {
                    // The paying amount is the typed count times the EMI amount: 3 EMIs of 500
                    // store 1500, then the count 3 is stored.
                    arrayList.get(position).setPayingAmt(Integer.parseInt(holder.mEt_noOfEMI.getText().toString())*arrayList.get(position).getEmiAmt());
                    arrayList.get(position).setNoOfEMIPaying(Integer.parseInt(holder.mEt_noOfEMI.getText().toString()));

                } else {

                    arrayList.get(position).setPayingAmt(0);
                    arrayList.get(position).setNoOfEMIPaying(0);

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class GrLoanInfoViewHolder extends RecyclerView.ViewHolder {
        TextView mTv_loanCode, mTv_name, mTv_emiAmt, mTv_sbBal, mTv_laonTerm, mTv_paidEMI;
        EditText mEt_noOfEMI;

        public GrLoanInfoViewHolder(@NonNull View itemView) {
            super(itemView);

            mTv_loanCode = itemView.findViewById(R.id.tv_row_arr_gr_loan_codes_info_loan_code);
            mTv_name = itemView.findViewById(R.id.tv_row_arr_gr_loan_codes_info_name);
            mTv_emiAmt = itemView.findViewById(R.id.tv_row_arr_gr_loan_codes_info_emi_amt);
            // The EMI-count field is the row's only input; its watcher is attached on each bind in
            // onBindViewHolder, not here.
            mEt_noOfEMI = itemView.findViewById(R.id.tv_row_arr_gr_loan_codes_info_no_of_emi);
            mTv_sbBal = itemView.findViewById(R.id.tv_row_arr_gr_loan_codes_info_sb_bal);
            mTv_laonTerm = itemView.findViewById(R.id.tv_row_arr_gr_loan_codes_info_loan_term);
            mTv_paidEMI = itemView.findViewById(R.id.tv_row_arr_gr_loan_codes_info_loan_paid_emi);

        }
    }

    /**
     * Replaces any listener set before; this adapter only stores it.
     */
    public void setOnClick(OnItemClicked click) {
        this.onClick = click;
    }
}
