/*
 * Exercises CppCommonActivity and its OfferwallWebFragment under Robolectric. open goes through
 * the companion's start from a bare host activity, takes the intent that start fired and builds
 * the screen from it, so the tests see exactly what a caller sends. Helpers read the web view's
 * last loaded address, the JavaScript object registered as "HelpBridge", and views and dialogs by
 * id. The tests cover which page and header each option gives, bridge calls reaching toasts, views
 * and dialogs, the ad popup across recreation and ad failure, and how the web client routes links
 * and the back key.
 */
package com.tnkfactory.ad.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.tnksoft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import ads.nativepopup.NativeAdLoadListener;
import ads.nativepopup.OfferwallWebFragment;
import app.prefs.SdkPrefs;

@RunWith(RobolectricTestRunner.class)
public class WebJobTest {

    /**
     * Expected loaded value for the "helplist" option when no address was saved for it. It is
     * compared as a whole string.
     */
    private static final String HELPLIST_DEFAULT = "ce6c1586fa0bde24e468730d2af73eb68bd91716365c868a1f5af86a11eee92b2058d75fbe902de948319203f81400073ddfac97daf94f0359d606d31617de";

    /**
     * A bare Activity serves both as the caller whose started intents its shadow records and as
     * the context for SdkPrefs writes.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private CppCommonActivity open(String option, String title) {
        // start only fires an intent, and the shadow hands that intent back so the test can build
        // the activity itself.
        CppCommonActivity.Companion.start(host, option, title);
        Intent intent = shadowOf(host).getNextStartedActivity();
        CppCommonActivity activity = Robolectric.buildActivity(CppCommonActivity.class, intent).setup().get();
        // commit runs the fragment transaction later, so the looper is idled to make the fragment
        // and its web view exist before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.com_tnk_offerwall_layout_helpdesk_webview);
    }

    private static String loaded(Activity a) {
        // This is null when nothing was loaded, as with an unknown option.
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    private static OfferwallWebFragment.JsBridge bridge(Activity a) {
        return (OfferwallWebFragment.JsBridge) shadowOf(web(a)).getJavascriptInterface("HelpBridge");
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** A finger's tap at the middle of the view, dispatched from the window's root as a touch. */
    private static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The center in window coordinates: a 40×40 view at (100, 20) is touched at (120, 40).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Dispatching from the root instead of calling performClick sends the touch through hit
        // testing, so a view covering this one would receive it instead.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails straight away if the latest dialog was already dismissed, before its text is read.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void noticePageOpensWithItsHeaderAndStoredAddress() {
        // The address is saved before open so the fragment finds it when the page loads.
        SdkPrefs.saveNoticeUrl(host, "https://cpp.example/notice");
        CppCommonActivity a = open("notice", "공지사항");
        assertEquals(View.VISIBLE, shown(a, R.id.cl_header));
        assertEquals("공지사항", ((TextView) a.findViewById(R.id.tv_title_header)).getText().toString());
        assertEquals("https://cpp.example/notice", loaded(a));
        tap(a.findViewById(R.id.iv_close_tnk));
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachOptionShowsItsPage() {
        // The header title comes from the option. "helplist" shows its own title even though an
        // empty title was passed.
        CppCommonActivity a = open("helplist", "");
        assertEquals("문의내역", ((TextView) a.findViewById(R.id.tv_title_header)).getText().toString());
        assertEquals(HELPLIST_DEFAULT, loaded(a));

        SdkPrefs.saveHelpUrl(host, "https://cpp.example/help");
        a = open("helpdesk", "");
        // "helpdesk" and "partner" hide the header and load the addresses saved for them.
        assertEquals(View.GONE, shown(a, R.id.cl_header));
        assertEquals("https://cpp.example/help", loaded(a));

        SdkPrefs.savePartnerUrl(host, "https://cpp.example/partner");
        a = open("partner", "");
        assertEquals(View.GONE, shown(a, R.id.cl_header));
        assertEquals("https://cpp.example/partner", loaded(a));

        // The event pages build their address from the saved user id and an action, for example
        // "&user_id=u7" and later "&action=attendance". Both event pages show the banner ad.
        SdkPrefs.saveNewUserId(host, "u7");
        a = open("evt_attnd", "");
        assertTrue(loaded(a), loaded(a).contains("&user_id=u7") && loaded(a).endsWith("&action=attendance"));
        assertEquals(View.VISIBLE, shown(a, R.id.banner_ad_view));
        assertEquals(View.VISIBLE, shown(a, R.id.com_tnk_web_view_close));
        a = open("evt_rulet", "");
        assertTrue(loaded(a), loaded(a).contains("&user_id=u7") && loaded(a).contains("&action=roulette"));
        assertEquals(View.VISIBLE, shown(a, R.id.banner_ad_view));

        // An option with no page shows a toast and loads nothing, so the last loaded address stays
        // null.
        a = open("lottery", "");
        assertEquals("알 수 없는 URL입니다.", ShadowToast.getTextOfLatestToast());
        assertNull(loaded(a));
    }

