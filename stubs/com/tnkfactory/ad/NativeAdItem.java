// Stand-in for the outside ad SDK's NativeAdItem: a native ad whose load reports onLoad(this).
package com.tnkfactory.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * There is no ad content: load() only reports onLoad with this item on the main thread, and
 * attach() only makes the container and the binder's content view visible.
 */
public class NativeAdItem extends AdItem {

    private final AdListener listener;

    public NativeAdItem(Context context, String placementId, AdListener listener) {
        super(placementId);
        this.listener = listener;
    }

    public void load() {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLoad(NativeAdItem.this);
            }
        });
    }

    public void attach(ViewGroup container, NativeViewBinder binder) {
        if (container == null) {
            return;
        }
        container.setVisibility(View.VISIBLE);
        if (binder != null) {
            View content = container.findViewById(binder.contentId);
            if (content != null) {
                content.setVisibility(View.VISIBLE);
            }
        }
    }
}
