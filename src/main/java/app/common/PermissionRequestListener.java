/*
 * On click, asks Android to request the single stored permission for the stored activity. The
 * user's answer is delivered to that activity's onRequestPermissionsResult with the same
 * requestCode, so the activity can tell this request apart.
 */
package app.common;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.tnkfactory.ad.cpp.BarcodeHolder;

public class PermissionRequestListener implements View.OnClickListener {
    public final Activity activity;
    public final String permission;
    public final int requestCode;
    public final BarcodeHolder host;

    public PermissionRequestListener(BarcodeHolder host, Activity activity, String permission, int requestCode) {
        this.host = host;
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
    }
}
