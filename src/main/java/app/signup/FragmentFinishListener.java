/*
 * Finishes the fragment's host activity on click. requireActivity throws IllegalStateException
 * when the fragment is not attached, and the constructor's string argument is ignored.
 */
package app.signup;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class FragmentFinishListener implements View.OnClickListener {
    public final MemberJoinFragment fragment;

    public FragmentFinishListener(MemberJoinFragment fragment, String unused) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View unused) {
        FragmentActivity activity = this.fragment.requireActivity();
        activity.finish();
    }
}
