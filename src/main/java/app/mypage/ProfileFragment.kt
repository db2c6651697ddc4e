/*
 * Shows and edits the signed-in member's profile (phone number, gender and birth year) and offers
 * withdrawal. onViewCreated binds the views, wires the buttons and immediately requests
 * getUserInfo, whose UserInfoCallback fills the gender field, radio group, phone text and birth
 * year. The modify button validates the birth year and sends setUserInfo with the current gender.
 * The delete button asks for confirmation and runs DeleteMemberAction, whose reply goes to the
 * shared callback field. Every request identifies the member by the user id read lazily from
 * SdkPrefs, and messages appear only while attachedActivity is set between onAttach and onDetach.
 */
package app.mypage

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.common.DialogUtils
import app.prefs.SdkPrefs
import com.tnkfactory.ad.ServiceCallback
import com.tnkfactory.ad.rwd.ApiServices
import com.tnkfactory.ad.rwd.Utils
import com.tnkfactory.framework.vo.ValueObject
import com.tnkfactory.tnksoft.R
import java.util.Calendar

class ProfileFragment : Fragment(R.layout.com_tnk_cpp_user_profile) {
    /**
     * Gender code sent by setUserInfo; it starts as "F" and is overwritten by the getUserInfo
     * reply and by the radio button clicks.
     */
    internal var gender: String = "F"
    private lateinit var birthYearEdit: EditText
    /**
     * Internal so UserInfoCallback can write the formatted phone number into it.
     */
    internal lateinit var phoneNumberText: TextView
    private lateinit var modifyButton: TextView
    private lateinit var manButton: RadioButton
    private lateinit var womanButton: RadioButton
    private lateinit var sexRadioGroup: RadioGroup
    private lateinit var deleteMemberButton: TextView
    private lateinit var cancelButton: TextView

