/*
 * Drives a member sign-in form. It finds the form's views in the hosting activity, sets their
 * hints and label text from a saved language choice, and wires the login button to onClick. The
 * remember-me checkbox only updates rememberStatus, which the delayed login task reads later. A
 * click with a non-blank username and password shows a progress dialog. Three seconds later it
 * asks LoginManagement to check the credentials: on success it writes the MemberLogin preferences,
 * opens the dashboard and finishes the activity, and on failure it shows an alert.
 */
package com.gallato.benegold.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.gallato.benegold.R;
import com.gallato.benegold.activities.MemberDashboardActivity;
import com.gallato.benegold.dl.LoginManagement;
import com.google.android.material.textfield.TextInputEditText;

public class MemberLoginUnamePassFragments extends Fragment implements View.OnClickListener {

    /**
     * Mirrors the checkbox and starts false; the delayed task reads it only when it runs, so a
     * toggle made during the three-second wait still decides what is saved.
     */
    private boolean rememberStatus = false;
    private TextInputEditText mTie_username;
    private TextInputEditText mTie_password;
    private Button mBtn_login;
    private CheckBox mCb_rememberMe;
    /**
     * Holds the MemberLogin file once onActivityCreated has run; the login task writes REMEMBER,
     * MEMBERCODE, MEMBERPASSWORD and MEMBERCODEFORMPIN here.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences sharedPref_languge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user_name_pass_login, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //-- Get view references from layout
        setViewReferences();

        //-- bind click listeners
        bindEventHandlers();
        // English is applied first as the default, so a missing key (read as "") or an unknown
        // value leaves the English text in place; this must follow setViewReferences, which fills
        // the fields it uses.
        setLangToEng();
        sharedPref_languge = getActivity().getSharedPreferences("LANGUAGE_BENGALI", Context.MODE_PRIVATE);
        String langforMemberLoign = sharedPref_languge.getString("LANGUAGE", "");
        if (langforMemberLoign.equals("BENGALI")) {
            setLanToBengali();
        }
        if (langforMemberLoign.equals("ENGLISH")) {
            setLangToEng();
        }
        sharedPreferences = getActivity().getSharedPreferences("MemberLogin", Context.MODE_PRIVATE);

        mCb_rememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    rememberStatus = true;
                } else {
                    rememberStatus = false;
                }
            }
        });

    }

    /**
     * Sets the three texts from escaped literals in code rather than from string resources, so
     * they do not change with the device locale.
     */
    private void setLanToBengali() {
        mTie_username.setHint("\u09aa\u09cd\u09b0\u09a4\u09bf\u09a8\u09bf\u09a7\u09bf \u09b8\u0982\u0996\u09cd\u09af\u09be");
        mTie_password.setHint("\u09aa\u09be\u09b8\u0993\u09af\u09bc\u09be\u09b0\u09cd\u09a1");
        mCb_rememberMe.setText("\u09ae\u09a8\u09c7 \u09b0\u09be\u0996\u09cb");
    }

    private void setLangToEng() {
        mTie_username.setHint(R.string.username);
        mTie_password.setHint(R.string.password);
        mCb_rememberMe.setText(R.string.rememberMe);
    }

    /**
     * Looks the ids up in the activity's whole view tree, not in this fragment's own view; an id
     * absent there yields null, and the next setHint or setOnClickListener call on it throws.
     */
    private void setViewReferences() {
        mTie_username = getActivity().findViewById(R.id.tie_activity_member_login_username);
        mTie_password = getActivity().findViewById(R.id.tie_activity_member_login_password);
        mBtn_login = getActivity().findViewById(R.id.btn_activity_customer_login);
        mCb_rememberMe = getActivity().findViewById(R.id.cb_activity_member_login_remember_me);
    }

    private void bindEventHandlers() {
        mBtn_login.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {

        if (view == mBtn_login) {

            // The trimmed length is tested, so "   " counts as empty; the username is checked
            // first, so with both fields blank only the username error shows.
            if (mTie_username.getText().toString().trim().length() > 0) {

                if (mTie_password.getText().toString().trim().length() > 0) {

                    // Declared final so the delayed task can dismiss it when the check finishes.
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Authenticating...");
                    progressDialog.show();

                    // A Handler built with no looper argument uses the current thread's looper,
                    // here the main one, so the task runs on the UI thread about 3000 ms after the
                    // click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The screen was left or turned during the wait, and its dialog with it.
                            if (!isAdded()) {
                                return;
                            }
                            LoginManagement loginManagement = new LoginManagement();

                            // Passes the text untrimmed, so " abc " passes validation as non-blank
                            // but is checked with its spaces.
                            if (loginManagement.isLoginMemberSuccessful(mTie_username.getText().toString(), mTie_password.getText().toString())) {

                                if (rememberStatus) {
                                    // Both branches save the typed code under MEMBERCODEFORMPIN;
                                    // they differ only in REMEMBER and in whether MEMBERCODE keeps
                                    // the code or is cleared.
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("REMEMBER", "TRUE");
                                    editor.putString("MEMBERCODE", mTie_username.getText().toString());
                                    // the password is not kept on the device
                                    editor.putString("MEMBERPASSWORD", "");
                                    //for FORM pin purpose
                                    editor.putString("MEMBERCODEFORMPIN", mTie_username.getText().toString());
                                    // commit writes synchronously, so the values are stored before
                                    // the dashboard starts.
                                    editor.commit();
                                } else {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("REMEMBER", "FALSE");
                                    editor.putString("MEMBERCODE", "");
                                    editor.putString("MEMBERPASSWORD", "");

                                    //for FORM pin purpose
                                    editor.putString("MEMBERCODEFORMPIN", mTie_username.getText().toString());
                                    editor.commit();
                                }
                                startActivity(new Intent(getActivity(), MemberDashboardActivity.class));
                                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                // Finishing removes the login screen, so Back from the dashboard
                                // does not return to it.
                                getActivity().finish();

                            } else {

                                showInvalidLoginDialog();

                            }

                            progressDialog.dismiss();
                        }
                    }, 3000);

                } else {

                    mTie_password.setError("Enter password");
                    mTie_password.requestFocus();

                }

            } else {

                mTie_username.setError("Enter username");
                mTie_username.requestFocus();

            }
        }
    }

    private void showInvalidLoginDialog() {

        // Built on the activity so it shows over the form; tapping Ok closes it, because an
        // AlertDialog button dismisses the dialog by default.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Alert!");
        builder.setMessage("Invalid Username or Password");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.setCancelable(false);
            }
        });
        builder.show();
    }

}
