/*
 * Validates the birth year typed into the EditText. If it passes, member registration starts with
 * the user id from the fragment arguments, the gender chosen on the fragment and that year;
 * otherwise a message is shown.
 */
package app.signup;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.common.DialogUtils;

import java.util.Calendar;

public final class BirthYearConfirmListener implements View.OnClickListener {
    public final MemberJoinFragment fragment;
    public final EditText yearInput;

    public BirthYearConfirmListener(MemberJoinFragment fragment, EditText yearInput) {
        this.fragment = fragment;
        this.yearInput = yearInput;
    }

    @Override
    public final void onClick(View unused) {
        String result;
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        try {
            result = this.yearInput.getText().toString();
            int birthYear = Integer.parseInt(result);
            // Years below 1900 get the age-restriction message, and future years get the
            // input-format message.
            if (birthYear < 1900) {
                result = "캐시팝팝플러스는 만 14세 이상만 이용 가능합니다.";
            }
            else {
                if (birthYear > currentYear) {
                    result = "출생년도 4자리를 정확히 입력해 주세요.";
                } else {
                    // Age is only the year difference. With current year Y, Y-14 gives 14 and is
                    // rejected, while Y-15 gives 15 and proceeds to registration.
                    if (currentYear - birthYear < 15) {
                        result = "캐시팝팝플러스는 만 14세 이상만 이용 가능합니다.";
                    } else {
                        MemberJoinFragment memberJoinFragment = this.fragment;
                        Bundle args = memberJoinFragment.getArguments();
                        // Missing arguments or a missing user_id fall back to an empty string.
                        String userId = "";
                        if (args != null) {
                            String inputId = args.getString("user_id", "");
                            if (inputId != null) {
                                userId = inputId;
                            }
                        }
                        MemberJoinFragment.joinMember(memberJoinFragment, userId, memberJoinFragment.gender, birthYear);
                        return;
                    }
                }
            }
            MemberJoinFragment.showMessage(this.fragment, result);
        } catch (Exception e) {
            result = "출생년도 4자리를 정확히 입력해 주세요.";
            DialogUtils.showInformWithListener(this.fragment.getActivity(), result, false, null);
            return;
        }
    }
}
