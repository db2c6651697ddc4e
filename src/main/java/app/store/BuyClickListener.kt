/*
 * Sends the purchase request for ItemDetailFragment's product once the user confirms, using the
 * phone number and user id saved in SdkPrefs; the fragment's purchaseCallback handles the reply.
 */
package app.store

import android.util.Log
import android.view.View
import com.tnkfactory.ad.rwd.ApiServices
import app.common.PhoneNumbers
import app.prefs.SdkPrefs

class BuyClickListener(private val fragment: ItemDetailFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        // purchaseCallback turns this back on after a reply or an error, so no second request can
        // be sent while one is pending.
        fragment.buyItemBtn.isEnabled = false
        val phoneNumber = PhoneNumbers.normalizePhone(SdkPrefs.getTelNum(fragment.activity))
        val prdCode = fragment.item["prd_cd"].toString()
        val userId = SdkPrefs.getNewUserId(fragment.activity)
        Log.d(fragment.logTag, "prdCode = $prdCode")
        Log.d(fragment.logTag, "password = null")

        val activity = fragment.activity
        ApiServices(activity).invoke(
            activity,
            false,
            fragment.purchaseCallback,
            "cpp.str",
            "purchaseProduct",
            "::sessionInfo::", userId, prdCode, phoneNumber, ""
        )
    }
}
