package app.signup;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class ActivityFinishListener implements View.OnClickListener {
    public final MemberJoinFragment fragment;

    public ActivityFinishListener(MemberJoinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View unused) {
        // getActivity() returns null once the fragment is detached; the click then does nothing.
        FragmentActivity activity = this.fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
