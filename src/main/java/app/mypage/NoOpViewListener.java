/*
 * Click listener that does nothing, shared through one static instance wherever a non-null
 * listener is required.
 */
package app.mypage;

import android.view.View;

public final class NoOpViewListener implements View.OnClickListener {
    public static final NoOpViewListener instance = new NoOpViewListener();

    @Override
    public final void onClick(View unused) {
    }
}
