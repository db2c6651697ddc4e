/*
 * When clicked, hides the save button of the barcode screen currently held in the shared
 * BarcodeHolder; with no activity registered, the click does nothing.
 */
package com.tnkfactory.ad.cpp;

import android.app.Activity;
import android.view.View;

import com.tnkfactory.tnksoft.R;

public class SaveButtonListener implements View.OnClickListener {

    public final BarcodeHolder holder;

    public SaveButtonListener(BarcodeHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if(holder.listener != null) {
            Activity activity = ((ActivityHolder)holder.listener).activity;

            activity.findViewById(R.id.barcode_save_button).setVisibility(View.GONE);

        }
    }
}
