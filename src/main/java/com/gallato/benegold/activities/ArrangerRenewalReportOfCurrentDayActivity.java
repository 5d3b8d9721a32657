/*
 * Shows the current day's renewal collection for the stored user name as a list and passes that
 * list on to a print screen. onCreate wires the views, toolbar, layout manager and adapter before
 * it requests the report, because the fetch callback fills mArrayList and notifies the adapter
 * that setAdapters created. The first row's CurrentDate fills the date label. The print button
 * later copies that label into static print fields, along with the list itself. The back key and
 * the toolbar home button both open ArrangerStatementActivity and close this screen.
 */
package com.gallato.benegold.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallato.benegold.R;
import com.gallato.benegold.adapters.LoanReportOfCurrentDayAdapter;
import com.gallato.benegold.kotlinClass.PrintDailyCollectionActivity;
import com.gallato.benegold.model.LoanReportOfCurrentDaySetGet;
import com.gallato.benegold.others.APILinks;
import com.gallato.benegold.others.TempData;
import com.gallato.benegold.parsers.GetDataParserArray;
import com.gallato.benegold.store.GlobalStore;
import com.gallato.benegold.util.TempPrintableData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ArrangerRenewalReportOfCurrentDayActivity extends AppCompatActivity
        implements View.OnClickListener
{
    /* Private variables */
    private Toolbar mToolbar;
    private Button mBtn_print;
    private RecyclerView mRv_report;
    private LoanReportOfCurrentDayAdapter loanReportOfCurrentDayAdapter;
    private ArrayList<LoanReportOfCurrentDaySetGet> mArrayList;
    /**
     * Reused for each parsed row, but every loop pass assigns a new instance, so each list entry
     * is a separate object.
     */
    private LoanReportOfCurrentDaySetGet loanReportOfCurrentDaySetGet;
    private TextView mTv_currentDate, mTv_toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_arranger_renewal_report_of_current_day);
        // The view fields must be set first, because the toolbar, click binding, layout manager
        // and adapter setup all read them.
        setViewReferences();
        bindEventHandlers();
        setupToolbar();
        setLayoutManager();
        // The adapter must exist before getReport runs, since the fetch callback appends to
        // mArrayList and notifies this adapter.
        setAdapters();

        // getting report
        getReport(APILinks.GET_RENEWAL_REPORT_DAILY_COLLECTION +
                GlobalStore.GlobalValue.getUserName());
    }


    /**
     * This method sets view adapter
     */
    private void setAdapters()
    {
        // The adapter is given this list instance. getReport appends to it and calls
        // notifyDataSetChanged rather than building a new list.
        mArrayList = new ArrayList<>();
        loanReportOfCurrentDayAdapter = new LoanReportOfCurrentDayAdapter(
                ArrangerRenewalReportOfCurrentDayActivity.this, mArrayList);
        mRv_report.setAdapter(loanReportOfCurrentDayAdapter);
    }


    /**
     * This method sets linear layout manager to recycler view
     */
    private void setLayoutManager()
    {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ArrangerRenewalReportOfCurrentDayActivity.this);
        mRv_report.setLayoutManager(layoutManager);
    }

    /**
     * This method set view references to variables
     */
    private void setViewReferences()
    {
        mToolbar = findViewById(R.id.custom_toolbar);
        mTv_toolbarTitle = findViewById(R.id.toolbar_title);
        mBtn_print = findViewById(R.id.btn_activity_arranger_loan_report_of_current_day_print);
        mRv_report = findViewById(R.id.rv_activity_arranger_loan_report_of_current_day_report);
        mTv_currentDate = findViewById(R.id.tv_activity_arranger_loan_report_of_current_day_date);
    }


    /**
     * This method binds event handlers to the views
     */
    private void bindEventHandlers()
    {
        mBtn_print.setOnClickListener(this);
    }


    /**
     * This method sets the views in toolbar
     */
    private void setupToolbar()
    {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The title text is set only when an action bar was obtained; otherwise the layout's
            // default text stays.
            mTv_toolbarTitle.setText("Daily Loan Collection Report");
        }
    }


    /**
     * This method handles all click events
     * @param v refers to view object which is clicked
     */
    @Override
    public void onClick(View v)
    {
        if(v == mBtn_print)
        {
            if(mArrayList!=null)
            {
                // The list is empty when the fetch returned nothing or every row failed to parse;
                // a toast is shown instead of opening the print screen.
                if(mArrayList.size()>0)
                {
                    // The date text, the list and the heading are passed through static fields
                    // instead of Intent extras. The list is shared by reference, so later changes
                    // to it are seen there.
                    TempPrintableData.DATE = "Date : "+mTv_currentDate.getText().toString();
                    TempData.PRINTABLE_DAILY_COLLECTION_REPORT_DATA = mArrayList;
                    TempPrintableData.REPORT_HEADING = "RENEWAL REPORT";
                    startActivity(new Intent(ArrangerRenewalReportOfCurrentDayActivity.this,PrintDailyCollectionActivity.class));
                    // Removes this screen from the back stack after launching the print screen.
                    finish();
                }
                else
                {
                    Toast.makeText(this, "Nothing to print", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(this, "Failed to generate data", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * This method gets report
     * @param url request url
     */
    private void getReport(String url)
    {

        new GetDataParserArray(ArrangerRenewalReportOfCurrentDayActivity.this, url, true, jsonArray -> {
            // A null or empty response leaves the list empty without any message, so pressing
            // print afterwards shows "Nothing to print".
            if(jsonArray!=null)
            {
                if(jsonArray.length()>0)
                {
                    for(int i=0; i<jsonArray.length(); i++)
                    {
                        loanReportOfCurrentDaySetGet = new LoanReportOfCurrentDaySetGet();
                        JSONObject jsonObject;
                        try {
                            jsonObject = jsonArray.getJSONObject(i);
                            // The date comes only from the first object. If that object lacks a
                            // key, the row is skipped and the label keeps its layout default.
                            if(i == 0)
                            {
                                mTv_currentDate.setText(jsonObject.getString("CurrentDate"));
                            }

                            // The account number is taken from PolicyCode. A missing key throws
                            // JSONException, which skips just that row and logs it, and later rows
                            // are still read.
                            loanReportOfCurrentDaySetGet.setAccNumber(jsonObject.getString("PolicyCode"));
                            loanReportOfCurrentDaySetGet.setAmt(jsonObject.getString("Amount"));
                            loanReportOfCurrentDaySetGet.setName(jsonObject.getString("Name"));
                            mArrayList.add(loanReportOfCurrentDaySetGet);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A single refresh after the loop redraws all appended rows at once.
                    loanReportOfCurrentDayAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always opens ArrangerStatementActivity with a fade, rather than returning to
        // whatever screen came before.
        startActivity(new Intent(ArrangerRenewalReportOfCurrentDayActivity.this, ArrangerStatementActivity.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The toolbar up arrow behaves exactly like the back key.
            case android.R.id.home:
                startActivity(new Intent(ArrangerRenewalReportOfCurrentDayActivity.this, ArrangerStatementActivity.class));
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
