// Stand-in for the outside SDK's ApiServices: runs cpp.mem / cpp.str calls on the local CppServer
// and hands the reply back as a network call would.
package com.tnkfactory.ad.rwd;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.tnkfactory.ad.ServiceCallback;

import java.util.Arrays;

public class ApiServices {

    private static final String TAG = "ApiServices";
    private static final String SESSION_MARKER = "::sessionInfo::";

    private final Context context;

    public ApiServices(Context context) {
        this.context = context;
    }

    /**
     * Runs the call at once on the calling thread, then posts the reply to onReturn (or a thrown
     * error to onError) on the main thread, so callers see it later, as with a network. With
     * showProgress a spinner is shown before the call and hidden just before the callback.
     */
    public void invoke(final Context callContext, boolean showProgress, final ServiceCallback callback,
                       String service, String method, Object... args) {
        final Dialog progress = showProgress && callContext != null ? Utils.showProgress(callContext) : null;
        Object reply = null;
        Throwable error = null;
        try {
            Context stateContext = context != null ? context : callContext;
            reply = CppServer.call(stateContext, service, method, serverArgs(args));
        } catch (Exception e) {
            error = e;
        }
        final Object result = reply;
        final Throwable failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Utils.hideProgress(progress);
                if (callback == null) {
                    return;
                }
                if (failure != null) {
                    callback.onError(callContext, failure);
                } else {
                    callback.onReturn(callContext, result);
                }
            }
        });
    }

    /**
     * The same call, synchronous: returns the reply (a ValueObject, or byte[] for images) and
     * throws for an unknown method.
     */
    public Object invoke(String service, String method, Object[] args) {
        return CppServer.call(context, service, method, serverArgs(args));
    }

    public byte[] getLogoImage(long logoId) {
        return CppServer.placeholderImage();
    }

    public void setUserId(Context context, String userId) {
        Log.i(TAG, "setUserId: " + userId);
    }

    public void loadNoticeWebUrl(WebView webView, String url) {
        loadUrl(webView, url);
    }

    public void loadEncryptURLEncryptMdId(WebView webView, String url) {
        loadUrl(webView, url);
    }

    public void getHelpListUrl(WebView webView, String url) {
        loadUrl(webView, url);
    }

    private static void loadUrl(WebView webView, String url) {
        if (webView == null || url == null || url.length() == 0) {
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * Drops the leading session marker.
     */
    private static Object[] serverArgs(Object[] args) {
        if (args == null) {
            return new Object[0];
        }
        if (args.length > 0 && SESSION_MARKER.equals(args[0])) {
            return Arrays.copyOfRange(args, 1, args.length);
        }
        return args;
    }
}
