/*
 * Shows a coupon ticket for the BarcodeDTO passed in the launching intent and lets the user save
 * it as an image. onCreate draws onto a mutable copy of the ticket background: a Code128 barcode,
 * the code in groups of four, the product image, and the name, usage and expiry texts. It then
 * shows the result scaled to the screen width. When external storage is mounted, it also handles
 * the storage permission and registers itself in the shared BarcodeHolder through an
 * ActivityHolder, so dialog listeners can reach its save button; onDestroy removes that
 * registration. Saving writes ticketBitmap to a PNG and hands it to the media scanner, whose
 * callback closes the progress dialog.
 */
package com.tnkfactory.ad.cpp;

import app.common.DialogUtils;
import app.common.PermissionRequestListener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.oned.Code128Writer;
import com.tnkfactory.tnksoft.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BarcodeActivity extends Activity{

	private static final String STORAGE_PERMISSION = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private static final int STORAGE_PERMISSION_REQUEST_CODE = 1000;

	public MediaScannerConnection scanner = null;
	public ProgressDialog progressDialog = null;
	public BarcodeDTO barcode = null;
	public Bitmap ticketBitmap = null;
	public File saveDir = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.com_tnk_cpp_barcode_layout);

		barcode = getIntent().getParcelableExtra("EXTRA_0000001");
		((TextView)findViewById(R.id.barcode_prd_desc_txt)).setText(barcode.description);
		// BitmapFactory returns an immutable bitmap and a Canvas needs a mutable one, so the
		// background is copied; this copy is both drawn on and later saved.
		ticketBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.giftishow_bg).copy(Bitmap.Config.ARGB_8888, true);
		saveDir = new File(Environment.getExternalStorageDirectory(), "Download");

		Button saveBtn = findViewById(R.id.barcode_save_button);
		ImageView backBtn = findViewById(R.id.btn_back_tnk);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(view -> {
            onBackPressed();
        });


		// Without mounted storage, the save button is hidden and no permission is asked for.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			saveBtn.setOnClickListener(this::onSaveClicked);

			// Runtime permission
			ActivityHolder activityHolder = new ActivityHolder(this);

			// The holder is created once and shared, and this instance replaces whatever listener
			// it held before.
			if(BarcodeHolder.instance == null)
				BarcodeHolder.instance = new BarcodeHolder();
			BarcodeHolder holder = BarcodeHolder.instance;
			holder.listener = activityHolder;

			String msg = getString(R.string.barcode_dialog_msg_need_storage_permission);
			String confirmBtnText = getString(R.string.common_dialog_confirm_btn_text);
			String cancelBtnText = getString(R.string.common_dialog_cancel_btn_text);

			if(ContextCompat.checkSelfPermission(BarcodeActivity.this, STORAGE_PERMISSION) != PackageManager.PERMISSION_GRANTED) {

				// When a rationale is due, a confirm dialog gets a PermissionRequestListener built
				// from the holder, permission and request code, and a SaveButtonListener that
				// hides the save button. Otherwise the system request is made at once, and the
				// answer arrives in onRequestPermissionsResult.
				if(ActivityCompat.shouldShowRequestPermissionRationale(BarcodeActivity.this, STORAGE_PERMISSION)) {

					DialogUtils.showConfirm(
							BarcodeActivity.this,
							msg,
							confirmBtnText,
							cancelBtnText,
							false,
							new PermissionRequestListener(holder, BarcodeActivity.this, STORAGE_PERMISSION, STORAGE_PERMISSION_REQUEST_CODE),
							new SaveButtonListener(holder)
					);

				} else {
					ActivityCompat.requestPermissions(this, new String[]{STORAGE_PERMISSION}, STORAGE_PERMISSION_REQUEST_CODE);
				}

			} else {

				// 현재 권한이 있는 경우, 화면에 출력
				if(holder.listener != null) {
					Activity activity = ((ActivityHolder)holder.listener).activity;
					activity.findViewById(R.id.barcode_save_button).setVisibility(View.VISIBLE);
				}
			}

		}else{
			saveBtn.setVisibility(View.GONE);
		}

		// Density falls back to 2 if the display lookup throws; the text sizes below scale by it,
		// so 23 becomes 69 pixels at density 3.
		float screenScale = 2;
		try{
			final DisplayMetrics metrics = new DisplayMetrics();
			final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			screenScale = metrics.density;
		}catch(Exception e){}

		ImageView imageView = findViewById(R.id.barcode_image);

		// The barcode is drawn one pixel per module and 60 rows high, then stretched by drawBitmap
		// into its slot on the ticket.
		int initHeight = 60;
		
		String code = barcode.barcodeNumber;
		
		
		Code128Writer writer = new Code128Writer();
		boolean[] bits = writer.encode(code);

		int width = bits.length;
		// Uses a row-major pixel buffer: pixel (x, y) sits at y*width+x, so a 90-module code needs
		// 5400 entries.
		int[] pixels = new int[width*initHeight];
		for(int y=0; y<initHeight; y++){
			int offset = y*width;
			for(int x=0; x<width; x++){
				pixels[offset+x] = bits[x] ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap barcodeBitmap = Bitmap.createBitmap(width, initHeight, Bitmap.Config.ARGB_8888);
		barcodeBitmap.setPixels(pixels, 0, width, 0, 0, width, initHeight);

		int bwidth = barcodeBitmap.getWidth();
		int bheight = barcodeBitmap.getHeight();

		int twidth = ticketBitmap.getWidth();
		int theight = ticketBitmap.getHeight();
		Canvas canvas = new Canvas(ticketBitmap);
		Paint paint = new Paint();
		paint.setTextSize(23 * screenScale);
		// The slot spans 17.8% to 82.2% of the ticket width and 61.4% to 71.4% of its height; on a
		// 600 by 1000 ticket, that is the rect (106, 614, 493, 714).
		canvas.drawBitmap(
				barcodeBitmap,
				new Rect(0, 0, bwidth, bheight),
				new Rect((int)(twidth * 0.178f), (int) (theight * 0.614f), (int) (twidth * 0.822f), (int) (theight * 0.714f)),
				paint
		);

		StringBuilder sb  = new StringBuilder();
		// Two spaces follow every fourth character, so 123456789 becomes 1234  5678  9, and a code
		// whose length is a multiple of four ends with spaces.
		for(int i=0; i<code.length(); i++){
			sb.append(code.charAt(i));
			if((i%4)==3) sb.append("  ");
		}
		canvas.drawText(sb.toString(), twidth * 0.3f, theight * 0.78f, paint);

		//상품이미지 그리기
		byte[] byteArray = barcode.productImage;
		// productImage holds encoded image bytes that BitmapFactory decodes; the product picture
		// fills the box from 8% to 44% of the width and from 9% to 45% of the height.
		Bitmap productBMP = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		bwidth = productBMP.getWidth();
		bheight = productBMP.getHeight();
		canvas.drawBitmap(
				productBMP,
				new Rect(0, 0, bwidth, bheight),
				new Rect((int) (twidth * 0.08f), (int) (theight * 0.09f), (int) (twidth * 0.44f), (int) (theight * 0.45f)),
				paint
		);

		//상품 설명 그리기
		paint.setTextSize(18*screenScale);
		String pname = barcode.productName;

		// The three text lines share an x offset of a quarter of the width and sit at 87%, 91.5%
		// and 95.6% of the height, at 18 times the density.
		canvas.drawText(pname, twidth * 0.25f, theight * 0.87f, paint);

		//사용 방법
		String useMethod = barcode.useMethod;
		canvas.drawText(useMethod, twidth * 0.25f, theight * 0.915f, paint);

		//유효기간
		String useTime = "~ "+ barcode.expiryDate;
		canvas.drawText(useTime, twidth * 0.25f, theight * 0.956f, paint);


		/* 하단 채움 끝 */

		/*
		 * 이 부분에서 화면 넓이 만큼 이미지 사이즈를 조절해 줍니다.
		 */
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Integer arithmetic keeps the ticket's aspect ratio: a 600 by 1000 ticket on a
		// 1080-pixel-wide screen becomes 1080 by 1800.
		int imgHeight = metrics.widthPixels*theight/twidth;
		imageView.setImageBitmap(Bitmap.createScaledBitmap(ticketBitmap, metrics.widthPixels, imgHeight, true));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	private void onSaveClicked(View v){

		// Storage is checked again because it can be unmounted after onCreate; an unmounted card
		// and a failed save show the same message.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			DialogUtils.showInform(BarcodeActivity.this, getString(R.string.store_product_has_not_sdcard), getString(R.string.common_dialog_confirm_btn_text));
			return;
		}

		if(saveBitmap()){
			Toast.makeText(BarcodeActivity.this, 

					getString(R.string.store_product_giftishow_coupon_saved), Toast.LENGTH_SHORT).show();
		}else{
			DialogUtils.showInform(BarcodeActivity.this, getString(R.string.store_product_has_not_sdcard), getString(R.string.common_dialog_confirm_btn_text));
		}
		
	}

	@Override
	public void onPause(){
		super.onPause();
		// The exit animation is swapped only when the activity is really finishing, not when it is
		// merely paused.
		if(isFinishing()){
			overridePendingTransition(R.anim.zoom_in, R.anim.slide_right_from_hold);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The shared holder lets go of this activity once it is gone.
		BarcodeHolder holder = BarcodeHolder.instance;
		// The listener is cleared only when the holder still points at this instance, so a newer
		// barcode screen that registered since keeps its registration.
		if(holder != null && holder.listener != null && ((ActivityHolder)holder.listener).activity == this)
			holder.listener = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Writes the drawn ticket to Download as tnk_giftishow_<barcode>.png. Returns true only if
	 * compress ran. After a write the scan callback dismisses the progress dialog; a failed
	 * folder or write dismisses it at once and starts no scan.
	 */
	public final boolean saveBitmap(){

		boolean saved = false;
		// The dialog is kept in a field so the scan callback can dismiss it later.
		progressDialog = ProgressDialog.show(BarcodeActivity.this, null, "saving...");

		File newFile = null;
		FileOutputStream fileOutStr = null;

		try{
			if(!saveDir.exists()){
				if(!saveDir.mkdirs()){
					progressDialog.dismiss();
					return false;
				}
			}
			// The name depends only on the barcode number, so saving the same coupon again
			// overwrites the same file.
			newFile = new File(saveDir, "tnk_giftishow_"+barcode.barcodeNumber+".png");

			fileOutStr = new FileOutputStream(newFile);
			// PNG is lossless, so the quality value of 100 has no effect.
			ticketBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutStr);
			saved = true;

		}catch(Exception e){
		}finally{
			if(fileOutStr != null){
				try{fileOutStr.close();} catch(IOException e){}
			}
		}

		if(!saved){
			progressDialog.dismiss();
			return false;
		}
		// The connection is kept in scanner because ScanListener uses that field to scan and then
		// disconnect.
		scanner = new MediaScannerConnection(BarcodeActivity.this, new ScanListener(newFile));
		scanner.connect();

		return saved;
	}

	/**
	 * Runs the scan once the connection is up, then disconnects and closes the progress dialog
	 * when the scan completes.
	 */
	public class ScanListener implements MediaScannerConnection.MediaScannerConnectionClient {

		public File file = null;
		public ScanListener(File file){
			this.file=file;
		}

		@Override
		public void onMediaScannerConnected() {
			scanner.scanFile(file.getPath(), null);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			scanner.disconnect();
			if(progressDialog!=null) progressDialog.dismiss();
		}
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
			// An empty result, which Android sends when the request is interrupted, is treated as
			// a denial and hides the button.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// user has allowed this permission
				findViewById(R.id.barcode_save_button).setVisibility(View.VISIBLE);

			} else {
				// permission was denied
				findViewById(R.id.barcode_save_button).setVisibility(View.GONE);
			}
		}
	}
}
