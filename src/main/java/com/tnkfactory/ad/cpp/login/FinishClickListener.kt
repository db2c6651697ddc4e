/*
 * On click, finishes the activity hosting the callback's login fragment; the !! throws if that
 * fragment is detached.
 */
package com.tnkfactory.ad.cpp.login

import android.view.View
import com.tnkfactory.ad.cpp.login.LoginFragment.PhoneVerificationCallback

internal class FinishClickListener(private val callback: PhoneVerificationCallback) :
    View.OnClickListener {
    override fun onClick(v: View) {
        callback.loginFragment.activity!!.finish()
    }
}
