// Stand-in for the outside ad SDK's AdItem: the ad handed to AdListener callbacks.
package com.tnkfactory.ad;

public class AdItem {

    private final String placementId;

    public AdItem(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "AdItem[" + placementId + "]";
    }
}
