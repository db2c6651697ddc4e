/*
 * Exercises the MypageInfoActivity pages and the point-history activities against the member and
 * store API running in-process. Each test first seeds state through the API: member() joins a
 * phone and stores it in SdkPrefs as login does, and buy() makes a purchase. It then opens a page,
 * clicks through it with the main looper idled after each step, and checks views, dialogs, shared
 * preferences and fresh API reads. Every click() zeroes the click throttle, so back-to-back clicks
 * in one test all register.
 */
package com.tnkfactory.ad.cpp.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tnkfactory.ad.cpp.BarcodeActivity;
import com.tnkfactory.ad.cpp.BarcodeDTO;
import com.tnkfactory.ad.rwd.ApiServices;
import com.tnkfactory.framework.vo.ValueObject;
import com.tnkfactory.tnksoft.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import adapters.CoinUseAdapter;
import app.mypage.TermsWebViewFragment;
import app.prefs.SdkPrefs;
import ui.click.ThrottledClickListener;

@RunWith(RobolectricTestRunner.class)
public class MypageJobTest {

    private static final String PHONE = "01012345678";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ApiServices api = new ApiServices(app);

    @Before
    public void signedApp() {
        // an installed app has a signing certificate; validateMember hashes it
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
    }

    private ValueObject call(String service, String method, Object... args) {
        // Every API call from this class gets the "::sessionInfo::" marker as its first argument.
        // For example, call(s, "getUserInfo", id) invokes with ("::sessionInfo::", id).
        Object[] all = new Object[args.length + 1];
        all[0] = "::sessionInfo::";
        System.arraycopy(args, 0, all, 1, args.length);
        return (ValueObject) api.invoke(service, method, all);
    }

    private String member(String phone, String gender, int year) {
        call("cpp.mem", "requestPhoneVerificationCode", phone);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CppServer");
        String log = logs.get(logs.size() - 1).msg;
        // The code is the last six characters of the newest "CppServer" log message, and the check
        // reply carries the user id that insertMember then completes.
        String id = call("cpp.mem", "checkPhoneVerificationCode", phone, log.substring(log.length() - 6)).getString("user_id");
        call("cpp.mem", "insertMember", id, gender, year);
        // Saving the phone and id here puts prefs in the same state a finished login leaves.
        SdkPrefs.saveTelNum(app, phone);
        SdkPrefs.saveNewUserId(app, id);
        return id;
    }

    private ValueObject buy(String id, String product, String phone) {
        return call("cpp.str", "purchaseProduct", id, product, phone, "");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        // Zeroing the throttle timestamp before each click means no click in a quick sequence is
        // swallowed.
        ThrottledClickListener.lastClickTime = 0;
        a.findViewById(id).performClick();
        idle();
    }

