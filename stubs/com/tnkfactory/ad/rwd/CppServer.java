// Stand-in for the outside member/store server behind ApiServices (services cpp.mem and cpp.str):
// a small working replacement that keeps its state as JSON in the app's files dir.
package com.tnkfactory.ad.rwd;

import android.content.Context;
import android.util.Log;

import com.tnkfactory.framework.vo.ValueObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * The whole state is one JSON file, cpp_server_state.json in the app's files dir, read at every
 * call and written after every call that changes it. On first use it is seeded from
 * cpp_catalog.json, shipped next to this class: the join bonus, the web URLs handed to members,
 * the store groups and the products. Every product, group and event image is placeholder.png,
 * also shipped next to this class.
 *
 * Replies are ValueObjects with the fields the callers read. ret_cd is an Integer; grp_cd,
 * pnt_amt, tr_type, cur_pnt, all_pnt, pay_pnt and join_pnt are Integers; updt_dt, tr_dt, clck_dt,
 * join_dt and seq_id are Longs (epoch milliseconds for the dates). Calls are serialized on this
 * class. An unknown service or method throws IllegalArgumentException.
 */
public final class CppServer {

    private static final String TAG = "CppServer";

    private static final String STATE_FILE = "cpp_server_state.json";
    private static final String CATALOG_RESOURCE = "cpp_catalog.json";
    private static final String PLACEHOLDER_RESOURCE = "placeholder.png";

    // ret_cd values, as the callers test them
    private static final int OK = 0;
    private static final int INVALID_PHONE = 102;
    private static final int CODE_MISMATCH = 105;
    private static final int NO_PENDING_CODE = 106;
    private static final int ALREADY_MEMBER = 107;
    private static final int JOIN_FAILED = 108;
    private static final int NOT_MEMBER = 109;
    private static final int NO_POINT_ACCOUNT = 112;
    private static final int UNDER_AGE = 115;
    private static final int NO_SUCH_PRODUCT = 121;
    private static final int NOT_ENOUGH_POINTS = 122;
    private static final int PHONE_MISMATCH = 137;
    private static final int SERVER_ERROR = 199;

    /** Joining needs this year less the birth year to be at least this. */
    private static final int MIN_AGE = 15;
    private static final int PIN_DIGITS = 12;
    private static final int DUE_DAYS = 90;
    private static final String JOIN_PRD_CD = "join";
    private static final String JOIN_TITLE = "회원가입";

    /** URLs handed out by checkPhoneVerificationCode, loginMember and validateMember. */
    private static final String[] MEMBER_URL_KEYS = {
            "help_url", "helplist_url", "partner_url", "notice_url", "feed_url"
    };

    private static final SecureRandom RANDOM = new SecureRandom();

    private static byte[] placeholder;

    private CppServer() {
    }

