/*
 * Click handler for dialog buttons: each click calls dismiss() on the held dialog, then passes the
 * same view to the wrapped listener when it is not null.
 */
package app.common;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

public class DialogDismissListener implements OnClickListener {

	public final Dialog dialog;
	public final OnClickListener listener;
	
	public DialogDismissListener(Dialog dialog, OnClickListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (listener != null) {
			listener.onClick(v);
		}
	}
}
