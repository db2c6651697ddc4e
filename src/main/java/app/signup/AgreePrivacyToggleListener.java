/*
 * Flips the privacy toggle of the given TermsFragment to its opposite state, then has the fragment
 * recompute its combined confirm layout from the new states.
 */
package app.signup;

import android.view.View;

public final class AgreePrivacyToggleListener implements View.OnClickListener {
    public final TermsFragment agreementFragment;

    public AgreePrivacyToggleListener(TermsFragment agreementFragment) {
        this.agreementFragment = agreementFragment;
    }

    @Override
    public final void onClick(View unused) {
        TermsFragment.getPrivacyToggle(this.agreementFragment).setChecked(!TermsFragment.getPrivacyToggle(this.agreementFragment).isChecked());
        TermsFragment.updateConfirmLayout(this.agreementFragment);
    }
}
