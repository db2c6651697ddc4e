// Stand-in for the outside ad SDK's AdListener: ad events, each a no-op unless overridden.
package com.tnkfactory.ad;

public class AdListener {

    public void onLoad(AdItem adItem) {
    }

    public void onShow(AdItem adItem) {
    }

    public void onClick(AdItem adItem) {
    }

    public void onError(AdItem adItem, AdError error) {
    }
}
