/*
 * Drives the help-desk form of MypageInfoActivity under Robolectric. Each test opens the form,
 * fills the five fields in FIELDS order, presses done and reads the message of the dialog that
 * follows. The form's server address comes from the "helpdesk_url" preference, so the tests point
 * it at a local HTTP server or at a dead port. The tests cover what a successful post delivers and
 * how the form then closes, which blank field gets reported, and the shared error text for failing
 * servers.
 */
package app.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tnkfactory.ad.cpp.mypage.MypageInfoActivity;
import com.tnkfactory.ad.rwd.HelpDeskServer;
import com.tnkfactory.tnksoft.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.Map;

import ui.click.ThrottledClickListener;

@RunWith(RobolectricTestRunner.class)
public class HelpDeskJobTest {

    /**
     * Both failure cases in the third test expect this same text: a server whose reply signals
     * failure, and a server that no longer answers.
     */
    private static final String ERROR = "오류가 발생하였습니다.잠시후 다시 시도해주세요.";
    /**
     * Input fields in form order. fill and the blank-field test both index this array, so typed
     * values and expected messages line up with it by position.
     */
    private static final int[] FIELDS = {R.id.edt_user_name, R.id.edt_app_name, R.id.edt_phone_number, R.id.edt_email, R.id.edt_content};
    private MypageInfoActivity activity;

    @Before
    public void openForm() {
        Application app = RuntimeEnvironment.getApplication();
        // A real device signs the host app; validateMember hashes that signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("00")};
        // The activity starts with "screen" set to "mypage_screen". The help-desk form only
        // appears after openForm clicks qa_tx.
        activity = Robolectric.buildActivity(MypageInfoActivity.class,
                new Intent(app, MypageInfoActivity.class).putExtra("screen", "mypage_screen")).setup().get();
        click(R.id.qa_tx);
    }

    @Test
    public void filledFormReachesServerAndSuccessClosesForm() throws Exception {
        HelpDeskServer server = new HelpDeskServer();
        try {
            setUrl(server.url());
            fill("홍 길동", " 앱 ", "010-1234-5678", "a@b.kr", "문의 & 내용\n둘째 줄");
            Dialog dialog = send();
            assertEquals("문의사항이 정상적으로 접수되었습니다. 최대한 빠른 시일내에 답변드리겠습니다.", message(dialog));
            Map<String, String> form = server.requests.get(0);
            // Joining the five posted values with '|' checks all of them in one assertion. The app
            // name " 앱 " arrives trimmed to "앱", while the inner space, the ampersand and the
            // newline arrive exactly as typed.
            assertEquals("홍 길동|앱|010-1234-5678|a@b.kr|문의 & 내용\n둘째 줄", form.get("usr_nm") + "|" + form.get("corp_nm") + "|"
                    + form.get("tel_no") + "|" + form.get("email") + "|" + form.get("req_cnt"));
            dialog.findViewById(R.id.inform_dialog_btns_confirm_btn).performClick();
            // Confirm is handled through the main looper, so it must be idled before the fragment
            // lookup. Afterwards the form fragment is gone but the activity stays open.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("HelpDeskFragment"));
            assertFalse(activity.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void firstEmptyFieldInFormOrderIsNamed() {
        String[] messages = {"이름을 입력해주세요.", "앱 이름을 입력해주세요.", "휴대폰 번호를 입력해주세요.", "이메일 주소를 입력해주세요.", "내용을 입력해주세요."};
        for (int i = 0; i < FIELDS.length; i++) {
            // Refilling every field on each pass clears the previous pass's blank, so exactly one
            // field is blank each time.
            fill("a", "b", "c", "d", "e");
            ((EditText) activity.findViewById(FIELDS[i])).setText("  ");
            // The field holds only spaces, yet it is still reported, so the check ignores
            // whitespace. The messages array pairs each field with its expected text by index.
            click(R.id.tv_done);
            assertEquals(messages[i], message(ShadowDialog.getLatestDialog()));
        }
    }

    @Test
    public void refusingAndDownServersShowTheError() throws Exception {
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            // Every request gets the one-byte body '0'. The form shows the same error text for
            // this reply as it does for a server that is down.
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('0');
            exchange.close();
        });
        refusing.start();
        setUrl("http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
        fill("a", "b", "c", "d", "e");
        assertEquals(ERROR, message(send()));
        // Stopping the server before the second send leaves the same address refusing connections.
        refusing.stop(0);
        assertEquals(ERROR, message(send()));
    }

    private void setUrl(String url) {
        // commit writes synchronously, so the address is in place before the next send reads it.
        activity.getSharedPreferences("__cpp_sdk__", 0).edit().putString("helpdesk_url", url).commit();
    }

    private void fill(String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    private void click(int id) {
        // Zeroing the shared lastClickTime keeps a click that quickly follows another from being
        // held back by ThrottledClickListener.
        ThrottledClickListener.lastClickTime = 0;
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog send() throws InterruptedException {
        // Clearing the last dialog first makes the loop below wait for this send's dialog, not one
        // left over from an earlier step.
        ShadowDialog.reset();
        click(R.id.tv_done);
        // The reply comes back from another thread, so the loop sleeps and drains the main looper.
        // It tries at most 200 times at 25 ms each, about 5 seconds, before the assertion fails.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(ShadowDialog.getLatestDialog());
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.inform_dialog_message)).getText().toString();
    }
}
