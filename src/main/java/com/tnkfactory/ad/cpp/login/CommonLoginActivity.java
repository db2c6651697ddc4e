/*
 * Hosts the login screen. On creation it sets the shared layout and swaps a new LoginFragment into
 * login_content_layout with no transition. A back press closes the activity outright when the
 * fragment back stack is empty, and otherwise uses the default handling to pop it.
 */
package com.tnkfactory.ad.cpp.login;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tnkfactory.tnksoft.R;

public class CommonLoginActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_tnk_ccp_my_layout);

        //로그인화면
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bm = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(bm);

        ft.replace(R.id.login_content_layout, fragment, "LoginFragment");
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // With nothing on the back stack the activity finishes directly rather than going through
        // the default back behaviour.
        if (fm.getBackStackEntryCount() == 0) {
            finish();
        } else {
            super.onBackPressed();
        }
    }


}
