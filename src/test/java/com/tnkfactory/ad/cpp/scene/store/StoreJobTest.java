/*
 * Drives the store screens against the in-process API: the group grid inside MypageInfoActivity,
 * the product list, search, the item page and purchase replies. It also checks the image loader's
 * choice between its file cache and the server. Tests seed a member with join(), copy product rows
 * with product(), and the grid test edits the API's saved state file directly. Image loads finish
 * off the main thread, so waitFor() polls until a bitmap lands.
 */
package com.tnkfactory.ad.cpp.scene.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ImageLoader;
import app.common.PhotoCache;
import app.prefs.SdkPrefs;
import com.tnkfactory.ad.cpp.BarcodeActivity;
import com.tnkfactory.ad.cpp.BarcodeDTO;
import com.tnkfactory.ad.cpp.login.CommonLoginActivity;
import com.tnkfactory.ad.cpp.mypage.MypageInfoActivity;
import com.tnkfactory.ad.rwd.ApiServices;
import com.tnkfactory.framework.vo.ValueObject;
import com.tnkfactory.tnksoft.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StoreJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ApiServices api = new ApiServices(app);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about ten seconds, idling the looper each
        // round; the final assert fails the test if the condition never became true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Object call(String service, String method, Object... args) {
        return api.invoke(service, method, args);
    }

    /** Joins as the sign-up does and saves the phone and user id as the login code does. */
    private String join(String phone) {
        call("cpp.mem", "requestPhoneVerificationCode", phone);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CppServer");
        String msg = logs.get(logs.size() - 1).msg;
        // The last six characters of the newest "CppServer" message are the verification code.
        String code = msg.substring(msg.length() - 6);
        String userId = ((ValueObject) call("cpp.mem", "checkPhoneVerificationCode", phone, code)).getString("user_id");
        call("cpp.mem", "insertMember", userId, "M", 1990);
        SdkPrefs.saveTelNum(app, phone);
        SdkPrefs.saveNewUserId(app, userId);
        return userId;
    }

    private HashMap<String, Object> product(String code) {
        // Copies the first row of the product reply into a new map, so a test can change fields
        // without touching the reply.
        return new HashMap<>(((ValueObject) call("cpp.str", "getProductInfo", code, false, null)).get(0));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static Bitmap bitmap(ImageView view) {
        // Returns null until a BitmapDrawable is set, which is what waitFor polls on.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private StoreItemActivity item(HashMap<String, Object> row) {
        Intent intent = new Intent(app, StoreItemActivity.class).putExtra("vo_item", row);
        return Robolectric.buildActivity(StoreItemActivity.class, intent).setup().get();
    }

    /** Buy, confirm, and the dialog that answers. */
    private Dialog buy(StoreItemActivity activity) {
        // Clicks buy, checks the confirm prompt and confirms. After idling, the latest dialog is
        // the one answering the purchase.
        activity.findViewById(R.id.store_item_detail_item_buy_btn).performClick();
        assertEquals("구매하시겠습니까?", text(dialogView(), R.id.confirm_dialog_message));
        dialogView().findViewById(R.id.confirm_dialog_btns_confirm_btn).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private String failure(HashMap<String, Object> row) {
        buy(item(row));
        return text(dialogView(), R.id.inform_dialog_message);
    }

    @Test
    public void gridShowsGroupsAndOpensTheirLists() throws Exception {
        join("01012345678");
        // Appends a fourth group, code 4, to the saved state's groups array and writes it back as
        // UTF-8. That group has no products, which the later click relies on.
        File state = new File(app.getFilesDir(), "cpp_server_state.json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(state.toPath()), "UTF-8"));
        json.getJSONArray("groups").put(new JSONObject("{grp_cd:4,grp_nm:'빈 그룹',img_yn:'N',updt_dt:1}"));
        Files.write(state.toPath(), json.toString().getBytes("UTF-8"));

        Intent intent = new Intent(app, MypageInfoActivity.class).putExtra("screen", "store_screen");
        MypageInfoActivity activity = Robolectric.buildActivity(MypageInfoActivity.class, intent).setup().get();
        idle();
        RecyclerView grid = activity.findViewById(R.id.store_grid);
        // The four groups, including the one just added, appear as grid children.
        assertEquals(4, grid.getChildCount());
        assertEquals("카페/베이커리", text(grid.getChildAt(0), R.id.store_grid_item_product_desc));
        assertEquals("5,000", text(activity.getWindow().getDecorView(), R.id.point_amount_tx));
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.banner_ad_view1)).getChildCount());
        ImageView server = grid.getChildAt(0).findViewById(R.id.store_grid_item_product_image);
        // The first group's image comes from the server and is 64 px wide; the second shows the
        // bundled store_10 drawable.
        waitFor(() -> bitmap(server) != null);
        assertEquals(64, bitmap(server).getWidth());
        ImageView icon = grid.getChildAt(1).findViewById(R.id.store_grid_item_product_image);
        assertEquals(R.drawable.store_10, shadowOf(icon.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.store_grid_search_btn).performClick();
        assertEquals(StoreProductSearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        grid.getChildAt(0).performClick();
        idle();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreListActivity.class.getName(), list.getComponent().getClassName());
        // Tapping the first group opens the list with its three products in the "vo_item" extra.
        assertEquals(3, ((ArrayList<?>) list.getSerializableExtra("vo_item")).size());

        grid.getChildAt(3).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(dialogView(), R.id.inform_dialog_message).startsWith("상품정보가 존재하지 않거나"));
        // The empty group shows the missing-product dialog and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.iv_close_tnk).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageLoaderTakesTheCacheUntilTheServerImageIsNewer() throws Exception {
        // Resetting the shared cache instance keeps files or state from earlier tests out of this
        // one.
        PhotoCache.instance = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A 2 by 2 PNG in the cache file for key "L3001_0" lets width tell a cache hit (2) from
        // the server image (64).
        File file = new PhotoCache().getCacheFile(activity, "L3001_0", 0);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The stamps sit a minute either side of the file's modified time. The older stamp keeps
        // the cache, the newer one fetches and stores the server image, and the older stamp again
        // then reads that stored 64-wide image.
        long older = file.lastModified() - 60000, newer = file.lastModified() + 60000;
        int[] widths = new int[3];
        long[] stamps = {older, newer, older};
        ImageLoader loader = null;
        for (int i = 0; i < 3; i++) {
            ImageView view = new ImageView(activity);
            // A new loader each round means no in-memory state carries over, so each result comes
            // from the file cache or the server.
            loader = new ImageLoader(activity);
            loader.displayImage(view, "L3001", stamps[i], 0);
            waitFor(() -> bitmap(view) != null);
            widths[i] = bitmap(view).getWidth();
        }
        // cached copy, then the newer server image, then that image from the cache
        assertArrayEquals(new int[] {2, 64, 64}, widths);

        // Clearing the remembered bitmap reference for that key forces the next display on the
        // same loader to load again rather than fail.
        loader.loadStates.get("L3001_0").bitmapRef.clear();
        ImageView view = new ImageView(activity);
        loader.displayImage(view, "L3001", older, 0);
        waitFor(() -> bitmap(view) != null);
    }

    @Test
    public void listRowsOpenTheItemOrTellTheProductIsGone() {
        HashMap<String, Object> gone = product("C1003");
        // A copy of C1003 with a code the API doesn't know stands in for a product that has gone.
        gone.put("prd_cd", "GONE");
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        rows.add(product("C1003"));
        rows.add(gone);
        Intent intent = new Intent(app, StoreListActivity.class).putExtra("vo_item", rows);
        StoreListActivity activity = Robolectric.buildActivity(StoreListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.store_list_new);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("달빛제과", text(row, R.id.store_list_item_corp_name));
        assertEquals("조각 케이크", text(row, R.id.store_list_item_product_name));
        assertEquals("6,500포인트", text(row, R.id.store_list_item_product_price));

        // The first row opens StoreItemActivity with that row's map as "vo_item".
        list.performItemClick(row, 0, 0);
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C1003", ((HashMap<?, ?>) next.getSerializableExtra("vo_item")).get("prd_cd"));

        // The gone product shows a dialog and starts nothing.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchListsCompaniesThenMatchingProducts() {
        StoreProductSearchActivity activity = Robolectric.buildActivity(StoreProductSearchActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.store_product_search_list);
        TextView keyword = activity.findViewById(R.id.store_product_search_keyword_input);
        View search = activity.findViewById(R.id.com_tnk_store_search_btn);
        // Before any search, the list holds the five companies.
        assertEquals(5, list.getAdapter().getCount());

        // A keyword of only spaces counts as empty and is refused with a dialog.
        keyword.setText("  ");
        search.performClick();
        assertEquals("1자 이상의 검색어를 입력하세요.", text(dialogView(), R.id.inform_dialog_message));

        // Tapping a company copies its name into the keyword and lists that company's two
        // products.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals("하루커피", keyword.getText().toString());
        assertEquals(2, list.getAdapter().getCount());

        keyword.setText("케이크");
        search.performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C1003", ((HashMap<?, ?>) next.getSerializableExtra("vo_item")).get("prd_cd"));

        // A search with no match shows a toast and leaves the previous single result in the list.
        keyword.setText("없는상품");
        search.performClick();
        idle();
        assertEquals("검색 결과가 존재하지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void itemShowsTheProductAndBuysABarcodeCoupon() {
        StoreItemActivity activity = item(product("C1001"));
        View root = activity.getWindow().getDecorView();
        assertEquals("아메리카노 (Tall)", text(root, R.id.store_item_detail_product_info_name_02));
        assertEquals("하루커피", text(root, R.id.store_item_detail_product_info_corp_name));
        assertEquals("4,500포인트", text(root, R.id.store_item_detail_product_info_current_coin));
        assertTrue(text(root, R.id.store_item_detail_product_info_desc).startsWith("하루커피 전 매장"));
        // With no saved member, buying sends the user to CommonLoginActivity instead.
        activity.findViewById(R.id.store_item_detail_item_buy_btn).performClick();
        assertEquals(CommonLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        String userId = join("01012345678");
        activity = item(product("C1001"));
        Dialog result = buy(activity);
        assertEquals("결제가 정상적으로 이루어졌습니다.", text(dialogView(), R.id.inform_dialog_message));
        dialogView().findViewById(R.id.inform_dialog_btns_confirm_btn).performClick();
        assertFalse(result.isShowing());
        Intent barcode = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeActivity.class.getName(), barcode.getComponent().getClassName());
        BarcodeDTO dto = barcode.getParcelableExtra("EXTRA_0000001");
        // A barcode product finishes the item page and opens BarcodeActivity with a twelve-digit
        // number.
        assertTrue(dto.barcodeNumber.matches("\\d{12}"));
        assertEquals("아메리카노 (Tall)", dto.productName);
        assertTrue(activity.isFinishing());
        // 5,000 sign-up points minus 4,500 leaves 500.
        assertEquals(500, ((ValueObject) call("cpp.mem", "getUserPoint", userId)).getInt("cur_pnt"));

        HashMap<String, Object> unsupported = product("C1002");
        // With tr_type 8, the page shows the unsupported-type toast and inflates no buy button.
        unsupported.put("tr_type", 8);
        activity = item(unsupported);
        assertEquals("지원되지 않는 타입의 상품입니다.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.store_item_detail_item_buy_btn));
    }

    @Test
    public void purchaseShowsThePinOrTheMessageForItsCode() {
        String userId = join("01012345678");
        buy(item(product("S2002")));
        dialogView().findViewById(R.id.inform_dialog_btns_confirm_btn).performClick();
        TextView pin = dialogView().findViewById(R.id.inform_dialog_message);
        pin.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The message is the product name, a newline, and then the pin that clicking copied to the
        // clipboard.
        assertEquals("모바일 금액권 1천원\n" + clipboard.getPrimaryClip().getItemAt(0).getText(), pin.getText().toString());
        // 5,000 minus 1,000 leaves 4,000.
        assertEquals(4000, ((ValueObject) call("cpp.mem", "getUserPoint", userId)).getInt("cur_pnt"));

        // C1003 costs 6,500, more than the 4,000 left, so the no-points message shows.
        assertEquals(app.getString(R.string.return_error_message_no_point), failure(product("C1003")));
        HashMap<String, Object> gone = product("C1003");
        gone.put("prd_cd", "GONE");
        assertEquals(app.getString(R.string.return_error_message_is_not_exist), failure(gone));
        // A saved phone that differs from the member's gives the invalid-phone message; then also
        // switching the id to the never-joined "U0" gives the generic message.
        SdkPrefs.saveTelNum(app, "01099998888");
        assertEquals(app.getString(R.string.return_error_message_invalid_phone_number), failure(product("S2001")));
        SdkPrefs.saveNewUserId(app, "U0");
        assertEquals(app.getString(R.string.return_error_message_etc), failure(product("S2001")));
    }
}
