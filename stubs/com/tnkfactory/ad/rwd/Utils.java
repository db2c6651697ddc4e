// Stand-in for the outside SDK's rwd Utils: hashing, hex, progress dialog and device-id helpers.
package com.tnkfactory.ad.rwd;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Utils {

    private static final String TAG = "Utils";

    /** The fixed key appended to the text before hashing; this stand-in's own value. */
    private static final String ENCRYPT_KEY = "cpp-stub-digest-key";

    private static final String VERSION_NUMBER = "1.0.0";

    /**
     * Lowercase hex MD5 of the text followed by a fixed key; null gives null.
     */
    public static String md5HexWithEncryptKey(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((text + ENCRYPT_KEY).getBytes(StandardCharsets.UTF_8));
            return toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }

    /**
     * Lowercase hex, two characters per byte; null gives null.
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String getVersionNumber() {
        return VERSION_NUMBER;
    }

    /**
     * Shows a plain spinner dialog and returns it. The dialog is returned even when it could not
     * be shown (for example from a non-activity context), so callers can always dismiss it.
     */
    public static Dialog showProgress(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(context));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        try {
            dialog.show();
        } catch (Exception e) {
            Log.w(TAG, "progress dialog not shown: " + e);
        }
        return dialog;
    }

    /**
     * Dismisses a dialog from showProgress; null or an already closed dialog is ignored.
     */
    public static void hideProgress(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w(TAG, "progress dialog not dismissed: " + e);
        }
    }

    /**
     * A stand-in advertising id: a UUID derived from the package and the device build, so it is
     * stable on one device.
     */
    public static String getAdid(Context context) {
        String seed = "adid:" + (context == null ? "" : context.getPackageName()) + ":" + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * A stand-in device id list; entry 0 is a hex id derived from the device build.
     */
    public static String[] getWidevineInfo() {
        String seed = "device:" + Build.FINGERPRINT + ":" + Build.MODEL;
        String id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        return new String[] { id };
    }

    /**
     * The project passes its own hidden strings here. This stand-in decodes nothing and returns
     * the argument unchanged.
     */
    public static String defString(String value) {
        return value;
    }
}
