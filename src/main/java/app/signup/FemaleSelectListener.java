/*
 * Records "F" in the fragment's gender field, which the birth-year confirm listener later passes
 * to joinMember.
 */
package app.signup;

import android.view.View;

public final class FemaleSelectListener implements View.OnClickListener {
    public final MemberJoinFragment fragment;

    public FemaleSelectListener(MemberJoinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View unused) {
        this.fragment.gender = "F";
    }
}
