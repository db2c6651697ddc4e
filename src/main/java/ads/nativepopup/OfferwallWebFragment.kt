/*
 * Hosts a WebView for one of several pages, chosen by the "option" argument, and loads a URL
 * stored in shared preferences. The page's JavaScript bridge calls and link navigation are handled
 * here. Links the page follows are not loaded in place; handleUrl hands them to other activities.
 * In parallel, a native ad loads: NativeAdLoadListener records the result in adLoadState, and the
 * page's adPopupWithMessage call sets popupVisible. The mediator combines both, and
 * NativeAdPopupObserver shows the ad popup or a notice only once both hold, whichever comes last.
 */
package ads.nativepopup

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.tnkfactory.ad.AdError
import com.tnkfactory.ad.AdItem
import com.tnkfactory.ad.AdListener
import com.tnkfactory.ad.BannerAdView
import com.tnkfactory.ad.NativeAdItem
import com.tnkfactory.ad.rwd.ApiServices
import com.tnkfactory.ad.rwd.Utils
import com.tnkfactory.tnksoft.R

import app.common.DialogUtils
import app.prefs.SdkPrefs
import webclient.HelpWebChromeClient

import java.net.URISyntaxException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OfferwallWebFragment : Fragment(R.layout.com_tnk_cpp_offerwall_layout_common_webview) {

    /**
     * Bound to the main looper, this receives the empty message that showMessageDialog sends after
     * 100 ms. It then posts MessageDialogRunnable a further 100 ms later, so about 200 ms pass
     * between the bridge call and the runnable.
     */
    internal class MessageDialogHandler(val fragment: OfferwallWebFragment, looper: Looper): Handler(looper) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Handler() with no looper binds to the current thread's looper, and handleMessage
            // runs on the main looper, so the runnable is posted to the main thread.
            Handler().postDelayed(MessageDialogRunnable(this), 100L)
        }
    }

    /**
     * Handles clicks on the close icon. Once the fragment is detached, activity is null and the
     * click does nothing.
     */
    internal class BackButtonListener(private val fragment: OfferwallWebFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.activity?.onBackPressed()
        }
    }

    internal class WebBackKeyListener(private val fragment: OfferwallWebFragment) : View.OnKeyListener {

        /**
         * On back key-down, the page history is walked first and the activity finishes only when
         * there is no history left. The back key-up and all other keys return false and pass on.
         */
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            return if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (fragment.webView.canGoBack()) {
                        fragment.webView.goBack()
                    } else {
                        fragment.activity?.finish()
                    }
                    true // 더이상 아무 events 도 처리하지 않도록 true 로 처리.
                } else false
            } else false
        }
    }

    // Shows the native ad popup once the ad is loaded (2), or a plain notice if loading failed (4).
    internal class NativeAdPopupObserver(private val fragment: OfferwallWebFragment): Observer<Boolean> {

        override fun onChanged(value: Boolean) {
            if (value) {
                when (fragment.adLoadState.value) {
                    2 -> {
                        // The !! holds here because state 2 is posted only after nativeAdItem is
                        // set. A later adPopupWithMessage call sets the mediator to true again,
                        // and LiveData delivers repeated values, so it shows another popup.
                        NativeAdPopupDialog.newInstance(fragment.nativeAdItem!!, fragment.popupMessage)
                            .show(fragment.parentFragmentManager, "")
                    }
                    4 -> {
                        DialogUtils.showInform(fragment.context, fragment.popupMessage, "확인")
                    }
                }
            }
        }
    }

    /**
     * Bound in onViewCreated; WebBackKeyListener reads it to walk the page history.
     */
    lateinit var webView: WebView
    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that window. handleUrl, the
     * native ad load and the unknown-option toast all read it.
     */
    var attachedContext: Context? = null
    companion object FragmentFactory {
        /**
         * The option is kept in the arguments Bundle, so it survives recreation. onViewCreated
         * reads it to pick the page, and an absent or unknown option only shows a toast.
         */
        fun newInstance(option: String): OfferwallWebFragment {
            val args = Bundle()
            args.putString("option", option)
            val fragment = OfferwallWebFragment()
            fragment.arguments = args
            return fragment
        }
    }
    
    /**
     * Uses header views bound in onViewCreated, so it must run after those findViewById calls or
     * the lateinit fields throw. The whole vClose area, not only the icon, finishes the activity.
     */
    fun setHeaderTitle(title: String) {
        header.visibility = View.VISIBLE
        headerTitle.text = title
        closeBtn.visibility = View.VISIBLE
        vClose.setOnClickListener{
            activity?.finish()
        }
    }
    // Close Icon
    lateinit var ivWebViewClose: View
    // Not Exist Content
    lateinit var noExistContent: View
    lateinit var notExistContentsText: TextView
    /**
     * Visible from view creation until HelpWebViewClient.onPageFinished hides it.
     */
    lateinit var progressBar: ProgressBar
    // 배너광고
    lateinit var bannerAdView: BannerAdView
    // 광고 팝업에 출력할 메시지
    var popupMessage = ""
    // 딜래이 후 팝업띄우기
    var handler: Handler = MessageDialogHandler(this, Looper.getMainLooper())

    /**
     * Makes the banner visible before loading it. onLoad re-shows it only if something hid it in
     * the meantime, and the other callbacks only pass through to AdListener.
     */
    fun loadBannerAd() {
        bannerAdView.visibility = View.VISIBLE
        // 리스너 추가
        bannerAdView.setListener(object : AdListener() {
            override fun onLoad(ad: AdItem) {
                super.onLoad(ad)
                if (bannerAdView.visibility != View.VISIBLE) {
                    bannerAdView.visibility = View.VISIBLE
                }
            }

            override fun onShow(ad: AdItem) {
                super.onShow(ad)
            }

            override fun onClick(ad: AdItem) {
                super.onClick(ad)
            }

            override fun onError(ad: AdItem, error: AdError) {
                super.onError(ad, error)
            }
        })

        // 배너 광고 로드
        bannerAdView.load()

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.attachedContext = context
    }

    override fun onDetach() {
        super.onDetach()
        this.attachedContext = null
    }
    lateinit var header: View

    lateinit var headerTitle: TextView
    lateinit var closeBtn: ImageView
    lateinit var vClose: View
    
    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Every lateinit view is bound here before any code below uses it. setHeaderTitle, the
        // bridge and the WebView client all depend on these fields.
        ivWebViewClose = view.findViewById(R.id.com_tnk_web_view_close)
        noExistContent = view.findViewById(R.id.ll_no_exist_content)
        notExistContentsText = view.findViewById(R.id.tv_not_exist_contents)
        webView = view.findViewById(R.id.com_tnk_offerwall_layout_helpdesk_webview)
        progressBar = view.findViewById(R.id.com_tnk_offerwall_layout_helpdesk_progressbar)
        bannerAdView = view.findViewById(R.id.banner_ad_view)

        header = view.findViewById(R.id.cl_header)
        headerTitle = view.findViewById(R.id.tv_title_header)
        closeBtn = view.findViewById(R.id.iv_close_tnk)
        vClose = view.findViewById(R.id.v_close_tnk)
        
        progressBar.visibility = View.VISIBLE
        webView.settings.javaScriptEnabled = true
        webView.settings.defaultTextEncodingName = "utf-8"
        webView.isFocusableInTouchMode = true
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        webView.isScrollContainer = false
        webView.isFocusable = true
        // Focusable is set before requestFocus, which would otherwise fail. Holding focus lets
        // back-key events reach WebBackKeyListener.
        webView.requestFocus()
        // 웹뷰 페이지에서 자바스크립트 브릿지를 사용하기 위한 인터페이스 삽입
        webView.addJavascriptInterface(JsBridge(), "HelpBridge")
        // Routes link navigation through handleUrl and hides the spinner when a page finishes.
        webView.webViewClient = HelpWebViewClient()
        // Mixed content and third-party cookies are set only from Lollipop up, and safe browsing
        // only from Oreo up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // https, http연동 모드 설정
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            CookieManager.getInstance().setAcceptCookie(true)
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(webView, true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 웹뷰의 Safe Browing 세팅 여부 설정. 이 설정을 true로 하면 악성 URL로 판단되는 주소일 경우 해당 페이지 접속이 차단됩니다.
                webView.settings.safeBrowsingEnabled = true
            }
        }
        // 닫기
        ivWebViewClose.setOnClickListener(BackButtonListener(this))
        webView.webChromeClient = HelpWebChromeClient()
        webView.setOnKeyListener(WebBackKeyListener(this))

        val apiServices = ApiServices(webView.context!!)
        // Each branch reads its URL from the "__cpp_sdk__" preferences under its own key and falls
        // back to a fixed default string. A null arguments Bundle becomes an empty option and ends
        // in the toast.
        when(arguments?.getString("option", "") ?: "") {
            //이벤트 회원출석
            "evt_attnd" -> {
                // Only the two event pages show the close icon and a banner ad.
                ivWebViewClose.visibility = View.VISIBLE
                val attUrl = context!!.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE).getString("event2_url", "ce6c1586fa0bde24e468730d2af73eb68bd91716365c868a1f5af86a11eee93b2558895ea3906ae248738f4cfc1b")
                // Parameters are appended with '&', so the stored URL must already carry a query.
                // For example, a stored URL ending in "?a=1" loads
                // "?a=1&user_id=<id>&chkcd=<code>&action=attendance", and a missing check_cd
                // leaves chkcd empty.
                webView.loadUrl(Utils.defString(attUrl)+"&user_id=" + SdkPrefs.getNewUserId(context) + "&chkcd=" + context!!.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE).getString("check_cd", "") +
                        "&action=attendance")
                loadBannerAd()
            }
            //이벤트 룰렛
            "evt_rulet" -> {
                ivWebViewClose.visibility = View.VISIBLE
                val roulet = context!!.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE).getString("event1_url", "ce6c1586fa0bde24e468730d2af73eb68bd91716365c868a1f5af86a11eee93b2558895ea3906ae248738f4cfc1b")
                // Built like the attendance URL, with action=roulette and a fixed dt parameter.
                webView.loadUrl(Utils.defString(roulet)+"&user_id=" + SdkPrefs.getNewUserId(context) + "&chkcd=" + context!!.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE).getString("check_cd", "") +
                        "&action=roulette" + "&dt=12345678")
                loadBannerAd()
            }
            //공지사항
            "notice" -> {
                // The notice and help list pages show a titled header. Their URLs are loaded
                // through ApiServices rather than loadUrl.
                setHeaderTitle("공지사항")
                val url = context!!.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE).getString("notice_url", "ce6c1586fa0bde24e468730d2af73eb68bd91716365c868a1f5af86a11eee93b2558895ea3906ae248738f4cfc1b")
                apiServices.loadNoticeWebUrl(webView, url)
                webView.clearCache(true) // 캐시 삭제
                webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            }
            //제휴사
            "partner" -> {
                // The partner, help desk and help list pages hand their stored URL to ApiServices
                // instead of calling loadUrl directly.
                val url = context!!.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE).getString("partner_url", "ce6c1586fa0bde24f77a720d2af73eb68bd91716365c868a1f5af86a11eee92b2058d75fbe902de948319203f81400073ddfac97daf94f0359d606b90f3bde732b35e4f9")
                apiServices.loadEncryptURLEncryptMdId(webView, url)
            }
            //1:1 문의
            "helpdesk" -> {
                val helpUrl = context!!.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE).getString("help_url", "ce6c1586fa0bde24e468730d2af73eb68bd91716365c868a1f5af86a11eee92b2058d75fbe902de948319203f81400073ddfac97daf94f0359d606")
                apiServices.getHelpListUrl(webView, helpUrl)
            }
            //1:1 Helplist
            "helplist" -> {
                setHeaderTitle("문의내역")
                val helplist = context!!.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE).getString("helplist_url", "ce6c1586fa0bde24e468730d2af73eb68bd91716365c868a1f5af86a11eee92b2058d75fbe902de948319203f81400073ddfac97daf94f0359d606d31617de")
                apiServices.loadEncryptURLEncryptMdId(webView, helplist)
            }
            else -> Toast.makeText(attachedContext, "알 수 없는 URL입니다.", Toast.LENGTH_SHORT).show()
        }

        // The native ad for the popup loads only while the fragment is attached. With no context,
        // adLoadState stays 0 and the popup never appears.
        attachedContext?.let{
            NativeAdItem(it, "cpp_native", NativeAdLoadListener(this)).load()
        }
        // This first access creates the lazy mediator. Observing it with viewLifecycleOwner makes
        // it active, which attaches its two sources, and stops popups once the view is destroyed.
        mediator.observe(viewLifecycleOwner, NativeAdPopupObserver(this))
    }

    /**
     * Set by showMessageDialog before the delayed handler message goes out.
     */
    var dialogMessage = ""
    /**
     * Becomes true when the page calls adPopupWithMessage. No code in this class sets it back to
     * false.
     */
    var popupVisible = MutableLiveData(false)
    /**
     * Holds the native ad load state: 0 until the load finishes, 2 after onLoad and 4 after
     * onError. The mediator's sources are bound to this object and to popupVisible, so replacing
     * either after the mediator exists would cut it off.
     */
    var adLoadState = MutableLiveData(0)

    // 네이티브 광고 팝업 보이기, 안보이기
    val mediator by lazy {
        // Both sources apply the same formula, so a change to either recomputes it. For example, a
        // page request at state 0 gives false; when onLoad later posts 2, the state source
        // recomputes to true and the popup shows.
        MediatorLiveData<Boolean>().apply {
            addSource(adLoadState, ButtonEnabledByStateObserver(this, this@OfferwallWebFragment))
            addSource(popupVisible, ButtonEnabledByFlagObserver(this, this@OfferwallWebFragment))
        }
    }

    /**
     * Set by NativeAdLoadListener.onLoad just before it posts state 2, and read by
     * NativeAdPopupObserver.
     */
    var nativeAdItem: NativeAdItem? = null
    //   웹페이지 Call JavaScript 처리
    inner class JsBridge {
        // html의 자바스크립트에서 window[bridge].javascriptghwnldfmf("메세지");
        // 와 같이 호출하면 아래의 함수를 호출합니다. 반드시 @JavascriptInterface 어노테이션을 붙여야 합니다.!!!
        // 1:1 문의 웹뷰로부터 닫기 요청이 들어온다
        @JavascriptInterface
        fun helpClose() {
            // Bridge methods run on a WebView background thread, so finishing the activity is
            // posted to the main looper.
            Handler(Looper.getMainLooper()).post { fragment.activity?.finish() }
        }

        val fragment = this@OfferwallWebFragment
        // 4. 화면 팝업 (All Take Form) - 네이티브 슬라이딩 광고
        @JavascriptInterface
        fun adPopupWithMessage(message: String) {
            // popupMessage is written before the post, so the observer reads the new message when
            // the popup fires. postValue is needed because this runs off the main thread.
            fragment.popupMessage = message
            fragment.popupVisible.postValue(true)
        }

        // 1:1미응답, 2. 커스텀 Dialog
        @JavascriptInterface
        fun showMessageDialog(message: String) {
            fragment.dialogMessage = message
            // Shows nothing itself. The message waits in dialogMessage, and the handler chain runs
            // MessageDialogRunnable about 200 ms later on the main thread.
            fragment.handler.sendEmptyMessageDelayed(0, 100)
        }

        // 2. Toast Pop-up (중단 팝업)
        @JavascriptInterface
        fun showToastMessage(message: String?) {
            Toast.makeText(fragment.context, message, Toast.LENGTH_LONG).show()
        }

        // 1. 콘텐츠가 없는 경우
        @JavascriptInterface
        fun showNonContents(no: String?) {
            // The view change runs on the main thread through the fragment's lifecycle scope,
            // which drops the work if the fragment is destroyed.
            fragment.lifecycleScope.launch(Dispatchers.Main) {
                fragment.noExistContent.visibility = View.VISIBLE
            }
        }

    }

    inner class HelpWebViewClient : WebViewClient() {
        val fragment = this@OfferwallWebFragment
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // INVISIBLE keeps the bar's layout space. The bar is hidden after every page finish,
            // not only the first.
            fragment.progressBar.visibility = View.INVISIBLE
        }

        // URL 콜백처리
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Every non-null URL goes to handleUrl and the WebView does not load it; only a null
            // URL falls back to the default handling.
            if (url != null) {
                handleUrl(view!!, url)
                // return true해야 앱에서 url처리를 한다. 이게 없으면 역시 url을 열지 않는다.
                return true
            }
            return super.shouldOverrideUrlLoading(view, url as String?)
        }

        // URL 콜백처리 (WebResourceRequest)
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // The request-based overload, used from Lollipop up, routes URLs the same way as the
            // String version.
            val url = request?.url
            if (request != null && url != null) {
                handleUrl(view!!, url.toString())
                // return true해야 앱에서 url처리를 한다. 이게 없으면 역시 url을 열지 않는다.
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    private fun handleUrl(view: WebView, url: String): Boolean {
        // If the fragment is detached, the URL is dropped and nothing opens.
        val context: Context = attachedContext ?: return true
        if (url.startsWith("intent://")) {
            // intent 실행
            try {
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                // 웹 페이지가 앱 내부 컴포넌트를 직접 지정하지 못하도록 제한
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                val launchIntent =
                    context.packageManager.getLaunchIntentForPackage(intent.getPackage()!!)
                if (launchIntent != null) {
                    // 해당 앱이 설치되어 있는 경우
                    context.startActivity(intent)
                } else {
                    // 해당 앱이 설치되어 있지 않은 경우: 마켓으로 이동
                    val marketIntent = Intent(Intent.ACTION_VIEW)
                    marketIntent.data = Uri.parse("market://details?id=" + intent.getPackage())
                    context.startActivity(marketIntent)
                }
                return true
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else if (url.startsWith("market://")) {
            try {
                // Market URLs are parsed the same way and started directly, with no install check.
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                // 웹 페이지가 앱 내부 컴포넌트를 직접 지정하지 못하도록 제한
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                context.startActivity(intent)
                return true
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }
        } else if (!url.startsWith("http")) {
            // intent가 아닌 경우(전화걸기 등) intent 실행
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            return true
        }
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        return true
    }
}
