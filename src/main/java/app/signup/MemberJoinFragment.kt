/*
 * Shows the sign-up form for a verified phone number and sends the member insert request. The
 * fragment tracks its host activity through onAttach and onDetach. joinMember and
 * showConfirmDialog read that field and do nothing once it is null, so a reply that arrives after
 * detach shows no dialog. Click handling lives in separate listener classes that receive this
 * fragment, and JoinCallback reports server results back through showConfirmDialog.
 */
package app.signup

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.common.DialogUtils
import app.common.PhoneNumbers
import com.tnkfactory.ad.rwd.ApiServices
import com.tnkfactory.tnksoft.R

class MemberJoinFragment : Fragment(R.layout.com_tnk_cpp_fragment_member_join) {

    // Host activity, kept only between onAttach and onDetach
    var attachedActivity: FragmentActivity? = null
    /**
     * Default gender before either gender button's listener has run.
     */
    @JvmField
    var gender: String? = "F"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        attachedActivity = context as FragmentActivity
    }

    override fun onDetach() {
        super.onDetach()
        attachedActivity = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val phoneNumberEdit = view.findViewById<TextView>(R.id.com_tnk_cpp_edt_phone_number)
        val birthdayInput = view.findViewById<EditText>(R.id.profile_02_birthday_input)
        val manButton = view.findViewById<RadioButton>(R.id.profile_gender_man_toggle_btn)
        val womanButton = view.findViewById<RadioButton>(R.id.profile_gender_woman_toggle_btn)
        val confirmButton = view.findViewById<TextView>(R.id.confirm_btn)
        val cancelButton = view.findViewById<TextView>(R.id.canle_btn)

        confirmButton.setOnClickListener(BirthYearConfirmListener(this, birthdayInput))
        cancelButton.setOnClickListener(ActivityFinishListener(this))
        
        // A missing phoneNum argument becomes an empty string, which is still passed to
        // formatPhone.
        val phoneNum = arguments?.getString("phoneNum", "") ?: ""
        phoneNumberEdit.setText(PhoneNumbers.formatPhone(phoneNum))
        
        manButton.setOnClickListener(MaleSelectListener(this))
        womanButton.setOnClickListener(FemaleSelectListener(this))
        // Clicking the woman button in code runs its listener during setup, as if the user had
        // chosen it.
        womanButton.performClick()
    }

    companion object {
        @JvmStatic
        fun joinMember(fragment: MemberJoinFragment, userId: String, gender: String, birthYear: Int) {
            val activity = fragment.attachedActivity
            if (activity != null) {
                val callback = JoinCallback(fragment, userId, gender)
                // Nothing is sent while detached. Otherwise userId, gender and birthYear follow
                // the fixed service, method and session arguments, and JoinCallback receives the
                // reply.
                ApiServices(activity).invoke(activity, true, callback, "cpp.mem", "insertMember", "::sessionInfo::", userId, gender, birthYear)
            }
        }

        @JvmStatic
        fun showConfirmDialog(fragment: MemberJoinFragment, message: String) {
            val activity = fragment.attachedActivity
            if (activity != null) {
                DialogUtils.showInformWithListener(activity, message, false, NoOpClickListener.instance)
            }
        }

        @JvmStatic
        fun showMessage(fragment: MemberJoinFragment, message: String) {
            // Unlike showConfirmDialog, this uses fragment.activity instead of attachedActivity
            // and passes no click listener.
            DialogUtils.showInformWithListener(fragment.activity, message, false, null)
        }
    }
}
