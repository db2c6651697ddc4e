/*
 * Builds one activity with extras parsed from system properties, gives the app a signing
 * signature, and can set the help-desk address before setup. After draining the main looper it
 * prints the window's view tree, and then the latest dialog's tree if that dialog is showing. The
 * picture is drawn from whichever tree was printed last. findActivity resolves the given name
 * against the activities listed in the manifest.
 */
package com.tnkfactory.ad.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tnkfactory.ad.rwd.HelpDeskServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts one activity of the module under Robolectric, as a host app would, and prints its view
 * tree; with -Dpng=FILE it also writes a picture of the screen. Not a test: surefire's normal run
 * leaves it out. -Dactivity=NAME (the class name, short or full), -Dextras=key=value,key=value;
 * -Dhelpdesk=on starts the stand-in help-desk server and points "helpdesk_url" at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLauncher {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "CommonLoginActivity");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), findActivity(name));
        // Pairs are split on commas, and each pair on its first '=' only, so a value may itself
        // contain '='. For example "a=b=c,x" puts extra a with the value "b=c" and skips x. An
        // empty property gives one empty entry, which is skipped, and every extra is stored as a
        // string.
        for (String pair : System.getProperty("extras", "").split(",")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                intent.putExtra(keyValue[0], keyValue[1]);
            }
        }
        // An installed host app is signed; validateMember hashes that signature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {new Signature("00")};
        // Any value of the property turns this on, not only "on". The preference is written before
        // the activity is built so that the activity sees the address.
        if (System.getProperty("helpdesk") != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("__cpp_sdk__", 0).edit()
                    .putString("helpdesk_url", new HelpDeskServer().url()).commit();
        }
        Activity activity = Robolectric.buildActivity(findActivity(name), intent).setup().get();
        // Idling runs posted work, such as fragment transactions and dialogs, before anything is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        print(screen, "");
        // A dialog that was created and then dismissed is not printed. When one is showing, the
        // picture is taken of the dialog rather than the screen.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            screen = dialog.getWindow().getDecorView();
            print(screen, "  ");
        }
        String png = System.getProperty("png");
        if (png != null && !png.isEmpty()) {
            // Math.max keeps both sizes at 1 or more, because createBitmap rejects a zero width or
            // height, which a view that was never laid out would have.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + png);
        }
    }

    private static Class<? extends Activity> findActivity(String name) throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities) {
            // Matches a full class name or the part after a dot. The dot keeps "LoginActivity"
            // from matching CommonLoginActivity, and the first match in manifest order wins.
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                return Class.forName(info.name).asSubclass(Activity.class);
            }
        }
        throw new IllegalArgumentException("no activity " + name + " in the manifest");
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids that have no resource entry, such as
                // generated ones, and the catch then prints the raw number.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // Visible views get no marker, while GONE and INVISIBLE are shown differently.
        line.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recursion prints children depth first, indented two more spaces per level.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
