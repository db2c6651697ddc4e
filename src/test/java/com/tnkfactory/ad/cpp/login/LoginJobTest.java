/*
 * Tests the phone login of LoginFragment using helpers inherited from LoginScreens, such as call,
 * start, type, click, sentCode and dialogText. The tests cover a member logging in through the
 * screen after being set up with server methods called by name, malformed numbers refused before
 * any server log, an empty or wrong code, and the same reply code fed three times straight into
 * PhoneVerificationCallback.
 */
package com.tnkfactory.ad.cpp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.tnkfactory.framework.vo.ValueObject;
import com.tnkfactory.tnksoft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.prefs.SdkPrefs;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends LoginScreens {

    @Test
    public void memberLogsIn() {
        // The member is set up beforehand in three calls: request a code, check it to get the user
        // id, then insert the member. The screen login afterwards ends with that same user id
        // saved.
        call("requestPhoneVerificationCode", PHONE);
        String userId = ((ValueObject) call("checkPhoneVerificationCode", PHONE, sentCode())).getString("user_id");
        call("insertMember", userId, "M", 1990);

        start();
        type(activity, R.id.com_tnk_cpp_edt_phone_number, PHONE);
        activity.findViewById(R.id.com_tnk_cpp_btn_request_verify_code).performClick();
        View codeRow = activity.findViewById(R.id.com_tnk_cpp_rl_verify_code);
        // runOneTask steps the looper one task at a time, at most 50, until the code row shows.
        // That way the timer is read at its first value "2:00" before idle runs the remaining
        // work.
        for (int i = 0; i < 50 && codeRow.getVisibility() != View.VISIBLE; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("2:00", text(activity, R.id.com_tnk_cpp_tv_timer));
        idle();
        // Once the code is sent, the number field is locked and the confirm button appears.
        assertFalse(activity.findViewById(R.id.com_tnk_cpp_edt_phone_number).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.com_tnk_cpp_tv_confirm).getVisibility());

        type(activity, R.id.com_tnk_cpp_edt_verify_code, sentCode());
        click(activity, R.id.com_tnk_cpp_tv_confirm);
        assertTrue(activity.isFinishing());
        assertEquals(PHONE, SdkPrefs.getTelNum(activity));
        assertEquals(userId, SdkPrefs.getNewUserId(activity));
        assertEquals(userId, SdkPrefs.getUserName(activity));
        // A successful login also stores the help address under "help_url" in the "__cpp_sdk__"
        // preferences.
        assertEquals("https://cpp.example/help", activity.getSharedPreferences("__cpp_sdk__", 0).getString("help_url", null));
    }

    @Test
    public void badNumbersAreRefused() {
        start();
        // A nine-digit number and a number starting with 02 are both refused with the same
        // message, and no CppServer log line appears.
        for (String bad : new String[]{"010123456", "0201234567"}) {
            type(activity, R.id.com_tnk_cpp_edt_phone_number, bad);
            click(activity, R.id.com_tnk_cpp_btn_request_verify_code);
            assertEquals("휴대폰 번호를 입력하세요.", dialogText(R.id.inform_dialog_message));
        }
        assertTrue(ShadowLog.getLogsForTag("CppServer").isEmpty());
        // The code row stays INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.com_tnk_cpp_rl_verify_code).getVisibility());
    }

    @Test
    public void codeIsCheckedBeforeAndByTheServer() {
        start();
        type(activity, R.id.com_tnk_cpp_edt_phone_number, PHONE);
        click(activity, R.id.com_tnk_cpp_btn_request_verify_code);
        click(activity, R.id.com_tnk_cpp_tv_confirm);
        // An empty code gets its own message, different from the wrong-code message below.
        assertEquals("인증번호를 입력하세요.", dialogText(R.id.inform_dialog_message));

        // Always picks a code that differs from the one sent: if the sent code is 000000, the test
        // enters 111111.
        String wrong = sentCode().equals("000000") ? "111111" : "000000";
        type(activity, R.id.com_tnk_cpp_edt_verify_code, wrong);
        click(activity, R.id.com_tnk_cpp_tv_confirm);
        assertEquals("인증번호가 일치하지 않습니다.", dialogText(R.id.inform_dialog_message));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thirdUnlistedReplyClosesWithTheErrorMarker() {
        start();
        LoginFragment fragment = (LoginFragment) shown();
        LoginFragment.PhoneVerificationCallback callback = new LoginFragment.PhoneVerificationCallback(fragment);
        // The same reply, with ret_cd 110, is fed in three times, and the callback counts failures
        // across calls.
        ValueObject vo = reply("ret_cd", 110);
        for (int i = 1; i <= 2; i++) {
            callback.onReturn(activity, vo);
            assertEquals("인증번호가 일치하지 않습니다.", dialogText(R.id.inform_dialog_message));
            // Each dialog is confirmed so that the next reply's dialog becomes the latest one.
            dialog().findViewById(R.id.inform_dialog_btns_confirm_btn).performClick();
        }
        assertFalse(activity.isFinishing());
        callback.onReturn(activity, vo);
        assertEquals("인증번호 3회 오류입니다. 처음부터 다시 시도해주세요.", dialogText(R.id.inform_dialog_message));
        dialog().findViewById(R.id.inform_dialog_btns_confirm_btn).performClick();
        // After the third failure, confirming finishes the activity with RESULT_OK and a result
        // intent whose tel_no holds the "$$error_3time$$" marker instead of a number.
        assertTrue(activity.isFinishing());
        assertNotNull(shadowOf(activity).getResultIntent());
        assertEquals("$$error_3time$$", shadowOf(activity).getResultIntent().getStringExtra("tel_no"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
