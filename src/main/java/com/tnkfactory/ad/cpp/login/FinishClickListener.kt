package com.tnkfactory.ad.cpp.login

import android.view.View

/**
 * Closes the whole host activity.
 */
internal class FinishClickListener(private val callback: PhoneVerificationCallback) :
    View.OnClickListener {
    override fun onClick(v: View) {
        callback.fragment.activity!!.finish()
    }
}
