/*
 * Checks BarcodeActivity under Robolectric with native graphics, so bitmaps are really drawn,
 * encoded and compared. build sets the external storage state and packs a filled BarcodeDTO, with
 * an 8×8 red PNG as its image, into the "EXTRA_0000001" extra. The tests cover drawing, decoding
 * and saving the coupon picture and the close animation, a save whose folder cannot be created,
 * and how the write-storage permission answer, its rationale dialog and unmounted storage decide
 * whether the save button shows.
 */
package com.tnkfactory.ad.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.tnkfactory.tnksoft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeJobTest {

    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The storage state has to be set before setup, because the save button already reflects it
     * once setup is done. The controller is returned without setup so a test can change the
     * package manager first.
     */
    private static ActivityController<BarcodeActivity> build(String storageState) {
        ShadowEnvironment.setExternalStorageState(storageState);
        // A tiny solid image is enough, since it only has to survive the PNG round trip into
        // productImage.
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        BarcodeDTO dto = new BarcodeDTO();
        dto.description = "Americano Tall";
        dto.barcodeNumber = "123456789012";
        dto.productImage = png.toByteArray();
        dto.productName = "Americano";
        dto.useMethod = "Cafe";
        dto.expiryDate = "2026-12-31";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeActivity.class);
        return Robolectric.buildActivity(BarcodeActivity.class, intent.putExtra("EXTRA_0000001", dto));
    }

    private static int saveButton(BarcodeActivity activity) {
        return activity.findViewById(R.id.barcode_save_button).getVisibility();
    }

    @Test
    public void drawsReadableTicketSavesItAndClosesWithAnimation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        ActivityController<BarcodeActivity> controller = build(Environment.MEDIA_MOUNTED).setup();
        BarcodeActivity activity = controller.get();
        assertEquals("Americano Tall", ((TextView) activity.findViewById(R.id.barcode_prd_desc_txt)).getText().toString());

        // ticketBitmap is the drawn coupon. Decoding it with ZXing proves the drawn barcode reads
        // back as the same number.
        Bitmap ticket = activity.ticketBitmap;
        int[] pixels = new int[ticket.getWidth() * ticket.getHeight()];
        ticket.getPixels(pixels, 0, ticket.getWidth(), 0, 0, ticket.getWidth(), ticket.getHeight());
        // HybridBinarizer turns the ARGB pixels into black and white, and MultiFormatReader then
        // tries each barcode format it supports.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(ticket.getWidth(), ticket.getHeight(), pixels)));
        assertEquals("123456789012", new MultiFormatReader().decode(binary).getText());

        assertEquals(View.VISIBLE, saveButton(activity));
        activity.findViewById(R.id.barcode_save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.store_product_giftishow_coupon_saved), ShadowToast.getTextOfLatestToast());
        // The file name is built from the barcode number, inside Download on external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/tnk_giftishow_123456789012.png");
        byte[] saved = Files.readAllBytes(file.toPath());
        // Bytes 1 to 3 of every PNG file are the ASCII letters "PNG", so this confirms the format.
        // sameAs then compares the decoded pixels with the ticket.
        assertEquals("PNG", new String(saved, 1, 3, "US-ASCII"));
        assertTrue(BitmapFactory.decodeByteArray(saved, 0, saved.length).sameAs(ticket));

        activity.findViewById(R.id.btn_back_tnk).performClick();
        // The controller pauses the activity before the recorded transition is read, so the check
        // passes whether the activity sets its animations on back or on pause.
        controller.pause();
        assertEquals(R.anim.zoom_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_right_from_hold, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void saveIntoAFolderThatCannotBeMadeClosesItsProgress() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        BarcodeActivity activity = build(Environment.MEDIA_MOUNTED).setup().get();
        // createTempFile makes a plain file, so a "Download" folder can never be created under it.
        // That forces the save into its failure path, and the progress dialog must still end up
        // closed.
        activity.saveDir = new File(File.createTempFile("download", null), "Download");
        activity.findViewById(R.id.barcode_save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void permissionRequestRationaleAndUnmountedStorage() {
        // Without a grant, setup requests the permission straight away with request code 1000.
        BarcodeActivity asked = build(Environment.MEDIA_MOUNTED).setup().get();
        assertEquals(1000, shadowOf(asked).getLastRequestedPermission().requestCode);
        String[] permissions = {PERMISSION};
        // The permission result is fed in by hand. A denial hides the save button, and a later
        // grant on the same activity shows it again.
        asked.onRequestPermissionsResult(1000, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.GONE, saveButton(asked));
        asked.onRequestPermissionsResult(1000, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, saveButton(asked));

        ActivityController<BarcodeActivity> controller = build(Environment.MEDIA_MOUNTED);
        // With the rationale flag set before setup, the activity first shows a confirm dialog, and
        // confirming leads to the permission request. The flag stays set for the next build, where
        // cancelling leaves the save button hidden.
        shadowOf(controller.get().getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        BarcodeActivity explained = controller.setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_btns_confirm_btn).performClick();
        assertEquals(PERMISSION, shadowOf(explained).getLastRequestedPermission().requestedPermissions[0]);
        BarcodeActivity declined = build(Environment.MEDIA_MOUNTED).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_btns_cancel_btn).performClick();
        assertEquals(View.GONE, saveButton(declined));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        // Even with the permission granted, unmounted storage keeps the save button hidden.
        assertEquals(View.GONE, saveButton(build(Environment.MEDIA_UNMOUNTED).setup().get()));
    }
}