    /**
     * Set in onAttach and cleared in onDetach; the callback and showToast test it so nothing is
     * shown after detaching.
     */
    private var attachedActivity: Activity? = null
    /**
     * Shared reply handler for requests built outside this class, such as DeleteMemberAction,
     * which maps ret_cd to an outcome.
     */
    internal val callback: ServiceCallback = object : ServiceCallback() {
        override fun onReturn(context: Context, o: Any?) {
            // Ignores replies that arrive after the fragment detached or that carry no result,
            // since the branches below need the activity.
            if (attachedActivity == null || o == null)
                return

            when ((o as ValueObject).getInt("ret_cd")) {
                0 -> {
                    // On success the stored prefs are cleared first, then this fragment is removed
                    // and its activity finished, leaving the screen entirely.
                    SdkPrefs.clearPrefs(getActivity())
                    getActivity()!!
                        .supportFragmentManager
                        .beginTransaction()
                        .remove(this@ProfileFragment)
                        .commit()
                    requireActivity().finish()
                }
                // Codes 102 to 106 and 199 each map to a fixed message; any other code gets the
                // generic retry message.
                102 -> showToast(this@ProfileFragment, "유효하지 않은 전화번호 입니다.");
                103 -> showToast(this@ProfileFragment, "인증번호 생성 실패하였습니다.")
                104 -> showToast(this@ProfileFragment, "인증번호 발송 실패하였습니다.")
                105 -> showToast(this@ProfileFragment, "인증번호가 일치하지 않습니다.")
                106 -> showToast(this@ProfileFragment, "인증확인 요청 실패하였습니다.")
                199 -> showToast(this@ProfileFragment, "서버 에러")
                else -> showToast(this@ProfileFragment, "알 수 없는 오류가 발생되었습니다 다시 시도 해주세요.")
            }
        }

        override fun onError(context: Context, error: Throwable) {
            super.onError(context, error)
            // Falls back to a fixed message when the error carries none.
            showToast(this@ProfileFragment, error.message ?: "오류가 발생했습니다. 잠시후 다시 시도해주세요.")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Requires the host context to be an Activity; any other context throws ClassCastException
        // here.
        attachedActivity = context as Activity
    }

    override fun onDetach() {
        super.onDetach()
        attachedActivity = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        phoneNumberText = view.findViewById(R.id.profile_02_phone_number_text)
        sexRadioGroup = view.findViewById(R.id.profile_02_sex_radio_group)
        manButton = view.findViewById(R.id.profile_gender_man_toggle_btn)
        womanButton = view.findViewById(R.id.profile_gender_woman_toggle_btn)
        birthYearEdit = view.findViewById(R.id.profile_02_birthday_input)
        modifyButton = view.findViewById(R.id.modify_btn)
        deleteMemberButton = view.findViewById(R.id.tv_delete_member)
        cancelButton = view.findViewById(R.id.canle_btn)
        (view.findViewById<View>(R.id.iv_close_tnk) as ImageView).visibility = View.VISIBLE
        val vCloseTnk = view.findViewById<View>(R.id.v_close_tnk)
        // Delegates to the activity's back handling; the null-safe call skips it when the fragment
        // is detached.
        vCloseTnk.setOnClickListener {
            getActivity()?.onBackPressed()
        }

        // Both radio buttons start unchecked until the user info reply checks one through
        // setGenderRadio, while the gender field still holds its default "F".
        sexRadioGroup.clearCheck()

        // Only these click listeners change the gender field; the radio group's checked state is
        // never read back.
        manButton.setOnClickListener {
            gender = "M"
        }

        womanButton.setOnClickListener {
            gender = "F"
        }

        deleteMemberButton.setOnClickListener {
            // resolves the session info before the confirm dialog is shown
            getSessionInfo()
            // Confirming runs DeleteMemberAction through ClickListenerAdapter; the cancel listener
            // is empty.
            DialogUtils.showConfirm(
                getActivity(),
                "* 탈퇴하시면 보유하신 포인트는 소멸됩니다.\n* 탈퇴하시겠습니까?",
                "확인",
                "취소",
                true,
                ClickListenerAdapter(DeleteMemberAction(this@ProfileFragment)),
                View.OnClickListener { }
            )
        }

        // 취소버튼 클릭
        cancelButton.setOnClickListener {
            requireActivity().onBackPressed()
        }

        // 수정하기
        modifyButton.setOnClickListener(ClickListenerAdapter(::modifyUserBtnListener))

        // 유저 정보 가져오기
        val dialog = Utils.showProgress(getActivity())
        // Loads the profile as soon as the views exist; the progress dialog is handed to
        // UserInfoCallback, which dismisses it when the reply comes back.
        val fragmentActivity = getActivity()
        val sessionInfo = getSessionInfo()
        val userInfoCallback = UserInfoCallback(this@ProfileFragment, dialog)
        ApiServices(fragmentActivity).invoke(
            fragmentActivity,
            true,
            userInfoCallback,
            "cpp.mem",
            "getUserInfo",
            "::sessionInfo::",
            sessionInfo
        )
    }

    /**
     * Validates the birth year before sending: a non-number, anything below 1900, a future year or
     * an age under 15 by year difference each show a message and send nothing. With current year
     * Y, entering Y-14 gives 14 < 15 and is refused, while Y-15 passes and is sent.
     */
    private fun modifyUserBtnListener(v: View) {
        val currentYear = Calendar.getInstance()[Calendar.YEAR]
        var birthYear = 0
        try {
            birthYear = birthYearEdit.text.toString().toInt()
            if (birthYear < 1900) {
                showToast(this, "캐시팡팡플러스는 만 14세 이상만 이용 가능합니다.")
                return
            }
            // 입력 범위 초과
            if (birthYear > currentYear) {
                showToast(this, "출생년도 4자리를 정확히 입력해 주세요.")
            } else {
                // 14세 나이 체크
                if (currentYear - birthYear < 15) {
                    showToast(this, "캐시팡팡플러스는 만 14세 이상만 이용 가능합니다.")
                } else {
                    // The field stays locked while setUserInfo is in flight; both reply paths in
                    // updateUserInfo enable it again.
                    birthYearEdit.isEnabled = false
                    updateUserInfo(birthYearEdit.text.toString(), gender)
                }
            }
        } catch (e: Exception) {
            // Catches the NumberFormatException that toInt throws for an empty or non-numeric
            // entry.
            showToast(this, "출생년도 4자리를 정확히 입력해 주세요.")
        }
    }

    companion object {
        /**
         * Any value other than "M", including null, checks the woman button.
         */
        fun setGenderRadio(fragment: ProfileFragment, gender: String?) {
            if (gender == "M") {
                fragment.sexRadioGroup.check(R.id.profile_gender_man_toggle_btn)
            } else {
                fragment.sexRadioGroup.check(R.id.profile_gender_woman_toggle_btn)
            }
        }

        /**
         * Accessor for UserInfoCallback, since birthYearEdit is private.
         */
        fun getBirthYearEdit(fragment: ProfileFragment): EditText {
            return fragment.birthYearEdit
        }

        /**
         * Does nothing when the fragment is detached, so late replies cannot show a dialog.
         */
        fun showToast(fragment: ProfileFragment, msg: String) {
            fragment.attachedActivity?.let { DialogUtils.showInformWithListener(it, msg, false, null) }
        }
    }

    /**
     * Read from SdkPrefs on first access only; later changes to the prefs are not seen by this
     * instance.
     */
    internal val phone by lazy {
        SdkPrefs.getTelNum(getActivity())
    }
    private val userId by lazy {
        SdkPrefs.getNewUserId(getActivity())
    }

    /**
     * The value sent as the ::sessionInfo:: argument is the lazily read user id.
     */
    internal fun getSessionInfo(): String {
        return userId
    }

    private fun updateUserInfo(birthYear: String, selectedGender: String) {
        // Maps the labels "남" and "여" to codes; "M" and "F" from the radio listeners pass through
        // unchanged.
        var gender = selectedGender
        when (gender) {
            "남" -> gender = "M"
            "여" -> gender = "W"
        }
        val fragmentActivity = getActivity()
        val sessionInfo = getSessionInfo()
        // The only caller passes text that already passed toInt in modifyUserBtnListener.
        val birthYearValue = birthYear.toInt()
        ApiServices(fragmentActivity).invoke(
            fragmentActivity,
            false,
            object : ServiceCallback() {
                override fun onReturn(context: Context, o: Any) {
                    when ((o as ValueObject).getInt("ret_cd")) {
                        0 -> {
                            Log.e("setUserInfo", "NO_ERROR")
                            // On success the radio group and edit field are set from the values
                            // that were sent, not read back from the reply.
                            setGenderRadio(this@ProfileFragment, selectedGender)
                            birthYearEdit.setText(birthYear)
                            showToast(this@ProfileFragment, "내정보 변경이 완료되었습니다.")
                        }

                        199 -> {
                            showToast(this@ProfileFragment, "잠시후 다시 시도해 주세요.")
                        }
                    }
                    // Re-enables the birth year field for every ret_cd, including codes that show
                    // no message.
                    birthYearEdit.isEnabled = true
                }

                override fun onError(context: Context, error: Throwable) {
                    super.onError(context, error)
                    Log.e("onError", "setUserInfo onError $error")
                    // Keeps the field usable after a failed request.
                    birthYearEdit.isEnabled = true
                }

            },
            "cpp.mem",
            "setUserInfo",
            "::sessionInfo::",
            sessionInfo,
            gender,
            birthYearValue
        )
    }

}