    /**
     * Runs one call; args are the call's arguments without the session marker.
     */
    public static synchronized Object call(Context context, String service, String method, Object[] args) {
        if (args == null) {
            args = new Object[0];
        }
        String name = service + "." + method;
        if ("cpp.mem.getEventImage".equals(name)
                || "cpp.str.getGroupImage".equals(name)
                || "cpp.str.getProductImage".equals(name)) {
            return placeholderImage();
        }
        if (context == null) {
            throw new IllegalArgumentException("no Context for the server state");
        }
        try {
            JSONObject state = loadState(context);
            switch (name) {
                case "cpp.mem.requestPhoneVerificationCode":
                    return requestPhoneVerificationCode(context, state, text(args, 0));
                case "cpp.mem.checkPhoneVerificationCode":
                    return checkPhoneVerificationCode(context, state, text(args, 0), text(args, 1));
                case "cpp.mem.loginMember":
                    return loginMember(state, text(args, 0));
                case "cpp.mem.insertMember":
                    return insertMember(context, state, text(args, 0), text(args, 1), number(args, 2));
                case "cpp.mem.validateMember":
                    return validateMember(state, text(args, 0));
                case "cpp.mem.getUserPoint":
                    return getUserPoint(state, text(args, 0));
                case "cpp.mem.getUserInfo":
                    return getUserInfo(state, text(args, 0));
                case "cpp.mem.setUserInfo":
                    return setUserInfo(context, state, text(args, 0), text(args, 1), number(args, 2));
                case "cpp.mem.deleteMember":
                    return deleteMember(context, state, text(args, 0));
                case "cpp.mem.getEarnList":
                    return getEarnList(state, text(args, 0));
                case "cpp.str.getGroupList":
                    return getGroupList(state);
                case "cpp.str.getProductListOfGroup":
                    return getProductListOfGroup(state, number(args, 0));
                case "cpp.str.getProductCorpList":
                    return getProductCorpList(state);
                case "cpp.str.searchProduct":
                    return searchProduct(state, text(args, 0));
                case "cpp.str.getProductInfo":
                    return getProductInfo(state, text(args, 0), text(args, 2));
                case "cpp.str.purchaseProduct":
                    return purchaseProduct(context, state, text(args, 0), text(args, 1), text(args, 2));
                case "cpp.str.getPurchaseHistorySince":
                    return getPurchaseHistorySince(state, text(args, 0), number(args, 1));
                case "cpp.str.getPurchaseDetail":
                    return getPurchaseDetail(state, number(args, 0));
                default:
                    throw new IllegalArgumentException("unknown service method: " + name);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("bad server state: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new IllegalStateException("server state not readable or writable: " + e.getMessage(), e);
        }
    }

    /**
     * The placeholder PNG served as every product, group, event and logo image (a fresh copy).
     */
    public static synchronized byte[] placeholderImage() {
        if (placeholder == null) {
            try {
                placeholder = readBytes(openResource(PLACEHOLDER_RESOURCE));
            } catch (IOException e) {
                throw new IllegalStateException("placeholder image not readable: " + e.getMessage(), e);
            }
        }
        return placeholder.clone();
    }

    // ------------------------------------------------------------------------------------------
    // cpp.mem
    // ------------------------------------------------------------------------------------------

    /**
     * A phone of 10 or 11 digits (dashes and spaces ignored) gets a new random 6-digit code, which
     * replaces any earlier one and is "sent" by writing it to the log.
     */
    private static ValueObject requestPhoneVerificationCode(Context context, JSONObject state, String phoneArg)
            throws JSONException, IOException {
        String phone = validPhone(phoneArg);
        if (phone == null) {
            return result(INVALID_PHONE);
        }
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        state.getJSONObject("codes").put(phone, code);
        saveState(context, state);
        Log.i(TAG, "verification code for " + phone + ": " + code);
        return result(OK);
    }

    /**
     * A right code is used up. A member's phone gives join_yn "Y" with the member's data; a new
     * phone gives join_yn "N" and a user id reserved for it until insertMember.
     */
    private static ValueObject checkPhoneVerificationCode(Context context, JSONObject state, String phoneArg,
                                                          String codeArg) throws JSONException, IOException {
        String phone = validPhone(phoneArg);
        JSONObject codes = state.getJSONObject("codes");
        if (phone == null || !codes.has(phone)) {
            return result(NO_PENDING_CODE);
        }
        if (codeArg == null || !codes.getString(phone).equals(codeArg.trim())) {
            return result(CODE_MISMATCH);
        }
        codes.remove(phone);

        HashMap<String, Object> row = resultRow(OK);
        putMemberUrls(state, row);
        JSONObject member = memberByPhone(state, phone);
        if (member != null) {
            row.put("join_yn", "Y");
            row.put("user_id", member.getString("user_id"));
            row.put("gender", member.optString("gender", ""));
            row.put("birthyy", member.getInt("birthyy"));
            row.put("join_dt", member.getLong("join_dt"));
        } else {
            JSONObject reservations = state.getJSONObject("reservations");
            // an earlier, unused reservation for the same phone is dropped
            for (String userId : keys(reservations)) {
                if (phone.equals(reservations.getJSONObject(userId).optString("phone"))) {
                    reservations.remove(userId);
                }
            }
            String userId = newUserId(state);
            long now = System.currentTimeMillis();
            JSONObject reservation = new JSONObject();
            reservation.put("phone", phone);
            reservation.put("join_dt", now);
            reservations.put(userId, reservation);
            row.put("join_yn", "N");
            row.put("user_id", userId);
            row.put("join_dt", now);
        }
        saveState(context, state);
        return single(row);
    }

    private static ValueObject loginMember(JSONObject state, String userId) throws JSONException {
        JSONObject member = member(state, userId);
        if (member == null) {
            return result(NOT_MEMBER);
        }
        HashMap<String, Object> row = resultRow(OK);
        putMemberUrls(state, row);
        JSONObject urls = state.getJSONObject("urls");
        row.put("terms_url", urls.optString("terms_url", ""));
        row.put("privacy_url", urls.optString("privacy_url", ""));
        row.put("join_dt", member.getLong("join_dt"));
        return single(row);
    }

    /**
     * Turns a reserved user id into a member holding the join bonus, with one earning row for it.
     */
    private static ValueObject insertMember(Context context, JSONObject state, String userId, String gender,
                                            Long birthYear) throws JSONException, IOException {
        if (member(state, userId) != null) {
            return result(ALREADY_MEMBER);
        }
        JSONObject reservations = state.getJSONObject("reservations");
        JSONObject reservation = userId == null ? null : reservations.optJSONObject(userId);
        if (reservation == null) {
            return result(NOT_MEMBER);
        }
        if (birthYear == null) {
            return result(JOIN_FAILED);
        }
        if (currentYear() - birthYear < MIN_AGE) {
            return result(UNDER_AGE);
        }

        int bonus = state.getInt("join_bonus");
        long now = System.currentTimeMillis();
        JSONObject member = new JSONObject();
        member.put("user_id", userId);
        member.put("phone", reservation.getString("phone"));
        member.put("gender", gender == null ? "" : gender);
        member.put("birthyy", birthYear.intValue());
        member.put("join_dt", reservation.getLong("join_dt"));
        member.put("cur_pnt", bonus);
        member.put("all_pnt", bonus);
        state.getJSONObject("members").put(userId, member);
        reservations.remove(userId);

        JSONObject earning = new JSONObject();
        earning.put("user_id", userId);
        earning.put("prd_cd", JOIN_PRD_CD);
        earning.put("ppi_title", JOIN_TITLE);
        earning.put("pay_pnt", bonus);
        earning.put("tr_dt", now);
        earning.put("clck_dt", now);
        state.getJSONArray("earnings").put(earning);
        saveState(context, state);

        HashMap<String, Object> row = resultRow(OK);
        row.put("birthyy", birthYear.intValue());
        row.put("join_pnt", bonus);
        return single(row);
    }

    private static ValueObject validateMember(JSONObject state, String userId) throws JSONException {
        if (member(state, userId) == null) {
            return result(NOT_MEMBER);
        }
        HashMap<String, Object> row = resultRow(OK);
        putMemberUrls(state, row);
        return single(row);
    }

    private static ValueObject getUserPoint(JSONObject state, String userId) throws JSONException {
        JSONObject member = member(state, userId);
        if (member == null) {
            return result(NO_POINT_ACCOUNT);
        }
        HashMap<String, Object> row = resultRow(OK);
        row.put("cur_pnt", member.getInt("cur_pnt"));
        return single(row);
    }

    private static ValueObject getUserInfo(JSONObject state, String userId) throws JSONException {
        JSONObject member = member(state, userId);
        if (member == null) {
            return result(NOT_MEMBER);
        }
        HashMap<String, Object> row = resultRow(OK);
        row.put("gender", member.optString("gender", ""));
        row.put("birthyy", member.getInt("birthyy"));
        return single(row);
    }

    private static ValueObject setUserInfo(Context context, JSONObject state, String userId, String gender,
                                           Long birthYear) throws JSONException, IOException {
        JSONObject member = member(state, userId);
        if (member == null || birthYear == null) {
            return result(SERVER_ERROR);
        }
        if (gender != null) {
            member.put("gender", gender);
        }
        member.put("birthyy", birthYear.intValue());
        saveState(context, state);
        return result(OK);
    }

    private static ValueObject deleteMember(Context context, JSONObject state, String userId)
            throws JSONException, IOException {
        if (member(state, userId) == null) {
            return result(NOT_MEMBER);
        }
        state.getJSONObject("members").remove(userId);
        state.put("earnings", withoutUser(state.getJSONArray("earnings"), userId));
        state.put("purchases", withoutUser(state.getJSONArray("purchases"), userId));
        saveState(context, state);
        return result(OK);
    }

    /**
     * Newest first; with no earnings, one row whose prd_cd is empty.
     */
    private static ValueObject getEarnList(JSONObject state, String userId) throws JSONException {
        ValueObject vo = new ValueObject();
        for (JSONObject earning : newestFirst(ofUser(state.getJSONArray("earnings"), userId))) {
            HashMap<String, Object> row = resultRow(OK);
            row.put("prd_cd", earning.getString("prd_cd"));
            row.put("ppi_title", earning.getString("ppi_title"));
            row.put("pay_pnt", earning.getInt("pay_pnt"));
            row.put("tr_dt", earning.getLong("tr_dt"));
            row.put("clck_dt", earning.getLong("clck_dt"));
            vo.add(row);
        }
        if (vo.isEmpty()) {
            HashMap<String, Object> row = resultRow(OK);
            row.put("prd_cd", "");
            vo.add(row);
        }
        return vo;
    }

    // ------------------------------------------------------------------------------------------
    // cpp.str
    // ------------------------------------------------------------------------------------------

    private static ValueObject getGroupList(JSONObject state) throws JSONException {
        ValueObject vo = new ValueObject();
        JSONArray groups = state.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            HashMap<String, Object> row = new HashMap<String, Object>();
            row.put("grp_cd", group.getInt("grp_cd"));
            row.put("grp_nm", group.getString("grp_nm"));
            row.put("img_yn", group.getString("img_yn"));
            row.put("updt_dt", group.getLong("updt_dt"));
            vo.add(row);
        }
        return vo;
    }

    private static ValueObject getProductListOfGroup(JSONObject state, Long groupCode) throws JSONException {
        ValueObject vo = new ValueObject();
        if (groupCode == null) {
            return vo;
        }
        JSONArray products = state.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (product.getLong("grp_cd") == groupCode) {
                vo.add(productRow(product));
            }
        }
        return vo;
    }