    @Test
    public void bridgeCallsReachTheScreen() {
        CppCommonActivity a = open("helpdesk", "");
        OfferwallWebFragment.JsBridge bridge = bridge(a);

        bridge.showToastMessage("토스트");
        assertEquals("토스트", ShadowToast.getTextOfLatestToast());

        bridge.showNonContents("0");
        // Bridge calls reach the views through the main looper, so each call is followed by an
        // idle before its check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shown(a, R.id.ll_no_exist_content));

        bridge.showMessageDialog("답변이 없습니다");
        // The message dialog appears only after looper time passes, so the clock is moved forward
        // 300 ms instead of just idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("답변이 없습니다", dialogText(R.id.inform_dialog_message));

        bridge.adPopupWithMessage("광고 메시지");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("광고 메시지", dialogText(R.id.tv_ad_pop_message));

        bridge.helpClose();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void adPopupClosesItselfWhenTheScreenIsRecreated() {
        CppCommonActivity.Companion.start(host, "helpdesk", "");
        ActivityController<CppCommonActivity> c = Robolectric.buildActivity(CppCommonActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        bridge(c.get()).adPopupWithMessage("광고 메시지");
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is shown and then the activity is recreated. The lookup afterwards checks that
        // no fragment came back with the rebuilt activity.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void failedAdGivesThePlainNotice() {
        CppCommonActivity a = open("helpdesk", "");
        OfferwallWebFragment fragment = (OfferwallWebFragment) a.getSupportFragmentManager().findFragmentById(R.id.login_content_layout);
        // Feeding an ad error straight into the fragment's load listener makes the next
        // adPopupWithMessage fall back to the plain inform dialog with only the text.
        new NativeAdLoadListener(fragment).onError(new AdItem("cpp_native"), new AdError());
        bridge(a).adPopupWithMessage("광고 없음");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("광고 없음", dialogText(R.id.inform_dialog_message));
    }

    @Test
    public void linksLeaveTheWebViewAndBackKeyWalksHistory() {
        CppCommonActivity a = open("helpdesk", "");
        WebView webView = web(a);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An intent: link whose package is not installed at first.
        String appLink = "intent://scan/#Intent;scheme=zxing;package=com.example.scan;end";

        assertTrue(client.shouldOverrideUrlLoading(webView, appLink));
        // While the package is missing, the link is turned into a market details page for that
        // package.
        assertEquals("market://details?id=com.example.scan", shadowOf(a).getNextStartedActivity().getDataString());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.scan";
        shadowOf(a.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.scan";
        launcher.activityInfo.name = "com.example.scan.Main";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.scan"), launcher);
        client.shouldOverrideUrlLoading(webView, appLink);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("com.example.scan", started.getPackage());
        assertEquals("zxing://scan/", started.getDataString());

        // Market, tel and plain web links all leave the web view and go to other apps with the
        // address unchanged.
        for (String url : new String[] {"market://details?id=com.example.scan", "tel:0212345678", "https://cpp.example/out"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            assertEquals(url, shadowOf(a).getNextStartedActivity().getDataString());
        }

        // View has no public getter for its key listener, so it is read by reflection from the
        // private mListenerInfo.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history, back goes one page back and consumes the key. With no history, back
        // finishes the activity.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        keys.onKey(webView, KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }
}
