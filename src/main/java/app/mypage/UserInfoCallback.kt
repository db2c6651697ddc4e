/*
 * Handles the getUserInfo reply for ProfileFragment by closing the progress dialog first. On
 * ret_cd 0 it copies gender and birth year from the reply, and the phone number stored in prefs,
 * into the fragment's fields and views. Other codes only show a message through
 * ProfileFragment.showToast, which does nothing once the fragment is detached.
 */
package app.mypage

import android.app.Dialog
import android.content.Context
import android.util.Log
import app.common.PhoneNumbers
import com.tnkfactory.ad.ServiceCallback
import com.tnkfactory.ad.rwd.Utils
import com.tnkfactory.framework.vo.ValueObject

class UserInfoCallback(
    private val fragment: ProfileFragment,
    private val dialog: Dialog
) : ServiceCallback() {
    override fun onReturn(context: Context, o: Any) {
        // Dismissed before the result is read, so the spinner closes for every reply code.
        dialog.dismiss()
        val v = o as ValueObject
        val retCode = v.getInt("ret_cd")
        // Only code 0 carries gender and updates the visible fields.
        val birthYear = v.getString("birthyy")
        when (retCode) {
            0 -> {
                // The gender field is set before setGenderRadio, so a later setUserInfo sends the
                // loaded value unless a radio click changes it.
                fragment.gender = v.getString("gender")
                fragment.phoneNumberText.text = PhoneNumbers.formatPhone(fragment.phone)
                ProfileFragment.setGenderRadio(fragment, fragment.gender)
                ProfileFragment.getBirthYearEdit(fragment).setText(birthYear)
            }

            102 -> ProfileFragment.showToast(fragment, "유효하지 않은 전화번호 입니다.")
            103 -> ProfileFragment.showToast(fragment, "인증번호 생성 실패하였습니다.")
            104 -> ProfileFragment.showToast(fragment, "인증번호 발송 실패하였습니다.")
            105 -> ProfileFragment.showToast(fragment, "인증번호가 일치하지 않습니다.")
            106 -> ProfileFragment.showToast(fragment, "인증확인 요청 실패하였습니다.")
            199 -> ProfileFragment.showToast(fragment, "서버 에러")
            else -> ProfileFragment.showToast(fragment, "알 수 없는 오류가 발생되었습니다 다시 시도 해주세요.")
        }
    }

    override fun onError(context: Context, error: Throwable) {
        super.onError(context, error)
        // On failure the dialog goes to Utils.hideProgress and no message is shown to the user.
        Utils.hideProgress(dialog)
        Log.e("onError", "getUserInfo onError $error")
    }

}
