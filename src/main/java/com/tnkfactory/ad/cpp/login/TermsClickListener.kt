/*
 * On click, makes the login content container visible and swaps in a terms fragment built from the
 * phone number, user id and join date held by the callback's login fragment. The change goes on
 * the back stack, so Back restores that container's earlier content.
 */
package com.tnkfactory.ad.cpp.login

import android.view.View
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import app.signup.TermsFragment

import com.tnkfactory.ad.cpp.login.LoginFragment.PhoneVerificationCallback

import com.tnkfactory.tnksoft.R

internal class TermsClickListener(private val callback: PhoneVerificationCallback) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // The !! throws if the login fragment is not attached to an activity.
        val activity: FragmentActivity = callback.loginFragment.activity!!
        // 강제로 R.id.login_content_layout가 display 되도록 한다.
        val contentLayout = activity.findViewById<RelativeLayout>(R.id.login_content_layout)
        contentLayout.visibility = View.VISIBLE
        // phoneNumber must already be set, or the !! throws. A missing userId is
        // passed as "".
        val termsFragment: Fragment =
            TermsFragment.newInstance(
                callback.loginFragment.phoneNumber!!,
                callback.loginFragment.userId ?: "",
                callback.loginFragment.joinDate
            )
        val fragmentManager: FragmentManager = activity.supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        // Replace removes the fragments already in the container, then adds this one under that
        // tag.
        fragmentTransaction.replace(R.id.login_content_layout, termsFragment, "TERMS_FRAGMENT")
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        fragmentTransaction.addToBackStack("Terms_Fragment")
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }
}
