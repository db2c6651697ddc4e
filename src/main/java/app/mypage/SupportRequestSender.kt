/*
 * Sends a help-desk request by building a URL-encoded form body from device details and the fields
 * of the HelpDeskFragment, POSTing it to a help-desk endpoint, and showing a result dialog. send
 * does its blocking network I/O on whatever dispatcher calls it, and moves to Dispatchers.Main
 * only to show dialogs. The success dialog's button goes back to the form's
 * reqSuccessDialogBtnListener.
 */
package app.mypage

import android.content.Context
import android.os.Build
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.common.DialogUtils
import com.tnkfactory.ad.rwd.Utils
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SupportRequestSender(
    private val activity: FragmentActivity,
    private val mediaUserName: String,
    private val form: HelpDeskFragment
) {
    suspend fun send() {
        try {
            val myurl = "https://www.adsupport.example/sdk/support.help.main"
            // A stored "helpdesk_url" replaces the default. A malformed stored value makes URL
            // throw, which ends in the error dialog.
            val url = URL(activity.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE).getString("helpdesk_url", myurl))
            var state = ""
            var c: HttpURLConnection? = null

            // Values are added to the body as they are. Only the user-typed fields are
            // URL-encoded, and the user and model names go through Utils.toHexString instead.
            var param = "action=send_cpp&req_type=1&app_id=YOUR_APP_ID&adv_app_id=0"
            param += "&uniq_id=" + Utils.getAdid(activity)
            param += "&adid=" + Utils.getAdid(activity)
            param += "&md_user_nm=" + Utils.toHexString(mediaUserName.toByteArray())
            // A null versionName is sent as an empty value.
            param += "&app_ver=" + (activity.packageManager?.getPackageInfo(activity.packageName, 0)?.versionName ?: "")
            param += "&sdk_ver=" + Utils.getVersionNumber()
            param += "&ph_os=" + Build.VERSION.SDK_INT
            param += "&ph_mdl=" + Utils.toHexString(Build.MODEL.toByteArray(Charset.forName("utf-8")))
            param += "&vm_yn="
            param += "&root_yn="
            param += "&usr_nm=" + URLEncoder.encode(form.userName.trim(), "UTF-8")
            param += "&corp_nm=" + URLEncoder.encode(form.appName.trim(), "UTF-8")
            param += "&tel_no=" + URLEncoder.encode(form.phoneNumber.trim(), "UTF-8")
            param += "&email=" + URLEncoder.encode(form.email.trim(), "UTF-8")
            // Unlike the other form fields, the request content is not trimmed, so its leading and
            // trailing whitespace is sent.
            param += "&req_cnt=" + URLEncoder.encode(form.content, "UTF-8")

            c = url.openConnection() as HttpURLConnection
            c.requestMethod = "POST"
            c.doOutput = true

            val wr = OutputStreamWriter(c.outputStream)
            wr.write(param)
            // Flushing pushes the body out before the response is read.
            wr.flush()

            // For an HTTP error status, inputStream throws and the catch below runs. Lines are
            // joined with no separator, so a reply of "1\n" still compares equal to "1".
            BufferedReader(InputStreamReader(c.inputStream)).use { reader ->
                val buffer = StringBuffer()
                var line = reader.readLine()
                while (line != null) {
                    buffer.append(line)
                    line = reader.readLine()
                }
                state = buffer.toString()

                // Android requires dialogs to be shown on the main thread.
                withContext(Dispatchers.Main) {
                    // The server answers "1" when the request was accepted
                    if (state == "1") {
                        DialogUtils.showInformWithListener(activity, "문의사항이 정상적으로 접수되었습니다. 최대한 빠른 시일내에 답변드리겠습니다.", false, View.OnClickListener(form::reqSuccessDialogBtnListener))
                    } else {
                        DialogUtils.showInformWithListener(activity, "오류가 발생하였습니다.잠시후 다시 시도해주세요.", false, null)
                    }
                }
            }
        } catch (e: Exception) {
            // Shown on the main thread too, as above. Network, HTTP-status and encoding failures all
            // end here.
            withContext(Dispatchers.Main) {
                DialogUtils.showInformWithListener(activity, "오류가 발생하였습니다.잠시후 다시 시도해주세요.", false, null)
            }
        }
    }
}
