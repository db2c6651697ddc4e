/*
 * Flips the terms toggle of the given TermsFragment to its opposite state, then has the fragment
 * recompute its combined confirm layout from the new states.
 */
package app.signup;

import android.view.View;

public final class AgreeTermsToggleListener implements View.OnClickListener {
    public final TermsFragment agreementFragment;

    public AgreeTermsToggleListener(TermsFragment agreementFragment) {
        this.agreementFragment = agreementFragment;
    }

    @Override
    public final void onClick(View unused) {
        TermsFragment.getTermsToggle(this.agreementFragment).setChecked(!TermsFragment.getTermsToggle(this.agreementFragment).isChecked());
        TermsFragment.updateConfirmLayout(this.agreementFragment);
    }
}
