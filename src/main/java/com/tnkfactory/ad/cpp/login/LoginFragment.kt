/*
 * Runs phone-number verification inside a fragment. The request button checks the number and asks
 * the server for a code. On success, requestCallback sets expireTime two minutes ahead and wakes
 * the timeLeft observer, which redraws the countdown each second from the clock until under a
 * second is left, then returns the screen to request mode. The confirm button sends the number and
 * code, and PhoneVerificationCallback stores profile fields and URLs, then offers sign-up, logs a
 * member in or shows an error by ret_cd. onAttach stores hostActivity and registers a back handler
 * that swallows back presses, and onDetach undoes both.
 */
package com.tnkfactory.ad.cpp.login

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.tnkfactory.ad.ServiceCallback
import com.tnkfactory.ad.rwd.ApiServices
import com.tnkfactory.framework.vo.ValueObject
import com.tnkfactory.tnksoft.R

import app.common.DialogUtils
import app.common.PhoneNumbers
import app.prefs.SdkPrefs
import app.signup.CloseWithErrorListener
import app.signup.LoginCallback

import java.text.SimpleDateFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class LoginFragment : Fragment(R.layout.com_tnk_cpp_activity_login) {

    /**
     * Filled from every check response by PhoneVerificationCallback.onReturn before ret_cd is
     * examined, so even a failed check overwrites them; userId is then the argument to
     * loginMember.
     */
    internal var userId : String? = null
    internal var gender : String? = null
    internal var birthYear : String? = null
    internal var failedVerifyCount = 0

    /**
     * Handles the checkPhoneVerificationCode response and writes its results straight into the
     * fragment it was built with rather than returning them.
     */
    class PhoneVerificationCallback(fragment: LoginFragment) : ServiceCallback() {
        internal val loginFragment = fragment
        /**
         * Beyond the superclass handling this only logs, so fragment fields and failedVerifyCount
         * stay as they were.
         */
        override fun onError(context: Context, ex: Throwable) {
            super.onError(context, ex)
            Log.e("onError", "checkPhoneVerificationCode onError $ex")
        }

        override fun onReturn(context: Context, result: Any) {
            // The result is cast without a check; anything other than a ValueObject throws
            // ClassCastException here.
            val vo = result as ValueObject
            val retCode = vo.getInt("ret_cd")
            val joinYn = vo.getString("join_yn")
            loginFragment.gender = vo.getString("gender")
            loginFragment.birthYear = vo.getString("birthyy")

            loginFragment.userId = vo.getString("user_id")
            loginFragment.joinDate = vo.getLong("join_dt")

            // Each URL is saved even when absent: a null from the response becomes an empty
            // string, so the stored value is never null.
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

            // ret_cd 0 branches on join_yn, 102 to 106 each show their own message, and every
            // other code counts as a failed attempt.
            if (retCode == CODE_SUCCESS) {
                if (joinYn == "N") {

                    // join_yn N means not yet a member: a confirm dialog about the sign-up bonus
                    // appears, and its two buttons go to TermsClickListener and
                    // FinishClickListener, each given this callback.
                    DialogUtils.showConfirm(loginFragment.activity, "* 첫 회원 가입시 가입축하 포인트를 드립니다.\n* 회원 미가입시 서비스 사용에 제한이 있습니다.", "확인", "취소", true,
                        TermsClickListener(this),
                        FinishClickListener(this)
                    )


                } else if (joinYn == "Y") {
                    /// 바로 로그인 처리
                    val apiService = ApiServices(loginFragment.activity)
                    // join_yn Y logs in at once: loginMember is invoked with the userId just read,
                    // and LoginCallback gets the fragment and the whole response. A join_yn other
                    // than N or Y does nothing.
                    val callback = LoginCallback(loginFragment, vo)
                    apiService.invoke(loginFragment.activity, false, callback, "cpp.mem", "loginMember", "::sessionInfo::", loginFragment.userId)


                }
            } else if (retCode == 102) {
                // Codes 102 to 106 show a message and leave failedVerifyCount untouched, so they
                // never lead to the three-failure dialog.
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
                // (failedVerifyCount reaching 3) closes the flow instead of showing a message.
                // failedVerifyCount is never reset here.
                loginFragment.failedVerifyCount++
                if (loginFragment.failedVerifyCount >= 3) {
                    // CloseWithErrorListener needs the host activity; once onDetach has cleared
                    // hostActivity, no dialog appears and nothing else happens.
                    val activity = loginFragment.hostActivity
                    if (activity != null) {
                        DialogUtils.showInformWithListener(
                            loginFragment.activity,
                            "인증번호 3회 오류입니다. 처음부터 다시 시도해주세요.",
                            false,
                            CloseWithErrorListener(activity)
                        )
                    }
                } else {
                    // Reached on the first and second counted failures; since the count only
                    // grows, a fourth or later failure takes the dialog branch again.
                    loginFragment.showMessage("인증번호가 일치하지 않습니다.")
                }
            }
        }
    }

    /**
     * Its onReturn body is empty, so a return through this listener changes no state.
     */
    internal class TermsReturnListener(private val callback: PhoneVerificationCallback) : OnReturnListener {
        override fun onReturn(vo: ValueObject?) {
        }
    }

    /**
     * Finishes the host activity if the fragment is still attached; after onDetach hostActivity is
     * null and the call does nothing.
     */
    internal class FinishReturnListener(private val callback: PhoneVerificationCallback) : OnReturnListener {
        override fun onReturn(vo: ValueObject?) {
            callback.loginFragment.hostActivity?.finish()
        }
    }

    /**
     * While enabled and registered, its empty handler consumes back presses, so back does not
     * leave this screen.
     */
    internal class BackPressedCallback(enabled: Boolean) : OnBackPressedCallback(enabled) {
        override fun handleOnBackPressed() {}
    }

    val logTag = "###" + LoginFragment::class.java.simpleName + "###"

    // UI
    private lateinit var edtPhoneNumberInput: EditText
    /**
     * Assigned in onViewCreated; reading any of these lateinit views earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var edtVerifyCodeInput: EditText
    private lateinit var tvRequestVerifyCodeBtn: TextView
    lateinit var tvTimer: TextView
    private lateinit var tvVerifyCode: TextView
    private lateinit var tvConfirmBtn: TextView
    private lateinit var btnCancel: TextView
    private lateinit var rlVerifyCode: RelativeLayout

    // for Term group
    var phoneNumber: String? = null
    var state = 0
    var tempValueL: String? = null
    var tempValueM: String? = null
    internal var joinDate : Long = 0L

    // callback
    private val requestCallback = object : ServiceCallback() {
        // A failed request only shows a toast, and only while hostActivity is set; no field or
        // view changes.
        override fun onError(context: Context, ex: Throwable) {
            super.onError(context, ex)
            hostActivity?.let {
                Toast.makeText(it, "인증번호 발송 중 오류가 발생하였습니다.잠시 후 다시 시도 해주세요.", Toast.LENGTH_LONG).show()
            }
        }

        // Runs after requestPhoneVerificationCode. ret_cd 0 starts a two-minute countdown, and any
        // other code shows an error toast and changes nothing.
        override fun onReturn(context: Context, result: Any) {
            Log.e(logTag, "onReturn: $result")
            val responseVo = result as ValueObject
            val code = responseVo.getInt("ret_cd")
            Log.e("인증번호요청", "code: $code")
            if (code == CODE_SUCCESS) {
                // 인증번호 요청 작업
                edtPhoneNumberInput.isEnabled = false
                // Formats the millisecond count with m:ss, so the first frame, 120000, shows 2:00.
                val format = SimpleDateFormat("m:ss")
                // 만료시간 = 현시간 + 2분
                expireTime = System.currentTimeMillis() + 120000L
                // 타이머
                tvTimer.text = format.format(120000L)
                // 버튼
                tvRequestVerifyCodeBtn.isEnabled = false
                // The request button stays off during the countdown; only the observer's expiry
                // branch turns it back on.
                tvRequestVerifyCodeBtn.isClickable = false
                // Posting any value only wakes the timer observer. The observer ignores the posted
                // number and recomputes the time left from expireTime.
                timeLeft.postValue(TIMER_WAKE_VALUE)
                edtVerifyCodeInput.requestFocus()
                tvConfirmBtn.visibility = View.VISIBLE
                rlVerifyCode.visibility = View.VISIBLE
                tvVerifyCode.visibility = View.VISIBLE
                Toast.makeText(
                    activity,
                    resources.getString(R.string.verify_phone_number_code_desc),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                Toast.makeText(
                    activity,
                    "인증번호 발송 중 오류가 발생하였습니다." + "잠시 후 다시 시도 해주세요.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Sends the code-check result to PhoneVerificationCallback, which gets this fragment so it can
     * read phoneNumber, userId and joinDate.
     */
    private val checkCallback = PhoneVerificationCallback(this)

    // timer
    /**
     * Remaining countdown time in milliseconds, posted by requestCallback and by the observer's
     * one-second loop.
     */
    val timeLeft = MutableLiveData(0L) // 타이머 남은시간
    /**
     * Absolute wall-clock expiry in ms. It starts at 0, so the observer's first run on the initial
     * timeLeft value sees a negative remain and shows request mode.
     */
    private var expireTime: Long = 0L

    // 에러 메시지 출력
    internal open fun showMessage(message: String) {
        DialogUtils.showInformWithListener(activity, message, false, null)
    }

    // onBackPressed
    private var backPressedCallback: OnBackPressedCallback? = null
    /**
     * Set in onAttach and cleared in onDetach; the callbacks test it for null to see whether the
     * fragment is still attached.
     */
    internal var hostActivity : Activity? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        edtPhoneNumberInput = view.findViewById(R.id.com_tnk_cpp_edt_phone_number)
        edtVerifyCodeInput = view.findViewById(R.id.com_tnk_cpp_edt_verify_code)
        tvRequestVerifyCodeBtn = view.findViewById(R.id.com_tnk_cpp_btn_request_verify_code)
        tvTimer = view.findViewById(R.id.com_tnk_cpp_tv_timer)
        tvVerifyCode = view.findViewById(R.id.com_tnk_cpp_tv_verify_code)
        tvConfirmBtn = view.findViewById(R.id.com_tnk_cpp_tv_confirm)
        btnCancel = view.findViewById(R.id.com_tnk_cpp_btn_cancel)
        rlVerifyCode = view.findViewById(R.id.com_tnk_cpp_rl_verify_code)

        tvRequestVerifyCodeBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                phoneNumber = edtPhoneNumberInput.text.toString()
                // Valid means at least 10 characters whose first three are in
                // PhoneNumbers.mobilePrefixes. The text is not trimmed here, so a leading space
                // makes the prefix check fail.
                val isValidPhoneNumber = phoneNumber?.let { number ->
                    if (number.length < 10) return@let false
                    val prefix = number.substring(0, 3)
                    PhoneNumbers.mobilePrefixes.contains(prefix)
                } ?: false
                // On a valid number, requestPhoneVerificationCode is sent with it, and the reply
                // goes to requestCallback.
                if (!isValidPhoneNumber) {
                    // 전화번호 에러
                    DialogUtils.showInformWithListener(activity, "휴대폰 번호를 입력하세요.", false, null)
                } else {
                    // 서버로 요청하기
                    ApiServices(activity).invoke(
                        activity,
                        true,
                        requestCallback,
                        "cpp.mem",
                        "requestPhoneVerificationCode",
                        "::sessionInfo::",
                        phoneNumber
                    )
                }
            }
        })

        tvConfirmBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Both values are trimmed and only checked for emptiness; the number gets no
                // prefix check here, and the reply goes to checkCallback.
                val verificationCode = edtVerifyCodeInput.text.toString().trim()
                phoneNumber = edtPhoneNumberInput.text.toString().trim()
                if (TextUtils.isEmpty(phoneNumber)) {
                    showMessage("휴대폰 번호를 입력하세요")
                    return
                }
                if (TextUtils.isEmpty(verificationCode)) {
                    showMessage("인증번호를 입력하세요.")
                    return
                }
                ApiServices(activity).invoke(
                    activity,
                    true,
                    checkCallback,
                    "cpp.mem",
                    "checkPhoneVerificationCode",
                    "::sessionInfo::",
                    phoneNumber,
                    verificationCode
                )
            }
        })

        // Enter or numpad Enter on key-down with non-empty text clicks the request button and
        // consumes the key; every other key returns false for normal handling.
        edtPhoneNumberInput.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    if (edtPhoneNumberInput.text.toString().trim().isNotEmpty()) {
                        tvRequestVerifyCodeBtn.performClick()
                        return@setOnKeyListener true
                    }
                }
            }
            return@setOnKeyListener false
        }

        // Same Enter handling for the code field, clicking confirm instead.
        edtVerifyCodeInput.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    if (edtVerifyCodeInput.text.toString().trim().isNotEmpty()) {
                        tvConfirmBtn.performClick()
                        return@setOnKeyListener true
                    }
                }
            }
            return@setOnKeyListener false
        }

        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireActivity().finish()
            }
        })

        // One-second loop. Each change reads the real clock, redraws the timer, and after a delay
        // posts again. When less than MIN_TIME_LEFT remains, it stops posting and puts the input back
        // in request mode.
        timeLeft.observe(viewLifecycleOwner, object : Observer<Long> {
            // The posted tleft is ignored. For example, with expireTime 120000 ms ahead, remain is
            // about 120000 and the text reads 2:00; the next tick, a second later, shows about
            // 1:59.
            override fun onChanged(tleft: Long) {
                val remain = expireTime - System.currentTimeMillis()
                if (remain >= MIN_TIME_LEFT) {
                    edtPhoneNumberInput.isEnabled = false
                    tvConfirmBtn.visibility = View.VISIBLE
                    rlVerifyCode.visibility = View.VISIBLE
                    tvVerifyCode.visibility = View.VISIBLE
                    val format = SimpleDateFormat("m:ss")
                    tvTimer.text = format.format(remain)
                    // The delayed repost runs in the fragment's lifecycleScope on the IO
                    // dispatcher; postValue is used because it may be called off the main thread.
                    lifecycleScope.launch(Dispatchers.IO) {
                        // 1초 후 타이머 갱신
                        delay(1000L)
                        timeLeft.postValue(remain)
                    }
                } else {
                    // Under MIN_TIME_LEFT the loop ends by not posting; the number field and
                    // request button are re-enabled and the code controls hidden.
                    edtPhoneNumberInput.isEnabled = true
                    tvConfirmBtn.visibility = View.INVISIBLE
                    rlVerifyCode.visibility = View.INVISIBLE
                    tvVerifyCode.visibility = View.INVISIBLE
                    tvRequestVerifyCodeBtn.isEnabled = true
                    tvRequestVerifyCodeBtn.isClickable = true
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the context is not an Activity.
        hostActivity = context as Activity
        backPressedCallback = BackPressedCallback(true)
        // Registered with this fragment as lifecycle owner, so the dispatcher routes back presses
        // to it only while the fragment is started and drops it when destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback!!)
    }

    override fun onDetach() {
        super.onDetach()
        // After removal and clearing, the null checks in the callbacks skip their UI work.
        backPressedCallback?.remove()
        hostActivity = null
    }

    /**
     * TIMER_WAKE_VALUE is only a wake-up value for timeLeft. MIN_TIME_LEFT is the least time
     * left, in ms, that keeps the countdown running.
     */
    companion object {
        private const val CODE_SUCCESS = 0
        private const val TIMER_WAKE_VALUE = 10000L
        private const val MIN_TIME_LEFT = 1000L
    }

}