    private static ValueObject getProductCorpList(JSONObject state) throws JSONException {
        LinkedHashSet<String> corpNames = new LinkedHashSet<String>();
        JSONArray products = state.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            corpNames.add(products.getJSONObject(i).getString("corp_nm"));
        }
        ValueObject vo = new ValueObject();
        for (String corpName : corpNames) {
            HashMap<String, Object> row = new HashMap<String, Object>();
            row.put("corp_nm", corpName);
            vo.add(row);
        }
        return vo;
    }

    /**
     * Products whose name or company holds the keyword, ignoring case; with none (or a blank
     * keyword), one row whose prd_cd is empty.
     */
    private static ValueObject searchProduct(JSONObject state, String keyword) throws JSONException {
        ValueObject vo = new ValueObject();
        String needle = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (needle.length() > 0) {
            JSONArray products = state.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                String name = product.getString("prd_nm").toLowerCase(Locale.ROOT);
                String corp = product.getString("corp_nm").toLowerCase(Locale.ROOT);
                if (name.contains(needle) || corp.contains(needle)) {
                    vo.add(productRow(product));
                }
            }
        }
        if (vo.isEmpty()) {
            HashMap<String, Object> row = new HashMap<String, Object>();
            row.put("prd_cd", "");
            vo.add(row);
        }
        return vo;
    }

    /**
     * One row: the product with the member's cur_pnt and all_pnt (0 for a non-member); no rows
     * for an unknown product.
     */
    private static ValueObject getProductInfo(JSONObject state, String productCode, String userId)
            throws JSONException {
        ValueObject vo = new ValueObject();
        JSONObject product = product(state, productCode);
        if (product == null) {
            return vo;
        }
        JSONObject member = member(state, userId);
        HashMap<String, Object> row = productRow(product);
        row.put("cur_pnt", member == null ? 0 : member.getInt("cur_pnt"));
        row.put("all_pnt", member == null ? 0 : member.getInt("all_pnt"));
        vo.add(row);
        return vo;
    }

    /**
     * Takes the price off the member's points and keeps the purchase with a random PIN and a due
     * date. all_pnt, the points ever earned, is not changed by spending. The password is not used.
     */
    private static ValueObject purchaseProduct(Context context, JSONObject state, String userId,
                                               String productCode, String phoneArg)
            throws JSONException, IOException {
        JSONObject member = member(state, userId);
        if (member == null) {
            return result(NOT_MEMBER);
        }
        JSONObject product = product(state, productCode);
        if (product == null) {
            return result(NO_SUCH_PRODUCT);
        }
        if (!member.getString("phone").equals(digitsOnly(phoneArg))) {
            return result(PHONE_MISMATCH);
        }
        int price = product.getInt("pnt_amt");
        int points = member.getInt("cur_pnt");
        if (points < price) {
            return result(NOT_ENOUGH_POINTS);
        }

        member.put("cur_pnt", points - price);
        long seqId = state.getLong("next_seq");
        state.put("next_seq", seqId + 1);
        String pinNo = newPin();
        String dueDay = dueDay();

        JSONObject purchase = new JSONObject();
        purchase.put("seq_id", seqId);
        purchase.put("user_id", userId);
        purchase.put("prd_cd", product.getString("prd_cd"));
        purchase.put("prd_nm", product.getString("prd_nm"));
        purchase.put("corp_nm", product.getString("corp_nm"));
        purchase.put("prd_desc", product.getString("prd_desc"));
        purchase.put("pnt_amt", price);
        purchase.put("tr_type", product.getInt("tr_type"));
        purchase.put("pin_no", pinNo);
        purchase.put("due_dy", dueDay);
        purchase.put("tr_dt", System.currentTimeMillis());
        purchase.put("recvr_info", member.getString("phone"));
        purchase.put("ext_info", "");
        state.getJSONArray("purchases").put(purchase);
        saveState(context, state);

        HashMap<String, Object> row = resultRow(OK);
        row.put("ret_msg", "");
        row.put("cur_pnt", member.getInt("cur_pnt"));
        row.put("all_pnt", member.getInt("all_pnt"));
        row.put("pin_no", pinNo);
        row.put("due_dy", dueDay);
        row.put("prd_img", placeholderImage());
        return single(row);
    }

    /**
     * The member's purchases made at or after since (epoch ms), newest first; none gives no rows.
     */
    private static ValueObject getPurchaseHistorySince(JSONObject state, String userId, Long since)
            throws JSONException {
        long from = since == null ? 0L : since.longValue();
        ValueObject vo = new ValueObject();
        for (JSONObject purchase : newestFirst(ofUser(state.getJSONArray("purchases"), userId))) {
            if (purchase.getLong("tr_dt") < from) {
                continue;
            }
            HashMap<String, Object> row = new HashMap<String, Object>();
            row.put("seq_id", purchase.getLong("seq_id"));
            row.put("prd_cd", purchase.getString("prd_cd"));
            row.put("prd_nm", purchase.getString("prd_nm"));
            row.put("pnt_amt", purchase.getInt("pnt_amt"));
            row.put("tr_dt", purchase.getLong("tr_dt"));
            vo.add(row);
        }
        return vo;
    }

    private static ValueObject getPurchaseDetail(JSONObject state, Long seqId) throws JSONException {
        ValueObject vo = new ValueObject();
        if (seqId == null) {
            return vo;
        }
        JSONArray purchases = state.getJSONArray("purchases");
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject purchase = purchases.getJSONObject(i);
            if (purchase.getLong("seq_id") == seqId) {
                HashMap<String, Object> row = new HashMap<String, Object>();
                row.put("tr_type", purchase.getInt("tr_type"));
                row.put("prd_nm", purchase.getString("prd_nm"));
                row.put("pin_no", purchase.getString("pin_no"));
                row.put("corp_nm", purchase.getString("corp_nm"));
                row.put("prd_desc", purchase.getString("prd_desc"));
                row.put("due_dy", purchase.getString("due_dy"));
                row.put("recvr_info", purchase.getString("recvr_info"));
                row.put("ext_info", purchase.getString("ext_info"));
                row.put("prd_img", placeholderImage());
                vo.add(row);
                break;
            }
        }
        return vo;
    }

    // ------------------------------------------------------------------------------------------
    // rows and lookups
    // ------------------------------------------------------------------------------------------

    private static HashMap<String, Object> resultRow(int code) {
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put("ret_cd", code);
        return row;
    }

    private static ValueObject result(int code) {
        return single(resultRow(code));
    }

    private static ValueObject single(HashMap<String, Object> row) {
        ValueObject vo = new ValueObject();
        vo.add(row);
        return vo;
    }

    private static HashMap<String, Object> productRow(JSONObject product) throws JSONException {
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put("prd_cd", product.getString("prd_cd"));
        row.put("corp_nm", product.getString("corp_nm"));
        row.put("prd_nm", product.getString("prd_nm"));
        row.put("prd_desc", product.getString("prd_desc"));
        row.put("pnt_amt", product.getInt("pnt_amt"));
        row.put("tr_type", product.getInt("tr_type"));
        row.put("updt_dt", product.getLong("updt_dt"));
        return row;
    }

    private static void putMemberUrls(JSONObject state, HashMap<String, Object> row) throws JSONException {
        JSONObject urls = state.getJSONObject("urls");
        for (String key : MEMBER_URL_KEYS) {
            row.put(key, urls.optString(key, ""));
        }
    }

    private static JSONObject member(JSONObject state, String userId) throws JSONException {
        if (userId == null) {
            return null;
        }
        return state.getJSONObject("members").optJSONObject(userId);
    }

    private static JSONObject memberByPhone(JSONObject state, String phone) throws JSONException {
        JSONObject members = state.getJSONObject("members");
        for (String userId : keys(members)) {
            JSONObject member = members.getJSONObject(userId);
            if (phone.equals(member.optString("phone"))) {
                return member;
            }
        }
        return null;
    }

    private static JSONObject product(JSONObject state, String productCode) throws JSONException {
        if (productCode == null) {
            return null;
        }
        JSONArray products = state.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (productCode.equals(product.getString("prd_cd"))) {
                return product;
            }
        }
        return null;
    }

    private static List<JSONObject> ofUser(JSONArray items, String userId) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (userId == null) {
            return list;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (userId.equals(item.optString("user_id"))) {
                list.add(item);
            }
        }
        return list;
    }

    private static JSONArray withoutUser(JSONArray items, String userId) throws JSONException {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!userId.equals(item.optString("user_id"))) {
                kept.put(item);
            }
        }
        return kept;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("tr_dt"), a.optLong("tr_dt"));
            }
        });
        return list;
    }

    private static List<String> keys(JSONObject object) {
        List<String> list = new ArrayList<String>();
        Iterator<String> it = object.keys();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    // ------------------------------------------------------------------------------------------
    // values
    // ------------------------------------------------------------------------------------------

    private static Object arg(Object[] args, int index) {
        return index < args.length ? args[index] : null;
    }

    private static String text(Object[] args, int index) {
        Object value = arg(args, index);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * A whole number given as a Number or as its text; anything else gives null.
     */
    private static Long number(Object[] args, int index) {
        Object value = arg(args, index);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static String digitsOnly(String phone) {
        return phone == null ? "" : phone.replaceAll("[\\s-]", "");
    }

    /**
     * The phone without dashes or spaces if it then has 10 or 11 digits; otherwise null.
     */
    private static String validPhone(String phone) {
        String digits = digitsOnly(phone);
        return digits.matches("\\d{10,11}") ? digits : null;
    }

    private static String newUserId(JSONObject state) throws JSONException {
        JSONObject members = state.getJSONObject("members");
        JSONObject reservations = state.getJSONObject("reservations");
        while (true) {
            String userId = "U" + randomDigits(12);
            if (!members.has(userId) && !reservations.has(userId)) {
                return userId;
            }
        }
    }

    private static String newPin() {
        return randomDigits(PIN_DIGITS);
    }

    private static String randomDigits(int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    private static String dueDay() {
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, DUE_DAYS);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(due.getTime());
    }

    private static int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    // ------------------------------------------------------------------------------------------
    // storage
    // ------------------------------------------------------------------------------------------

    private static File stateFile(Context context) {
        return new File(context.getFilesDir(), STATE_FILE);
    }

    /**
     * The saved state, or on first use a new one seeded from the catalog (and saved).
     */
    private static JSONObject loadState(Context context) throws IOException, JSONException {
        File file = stateFile(context);
        if (file.isFile()) {
            return new JSONObject(new String(readBytes(new FileInputStream(file)), StandardCharsets.UTF_8));
        }
        JSONObject state = new JSONObject(new String(readBytes(openResource(CATALOG_RESOURCE)), StandardCharsets.UTF_8));
        state.put("members", new JSONObject());
        state.put("reservations", new JSONObject());
        state.put("codes", new JSONObject());
        state.put("earnings", new JSONArray());
        state.put("purchases", new JSONArray());
        state.put("next_seq", 1L);
        saveState(context, state);
        return state;
    }

    /**
     * Writes a temporary file and renames it over the state file, so a failed write leaves the
     * previous state.
     */
    private static void saveState(Context context, JSONObject state) throws IOException {
        File file = stateFile(context);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File tmp = new File(dir, STATE_FILE + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            out.write(state.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot replace " + file);
        }
    }

    private static InputStream openResource(String name) throws IOException {
        InputStream in = CppServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing resource " + name + " next to " + CppServer.class.getName());
        }
        return in;
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
