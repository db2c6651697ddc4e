// Stand-in for the outside ad SDK's BannerAdView: an empty banner frame whose load reports onLoad.
package com.tnkfactory.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Usable from layout XML (no placement id) or as new BannerAdView(context, placement). load()
 * shows nothing; it only reports onLoad to the listener on the main thread, after the caller's
 * current work, as a real ad would arrive.
 */
public class BannerAdView extends FrameLayout {

    private final String placementId;
    private AdListener listener;

    public BannerAdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.placementId = null;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final AdListener target = listener;
        if (target == null) {
            return;
        }
        final AdItem adItem = new AdItem(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onLoad(adItem);
            }
        });
    }
}
