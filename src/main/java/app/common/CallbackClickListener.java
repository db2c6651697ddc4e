/*
 * Click listener that forwards each click to a wrapped listener, and does nothing when the wrapped
 * listener is null.
 */
package app.common;

import android.view.View;
import android.view.View.OnClickListener;

public class CallbackClickListener implements OnClickListener {

	public final OnClickListener listener;

	public CallbackClickListener(OnClickListener listener) {
		this.listener = listener
                ;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) { listener.onClick(v); }
	}
}
