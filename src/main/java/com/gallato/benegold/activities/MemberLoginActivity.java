/*
 * Only inflates its layout; the activity keeps no views, listeners or state of its own.
 */
package com.gallato.benegold.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gallato.benegold.R;

/**
 * Holds MemberLoginUnamePassFragments, which its layout names.
 */
public class MemberLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_login);
    }
}
