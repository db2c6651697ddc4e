/*
 * Click listener that does nothing, shared through one static instance wherever a non-null
 * listener is required.
 */
package app.signup;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override
    public final void onClick(View unused) {
    }
}
