// Stand-in for the outside ad SDK's NativeViewBinder: names the views a native ad is shown in.
package com.tnkfactory.ad;

/**
 * Only the content view id is used (by NativeAdItem.attach); the other ids are accepted for the
 * chained calls and not kept, since the stand-in ad has no icon, title, text or watermark.
 */
public class NativeViewBinder {

    final int contentId;

    public NativeViewBinder(int contentId) {
        this.contentId = contentId;
    }

    public NativeViewBinder iconId(int id) {
        return this;
    }

    public NativeViewBinder titleId(int id) {
        return this;
    }

    public NativeViewBinder textId(int id) {
        return this;
    }

    public NativeViewBinder watermarkIconId(int id) {
        return this;
    }

    public NativeViewBinder addClickView(int id) {
        return this;
    }
}
