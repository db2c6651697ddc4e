/*
 * Stores SDK user data in a single private SharedPreferences file: user name, user id, phone
 * number, server URLs, point amounts and a flag. The user name and phone number are saved with a
 * digest of themselves. Their getters recompute that digest and return null on mismatch, so a
 * value changed outside these methods is rejected. Some writes use commit, which blocks until the
 * data is written, and others use apply, which updates memory at once and writes in the
 * background. clearPrefs erases every key in the file, including the notice counter that
 * MyPageInfoFragment keeps there.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tnkfactory.ad.rwd.ApiServices;
import com.tnkfactory.ad.rwd.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SdkPrefs {

    /**
     * Key names in the file; renaming any of them leaves values already stored under the old name
     * unreadable.
     */
    private static String PREFS_NAME = "__cpp_sdk__";
    private static String USER_NAME = "__tnk_add_md_user_nm__";
    private static String USER_NAME_MD5 = "__tnk_30017_";
    private static String STORED_FLAG = "__tnk_50002_";

    private static String USER_ID = "tnk_new_user_id";
    private static String TELNUM = "tnk_tel_num";
    private static String TELNUM_HASH = "tnk_tel_num_check";
    private static String HELP_URL = "help_url";
    private static String HELPLIST_URL = "helplist_url";
    private static String PARTNER_URL = "partner_url";
    private static String NOTICE_URL = "notice_url";
    private static String FEED_URL = "feed_url";

    private static String AMOUNT_AT_NEW = "__tnk_current_amount_new_";
    private static String AMOUNT_AT_ALL = "__tnk_current_amount_all_new_";

    public static void saveUserName(Context context, String userName) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The name and its keyed MD5 are written in one edit, so the pair always changes together.
        pref.edit().putString(USER_NAME, userName).putString(USER_NAME_MD5, Utils.md5HexWithEncryptKey(userName)).apply();
    }

    public static String getUserName(Context context){
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String userName = pref.getString(USER_NAME, null);
        String md5 = pref.getString(USER_NAME_MD5, null);
        String md5gen = Utils.md5HexWithEncryptKey(userName);
        // A missing or empty name falls back to the stored user id, then to the first element of
        // getWidevineInfo. The fallback is saved and read again. apply updates the in-memory map
        // immediately, so the recursive call sees the saved name and takes the else branch.
        if (TextUtils.isEmpty(userName)) {
            String userId = getNewUserId(context);
            if (TextUtils.isEmpty(userId)) {
                userId = Utils.getWidevineInfo()[0];
            }
            saveUserName(context, userId);
            return getUserName(context);
        } else {
            // A stored digest that differs from the recomputed one yields null, not the name.
            if (md5.equals(md5gen))
                return userName;
            return null;
        }
    }

    public static void setStoredFlag(Context context, int flag) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The write happens only when the value changes; an absent key reads as 0, so setting 0 on
        // a fresh file writes nothing.
        if (flag != pref.getInt(STORED_FLAG, 0))
            pref.edit().putInt(STORED_FLAG, flag).apply();
    }

    public static void saveNewUserId(Context context, String userId) {
        // Only a non-empty id is sent to ApiServices, but the local value is always written.
        // Passing null to putString removes the key, and commit writes synchronously.
        if (!TextUtils.isEmpty(userId)) {
            ApiServices apiServices = new ApiServices(context);
            apiServices.setUserId(context, userId);
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        pref.edit()
                .putString(USER_ID, userId)
                .commit();
    }

    public static String getNewUserId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getString(USER_ID, null);
    }

    /**
     * Each digest byte becomes two lowercase hex digits, and negative bytes print unsigned, so -1
     * gives "ff". The 32-byte digest therefore yields 64 characters. getBytes uses the platform
     * default charset.
     */
    public static String sha256Hex(String text) throws NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder();
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(text.getBytes());

        for (byte b : md.digest()) {
            sb.append(String.format("%02x", b));
        }

        return sb.toString();
    }

    /**
     * The SHA-256 hash is stored under TELNUM_HASH. If SHA-256 is unavailable, the hash is
     * stored as null, and getTelNum then returns null for this number.
     */
    public static void saveTelNum(Context context, String telNum) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String hashTelnum = null;
        try {
            hashTelnum = sha256Hex(telNum);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        pref.edit().putString(TELNUM, telNum).putString(TELNUM_HASH, hashTelnum).commit();
    }

    public static String getTelNum(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String telNum = pref.getString(TELNUM, null);
        String storedHash = pref.getString(TELNUM_HASH, null);

        // A number is returned only when both the number and its hash are present and non-empty;
        // otherwise the result is null.
        if (!TextUtils.isEmpty(telNum) && !TextUtils.isEmpty(storedHash)) {
            String computedHash = null;

            try {
                computedHash = sha256Hex(telNum);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            if (computedHash.equals(storedHash)) {
                return telNum;
            }
            else return null;
        }
        else return null;
    }

    /**
     * The two amount setters write separate keys with commit, so the value is on disk when the
     * call returns.
     */
    public static void saveCurrentAmountNew(Context context, int amount) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(AMOUNT_AT_NEW, amount).commit();
    }

    public static void saveCurrentAmountAll(Context context, int amount) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(AMOUNT_AT_ALL, amount).commit();
    }

    public static void clearPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // clear removes every key in the file, not only those defined in this class.
        prefs.edit().clear().apply();
    }

    /**
     * Each URL setter opens its own editor and applies it; a null URL removes the key.
     */
    public static void saveHelpUrl(Context context, String url) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(HELP_URL, url);
        editor.apply();
    }

    public static void saveHelpListUrl(Context context, String url) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(HELPLIST_URL, url);
        editor.apply();
    }

    public static void savePartnerUrl(Context context, String url) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PARTNER_URL, url);
        editor.apply();
    }

    public static void saveNoticeUrl(Context context, String url) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(NOTICE_URL, url);
        editor.apply();
    }

    public static void saveFeedUrl(Context context, String url) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(FEED_URL, url);
        editor.apply();
    }
}
