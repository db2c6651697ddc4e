/*
 * Fetches image bytes, decodes them into bitmaps and keeps each one both in an in-memory map and
 * as a file in the app's external Pictures directory. loadBitmap picks the source by image type: a
 * remote API call for types 0 to 3 and a plain URL download for 100 to 103. It then caches the
 * bitmap under the id plus the type prefix and writes the raw bytes to the file from getCacheFile.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tnkfactory.ad.rwd.ApiServices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class PhotoCache {
	
	public static final String logTag = "###" + PhotoCache.class.getSimpleName() + "###";
	
	public static PhotoCache instance = null;
	
	/**
	 * Keys are the id followed by the type prefix, e.g. "42_0" with type 0 → "42_0p_". All access
	 * synchronizes on this map, including reads from the loader thread.
	 */
	public Map<Object, Bitmap> memoryCache = new HashMap<Object, Bitmap>();
	
	/**
	 * Returns the whole response body, read in 1 KB chunks, or null on any failure, including a
	 * 15-second connect or read timeout. The stream is closed whenever it was opened.
	 */
	public static byte[] downloadBytes(String urlString) {

		InputStream inputStream = null;
		byte[] retval = null;
		try {
			URL url = new URL(urlString);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(15000);
			urlConnection.connect();
			inputStream = urlConnection.getInputStream();
			
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = inputStream.read(buf)) != -1) {
			    output.write(buf, 0, len);
			}
			retval = output.toByteArray();
			output.close();
		} catch (MalformedURLException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		
		return retval;
	}

	public void putBitmap(Object photoId, Bitmap bitmap, int imgType) {
		synchronized (memoryCache) {
			memoryCache.put(photoId + getFilePrefix(imgType), bitmap);
		}
	}

	public Bitmap loadBitmap(Context context, Object photoId, int imgType, String imgUrl) {
		Bitmap result = null;
		byte[] cachedData = null;
		try {
			// The id's last "_" suffix is dropped to get the server id, e.g. "42_0" → "42". Types
			// 1 to 3 then parse it as a number, and a non-numeric id throws into the outer catch,
			// which returns null.
			String server_photoid = (String) photoId;
			int pos = server_photoid.lastIndexOf("_");
			if(pos != -1)
				server_photoid = server_photoid.substring(0, pos);
			
			switch (imgType) {
			case 0:
				cachedData = (byte[]) new ApiServices(context).invoke("cpp.str", "getProductImage", new Object[] {server_photoid});
				break;
			case 1:
				cachedData = (byte[]) new ApiServices(context).invoke("cpp.mem", "getEventImage", new Object[] {Long.valueOf(server_photoid)});
				break;
			case 2:
				cachedData = new ApiServices(context).getLogoImage(Long.valueOf(server_photoid));
				break;
			case 3:
				Integer groupId = Integer.valueOf(server_photoid);
				try {
					cachedData = (byte[]) new ApiServices(context).invoke("cpp.str", "getGroupImage", new Object[] {groupId});
				}catch(Exception e){
					e.printStackTrace();
				}
			default:
			}
			
			// For the URL types, the download replaces whatever the first switch produced; other
			// types keep that result.
			switch (imgType) {
				case 100:
				case 101:
				case 102:
				case 103:
					cachedData = downloadBytes(imgUrl);
					break;
				default:
			}

			// If no bytes were fetched, this throws, and the method logs the error and returns
			// null without caching anything. Bytes that cannot be decoded give a null bitmap,
			// which is still cached and written to disk.
			result = BitmapFactory.decodeByteArray(cachedData, 0,
					cachedData.length);
			
			// 메모리 캐시에 넣는다.
			putBitmap(photoId, result, imgType);
			// Passing the stripped id gives the same file name that the loader derives from the
			// full id, because getCacheFile strips the suffix as well.
			File f = getCacheFile(context, server_photoid, imgType);
			
			// 파일로 저장.
			writeFile(cachedData, f);
		} catch (Exception ex) {
			Log.e(logTag, "fad : error reading image " + ex.toString());
		}
		return result;
	}
	
	/**
	 * The file name is a fixed prefix, then the type prefix, the server id and ".png". An id that
	 * is not a String falls back to its unstripped string form.
	 */
	public File getCacheFile(Context context, Object photoId, int imgType) {
		String photoFileName = null;
		try {
			int pos = ((String)photoId).lastIndexOf("_");
			String server_photoid = (String)photoId;
			if(pos != -1)
				server_photoid = server_photoid.substring(0, pos);
		
			photoFileName = "tnk_"
					+ getFilePrefix(imgType) + server_photoid
					+ ".png";
		} catch (Exception ex){
			photoFileName = "tnk_"
					+ getFilePrefix(imgType) + photoId
					+ ".png";
		}
		File f = new File(context.getExternalFilesDir(
				android.os.Environment.DIRECTORY_PICTURES), photoFileName);
		return f;
	}

	public String getFilePrefix(int imgType) {

		String retval = "";
		// Unknown types give an empty prefix, so their keys and file names carry no type marker.
		switch (imgType) {
		case 0:
			retval = "p_"; // for product
			break;
		case 3:
			retval = "g_"; // for group
			break;
		case 1:
			retval = "e_"; // for event
			break;
		case 2:
			retval = "i_"; // for ad app icon
			break;
		case 100:	
			retval = "e_l_"; // for event promotion list image
			break;
		case 102:
			retval = "e_s_h_";
			break;
		case 101:
			retval = "e_s_l_";
			break;
		case 103:
			retval = "e_s_a_";
			break;
		}

		return retval;
	}

	/**
	 * Creates or overwrites the file with the given bytes; failures are logged, not thrown.
	 */
	public final void writeFile(byte[] cachedData, File f) {

		// write to file
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			fos.write(cachedData);
		} catch (Exception ex) {
			Log.e(logTag, "fad : error writing to file " + ex.toString());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
