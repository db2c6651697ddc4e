package app.signup

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentTransaction
import app.common.DialogUtils
import com.tnkfactory.tnksoft.R

/**
 * Checks the TermsFragment's three consent toggles, then opens MemberJoinFragment and carries the
 * sign-up arguments forward.
 */
class SignUpClickListener(val fragment: TermsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // The toggles are checked in the order terms, privacy, then getTg14yearToggle, and only
        // the first unchecked one shows a dialog.
        if (!TermsFragment.getTermsToggle(fragment).isChecked) {
            DialogUtils.showInformWithListener(
                fragment.activity,
                "\uc774\uc6a9\uc57d\uad00\uc5d0 \ub3d9\uc758\ud574\uc8fc\uc138\uc694.",
                false,
                null
            )
        } else if (!TermsFragment.getPrivacyToggle(fragment).isChecked) {
            DialogUtils.showInformWithListener(
                fragment.activity,
                "\uac1c\uc778\uc815\ubcf4\ucc98\ub9ac\ubc29\uce68\uc5d0 \ub3d9\uc758\ud574\uc8fc\uc138\uc694",
                false,
                null
            )
        } else if (!TermsFragment.getTg14yearToggle(fragment).isChecked) {
            DialogUtils.showInformWithListener(
                fragment.activity,
                "14\uc138 \uc774\uc0c1\ub9cc \uc774\uc6a9 \uac00\ub2a5\ud569\ub2c8\ub2e4.",
                false,
                null
            )
        } else if (!TermsFragment.getTermsToggle(fragment).isChecked
            || !TermsFragment.getPrivacyToggle(fragment).isChecked
        ) {
            // Nothing to do.
        } else {
            // A missing arguments bundle or key falls back to an empty string or 0L, so the next
            // fragment always receives all three keys.
            val phoneNum: String = fragment.arguments?.getString("phoneNum", "") ?: ""
            val user_id: String = fragment.arguments?.getString("user_id", "") ?: ""
            val join_dt: Long = fragment.arguments?.getLong("join_dt", 0L) ?: 0L

            MemberJoinFragment().let {
                it.arguments = Bundle().apply {
                    putString("phoneNum", phoneNum)
                    putString("user_id", user_id)
                    putLong("join_dt", join_dt)
                }

                // This swaps the login content container and adds the change to the back stack, so
                // Back returns to the terms screen. requireActivity throws if the fragment is not
                // attached.
                fragment.requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.login_content_layout, it, "Profile_Fragment")
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit()
            }
        }
    }
}
