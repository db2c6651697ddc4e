/*
 * Shows the service terms and the privacy policy in two WebViews, with two text tabs that switch
 * which one is visible. newInstance puts the starting tab into the arguments. onViewCreated finds
 * the views, sets the default state, wires the listeners and loads both pages. It then clicks the
 * requested tab.
 */
package app.mypage

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tnkfactory.ad.rwd.Utils
import com.tnkfactory.tnksoft.R

class TermsWebViewFragment : Fragment(R.layout.com_tnk_cpp_terms_webview) {

    companion object Factory {
        /**
         * The tab is stored under the key "tab". 0 opens the terms, and any other value opens the
         * privacy policy.
         */
        fun newInstance(tab: Int): TermsWebViewFragment {
            val bundle = Bundle()
            bundle.putInt("tab", tab)
            val fragment = TermsWebViewFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tvTerms = view.findViewById<TextView>(R.id.tv_terms)
        val tvPrivacy = view.findViewById<TextView>(R.id.tv_privacy)
        val webTerms = view.findViewById<WebView>(R.id.com_tnk_cpp_terms)
        val webPrivacy = view.findViewById<WebView>(R.id.com_tnk_cpp_privacy)
        val btnBack = view.findViewById<ImageView>(R.id.btn_back_tnk)

        // default tab 표시
        tvTerms.isSelected = true
        tvPrivacy.isSelected = false
        webTerms.visibility = View.VISIBLE
        webPrivacy.visibility = View.GONE

        // 서비스 이용약관 클릭시
        tvTerms.setOnClickListener {
            tvTerms.isSelected = true
            tvPrivacy.isSelected = false
            webTerms.visibility = View.VISIBLE
            webPrivacy.visibility = View.GONE
        }

        // 개인 정보 처리 방침 클릭시
        tvPrivacy.setOnClickListener {
            tvTerms.isSelected = false
            tvPrivacy.isSelected = true
            webTerms.visibility = View.GONE
            webPrivacy.visibility = View.VISIBLE
        }

        // 서비스 이용약관 웹뷰 로딩
        webTerms.loadUrl(Utils.defString("ce6c1586fa0bde24e468730d2af73eb68bd91716365c868a1f5af86a11eee9333a07c451bf8c73ee5d2d8e58e62a1d0c70d3bccddbe24c52"))

        // 개인 정보 처리 방침 웹뷰 로딩
        webPrivacy.loadUrl(Utils.defString("ce6c1586fa0bde24e468730d2af73eb68bd91716365c868a1f5af86a11eee9333a07c451bf8c73ee5d2d8e58e62a19192cd6bb8edf"))

        // 뒤로가기 클릭시
        btnBack.setOnClickListener {
            // If the fragment has no activity, the safe call makes this do nothing.
            activity?.onBackPressed()
        }

        // 이 프레그먼트가 로딩되면, 전달받은 tab의 버튼을 누르게 됨
        val tab = arguments?.getInt("tab", 0) ?: 0
        // This must run after the listeners are set. For example, with tab 1 the privacy listener
        // runs, hiding webTerms and showing webPrivacy.
        if (tab == 0) tvTerms.performClick() else tvPrivacy.performClick()
    }
}
