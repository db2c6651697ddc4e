/*
 * Gives the login and sign-up Robolectric tests one activity under test and shared helpers. The
 * helpers drive its views on the main looper, read the latest dialog, and pull the verification
 * code out of the "CppServer" log. They also call the member API directly and swap fragments in
 * the login content area. start() must run before shown() or show(), because both read the
 * activity field that start() sets. stop() runs after every test and tears the controller down
 * only when start() was called.
 */
package com.tnkfactory.ad.cpp.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tnkfactory.ad.rwd.ApiServices;
import com.tnkfactory.framework.vo.ValueObject;
import com.tnkfactory.tnksoft.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;

/** Shared steps of the login and sign-up job tests. */
public abstract class LoginScreens {

    static final String PHONE = "01012345678";
    ActivityController<CommonLoginActivity> controller;
    CommonLoginActivity activity;

    CommonLoginActivity start() {
        // setup() runs create, start and resume, so the layout and its views exist once start()
        // returns.
        controller = Robolectric.buildActivity(CommonLoginActivity.class).setup();
        return activity = controller.get();
    }

    @After
    public void stop() {
        // Tests that never call start() leave controller null, so there is nothing to tear down.
        if (controller != null) controller.pause().stop().destroy();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so work a click posts (dialogs, fragment
        // changes, replies) finishes before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        // This is the most recently created dialog, which may belong to an earlier step; it is
        // null if none was shown.
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    static String sentCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CppServer");
        // Takes the newest entry for the tag and returns the text after its last space, so a
        // message ending in " 123456" yields "123456". The call throws if nothing was logged yet.
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    /** Types the phone, requests a code and types the code the stand-in logged. */
    static void requestAndTypeCode(Activity a, String phone) {
        type(a, R.id.com_tnk_cpp_edt_phone_number, phone);
        click(a, R.id.com_tnk_cpp_btn_request_verify_code);
        type(a, R.id.com_tnk_cpp_edt_verify_code, sentCode());
    }

    static Object call(String method, Object... args) {
        return new ApiServices(RuntimeEnvironment.getApplication()).invoke("cpp.mem", method, args);
    }

    static ValueObject reply(Object... keyValues) {
        HashMap<String, Object> row = new HashMap<>();
        // Keys sit at even indexes and values at the next odd one. An odd-length array throws, a
        // non-String key fails the cast, and a repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) row.put((String) keyValues[i], keyValues[i + 1]);
        ValueObject vo = new ValueObject();
        vo.add(row);
        return vo;
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_content_layout);
    }

    void show(Fragment fragment) {
        // commitNow applies the replacement at once, so shown() called right after sees the new
        // fragment.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.login_content_layout, fragment).commitNow();
    }
}
