/*
 * Handles the server's reply to a login request. When data is non-null and ret_cd is 0, it saves
 * into local preferences the phone number, user id, gender and birth year held by the
 * LoginFragment. It also saves the reply's join date and its help, help list, partner, notice and
 * feed URLs, then registers the user id with TnkSession and finishes the host activity. Any other
 * code, or a null data, changes nothing and shows no message.
 */
package app.signup

import android.content.Context
import android.util.Log
import app.prefs.SdkPrefs
import com.tnkfactory.ad.ServiceCallback
import com.tnkfactory.ad.TnkSession
import com.tnkfactory.ad.cpp.login.LoginFragment
import com.tnkfactory.framework.vo.ValueObject

internal class LoginCallback(
    private val loginFragment: LoginFragment, 
    private val data: ValueObject?
) : ServiceCallback() {

    override fun onReturn(context: Context, result: Any) {
        // data is only checked for null; its contents are never read here.
        if (data != null) {
            val vo = result as ValueObject
            Log.e("loginMember", "loginMember: $vo")
            val resultCode = vo.getInt("ret_cd")
            val helpUrl = vo.getString("help_url")
            val helpListUrl = vo.getString("helplist_url")
            val partnerUrl = vo.getString("partner_url")
            val noticeUrl = vo.getString("notice_url")
            val feedUrl = vo.getString("feed_url")
            val regDate = vo.getLong("join_dt")

            if (resultCode == 0) {
                // activity!! throws if the fragment has detached before the reply arrives.
                val activity = loginFragment.activity!!
                SdkPrefs.saveTelNum(activity, loginFragment.phoneNumber)
                SdkPrefs.saveNewUserId(activity, loginFragment.userId)
                SdkPrefs.saveUserName(activity, loginFragment.userId)
                
                val gender = loginFragment.gender
                
                val pref = activity.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE)
                if (pref.getString("__tnk_50002_new_", "") != gender) {
                    pref.edit().putString("__tnk_50002_new_", gender).apply()
                }
                
                val birthYear = loginFragment.birthYear
                // birthYear must be non-null numeric text, or this line throws.
                SdkPrefs.setStoredFlag(activity, birthYear!!.toInt())

                activity.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE).edit().putLong("__tnk_reg_date_", regDate).commit()
                SdkPrefs.saveHelpUrl(activity, helpUrl)
                SdkPrefs.saveHelpListUrl(activity, helpListUrl)
                SdkPrefs.savePartnerUrl(activity, partnerUrl)
                SdkPrefs.saveNoticeUrl(activity, noticeUrl)
                SdkPrefs.saveFeedUrl(activity, feedUrl)
                
                TnkSession.setDeviceIds(activity, loginFragment.userId, null)
                TnkSession.setUserName(activity, loginFragment.userId)
                
                // Finishing comes after every preference write and both TnkSession calls.
                loginFragment.activity!!.finish()
            }
        }
    }

    override fun onError(context: Context, ex: Throwable) {
        super.onError(context, ex)
        Log.e("onError", "checkPhoneVerificationCode onError $ex")
    }
}
