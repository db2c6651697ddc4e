/*
 * Copies a PIN string to the system clipboard as plain text and confirms with a long toast, using
 * the fragment's attached context for both.
 */
package app.store

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast

class PinCopyClickListener(private val fragment: ItemDetailFragment, private val pinNo: String) : View.OnClickListener {

    override fun onClick(v: View) {
        Log.e("showItemPinNumPopup ", "onClick 확인")
        Log.e(fragment.logTag, "copyPinCode 시작")
        Log.e(fragment.logTag, "copyPinCode HONEYCOMB")
        // Requires the fragment to be attached: onDetach clears attachedContext, and the non-null
        // cast fails on a null result.
        val cm = fragment.attachedContext
            ?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(
            ClipData(
                ClipDescription("리워드앱", arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN)),
                ClipData.Item(pinNo)
            )
        )
        Toast.makeText(
            fragment.attachedContext?.applicationContext,
            "핀번호를 복사했습니다. 붙여넣기해서 사용하세요.", Toast.LENGTH_LONG
        )
            .show()
    }
}
