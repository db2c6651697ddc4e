/*
 * Builds member-related service calls. Each method reads the stored session id from the
 * __cpp_sdk__ preferences and passes it, with a fixed ::sessionInfo:: marker, to
 * ApiServices.invoke under the cpp.mem or cpp.str service. validateMember also sends a hash of the
 * app's signing certificate. The ServiceCallback is handed to invoke unchanged.
 */
package session;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.rwd.ApiServices;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MemberApi {

	public static void validateMember(Context context, ServiceCallback callback) {
		
		//sessionId
		SharedPreferences pref = context.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE);
		
		// Null when no id has been stored; the null is sent as is.
		String sessionId = pref.getString("tnk_new_user_id", null);
		
		//appHash
		String mPackage = context.getPackageName();
		String appHash = null;
		
		// get hash
        	PackageInfo info;
        	
        	
		try {
			
			info = context.getPackageManager().getPackageInfo(mPackage, PackageManager.GET_SIGNATURES);
			
			// Each signature is hashed with SHA and Base64-encoded; the loop overwrites appHash,
			// so with several signatures only the last one's hash is sent.
			for (Signature signature : info.signatures) {
				MessageDigest md;
				
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Flag 0 is Base64.DEFAULT, which ends with a line break; trim removes it.
				String something = new String(Base64.encodeToString(md.digest(), 0));

				appHash = something.trim();
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			// On either failure the call still goes out, with a null hash.
			appHash = null;
			
		} catch (NoSuchAlgorithmException e) {
			appHash = null;
		}
		
		ApiServices service = new ApiServices(context);
		service.invoke(context, false, callback, "cpp.mem", "validateMember", new Object[]{"::sessionInfo::", sessionId, appHash});
	}
	
	public static void getUserPoint(Context context, boolean showFlag, ServiceCallback callback) {
		
		//sessionId
		SharedPreferences pref = context.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE);
		String sessionId = pref.getString("tnk_new_user_id", null);
		
		ApiServices service = new ApiServices(context);
		// Here showFlag goes to invoke's second argument, where the other two methods pass false.
		service.invoke(context, showFlag, callback, "cpp.mem", "getUserPoint", "::sessionInfo::", sessionId);
	}
	
	/**
	 * 상품 주문 정보를 가져온다.
	 * @param context Context
	 * @param ppiCode 상품코드
	 * @param showFlag 요청 인자로 함께 전달되는 값
	 * @param callback 결과를 받을 리스너
	 */
	public static void getProductInfo(Context context, String ppiCode, boolean showFlag, ServiceCallback callback) {
		
		//sessionId
		SharedPreferences pref = context.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE);
		String sessionId = pref.getString("tnk_new_user_id", null);
		
		ApiServices service = new ApiServices(context);
		service.invoke(context, false, callback, "cpp.str", "getProductInfo", "::sessionInfo::", ppiCode, showFlag, sessionId);
	}

}
