/*
 * Reads the member code from the private MemberLogin shared preferences under the key
 * MEMBERCODEFORMPIN and shows it in one text view. When nothing is stored under that key, the view
 * shows the default passed to getString.
 */
package com.gallato.benegold.activities;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallato.benegold.R;

/**
 * Where a member login lands: shows the member code that the login stored.
 */
public class MemberDashboardActivity extends AppCompatActivity {

    private TextView mTv_memberCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_dashboard);
        mTv_memberCode = findViewById(R.id.tv_activity_member_dashboard_member_code);
        mTv_memberCode.setText(getSharedPreferences("MemberLogin", Context.MODE_PRIVATE).getString("MEMBERCODEFORMPIN", ""));
    }
}
