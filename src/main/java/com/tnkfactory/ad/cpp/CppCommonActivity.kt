/*
 * Hosts one OfferwallWebFragment in login_content_layout, picked by the "option" extra. start
 * builds the intent that carries the option, and onCreate hands that option to the fragment.
 */
package com.tnkfactory.ad.cpp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import ads.nativepopup.OfferwallWebFragment
import com.tnkfactory.tnksoft.R

/**
 * Shows one web page of the module, chosen by the "option" extra, in login_content_layout.
 */
class CppCommonActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.com_tnk_ccp_my_layout)

        // A missing extra becomes the empty string, so newInstance never receives null.
        val option = intent.getStringExtra("option") ?: ""
        supportFragmentManager.beginTransaction()
            .replace(R.id.login_content_layout, OfferwallWebFragment.newInstance(option), "OfferwallWebFragment")
            .commit()
    }

    companion object {
        fun start(context: Context?, option: String, title: String) {
            val intent = Intent(context, CppCommonActivity::class.java)
            intent.putExtra("option", option)
            // With a null context the intent is built but no activity is started.
            context?.startActivity(intent)
        }
    }
}
