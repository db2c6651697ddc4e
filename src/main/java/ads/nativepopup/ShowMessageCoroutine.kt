/*
 * Shows the no-content view and replaces its text only when the message is non-empty. It touches
 * views, so it must run on the main thread.
 */
package ads.nativepopup

import android.text.TextUtils
import android.view.View

suspend fun showMessage(owner: OfferwallWebFragment, message: String?) {
    owner.noExistContent.visibility = View.VISIBLE
    if (!TextUtils.isEmpty(message)) {
        owner.notExistContentsText.text = message
    }
}
