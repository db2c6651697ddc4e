/*
 * Wraps a BarcodeActivity so BarcodeHolder's listener can lead back to that screen.
 */
package com.tnkfactory.ad.cpp;

public class ActivityHolder implements BarcodeHolder.Listener {
    public final BarcodeActivity activity;

    public ActivityHolder(BarcodeActivity activity) {
        this.activity = activity;
    }
}
