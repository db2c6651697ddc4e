/*
 * Flips the age-14 toggle of the given TermsFragment to its opposite state, then has the fragment
 * recompute its combined confirm layout from the new states.
 */
package app.signup;

import android.view.View;

public final class AgreeAge14ToggleListener implements View.OnClickListener {
    public final TermsFragment agreementFragment;

    public AgreeAge14ToggleListener(TermsFragment agreementFragment) {
        this.agreementFragment = agreementFragment;
    }

    @Override
    public final void onClick(View unused) {
        TermsFragment.getTg14yearToggle(this.agreementFragment).setChecked(!TermsFragment.getTg14yearToggle(this.agreementFragment).isChecked());
        TermsFragment.updateConfirmLayout(this.agreementFragment);
    }
}
