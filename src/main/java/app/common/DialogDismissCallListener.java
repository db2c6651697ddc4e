/*
 * On click, dismisses the held dialog first and then passes the click to the wrapped listener if
 * one was given, so the callback runs after dismiss() has been called.
 */
package app.common;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

public class DialogDismissCallListener implements OnClickListener {

    public final Dialog dialog;
    public final OnClickListener listener;

    public DialogDismissCallListener(Dialog dialog, OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (listener != null) { listener.onClick(v); }
    }
}