    /** A finger's tap at the middle of the view, dispatched from the window's root as a touch. */
    private static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Finds the centre in window coordinates; for example, a view at (10, 20) that is 40 by 30
        // gives (30, 35).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sending down then up from the root view, 50 ms apart, runs hit testing and touch
        // handling, which performClick skips.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        // Asserting the dialog is still showing keeps a dismissed earlier dialog from passing the
        // text check.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private ActivityController<MypageInfoActivity> myPage() {
        // The "screen" extra picks which page MypageInfoActivity opens; store tests pass
        // "store_screen".
        Intent intent = new Intent(app, MypageInfoActivity.class).putExtra("screen", "mypage_screen");
        ActivityController<MypageInfoActivity> c = Robolectric.buildActivity(MypageInfoActivity.class, intent).setup();
        // Idles after setup so replies the page posted while starting have landed.
        idle();
        return c;
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the queued intent. The target class is checked, then the
        // activity is launched with that same intent so its extras carry over.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return a;
    }

    @Test
    public void myPageShowsMemberBadgeAndLogsOut() {
        member(PHONE, "M", 1990);
        // A notice count of 2 in the "__cpp_sdk__" prefs makes the page show the new-notice badge.
        app.getSharedPreferences("__cpp_sdk__", 0).edit().putInt("noti_count", 2).commit();
        ActivityController<MypageInfoActivity> c = myPage();
        MypageInfoActivity a = c.get();
        assertEquals("010-1234-5678님,\n환영합니다!", text(a, R.id.tv_welcome));
        // The 5,000 sign-up points are shown with a thousands separator.
        assertEquals("5,000", text(a, R.id.point_amount_tx));
        assertEquals(View.VISIBLE, a.findViewById(R.id.more_main_new_notice_icon).getVisibility());
        // Loading the page stores the notice URL in the same prefs.
        assertEquals("https://cpp.example/notice", app.getSharedPreferences("__cpp_sdk__", 0).getString("notice_url", null));

        click(a, R.id.noti_tx);
        // The -1 default tells a missing key apart from the reset count of 0.
        assertEquals(0, app.getSharedPreferences("__cpp_sdk__", 0).getInt("noti_count", -1));
        // The badge is only re-read when the page resumes, so it needs a pause and resume to
        // vanish.
        c.pause().resume();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.more_main_new_notice_icon).getVisibility());

        click(a, R.id.logout_tx);
        assertEquals("로그아웃 하시겠습니까?", dialogText(R.id.confirm_dialog_message));
        // Nothing is cleared and the page stays open until the logout is confirmed.
        assertTrue(SdkPrefs.getNewUserId(app) != null && !a.isFinishing());
        dialogClick(R.id.confirm_dialog_btns_confirm_btn);
        assertNull(SdkPrefs.getNewUserId(app));
        assertNull(SdkPrefs.getTelNum(app));
        assertTrue(a.isFinishing());
    }

    @Test
    public void strangerSeesZeroPointsAndCloseCloses() {
        // "U0" never joined, so the balance falls back to 0.
        SdkPrefs.saveNewUserId(app, "U0");
        MypageInfoActivity a = myPage().get();
        assertEquals("0", text(a, R.id.point_amount_tx));
        click(a, R.id.v_close_btn);
        assertTrue(a.isFinishing());
    }

    @Test
    public void termsTabsSwitchTheWebViews() {
        MypageInfoActivity a = myPage().get();
        click(a, R.id.tv_terms);
        View terms = a.findViewById(R.id.com_tnk_cpp_terms), privacy = a.findViewById(R.id.com_tnk_cpp_privacy);
        assertEquals(View.VISIBLE, terms.getVisibility());
        assertEquals(View.GONE, privacy.getVisibility());
        click(a, R.id.tv_privacy);
        assertEquals(View.GONE, terms.getVisibility());
        assertEquals(View.VISIBLE, privacy.getVisibility());
        assertTrue(a.findViewById(R.id.tv_privacy).isSelected());
        click(a, R.id.tv_terms);
        assertEquals(View.VISIBLE, terms.getVisibility());
        assertEquals(View.GONE, privacy.getVisibility());

        // Views are looked up again because the replacement fragment inflates new ones; factory
        // argument 1 opens with privacy shown and terms hidden.
        a.getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_content_layout, TermsWebViewFragment.Factory.newInstance(1)).commitNow();
        assertEquals(View.GONE, a.findViewById(R.id.com_tnk_cpp_terms).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.com_tnk_cpp_privacy).getVisibility());
    }

    @Test
    public void profileLoadsSavesAndWithdraws() {
        String id = member(PHONE, "M", 1990);
        MypageInfoActivity a = myPage().get();
        click(a, R.id.tv_my_info);
        assertEquals("010-1234-5678", text(a, R.id.profile_02_phone_number_text));
        // The profile fills from the stored member: the man toggle is checked and the year is
        // 1990.
        assertTrue(((RadioButton) a.findViewById(R.id.profile_gender_man_toggle_btn)).isChecked());
        assertEquals("1990", text(a, R.id.profile_02_birthday_input));

        click(a, R.id.profile_gender_woman_toggle_btn);
        ((TextView) a.findViewById(R.id.profile_02_birthday_input)).setText("1985");
        // Saving sends the woman toggle and 1985, which getUserInfo then reads back as "F" and
        // 1985.
        click(a, R.id.modify_btn);
        assertEquals("내정보 변경이 완료되었습니다.", dialogText(R.id.inform_dialog_message));
        ValueObject info = call("cpp.mem", "getUserInfo", id);
        assertEquals("F", info.getString("gender"));
        assertEquals(1985, info.getInt("birthyy"));

        click(a, R.id.tv_delete_member);
        dialogClick(R.id.confirm_dialog_btns_confirm_btn);
        assertNull(SdkPrefs.getNewUserId(app));
        assertTrue(a.isFinishing());
        // After withdrawal, validateMember answers 109 for the old id.
        assertEquals(109, call("cpp.mem", "validateMember", id).getInt("ret_cd"));
    }

    @Test
    public void repliesThatArriveAfterThePagesAreLeftStillLand() {
        member(PHONE, "M", 1990);
        ActivityController<MypageInfoActivity> c = myPage();
        MypageInfoActivity a = c.get();
        click(a, R.id.tv_my_info);
        ThrottledClickListener.lastClickTime = 0;
        a.findViewById(R.id.modify_btn).performClick();
        // Removing the URL means only a reply handled after the pages are gone can write it back.
        app.getSharedPreferences("__cpp_sdk__", 0).edit().remove("notice_url").commit();
        // Pops the profile and destroys the activity while the modify request is still pending;
        // idling then delivers the queued replies.
        a.getSupportFragmentManager().popBackStackImmediate();
        c.pause().stop().destroy();
        idle();
        assertEquals("https://cpp.example/notice", app.getSharedPreferences("__cpp_sdk__", 0).getString("notice_url", null));
    }

    @Test
    public void profileOfStrangerAndYearRules() {
        SdkPrefs.saveNewUserId(app, "U0");
        MypageInfoActivity a = myPage().get();
        click(a, R.id.tv_my_info);
        // Loading the profile of an id that never joined shows the generic retry message.
        assertEquals("알 수 없는 오류가 발생되었습니다 다시 시도 해주세요.", dialogText(R.id.inform_dialog_message));
        // Dismissing each dialog forces the next dialogText to find a newly shown one.
        ShadowDialog.getLatestDialog().dismiss();

        int year = Calendar.getInstance().get(Calendar.YEAR);
        String format = "출생년도 4자리를 정확히 입력해 주세요.", age = "캐시팡팡플러스는 만 14세 이상만 이용 가능합니다.";
        String[][] cases = {{"19x0", format}, {"" + (year + 1), format}, {"1899", age}, {"" + (year - 14), age}};
        for (String[] c : cases) {
            ((TextView) a.findViewById(R.id.profile_02_birthday_input)).setText(c[0]);
            click(a, R.id.modify_btn);
            assertEquals(c[0], c[1], dialogText(R.id.inform_dialog_message));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void pointHistoryListsEarningsAndPurchases() {
        String id = member(PHONE, "M", 1990);
        buy(id, "S2002", PHONE);
        MypageInfoActivity a = myPage().get();
        // This pattern writes the month and day without leading zeros, matching the list rows.
        String day = new SimpleDateFormat("yyyy-M-d").format(new Date());

        click(a, R.id.tv_save_point);
        CoinInActivity in = follow(a, CoinInActivity.class);
        // The only earning is the sign-up bonus.
        assertEquals(1, in.listView.getAdapter().getCount());
        View row = in.listView.getAdapter().getView(0, null, in.listView);
        assertEquals("참여일 " + day, ((TextView) row.findViewById(R.id.more_coin_earn_list_item_title1)).getText());
        assertEquals("적립일 " + day, ((TextView) row.findViewById(R.id.save_date_tv)).getText());
        assertEquals("회원가입", ((TextView) row.findViewById(R.id.more_coin_earn_list_item_title2)).getText());
        assertEquals("5,000포인트", ((TextView) row.findViewById(R.id.more_coin_earn_list_item_title3)).getText());

        click(a, R.id.tv_use_point);
        CoinOutActivity out = follow(a, CoinOutActivity.class);
        assertEquals(1, out.listView.getAdapter().getCount());
        row = out.listView.getAdapter().getView(0, null, out.listView);
        String date = ((TextView) row.findViewById(R.id.more_coin_use_list_item_title1)).getText().toString();
        // The check uses a prefix because the spent row's text goes on after the date.
        assertTrue(date, date.startsWith(new SimpleDateFormat("yyyy년 M월 d일").format(new Date())));
        assertEquals("모바일 금액권 1천원", ((TextView) row.findViewById(R.id.more_coin_use_list_item_title2)).getText());
        assertEquals("1,000포인트", ((TextView) row.findViewById(R.id.more_coin_use_list_item_title3)).getText());
        CoinUseAdapter spent = (CoinUseAdapter) out.listView.getAdapter();
        // Adds a copy of the spent row without its product code. Row 1 is rendered first, and its
        // view is reused as the convert view for row 0. Row 0 must then show its price again and
        // keep a non-zero max height.
        HashMap<String, Object> noCode = new HashMap<>(spent.items.get(0));
        noCode.remove("prd_cd");
        spent.items.add(noCode);
        row = spent.getView(0, spent.getView(1, null, out.listView), out.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.more_coin_use_list_item_title3).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.more_coin_use_list_item_title1)).getMaxHeight() > 0);
        assertNull(out.getSupportActionBar());
        // Closes through a real touch rather than performClick.
        tap(out.findViewById(R.id.iv_close_tnk));
        assertTrue(out.isFinishing());
    }

    @Test
    public void strangerHistoriesAreEmpty() {
        SdkPrefs.saveNewUserId(app, "U0");
        CoinInActivity in = Robolectric.buildActivity(CoinInActivity.class).setup().get();
        CoinOutActivity out = Robolectric.buildActivity(CoinOutActivity.class).setup().get();
        idle();
        // With no history for "U0", both lists show their empty layouts.
        assertEquals(View.VISIBLE, in.emptyLayout.getVisibility());
        assertEquals(View.VISIBLE, out.emptyLayout.getVisibility());
    }

    private CoinOutActivity spentList() {
        CoinOutActivity out = Robolectric.buildActivity(CoinOutActivity.class).setup().get();
        idle();
        return out;
    }

    private static void tapRow(CoinOutActivity out) {
        ListView list = out.listView;
        // Clicks position 0 with a freshly built row view and id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
    }

    @Test
    public void purchaseDetailDispatchesOnType() {
        String pin = buy(member(PHONE, "M", 1990), "S2002", PHONE).getString("pin_no");
        CoinOutActivity out = spentList();
        tapRow(out);
        // For S2002 the detail is an inform dialog with the name and pin, and clicking its message
        // copies the pin to the clipboard.
        assertEquals("모바일 금액권 1천원\n" + pin, dialogText(R.id.inform_dialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.inform_dialog_message).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(pin, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // The second member replaces the saved phone and id, so the new list holds only that
        // member's C1001 purchase.
        String other = "01098765432", id = member(other, "F", 1980);
        ValueObject bought = buy(id, "C1001", other);
        out = spentList();
        tapRow(out);
        Intent next = shadowOf(out).getNextStartedActivity();
        assertEquals(BarcodeActivity.class.getName(), next.getComponent().getClassName());
        // The barcode screen gets the pin, name and due date in a BarcodeDTO under the
        // "EXTRA_0000001" extra.
        BarcodeDTO dto = next.getParcelableExtra("EXTRA_0000001");
        assertEquals(bought.getString("pin_no"), dto.barcodeNumber);
        assertEquals("아메리카노 (Tall)", dto.productName);
        assertEquals(bought.getString("due_dy"), dto.expiryDate);

        // The list still holds the earlier row, but the member is gone, so opening the detail now
        // fails with the system error dialog.
        call("cpp.mem", "deleteMember", id);
        tapRow(out);
        assertEquals("시스템 오류입니다.\n잠시 후 다시 이용해주세요.", dialogText(R.id.inform_dialog_message));
    }
}
