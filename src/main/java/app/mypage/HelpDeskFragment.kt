/*
 * Shows a support-request form with five text fields and sends it once every field holds non-blank
 * text. When the throttled done button fires, the field texts are copied into the public lateinit
 * properties and checked in a fixed order. The first blank field produces an informational dialog.
 * When all pass, the user name is read from SdkPrefs and a SupportRequestSender runs on the IO
 * dispatcher with the activity, that name and this fragment. The close button and the
 * success-dialog handler both go back through the activity.
 */
package app.mypage

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.common.DialogUtils
import app.prefs.SdkPrefs
import ui.click.ThrottledClickListener
import com.tnkfactory.tnksoft.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HelpDeskFragment : Fragment(R.layout.com_tnk_cpp_offerwall_layout_helpdesk) {

    companion object {
        @JvmField
        var requestCount = 0
    }

    /**
     * These are assigned only when the done button is pressed, so reading any of them before the
     * first press throws UninitializedPropertyAccessException.
     */
    lateinit var appName: String
    lateinit var userName: String
    lateinit var phoneNumber: String
    lateinit var email: String
    lateinit var content: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.iv_close_tnk).visibility = View.VISIBLE

        val closeBtn = view.findViewById<View>(R.id.v_close_tnk)
        closeBtn.setOnClickListener { activity?.onBackPressed() }

        val btnDone = view.findViewById<View>(R.id.tv_done)

        val edtAppName = view.findViewById<EditText>(R.id.edt_app_name)
        val edtUserName = view.findViewById<EditText>(R.id.edt_user_name)
        val edtPhoneNumber = view.findViewById<EditText>(R.id.edt_phone_number)
        val edtEmail = view.findViewById<EditText>(R.id.edt_email)
        val edtContent = view.findViewById<EditText>(R.id.edt_content)

        // The click work lives in onSafeClick, which ThrottledClickListener calls, rather than in
        // onClick.
        btnDone.setOnClickListener(object : ThrottledClickListener() {
            override fun onSafeClick() {
                // Values are stored untrimmed; trim is used only for the blank checks, so
                // surrounding whitespace reaches the stored strings.
                userName = edtUserName.text.toString()
                appName = edtAppName.text.toString()
                phoneNumber = edtPhoneNumber.text.toString()
                email = edtEmail.text.toString()
                content = edtContent.text.toString()

                // When the fragment is detached, activity is null and the press does nothing
                // beyond updating the fields.
                activity?.let {
                    // The checks run in the order user name, app name, phone number, email,
                    // content, and only the first blank one shows a dialog. For example, if both
                    // phone and email are blank, only the phone dialog appears.
                    if (TextUtils.isEmpty(userName.trim())) {
                        DialogUtils.showInformWithListener(
                            it,
                            "\uc774\ub984\uc744 \uc785\ub825\ud574\uc8fc\uc138\uc694.",
                            false,
                            null
                        )
                    } else if (TextUtils.isEmpty(appName.trim())) {
                        DialogUtils.showInformWithListener(
                            it,
                            "\uc571 \uc774\ub984\uc744 \uc785\ub825\ud574\uc8fc\uc138\uc694.",
                            false,
                            null
                        )
                    } else if (TextUtils.isEmpty(phoneNumber.trim())) {
                        DialogUtils.showInformWithListener(
                            it,
                            "\ud734\ub300\ud3f0 \ubc88\ud638\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694.",
                            false,
                            null
                        )
                    } else if (TextUtils.isEmpty(email.trim())) {
                        DialogUtils.showInformWithListener(
                            it,
                            "\uc774\uba54\uc77c \uc8fc\uc18c\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694.",
                            false,
                            null
                        )
                    } else if (TextUtils.isEmpty(content.trim())) {
                        DialogUtils.showInformWithListener(
                            it,
                            "\ub0b4\uc6a9\uc744 \uc785\ub825\ud574\uc8fc\uc138\uc694.",
                            false,
                            null
                        )
                    } else {
                        // This is read on the main thread before the launch, so the coroutine gets
                        // the value already resolved.
                        val mediaUserName = SdkPrefs.getUserName(
                            context
                        )
                        // GlobalScope is not tied to the fragment's lifecycle, so the send keeps
                        // running even after the form is closed. It still holds the captured
                        // activity and fragment.
                        GlobalScope.launch(Dispatchers.IO) {
                            SupportRequestSender(it, mediaUserName, this@HelpDeskFragment).send()
                        }
                    }
                }
            }
        })
    }

    /**
     * The success dialog's button closes the form, as its close button does.
     */
    fun reqSuccessDialogBtnListener(v: View) {
        activity?.onBackPressed()
    }
}
