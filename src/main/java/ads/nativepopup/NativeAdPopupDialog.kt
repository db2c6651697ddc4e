package ads.nativepopup

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.tnkfactory.ad.NativeAdItem
import com.tnkfactory.ad.NativeViewBinder
import com.tnkfactory.tnksoft.R

class NativeAdPopupDialog: DialogFragment(R.layout.com_tnk_cpp_webview_ad_popup) {

    companion object {
        /**
         * The item and message live only in fields, not in the arguments Bundle, so a popup
         * recreated after rotation or a process restore closes itself.
         */
        fun newInstance(nativeAdItem: NativeAdItem, message: String): NativeAdPopupDialog {
            val dialog = NativeAdPopupDialog()
            dialog.arguments = Bundle()
            dialog.nativeAdItem = nativeAdItem
            dialog.message = message
            return dialog
        }
    }

    lateinit var nativeAdItem: NativeAdItem
    lateinit var message: String

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature must be requested before content is added, so this runs here, before
        // the view exists.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the layout's own shape show without a frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back and outside taps never close the dialog; only the done button dismisses it. The
        // fragment's own flag is set, as DialogFragment hands it on to the dialog after this.
        isCancelable = false
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!::nativeAdItem.isInitialized) {
            dismissAllowingStateLoss()
            return
        }
        val adContainer = view.findViewById<ViewGroup>(R.id.event_list_new_native_ad_item_layout)
        val binder = NativeViewBinder(R.id.event_list_new_native_ad_item_content)
            .iconId(R.id.event_list_new_native_ad_item_icon)
            .titleId(R.id.event_list_new_native_ad_item_title)
            .textId(R.id.event_list_new_native_ad_item_desc)
            .watermarkIconId(R.id.event_list_new_native_ad_item_watermark)
            .addClickView(R.id.event_list_new_native_ad_item_layout)

        // Fills the bound views with the ad content and registers the click views.
        nativeAdItem.attach(adContainer, binder)

        (view.findViewById<TextView>(R.id.tv_ad_pop_message)).text = message

        val done = view.findViewById<View>(R.id.tv_ad_popup_done)
        done.setOnClickListener { dismiss() }
    }
}
