/*
 * Offers two reports. setViewReferences must fill the two button fields before bindEventHandlers
 * registers them, and onClick compares the clicked view with those same fields to choose which
 * report activity to start.
 */
package com.gallato.benegold.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.gallato.benegold.R;

/**
 * The arranger's statements: the daily renewal report and the monthly collection report. Back and
 * up from both reports land here.
 */
public class ArrangerStatementActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mBtn_dailyRenewalReport;
    private Button mBtn_monthlyReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arranger_statement);
        setViewReferences();
        bindEventHandlers();
    }

    private void setViewReferences() {
        mBtn_dailyRenewalReport = findViewById(R.id.btn_activity_arranger_statement_daily_renewal);
        mBtn_monthlyReport = findViewById(R.id.btn_activity_arranger_statement_monthly);
    }

    private void bindEventHandlers() {
        mBtn_dailyRenewalReport.setOnClickListener(this);
        mBtn_monthlyReport.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mBtn_dailyRenewalReport) {
            startActivity(new Intent(this, ArrangerRenewalReportOfCurrentDayActivity.class));
        } else if (view == mBtn_monthlyReport) {
            startActivity(new Intent(this, MonthlyCollectionReportActivity.class));
        }
        // finish() runs after either start, so this screen closes on each click instead of staying
        // beneath the report. The fade set on the next line applies to that switch.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
