/*
 * Collects EMI instalments for a group's loans in three steps: search by group code, check the
 * total, then submit. Search loads the group's loans into a list that the adapter shows. Check
 * validates Savings balances, totals the paying amounts and fetches each loan's EMI breakup for
 * the instalments being paid. Submit turns the loans and breakup rows into pipe-separated records,
 * stores print text in TempPrintGrLoan's static fields and posts to the collection endpoint.
 * Submit reads only the breakup rows whose responses have arrived from the last check, and on
 * success the screen either opens the print screen or restarts empty.
 */
package com.gallato.benegold.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallato.benegold.MainActivity;
import com.gallato.benegold.R;
import com.gallato.benegold.adapters.AdapterGrLoanInfo;
import com.gallato.benegold.bean.TempPrintGrLoan;
import com.gallato.benegold.kotlinClass.PrintGrLoanCollActivity;
import com.gallato.benegold.model.SetGetEMIBreakUpDataNew;
import com.gallato.benegold.model.SetGetGrLoanInfo;
import com.gallato.benegold.others.APILinks;
import com.gallato.benegold.parsers.GetDataParserArray;
import com.gallato.benegold.parsers.PostDataParserObjectResponse;
import com.gallato.benegold.store.GlobalStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the click listener for its three buttons and the adapter's item-click callback.
 */
public class ArrGroupLoanEmiCollActivity extends AppCompatActivity implements View.OnClickListener, AdapterGrLoanInfo.OnItemClicked {

    private Toolbar mToolbar;
    private TextView mTv_toolbar;
    private EditText mEt_grCode;
    private Button mBtn_grCodeSearch;
    private RecyclerView mRv_grLoanCodes;
    private TextView mTv_totalAmt;
    private Button mBtn_checkTotalAmt;
    private Button mBtn_finalSubmit;
    private RadioGroup mRg_payMode;

