package ads.nativepopup

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.common.DialogUtils
import com.tnkfactory.ad.NativeAdItem

class OfferwallWebFragment : Fragment() {

    /**
     * Runs on the given looper; each message schedules a MessageDialogRunnable 100 ms later
     * instead of acting at once.
     */
    internal class RefreshHandler(owner: OfferwallWebFragment, looper: Looper): Handler(looper) {

        private val owner: OfferwallWebFragment = owner

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // This Handler binds to the looper of the thread running handleMessage, which is the
            // looper passed in.
            Handler().postDelayed(MessageDialogRunnable(this), 100L)
        }
    }

    internal class BackButtonListener(owner: OfferwallWebFragment) : View.OnClickListener {
        private val fragment: OfferwallWebFragment = owner
        override fun onClick(v: View?) {
            fragment.activity?.onBackPressed()
        }
    }

    internal class WebBackKeyListener(owner: OfferwallWebFragment) : View.OnKeyListener {

        private val fragment: OfferwallWebFragment = owner

        /**
         * Consumes only the back key's ACTION_DOWN; key-up and all other keys return false and
         * pass on.
         */
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            return if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (fragment.webView.canGoBack()) {
                        fragment.webView.goBack()
                    } else {
                        // With no web history left, this closes the whole activity, not just this
                        // fragment.
                        fragment.activity?.finish()
                    }
                    true // 더이상 아무 events 도 처리하지 않도록 true 로 처리.
                } else false
            } else false
        }
    }

    // Shows the native ad popup once the ad is loaded (2), or a plain notice if loading failed (4).
    internal class NativeAdPopupObserver<T: Boolean>(owner: OfferwallWebFragment): Observer<T> {

        private val fragment: OfferwallWebFragment = owner

        override fun onChanged(it: T) {
            // A false value is ignored, so turning the flag off never hides a shown popup.
            if (it as Boolean) {
                when (fragment.visibility.value) {
                    2 -> {
                        // State 2 is posted only after nativeAdItem is set, so the non-null
                        // assertion holds here.
                        NativeAdPopupDialog.newInstance(fragment.nativeAdItem!!, fragment.popupMessage)
                            .show(fragment.parentFragmentManager, "")
                    }
                    4 -> {
                        DialogUtils.showInform(fragment.context, fragment.popupMessage, "확인")
                    }
                    else -> {}
                }
            }
        }
    }

    lateinit var webView: WebView
    lateinit var viewNotExistContents: View
    lateinit var tvNotExistContents: TextView
    /**
     * Ad state codes: 2 loaded, 4 failed, 0 means the popup button is disabled.
     */
    lateinit var visibility: MutableLiveData<Int>
    lateinit var popupVisible: LiveData<Boolean>
    var nativeAdItem: NativeAdItem? = null
    lateinit var popupMessage: String
}
