/*
 * Responds to a click after a purchase by branching on the item's "tr_type" value. Type 7 packs
 * product fields and purchase-result fields into a BarcodeDTO and opens BarcodeActivity. Types 2,
 * 3 and 10 show a dialog with the product image, name and PIN. Any other type just goes back.
 */
package app.store

import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import app.common.DialogUtils
import com.tnkfactory.ad.cpp.BarcodeActivity
import com.tnkfactory.ad.cpp.BarcodeDTO
import com.tnkfactory.framework.vo.ValueObject

/**
 * purchaseResult may be null, but the type 7, 2, 3 and 10 branches dereference it with !!, so it
 * must be set before those types are clicked.
 */
class PurchaseResultClickListener(
    val fragment: ItemDetailFragment,
    val purchaseResult: ValueObject?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The cast throws if "tr_type" is missing or is not an Int.
        val trType = fragment.item["tr_type"] as Int
        Log.d(fragment.logTag, "trType = $trType")
        if (trType == 7) {
            Log.d(fragment.logTag, "showPurchaseSuccessPopup 기프티쇼 바코드 시작 !!!!-=-=-=-=-=-=")

            val productName = fragment.item["prd_nm"] as String?
            val pinNo = purchaseResult!!.getString("pin_no")
            val brandName = fragment.item["corp_nm"] as String?
            val description = fragment.item["prd_desc"] as String?
            val dueDate = purchaseResult.getString("due_dy")
            // "prd_img" must hold a ByteArray, or the cast throws.
            val image = purchaseResult.get("prd_img") as ByteArray

            val barcodeInfo = BarcodeDTO()
            barcodeInfo.productName = productName
            barcodeInfo.description = description
            // The brand name is stored in the useMethod field.
            barcodeInfo.useMethod = brandName
            barcodeInfo.expiryDate = dueDate
            barcodeInfo.barcodeNumber = pinNo
            barcodeInfo.productImage = image

            val intent = Intent(fragment.attachedContext, BarcodeActivity::class.java)
            // If a BarcodeActivity is already on the stack, these flags bring it back instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("EXTRA_0000001", barcodeInfo)
            fragment.startActivity(intent)

            // The detail screen closes once the barcode screen has been launched.
            fragment.activity?.onBackPressed()
        } else if (trType == 2 || trType == 3 || trType == 10) {
            Log.e(fragment.logTag, "showPurchaseSuccessPopup 핀 팝업 시작 !!!!-=-=-=-=-=-=")
            Log.e(fragment.logTag, "showItemPinNumPopup start!!")
            val productName = fragment.item["prd_nm"] as String?
            val pinNo = purchaseResult!!.getString("pin_no")
            // trimIndent drops the blank first and last lines and the shared indent, so "Coffee"
            // and "1234" become "Coffee\n1234".
            val msg = """
             $productName
             $pinNo
             """.trimIndent()
            // The PIN is a secret, so it is kept out of the log
            Log.e(fragment.logTag, "showItemPinNumPopup productName:$productName")
            Log.e(fragment.logTag, "showItemPinNumPopup pinNo:***")
            Log.e(fragment.logTag, "showItemPinNumPopup msg:***")
            val prodImage = purchaseResult.get("prd_img") as ByteArray
            Log.e(fragment.logTag, "showItemPinNumPopup prodImage....")

            DialogUtils.showInformWithImage(
                fragment.attachedContext,
                BitmapFactory.decodeByteArray(prodImage, 0, prodImage.size),
                msg,
                false,
                PinCopyClickListener(fragment, pinNo),
                BackPressClickListener(fragment)
            )
        } else {
            // Other types skip any popup.
            fragment.activity?.onBackPressed()
        }
    }
}
