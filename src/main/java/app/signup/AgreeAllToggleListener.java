/*
 * Sets all three agreement toggles from the all-confirm layout's selected state, then refreshes
 * that layout.
 */
package app.signup;

import android.view.View;

public final class AgreeAllToggleListener implements View.OnClickListener {
    public final TermsFragment agreementFragment;

    public AgreeAllToggleListener(TermsFragment agreementFragment) {
        this.agreementFragment = agreementFragment;
    }

    @Override
    public final void onClick(View unused) {
        // The selected state is read before updateConfirmLayout runs, so all three toggles get the
        // same value. A selected layout unchecks every toggle, and an unselected one checks every
        // toggle, whatever each toggle was before.
        TermsFragment.getTermsToggle(this.agreementFragment).setChecked(!TermsFragment.getAllConfirmLayout(this.agreementFragment).isSelected());
        TermsFragment.getPrivacyToggle(this.agreementFragment).setChecked(!TermsFragment.getAllConfirmLayout(this.agreementFragment).isSelected());
        TermsFragment.getTg14yearToggle(this.agreementFragment).setChecked(!TermsFragment.getAllConfirmLayout(this.agreementFragment).isSelected());
        TermsFragment.updateConfirmLayout(this.agreementFragment);
    }
}
