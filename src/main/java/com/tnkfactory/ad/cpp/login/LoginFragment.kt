package com.tnkfactory.ad.cpp.login

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.tnkfactory.ad.ServiceCallback
import com.tnkfactory.ad.rwd.ApiServices
import com.tnkfactory.framework.vo.ValueObject
import app.common.DialogUtils
import app.prefs.SdkPrefs
import app.signup.CloseWithErrorListener
import app.signup.LoginCallback

open class LoginFragment: Fragment() {

    internal var hostActivity : Activity? = null

    internal var userId : String? = null
    internal var gender : String? = null
    internal var birthYear : String? = null
    internal var verifyState = 0

    /**
     * Handles the phone verification check result and writes the returned profile fields into the
     * given fragment before acting on ret_cd.
     */
    class PhoneVerificationCallback(fragment: LoginFragment) : ServiceCallback() {
        internal val loginFragment = fragment
        override fun onError(context: Context, ex: Throwable) {
            super.onError(context, ex)
            Log.e("onError", "checkPhoneVerificationCode onError $ex")
        }

        override fun onReturn(context: Context, result: Any) {
            val vo = result as ValueObject
            val retCode = vo.getInt("ret_cd")
            val joinYn = vo.getString("join_yn")
            loginFragment.gender = vo.getString("gender")
            loginFragment.birthYear = vo.getString("birthyy")

            loginFragment.userId = vo.getString("user_id")
            loginFragment.joinDate = vo.getLong("join_dt")

            // Each URL from the response is saved even when absent, as an empty string, so a stale
            // value from an earlier login is overwritten.
            var helpUrl = vo.getString("help_url")
            if (helpUrl == null) {
                helpUrl = ""
            }
            SdkPrefs.saveHelpUrl(loginFragment.activity, helpUrl)


            var helpListUrl = vo.getString("helplist_url")
            if (helpListUrl == null) {
                helpListUrl = ""
            }
            SdkPrefs.saveHelpListUrl(loginFragment.activity, helpListUrl)

            var partnerUrl = vo.getString("partner_url")
            if (partnerUrl == null) {
                partnerUrl = ""
            }
            SdkPrefs.savePartnerUrl(loginFragment.activity, partnerUrl)

            var noticeUrl = vo.getString("notice_url")
            if (noticeUrl == null) {
                noticeUrl = ""
            }
            SdkPrefs.saveNoticeUrl(loginFragment.activity, noticeUrl)

            var feedUrl = vo.getString("feed_url")
            if (feedUrl == null) {
                feedUrl = ""
            }
            SdkPrefs.saveFeedUrl(loginFragment.activity, feedUrl)

            Log.e("onReturn", "checkPhoneVerificationCode ret_cd $vo")

            // ret_cd 0 means verified; join_yn "N" asks the user to sign up, "Y" logs in at once.
            // Any other join_yn value does nothing.
            if (retCode == 0) {
                if (joinYn == "N") {

                    DialogUtils.showConfirm(loginFragment.activity, "* 첫 회원 가입시 가입축하 포인트를 드립니다.\n* 회원 미가입시 서비스 사용에 제한이 있습니다.", "확인", "취소", true,
                        TermsClickListener(this),
                        FinishClickListener(this)
                    )


                } else if (joinYn == "Y") {
                    /// 바로 로그인 처리
                    val apiService = ApiServices(loginFragment.activity)
                    // Second argument is the userId just set from this response, so it must be
                    // assigned before this call.
                    val output = arrayOfNulls<Any>(2)
                    output[0] = "::sessionInfo::"
                    output[1] = loginFragment.userId
                    val callback = LoginCallback(loginFragment, vo)
                    apiService.invoke(loginFragment.activity, false, callback, "cpp.mem", "loginMember", output)


                }
            } else if (retCode == 102) {
                loginFragment.showMessage("유효하지 않은 전화번호 입니다.")
            } else if (retCode == 103) {
                loginFragment.showMessage("인증번호 생성 실패하였습니다.")
            } else if (retCode == 104) {
                loginFragment.showMessage("인증번호 발송에 실패하였습니다.")
            } else if (retCode == 105) {
                loginFragment.showMessage("인증번호가 일치하지 않습니다.")
            } else if (retCode == 106) {
                loginFragment.showMessage("인증확인 요청 실패하였습니다.")
            } else {
                // Any ret_cd not listed above counts as a failed attempt; the third failure
                // (verifyState reaching 3) closes the flow instead of showing a message.
                // verifyState is never reset here.
                loginFragment.verifyState++
                if (loginFragment.verifyState >= 3) {
                    val activity = loginFragment.hostActivity
                    // The closing dialog needs the host activity; if hostActivity is null nothing
                    // is shown at all.
                    if (activity != null) {
                        DialogUtils.showInformWithListener(
                            loginFragment.activity,
                            "인증번호 3회 오류입니다. 처음부터 다시 시도해주세요.",
                            false,
                            CloseWithErrorListener(activity)
                        )
                    }
                } else {
                    loginFragment.showMessage("인증번호가 일치하지 않습니다.")
                }
            }
        }
    }

    /**
     * No-op by default; subclasses supply the actual message display.
     */
    internal open fun showMessage(message: String) {}

    internal var joinDate : Long = 0L

    /**
     * Remaining countdown time in milliseconds, posted from CountdownTask.
     */
    internal val timeLeft = MutableLiveData<Long>()

    internal class TermsClickListener(private val callback: PhoneVerificationCallback) : OnReturnListener {
        override fun onReturn(vo: ValueObject?) {
        }
    }

    internal class FinishClickListener(private val callback: PhoneVerificationCallback) : OnReturnListener {
        /**
         * Ends the host activity when the user declines to sign up.
         */
        override fun onReturn(vo: ValueObject?) {
            callback.loginFragment.hostActivity?.finish()
        }
    }

    /**
     * Installed to swallow back presses while enabled.
     */
    internal class BackPressedCallback(enabled: Boolean) : OnBackPressedCallback(enabled) {
        override fun handleOnBackPressed() {}
    }


}
