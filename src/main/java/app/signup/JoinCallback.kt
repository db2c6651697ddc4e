/*
 * Handles the server's reply to the member insert request that MemberJoinFragment.joinMember
 * sends. When ret_cd is 0, it saves several values into local preferences: the phone number and
 * join date from the fragment's arguments, the user id and gender that were sent, and the returned
 * birth year. It then shows a thank-you dialog whose FragmentFinishListener closes the fragment,
 * and reports the cpp_join_ok action to TnkSession. Known failure codes show fixed messages in a
 * confirm dialog, and any other code is shown with its number.
 */
package app.signup

import android.content.Context
import android.util.Log
import app.common.DialogUtils
import app.prefs.SdkPrefs
import com.tnkfactory.ad.ServiceCallback
import com.tnkfactory.ad.TnkSession
import com.tnkfactory.framework.vo.ValueObject

internal class JoinCallback(
    private val fragment: MemberJoinFragment, 
    private val userId: String?, 
    private val gender: String?
) : ServiceCallback() {

    override fun onError(context: Context, ex: Throwable) {
        super.onError(context, ex)
        Log.e("onError", "joinMember onError $ex")
    }

    override fun onReturn(context: Context, result: Any) {
        // The cast throws ClassCastException if the reply is not a ValueObject.
        val vo = result as ValueObject
        val resultCode = vo.getInt("ret_cd")
        val birthYear = vo.getString("birthyy")

        Log.e("onReturn", "checkPhoneVerificationCode ret_cd code: $resultCode user_id: $userId")

        if (resultCode == 0) {
            // If the fragment has detached, this is null and the code skips all saving, the dialog
            // and the completion report.
            val activity = fragment.attachedActivity
            if (activity != null) {
                val phoneNum = fragment.arguments?.getString("phoneNum", "") ?: ""
                SdkPrefs.saveTelNum(activity, phoneNum)
                SdkPrefs.saveNewUserId(activity, userId)
                
                val pref = activity.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE)
                // The gender is written only when the stored value differs; a missing key reads as
                // an empty string.
                if (pref.getString("__tnk_50001_", "") != gender) {
                    pref.edit().putString("__tnk_50001_", gender).apply()
                }
                
                // birthyy must be numeric text, or toInt() throws.
                SdkPrefs.setStoredFlag(activity, birthYear.toInt())
                
                val regDate = fragment.arguments?.getLong("join_dt", 0L) ?: 0L
                // commit() writes synchronously; a missing join_dt argument stores 0.
                activity.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE).edit().putLong("__tnk_reg_date_", regDate).commit()
                
                val tnkPoint = vo.getInt("join_pnt")
                // For example, a join_pnt of -1 shows only the thank-you line, while 500 adds a
                // second line reporting 500 points granted.
                if (tnkPoint < 0) {
                    val message = "* 회원가입 감사드립니다."
                    DialogUtils.showInformWithListener(activity, message, false, FragmentFinishListener(fragment, message))
                } else {
                    val message = "* 회원가입 감사드립니다.\n* ${tnkPoint}포인트 지급 완료!!"
                    DialogUtils.showInformWithListener(activity, message, false, FragmentFinishListener(fragment, message))
                }
                
                TnkSession.actionCompleted(activity, "cpp_join_ok")
            }
        } else if (resultCode == 107) {
            MemberJoinFragment.showConfirmDialog(fragment, "이미 가입된 유저입니다.")
        } else if (resultCode == 108) {
            MemberJoinFragment.showConfirmDialog(fragment, "사용자 가입에 실패했습니다.")
        } else if (resultCode == 109) {
            MemberJoinFragment.showConfirmDialog(fragment, "미가입유저")
        } else if (resultCode == 199) {
            MemberJoinFragment.showConfirmDialog(fragment, "서버에러입니다 잠시 후 다시 시도해 주세요")
        } else if (resultCode == 115) {
            MemberJoinFragment.showConfirmDialog(fragment, "캐시팝팝플러스는 만 14세 이상만 이용 가능합니다.")
        } else {
            MemberJoinFragment.showConfirmDialog(fragment, "알수없는 오류입니다. 고객센터에 문의 바랍니다.\n 에러코드 : $resultCode")
        }
    }
}
