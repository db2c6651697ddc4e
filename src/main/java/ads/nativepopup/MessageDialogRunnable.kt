package ads.nativepopup

import ads.nativepopup.OfferwallWebFragment.RefreshHandler
import app.common.DialogUtils

/**
 * Meant to be posted from RefreshHandler; it reads the fragment's current dialogMessage when it
 * runs.
 */
internal class MessageDialogRunnable(val handler: RefreshHandler) : Runnable {
    override fun run() {
        DialogUtils.showInform(handler.fragment.context, handler.fragment.dialogMessage, "확인")
    }
}
