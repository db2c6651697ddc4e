/*
 * Hosts either the my-page screen or the store grid, chosen by the "screen" extra of the launching
 * intent, and puts the matching fragment into login_content_layout. A back press finishes the
 * activity when the fragment back stack is empty and pops it otherwise. The new-intent and
 * activity-result hooks only log before passing on to the base class.
 */
package com.tnkfactory.ad.cpp.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tnkfactory.tnksoft.R;

import app.mypage.MyPageInfoFragment;

import app.store.StoreGridFragment;

public class MypageInfoActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Log tag wrapped in markers, giving for example ###MypageInfoActivity###.
     */
    public static final String TAG = "###" + MypageInfoActivity.class.getSimpleName() + "###";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_tnk_ccp_my_layout);

        // The extra is required, since equals is called on it directly. Any value other than the
        // two handled below adds no fragment and leaves the container empty.
        String screen = getIntent().getStringExtra("screen");
        if (screen.equals("mypage_screen")) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Log.e(MyPageInfoFragment.class.getSimpleName(), "MyPageInfoFragment newInstance");
            Fragment fragment = new MyPageInfoFragment();
            Bundle bm = new Bundle();
            // The my-page fragment gets an empty argument bundle, while the store fragment below
            // gets none.
            fragment.setArguments(bm);
            ft.replace(R.id.login_content_layout, fragment, "MyMenuFragment");
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.commit();
        } else if (screen.equals("store_screen")) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = new StoreGridFragment();
            ft.replace(R.id.login_content_layout, fragment, "StoreNew_Fragment");
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.commit();
        }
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
        // True means fragments are on the back stack, so the default handling pops one instead of
        // closing the screen.
        boolean isExist = checkFragmentCnt();
        if (isExist == false) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d(TAG, "onNewIntent intent = " + intent);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Activity's onActivityResult!! = " + requestCode + " | " + resultCode + " | " + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only when the back stack holds at least one entry, and logs that case.
     */
    private boolean checkFragmentCnt() {
        boolean ret = false;
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.d(TAG, "[checkFragmentCnt]  EntryCount() > 0");
            ret = true;
        }
        return ret;
    }
}