    /**
     * Scratch item that the search callback overwrites for each row it parses; submit uses its own
     * local of the same name.
     */
    private SetGetGrLoanInfo setGetGrLoanInfo;
    private AdapterGrLoanInfo adapterGrLoanInfo;
    /**
     * The adapter is built on this exact instance, so later refreshes clear and refill it rather
     * than assign a new list.
     */
    private ArrayList<SetGetGrLoanInfo> arrayList_grLoanInfo = new ArrayList<>();
    /**
     * Sum of every row's paying amount from the last check, shown on screen; the submitted total
     * is computed separately.
     */
    int totalAmt = 0;
    /**
     * One entry per instalment being paid, tagged with its loan code so submit can match it back
     * to a loan; responses from every loan append here.
     */
    private ArrayList<SetGetEMIBreakUpDataNew> arrayList_EMIBreakUpDataNew = new ArrayList<>();
    private SetGetEMIBreakUpDataNew setGetEMIBreakUpDataNew;
    private String mStr_gCollectionList = "";
    private String mStr_loanList = "";
    /**
     * Takes the OfficeID of whichever row the search parsed last.
     */
    private String mStr_ofcID = "";
    /**
     * Empty until a radio button is chosen; the string values are compared exactly in the check
     * step and in the ToCode choice.
     */
    private String mStr_payMode = "";
    private CheckBox mCb_print;
    private LinearLayout mLl_payFinal;
    /**
     * Reset to true on each check and cleared if any row fails the Savings balance test.
     */
    private boolean mBool_sbCheck = true;
    private boolean isPrint = false;
    /**
     * These three lists stay index-aligned, one entry per print line: holder name, summed amount
     * and loan code.
     */
    private ArrayList<String> printData_name;
    private ArrayList<String> printData_amt;
    private ArrayList<String> printData_lCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arr_group_loan_emi_coll);

        setViewReferences();
        bindEventHandlers();
        setupToolbar();

        // Recreated before the adapter is constructed, so the activity and the adapter share this
        // instance from here on.
        arrayList_grLoanInfo = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRv_grLoanCodes.setLayoutManager(linearLayoutManager);
        adapterGrLoanInfo = new AdapterGrLoanInfo(this, arrayList_grLoanInfo);
        mRv_grLoanCodes.setAdapter(adapterGrLoanInfo);
        adapterGrLoanInfo.setOnClick(this);

        mRg_payMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (radioGroup.getCheckedRadioButtonId() == R.id.rb_arr_gr_loan_emi_coll_cash) {
                    mStr_payMode = "Cash";
                    Toast.makeText(ArrGroupLoanEmiCollActivity.this, "cash", Toast.LENGTH_SHORT).show();
                }

                if (radioGroup.getCheckedRadioButtonId() == R.id.rb_arr_gr_loan_emi_coll_sb) {
                    mStr_payMode = "Savings A/C";
                    Toast.makeText(ArrGroupLoanEmiCollActivity.this, "SB", Toast.LENGTH_SHORT).show();
                }
                // The check button is shown only once a pay mode is picked, so a check always runs
                // with a mode set.
                mBtn_checkTotalAmt.setVisibility(View.VISIBLE);
            }
        });

        // The submit callback reads this flag to choose between the print screen and a fresh copy
        // of this screen.
        mCb_print.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()) {
                    isPrint = true;
                } else {
                    isPrint = false;
                }
            }
        });


    }

    private void setViewReferences() {
        mToolbar = findViewById(R.id.custom_toolbar);
        mTv_toolbar = findViewById(R.id.toolbar_title);
        mEt_grCode = findViewById(R.id.et_activity_arr_gr_loan_emi_coll_group_code);
        mBtn_grCodeSearch = findViewById(R.id.btn_activity_arr_gr_loan_emi_coll_gr_code_search);
        mRv_grLoanCodes = findViewById(R.id.rv_activity_arr_gr_loan_emi_coll_gr_code_loan);
        mTv_totalAmt = findViewById(R.id.tv_activity_arr_gr_loan_emi_coll_total_amt);
        mBtn_checkTotalAmt = findViewById(R.id.btn_activity_arr_gr_loan_emi_coll_gr_check_total_amt);
        mBtn_finalSubmit = findViewById(R.id.btn_activity_arr_gr_loan_emi_coll_gr_final_submit);
        mRg_payMode = findViewById(R.id.rg_arr_gr_loan_emi_coll);
        mCb_print=findViewById(R.id.cb_group_loan_print);
        mLl_payFinal=findViewById(R.id.ll_activity_arr_gr_loan_emi_coll_gr_final);
    }

    private void bindEventHandlers() {
        mBtn_grCodeSearch.setOnClickListener(this);
        mBtn_checkTotalAmt.setOnClickListener(this);
        mBtn_finalSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The three branches are independent identity comparisons against the stored buttons.
        if (view == mBtn_grCodeSearch) {
            if (mEt_grCode.getText().toString().length() > 0) {
                // The group code is appended unencoded to the endpoint URL.
                String urlGetLoanCodes = APILinks.GET_ARR_GR_LOAN_CODES + mEt_grCode.getText().toString();
                getGroupLoanCodes(urlGetLoanCodes);
            } else {
                mEt_grCode.setError("Enter group code");
                mEt_grCode.requestFocus();
            }
        }

        if (view == mBtn_checkTotalAmt) {
            mLl_payFinal.setVisibility(View.VISIBLE);
            mBool_sbCheck = true;
            // Only Savings mode tests balances; one row paying 500 against an SB balance of 400
            // blocks the whole group.
            if (mStr_payMode.equals("Savings A/C")) {
                for (int i = 0; i < arrayList_grLoanInfo.size(); i++) {
                    if (arrayList_grLoanInfo.get(i).getPayingAmt() > arrayList_grLoanInfo.get(i).getSbBal()) {
                        mBool_sbCheck = false;
                    }
                }
            }
            if (mBool_sbCheck) {
                mBtn_finalSubmit.setEnabled(true);
                // Reset before summing so that pressing check twice does not double the total,
                // e.g. rows paying 400 and 300 show 700 each time.
                totalAmt=0;
                for (int i = 0; i < arrayList_grLoanInfo.size(); i++) {
                    totalAmt = totalAmt + arrayList_grLoanInfo.get(i).getPayingAmt();
                }
                mTv_totalAmt.setText(String.valueOf(totalAmt));

                // Cleared before new requests go out, so a repeated check starts the breakup list
                // from empty instead of duplicating rows.
                arrayList_EMIBreakUpDataNew.clear();
                for (int i = 0; i < arrayList_grLoanInfo.size(); i++) {
                    // Loans whose MaxEmi has reached LoanTerm get no breakup fetch; for MaxEmi 3
                    // paying 2 EMIs, instalments 4 to 5 are requested.
                    if (arrayList_grLoanInfo.get(i).getMaxEmi() < arrayList_grLoanInfo.get(i).getLoanTerm()) {
                        int mInt_fromInst = arrayList_grLoanInfo.get(i).getMaxEmi() + 1;
                        int mInt_toInst = arrayList_grLoanInfo.get(i).getMaxEmi() + arrayList_grLoanInfo.get(i).getNoOfEMIPaying();

                        if (arrayList_grLoanInfo.get(i).getNoOfEMIPaying() != 0) {

                            // Reducing and flat loans use different breakup endpoints, but both
                            // feed the same filter and list.
                            if (arrayList_grLoanInfo.get(i).isReducing()) {
                                String urlGetLoanBreakUp = APILinks.GET_LOAN_EMI_BREAKUP + arrayList_grLoanInfo.get(i).getLoanCode();
                                getLoanEMIBreakUpData(urlGetLoanBreakUp, mInt_fromInst, mInt_toInst, arrayList_grLoanInfo.get(i).getLoanCode());
                            } else {
                                String urlGetLoanBreakUp = APILinks.GET_LOAN_EMI_BREAKUP_FLAT + arrayList_grLoanInfo.get(i).getLoanCode();
                                getLoanEMIBreakUpData(urlGetLoanBreakUp, mInt_fromInst, mInt_toInst, arrayList_grLoanInfo.get(i).getLoanCode());
                            }
                        }
                    }
                }

            } else {
                // A failed balance test disables submit and hides the final section until a later
                // check passes.
                mBtn_finalSubmit.setEnabled(false);
                Toast.makeText(this, "Low SB Balance", Toast.LENGTH_SHORT).show();
                mLl_payFinal.setVisibility(View.GONE);
            }
        }

        if (view == mBtn_finalSubmit) {
            // Fresh print lists on each submit so a retry after a failure message does not carry
            // old lines.
            printData_name=new ArrayList<>();
         printData_amt=new ArrayList<>();
         printData_lCode=new ArrayList<>();

            mStr_gCollectionList = "";
            mStr_loanList = "";
            SetGetGrLoanInfo setGetGrLoanInfo;
            int emiAmtTotal=0;
            for (int i = 0; i < arrayList_grLoanInfo.size(); i++) {
                setGetGrLoanInfo=arrayList_grLoanInfo.get(i);
                // The reducing flag is sent as the text "1" or "0" inside each record.
                String mStr_isReducing = "0";
                if (setGetGrLoanInfo.isReducing()) {
                    mStr_isReducing = "1";
                }

                // The SB balance before each row's deduction, counted down here and not on the item.
                int sbBal = setGetGrLoanInfo.getSbBal();
                if (setGetGrLoanInfo.getNoOfEMIPaying() != 0) {
                    for (int j = 0; j < arrayList_EMIBreakUpDataNew.size(); j++) {
                        // Each breakup row matching this loan yields one collection record and one
                        // loan-list record, so a loan paying two instalments produces two of each.
                        if (setGetGrLoanInfo.getLoanCode().equals(arrayList_EMIBreakUpDataNew.get(j).getLoanCode())) {
                          // Holds this instalment's EMI amount so it is added to the submitted
                          // total once per matched breakup row.
                          int   mInt_emiAmtTotal = 0;

                            // Cash records leave the SB code field empty and send 0 as the
                            // balance; otherwise the field order matches the Savings record.
                            if (!mStr_payMode.equals("Savings A/C")) {
                                mStr_gCollectionList = mStr_gCollectionList + setGetGrLoanInfo.getmCode() + "," +
                                        setGetGrLoanInfo.getHolderName() + "," + setGetGrLoanInfo.getLoanCode() + "," +
                                        setGetGrLoanInfo.getEmiAmt() + "," + setGetGrLoanInfo.getEmiAmt() + "," +
                                        mStr_isReducing + "," + arrayList_EMIBreakUpDataNew.get(j).getPayDate() + "," +
                                        arrayList_EMIBreakUpDataNew.get(j).getPeriod() + "," + "," + "0" + "," +
                                        arrayList_EMIBreakUpDataNew.get(j).getPrincipal() + "," +
                                        arrayList_EMIBreakUpDataNew.get(j).getInterest() + "," +
                                        arrayList_EMIBreakUpDataNew.get(j).getCurrBal() + "," +
                                        setGetGrLoanInfo.getEmiPercent() + "," + setGetGrLoanInfo.getLoanTableID() + "|";
                                // Consecutive entries for the same holder merge into one print
                                // line: amounts add, e.g. 400 then 400 gives 800, and the loan
                                // code becomes the latest one.
                                if(printData_name.size()!=0) {
                                    if (printData_name.get(printData_name.size()-1).equals(setGetGrLoanInfo.getHolderName())) {
                                        printData_amt.set(printData_amt.size()-1, String.valueOf(Integer.parseInt(printData_amt.get(printData_amt.size()-1))+setGetGrLoanInfo.getEmiAmt()));
                                        printData_lCode.set(printData_lCode.size()-1,setGetGrLoanInfo.getLoanCode());
                                        mInt_emiAmtTotal=setGetGrLoanInfo.getEmiAmt();
                                    } else {
                                        printData_name.add(setGetGrLoanInfo.getHolderName());
                                        printData_amt.add( String.valueOf(setGetGrLoanInfo.getEmiAmt()));
                                        printData_lCode.add(setGetGrLoanInfo.getLoanCode());
                                        mInt_emiAmtTotal=setGetGrLoanInfo.getEmiAmt();
                                    }

                                }else {
                                    printData_name.add(setGetGrLoanInfo.getHolderName());
                                    printData_amt.add( String.valueOf(setGetGrLoanInfo.getEmiAmt()));
                                    printData_lCode.add(setGetGrLoanInfo.getLoanCode());
                                    mInt_emiAmtTotal=setGetGrLoanInfo.getEmiAmt();
                                }
                            } else {
                                // Savings records carry the SB code and the running balance in
                                // place of the empty field and zero used for cash.
                                mStr_gCollectionList = mStr_gCollectionList + setGetGrLoanInfo.getmCode() + "," +
                                        setGetGrLoanInfo.getHolderName() + "," + setGetGrLoanInfo.getLoanCode() + "," +
                                        setGetGrLoanInfo.getEmiAmt() + "," + setGetGrLoanInfo.getEmiAmt() + "," +
                                        mStr_isReducing + "," + arrayList_EMIBreakUpDataNew.get(j).getPayDate() + "," +
                                        arrayList_EMIBreakUpDataNew.get(j).getPeriod() + "," + setGetGrLoanInfo.getSbCode() + "," +
                                        sbBal + "," + arrayList_EMIBreakUpDataNew.get(j).getPrincipal() + "," +
                                        arrayList_EMIBreakUpDataNew.get(j).getInterest() + "," +
                                        arrayList_EMIBreakUpDataNew.get(j).getCurrBal() + "," +
                                        setGetGrLoanInfo.getEmiPercent() + "," + setGetGrLoanInfo.getLoanTableID() + "|";
                                // With balance 1000 and EMI 400, the first record carries 1000 and
                                // the second carries 600. The item keeps 1000 for any later check or
                                // submit.
                                sbBal = sbBal - setGetGrLoanInfo.getEmiAmt();
                                if(printData_name.size()!=0) {
                                    if (printData_name.get(printData_name.size()-1).equals(setGetGrLoanInfo.getHolderName())) {
                                        printData_amt.set(printData_amt.size()-1, String.valueOf(Integer.parseInt(printData_amt.get(printData_amt.size()-1))+setGetGrLoanInfo.getEmiAmt()));
                                        printData_lCode.set(printData_lCode.size()-1,setGetGrLoanInfo.getLoanCode());
                                        mInt_emiAmtTotal=setGetGrLoanInfo.getEmiAmt();
                                    } else {
                                        printData_name.add(setGetGrLoanInfo.getHolderName());
                                        printData_amt.add( String.valueOf(setGetGrLoanInfo.getEmiAmt()));
                                        printData_lCode.add(setGetGrLoanInfo.getLoanCode());
                                        mInt_emiAmtTotal=setGetGrLoanInfo.getEmiAmt();
                                    }

                                }else {
                                    printData_name.add(setGetGrLoanInfo.getHolderName());
                                    printData_amt.add( String.valueOf(setGetGrLoanInfo.getEmiAmt()));
                                    printData_lCode.add(setGetGrLoanInfo.getLoanCode());
                                    mInt_emiAmtTotal=setGetGrLoanInfo.getEmiAmt();
                                }
                            }
                            // Accumulates EMI amount times instalments matched, e.g. loans of 400
                            // and 300 paying one instalment each give 700.
                            emiAmtTotal=emiAmtTotal+mInt_emiAmtTotal;
                            // The loan list gets one record per instalment with pay date,
                            // principal, interest and current balance.
                            mStr_loanList = mStr_loanList + setGetGrLoanInfo.getLoanCode() + "," +
                                    arrayList_EMIBreakUpDataNew.get(j).getPayDate() + "," +
                                    arrayList_EMIBreakUpDataNew.get(j).getPrincipal() + "," +
                                    arrayList_EMIBreakUpDataNew.get(j).getInterest() + "," +
                                    arrayList_EMIBreakUpDataNew.get(j).getCurrBal() + "|";
                        }
                    }
                }
            }

            // Formats time on a 12-hour clock with an AM/PM marker for the printed slip.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy hh.mm aa");
            Date today = new Date();
            TempPrintGrLoan.dateTime=dateFormatter.format(today);
            // Cleared before the loop because these fields are static and would otherwise keep
            // text from an earlier submit.
            TempPrintGrLoan.data="";
            TempPrintGrLoan.groupCode=mEt_grCode.getText().toString();
            // The printed total comes from the matched breakup rows, not from the paying amounts
            // shown after the check.
            TempPrintGrLoan.totalAmt=String.valueOf(emiAmtTotal);
            for(int i=0;i<printData_name.size();i++){
                TempPrintGrLoan.data=TempPrintGrLoan.data+printData_name.get(i)+" deposit  Rs. "+printData_amt.get(i)+" ("+printData_lCode.get(i)+")\n";
            }

            // Print fields are filled before posting, so they are ready whether or not the print
            // screen is opened.
            finalSubmitGrLoan(APILinks.GET_ARR_GR_LOAN_COLL);
        }
    }

    /**
     * Builds the form parameters and posts them; on an exact Success message it leaves this screen
     * for either the print screen or a fresh instance.
     */
    private void finalSubmitGrLoan(String url) {

        // Strips the trailing pipe left by the builders, e.g. "A|B|" becomes "A|B"; an empty list
        // is sent as an empty string.
        if (mStr_gCollectionList.length() > 0) {
            mStr_gCollectionList = new StringBuffer(mStr_gCollectionList).deleteCharAt(mStr_gCollectionList.length() - 1).toString();
        }
        if (mStr_loanList.length() > 0) {
            mStr_loanList = new StringBuffer(mStr_loanList).deleteCharAt(mStr_loanList.length() - 1).toString();
        }
        Toast.makeText(this, "hello", Toast.LENGTH_SHORT).show();
        Calendar calendar = Calendar.getInstance();
        // Builds the transaction date from the device clock at submit time.
        int day = calendar.get(Calendar.DATE);
        // Calendar.MONTH is zero-based
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        // Pads to two digits, e.g. Calendar.MONTH 2 becomes month 3 and is sent as "03".
        String formattedMonth = String.format("%02d", month);
        String formattedDay = String.format("%02d", day);

        // yyyyMMdd
        String date_send = String.valueOf(year) + formattedMonth + formattedDay;

        HashMap<String, String> params = new HashMap<>();
        params.put("GCollectionList", mStr_gCollectionList);
        params.put("LoanList", mStr_loanList);
        params.put("OfficeID", mStr_ofcID);
        params.put("TransactionDate", date_send);
        // Reads the group code field again, so the code sent is whatever is in the field at submit
        // time.
        params.put("GroupCode", mEt_grCode.getText().toString());
        params.put("PayMode", mStr_payMode);
        params.put("UserName", GlobalStore.GlobalValue.getUserName());
        // Cash sends one ToCode value and any other mode, including an unset one, sends the other.
        if (mStr_payMode.equals("Cash")) {
            params.put("ToCode", "1001");
        } else {
            params.put("ToCode", "1006");
        }


        new PostDataParserObjectResponse(ArrGroupLoanEmiCollActivity.this, url, params, true, new PostDataParserObjectResponse.OnGetResponseListner() {
            @Override
            public void onGetResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject != null) {
                        // A response without stringMessage throws here and is caught below,
                        // leaving the screen unchanged.
                        String message = jsonObject.getString("stringMessage");
                        // Only an exact "Success" message moves on. Any other message is shown, and a
                        // null response leaves the screen as it is.
                        if (message.equals("Success")) {
                            Toast.makeText(ArrGroupLoanEmiCollActivity.this, "Success", Toast.LENGTH_SHORT).show();

                            // Either branch finishes this instance, so the back stack does not
                            // keep the submitted form.
                            if(isPrint){
                                Intent intent = new Intent(ArrGroupLoanEmiCollActivity.this, PrintGrLoanCollActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                                finish();
                            }
                            else {
                                // Restarting this activity is how the form is reset after a
                                // successful submit without printing.
                                Intent intent = new Intent(ArrGroupLoanEmiCollActivity.this, ArrGroupLoanEmiCollActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                                finish();
                            }

                        } else {
                            Toast.makeText(ArrGroupLoanEmiCollActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches a loan's full EMI schedule and keeps only the rows whose PERIOD lies in the
     * inclusive range fromInst to toInst, appending them to the shared breakup list.
     */
    private void getLoanEMIBreakUpData(String url, int fromInst, int toInst, String loanCode) {
        new GetDataParserArray(this, url, true, new GetDataParserArray.OnGetResponseListener() {
            @Override
            public void onGetResponse(JSONArray jsonArray) {
                try {
                    // An empty schedule adds nothing, and that loan then contributes no records at
                    // submit.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject_child = jsonArray.getJSONObject(i);

                            // Both ends are inclusive, e.g. range 4 to 5 keeps periods 4 and 5 and
                            // drops 3 and 6.
                            if (!(jsonObject_child.getInt("PERIOD") < fromInst) && !(jsonObject_child.getInt("PERIOD") > toInst)) {
                                setGetEMIBreakUpDataNew = new SetGetEMIBreakUpDataNew();
                                setGetEMIBreakUpDataNew.setLoanCode(loanCode);
                                setGetEMIBreakUpDataNew.setPeriod(jsonObject_child.getInt("PERIOD"));
                                // Decimal amounts are truncated by the int cast, e.g. 123.75
                                // becomes 123.
                                setGetEMIBreakUpDataNew.setPayment((int) jsonObject_child.getDouble("PAYMENT"));
                                setGetEMIBreakUpDataNew.setInterest((int) jsonObject_child.getDouble("INTEREST"));
                                setGetEMIBreakUpDataNew.setPrincipal((int) jsonObject_child.getDouble("PRINCIPAL"));
                                setGetEMIBreakUpDataNew.setCurrBal((int) jsonObject_child.getDouble("CURRENT_BALANCE"));
                                setGetEMIBreakUpDataNew.setPayDate(jsonObject_child.getString("PAYDATE"));
                                // Rows append in response order, so entries from different loans
                                // can interleave; submit matches them by loan code, not position.
                                arrayList_EMIBreakUpDataNew.add(setGetEMIBreakUpDataNew);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A breakup that can't be read would leave this loan's instalments out of the
                    // submit, so the submit waits for another check.
                    mBtn_finalSubmit.setEnabled(false);
                    Toast.makeText(ArrGroupLoanEmiCollActivity.this, "Error Occurred", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Clears and refreshes the list before the request so the previous group's loans vanish at
     * once, then fills it from the response.
     */
    private void getGroupLoanCodes(String url) {
        arrayList_grLoanInfo.clear();
        adapterGrLoanInfo.notifyDataSetChanged();
        new GetDataParserArray(this, url, true, new GetDataParserArray.OnGetResponseListener() {
            @Override
            public void onGetResponse(JSONArray jsonArray) {
                try {
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject_child = jsonArray.getJSONObject(i);
                            // A new item per row keeps each list entry distinct even though the
                            // field reference is reused.
                            setGetGrLoanInfo = new SetGetGrLoanInfo();
                            setGetGrLoanInfo.setLoanCode(jsonObject_child.getString("LoanCode"));
                            setGetGrLoanInfo.setHolderName(jsonObject_child.getString("HolderName"));
                            setGetGrLoanInfo.setEmiAmt(jsonObject_child.getInt("EMIAmount"));
                            setGetGrLoanInfo.setMaxEmi(jsonObject_child.getInt("MaxEmi"));
                            setGetGrLoanInfo.setReducing(jsonObject_child.getBoolean("IsReducingEMI"));
                            setGetGrLoanInfo.setLoanTerm(jsonObject_child.getInt("LoanTerm"));
                            setGetGrLoanInfo.setmCode(jsonObject_child.getString("MCode"));
                            setGetGrLoanInfo.setEmiPercent(jsonObject_child.getInt("EMIPercentage"));
                            setGetGrLoanInfo.setOfcID(jsonObject_child.getString("OfficeID"));
                            // Overwritten on every row, so the office ID submitted is the last
                            // row's.
                            mStr_ofcID = jsonObject_child.getString("OfficeID");
                            setGetGrLoanInfo.setLoanTableID(jsonObject_child.getString("LoanTableID"));
                            setGetGrLoanInfo.setSbCode(jsonObject_child.getString("SBCode"));
                            // The SB balance is truncated to an int before the check compares it.
                            setGetGrLoanInfo.setSbBal((int) jsonObject_child.getDouble("SBBal"));

                            arrayList_grLoanInfo.add(setGetGrLoanInfo);
                        }
                        // The adapter is refreshed once after all rows are added.
                        adapterGrLoanInfo.notifyDataSetChanged();
                    } else {
                        Toast.makeText(ArrGroupLoanEmiCollActivity.this, "No Data found", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A parse failure midway leaves the rows added before it in the list.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hides the default title in favour of the custom toolbar text and shows the Up arrow.
     */
    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            mTv_toolbar.setText("Group Loan");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes explicitly to MainActivity and finishes this screen rather than relying
                // on the back stack.
                Intent intent = new Intent(ArrGroupLoanEmiCollActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The super call finishes this activity; starting MainActivity afterwards makes back land
        // there explicitly.
        super.onBackPressed();
        Intent intent = new Intent(ArrGroupLoanEmiCollActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onItemClick(int position) {

    }
}
