/*
 * Shows the sign-up agreement screen: toggles for terms, privacy and age 14 or over, an agree-all
 * row, links that open the terms or privacy text in TermsWebViewFragment, and a next button.
 * onViewCreated binds the views into lateinit fields. The companion accessors pass those fields to
 * the separate toggle and sign-up listener classes, so the accessors must not be called before the
 * view exists. updateConfirmLayout keeps the agree-all row's selected state in step with the three
 * toggles. The arguments set in newInstance carry the phone number, user id and join date forward.
 */
package app.signup

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.mypage.TermsWebViewFragment
import com.tnkfactory.tnksoft.R
import ui.click.ThrottledClickListener

class TermsFragment : Fragment(R.layout.com_tnk_cpp_fragment_terms) {

    /**
     * Bound in onViewCreated; reading any of these lateinit fields earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvTermsShowDetail: TextView
    private lateinit var tvPrivacyShowDetail: TextView
    private lateinit var all_confirm_layout: ConstraintLayout
    private lateinit var termsToggleBtn: ToggleButton
    private lateinit var privacyToggleBtn: ToggleButton
    private lateinit var tg14year: ToggleButton

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        tvTermsShowDetail = view.findViewById(R.id.tv_terms_show_detail)
        tvPrivacyShowDetail = view.findViewById(R.id.tv_privacy_show_detail)
        all_confirm_layout = view.findViewById(R.id.all_confirm_layout)
        termsToggleBtn = view.findViewById(R.id.terms_terms_toggle_btn)
        privacyToggleBtn = view.findViewById(R.id.terms_privacy_toggle_btn)
        tg14year = view.findViewById(R.id.com_tnk_cpp_tg_14year_agree)

        val backButton = view.findViewById<View>(R.id.btn_back_tnk)
        backButton.visibility = View.VISIBLE
        // The back button hands off to the host activity's back handling, which pops the fragment
        // back stack when it has entries.
        backButton.setOnClickListener { activity?.onBackPressed() }

        // Both detail links share one underlined span, which runs from index 0 to the span's
        // length.
        val underlineSpan = SpannableString("보기")
        underlineSpan.setSpan(UnderlineSpan(), 0, underlineSpan.length, 0)
        
        tvTermsShowDetail.text = underlineSpan
        tvPrivacyShowDetail.text = underlineSpan

        tvTermsShowDetail.setOnClickListener(object : ThrottledClickListener() {
            override fun onSafeClick() {
                // The terms link passes 0 here, and the privacy link below passes 1.
                val termsFragment = TermsWebViewFragment.newInstance(0)
                val fragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
                // The web view replaces whatever login_content_layout holds, and the back stack
                // entries let back return to this screen.
                fragmentTransaction.replace(R.id.login_content_layout, termsFragment, TermsWebViewFragment::class.java.simpleName)
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                fragmentTransaction.addToBackStack("TermsWebViewFragment")
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
        })

        tvPrivacyShowDetail.setOnClickListener(object : ThrottledClickListener() {
            override fun onSafeClick() {
                val termsFragment = TermsWebViewFragment.newInstance(1)
                val fragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.login_content_layout, termsFragment, TermsWebViewFragment::class.java.simpleName)
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                fragmentTransaction.addToBackStack("TermsWebViewFragment")
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
        })

        // These rows and the next button are looked up in the activity's view hierarchy instead of
        // view, and none of them gets a listener when activity is null.
        activity?.let { act ->
            act.findViewById<View>(R.id.terms_terms_toggle_btn_layout).setOnClickListener(AgreeTermsToggleListener(this))
            act.findViewById<View>(R.id.terms_privacy_toggle_btn_layout).setOnClickListener(AgreePrivacyToggleListener(this))
            act.findViewById<View>(R.id.com_tnk_cpp_layout_14year_terms).setOnClickListener(AgreeAge14ToggleListener(this))
            act.findViewById<View>(R.id.terms_next_btn).setOnClickListener(SignUpClickListener(this))
        }

        all_confirm_layout.setOnClickListener(AgreeAllToggleListener(this))
    }

    companion object {
        /**
         * Carries the verified number, the reserved user id and the join date on to sign-up.
         */
        @JvmStatic
        fun newInstance(phoneNum: String, userId: String, joinDate: Long): TermsFragment {
            val fragment = TermsFragment()
            // MemberJoinFragment and JoinCallback read phoneNum and join_dt from their own
            // arguments using these same keys.
            fragment.arguments = Bundle().apply {
                putString("phoneNum", phoneNum)
                putString("user_id", userId)
                putLong("join_dt", joinDate)
            }
            return fragment
        }

        // The agree-all row is selected only while every agreement toggle is checked
        @JvmStatic
        fun updateConfirmLayout(fragment: TermsFragment) {
            // For example, with terms and privacy checked but tg14year unchecked, the row stays
            // unselected; checking tg14year selects it.
            fragment.all_confirm_layout.isSelected = fragment.termsToggleBtn.isChecked && 
                                                     fragment.privacyToggleBtn.isChecked && 
                                                     fragment.tg14year.isChecked
        }

        /**
         * These accessors give the listener classes access to the private bound views.
         */
        @JvmStatic
        fun getPrivacyToggle(fragment: TermsFragment): ToggleButton = fragment.privacyToggleBtn
        @JvmStatic
        fun getTermsToggle(fragment: TermsFragment): ToggleButton = fragment.termsToggleBtn
        @JvmStatic
        fun getTg14yearToggle(fragment: TermsFragment): ToggleButton = fragment.tg14year
        @JvmStatic
        fun getAllConfirmLayout(fragment: TermsFragment): ConstraintLayout = fragment.all_confirm_layout
    }
}
