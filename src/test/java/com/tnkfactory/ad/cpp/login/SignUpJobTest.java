/*
 * Walks the sign-up path through CommonLoginActivity. A phone number and the logged code lead to a
 * join confirmation, then the terms fragment, then the member form. The first test then checks the
 * saved phone and reads the new member back through the API. The other tests check that declining
 * closes the activity and that the terms toggles and the "all" row stay in step. They also check
 * that the detail links open and come back, and that the member form rejects bad birth years and
 * shows a join reply's error code.
 */
package com.tnkfactory.ad.cpp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.tnkfactory.framework.vo.ValueObject;
import com.tnkfactory.tnksoft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import app.prefs.SdkPrefs;
import app.signup.JoinCallback;
import app.signup.MemberJoinFragment;
import app.signup.TermsFragment;
import ui.click.ThrottledClickListener;

@RunWith(RobolectricTestRunner.class)
public class SignUpJobTest extends LoginScreens {

    /**
     * Reads the checked state of the toggle with this id; the cast fails if the view is not a
     * CompoundButton.
     */
    private boolean ticked(int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private void nextSays(String message) {
        // Relies on the click raising a new inform dialog, since dialogText reads whichever dialog
        // was shown last.
        click(activity, R.id.terms_next_btn);
        assertEquals(message, dialogText(R.id.inform_dialog_message));
    }

    @Test
    public void newNumberSignsUp() {
        start();
        requestAndTypeCode(activity, PHONE);
        click(activity, R.id.com_tnk_cpp_tv_confirm);
        // Only the first line of the confirmation message is fixed, so the check uses a prefix.
        assertTrue(dialogText(R.id.confirm_dialog_message).startsWith("* 첫 회원 가입시 가입축하 포인트를 드립니다."));
        dialog().findViewById(R.id.confirm_dialog_btns_confirm_btn).performClick();
        // Idling lets the fragment replacement started by the confirm button run before shown() is
        // checked.
        idle();
        assertTrue(shown() instanceof TermsFragment);

        // The "all" row ticks every agreement at once, so the next click passes all three checks.
        click(activity, R.id.all_confirm_layout);
        click(activity, R.id.terms_next_btn);
        assertTrue(shown() instanceof MemberJoinFragment);
        assertEquals("010-1234-5678", text(activity, R.id.com_tnk_cpp_edt_phone_number));
        type(activity, R.id.profile_02_birthday_input, "1990");
        click(activity, R.id.profile_gender_man_toggle_btn);
        click(activity, R.id.confirm_btn);
        assertEquals("* 회원가입 감사드립니다.\n* 5000포인트 지급 완료!!", dialogText(R.id.inform_dialog_message));
        dialog().findViewById(R.id.inform_dialog_btns_confirm_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(PHONE, SdkPrefs.getTelNum(activity));
        // Reads the member back by the user id that sign-up saved: ret_cd 0, plus the gender from
        // the man toggle and the typed year.
        ValueObject member = (ValueObject) call("getUserInfo", SdkPrefs.getNewUserId(activity));
        assertEquals(0, member.getInt("ret_cd"));
        assertEquals("M", member.getString("gender"));
        assertEquals(1990, member.getInt("birthyy"));
    }

    @Test
    public void declinedJoinClosesTheActivity() {
        start();
        requestAndTypeCode(activity, PHONE);
        click(activity, R.id.com_tnk_cpp_tv_confirm);
        dialog().findViewById(R.id.confirm_dialog_btns_cancel_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void termsRowsAndNextChecks() {
        start();
        show(TermsFragment.newInstance(PHONE, "U1", 0L));
        // Next reports the first missing agreement in the order terms, privacy, age, so ticking
        // one row reveals the following message.
        nextSays("이용약관에 동의해주세요.");
        click(activity, R.id.terms_terms_toggle_btn_layout);
        assertTrue(ticked(R.id.terms_terms_toggle_btn));
        nextSays("개인정보처리방침에 동의해주세요");
        click(activity, R.id.terms_privacy_toggle_btn_layout);
        assertTrue(ticked(R.id.terms_privacy_toggle_btn));
        nextSays("14세 이상만 이용 가능합니다.");
        click(activity, R.id.com_tnk_cpp_layout_14year_terms);
        assertTrue(ticked(R.id.com_tnk_cpp_tg_14year_agree));
        // Once all three are ticked, the "all" row turns selected by itself.
        assertTrue(activity.findViewById(R.id.all_confirm_layout).isSelected());

        // Unticking any one row clears the "all" selection; the "all" row then ticks all three,
        // and a second click unticks all three.
        click(activity, R.id.terms_terms_toggle_btn_layout);
        assertFalse(ticked(R.id.terms_terms_toggle_btn));
        assertFalse(activity.findViewById(R.id.all_confirm_layout).isSelected());
        click(activity, R.id.all_confirm_layout);
        assertTrue(ticked(R.id.terms_terms_toggle_btn) && ticked(R.id.terms_privacy_toggle_btn) && ticked(R.id.com_tnk_cpp_tg_14year_agree));
        click(activity, R.id.all_confirm_layout);
        assertFalse(ticked(R.id.terms_terms_toggle_btn) || ticked(R.id.terms_privacy_toggle_btn) || ticked(R.id.com_tnk_cpp_tg_14year_agree));

        int[][] details = {{R.id.tv_terms_show_detail, R.id.tv_terms}, {R.id.tv_privacy_show_detail, R.id.tv_privacy}};
        for (int[] detail : details) {
            // Zeroing the shared throttle timestamp keeps the second detail click from being
            // dropped as too soon after the first.
            ThrottledClickListener.lastClickTime = 0;
            click(activity, detail[0]);
            assertTrue(shown() instanceof app.mypage.TermsWebViewFragment);
            // The web view fragment selects the tab that matches the link: the terms link selects
            // tv_terms and the privacy link selects tv_privacy.
            assertTrue(shown().requireView().findViewById(detail[1]).isSelected());
            shown().requireView().findViewById(R.id.btn_back_tnk).performClick();
            idle();
            assertTrue(shown() instanceof TermsFragment);
        }
        // After the back clicks, the restored TermsFragment still answers clicks on its rows.
        click(activity, R.id.terms_terms_toggle_btn_layout);
        assertTrue(ticked(R.id.terms_terms_toggle_btn));
    }

    @Test
    public void birthYearRulesAndJoinReplies() {
        start();
        // Built by hand, with the argument keys the form reads, so the test can skip the earlier
        // steps.
        MemberJoinFragment fragment = new MemberJoinFragment();
        Bundle args = new Bundle();
        args.putString("phoneNum", PHONE);
        args.putString("user_id", "U1");
        fragment.setArguments(args);
        show(fragment);
        // The cases follow the current year. With year Y, Y+1 is rejected as a bad year, 1899 and
        // Y-14 are rejected as too young or out of range, and Y-15 passes to the API.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String again = "출생년도 4자리를 정확히 입력해 주세요.";
        String age = "캐시팝팝플러스는 만 14세 이상만 이용 가능합니다.";
        // The last case passes validation; the dialog then shows the API's reply for "U1", an id
        // that never joined.
        String[][] cases = {{"19a0", again}, {"" + (year + 1), again}, {"1899", age}, {"" + (year - 14), age},
                {"" + (year - 15), "미가입유저"}};
        for (String[] c : cases) {
            type(activity, R.id.profile_02_birthday_input, c[0]);
            click(activity, R.id.confirm_btn);
            // c[0] is the assertion message, so a failure names the input that broke.
            assertEquals(c[0], c[1], dialogText(R.id.inform_dialog_message));
        }
        // Calls the callback directly with a reply carrying only ret_cd 110; a code the callback
        // doesn't handle shows the generic message with the code appended.
        new JoinCallback(fragment, "U1", "F").onReturn(activity, reply("ret_cd", 110));
        assertEquals("알수없는 오류입니다. 고객센터에 문의 바랍니다.\n 에러코드 : 110", dialogText(R.id.inform_dialog_message));
    }
}
