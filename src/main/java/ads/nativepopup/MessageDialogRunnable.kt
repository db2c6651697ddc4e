package ads.nativepopup

import ads.nativepopup.OfferwallWebFragment.MessageDialogHandler
import app.common.DialogUtils

/**
 * Meant to be posted from MessageDialogHandler; it reads the fragment's current dialogMessage
 * when it runs.
 */
internal class MessageDialogRunnable(val handler: MessageDialogHandler) : Runnable {
    override fun run() {
        DialogUtils.showInform(handler.fragment.context, handler.fragment.dialogMessage, "확인")
    }
}
