/*
 * Builds and shows modal dialogs: an information box with one confirm button, the same box with an
 * image, and a two-button confirm box. Each entry point gets a dialog with no title and a
 * transparent background from createDialog, inflates its own layout and fills in the text. It
 * wires the buttons so that a click dismisses the dialog before any caller listener runs. It then
 * sets the content and shows it inside a try block, so a failure there does not reach the caller.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tnkfactory.tnksoft.R;

/**
 * dialog 유틸 
 *
 */
public class DialogUtils {
	/**
	 * 알럿.
	 * @param context
	 * @param message
	 */
	public static void showInform (Context context, String message, String title) {
		// Delegates with a cancelable dialog and no confirm callback.
		showInformWithListener(context, message, true, null);
	}
	
	
	public static void showInformWithListener (Context context, String message, boolean cancelable, final OnClickListener listener) {
		final Dialog dialog = createDialog(context, cancelable);
		LinearLayout contentView = (LinearLayout)View.inflate(context, R.layout.com_tnk_cpp_inform_dialog_layout, null);
		
		TextView messageTextView = contentView.findViewById(R.id.inform_dialog_message);
		Button confirmButton = contentView.findViewById(R.id.inform_dialog_btns_confirm_btn);
		
		messageTextView.setText(message);
		confirmButton.setText("확인");
		
		// A null listener is allowed; the button then only dismisses the dialog.
		confirmButton.setOnClickListener(new DialogDismissListener(dialog, listener));
		
		// Content is set only now, after createDialog has requested its window feature, because
		// Android requires feature requests to come before setContentView.
		try {
			dialog.setContentView(contentView);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public static void showInformWithImage (Context context, Bitmap image,
			String message, boolean cancelable, final OnClickListener messageListener,
			final OnClickListener confirmListener) {
		final Dialog dialog = createDialog(context, cancelable);
		LinearLayout contentView = (LinearLayout)View.inflate(context, R.layout.com_tnk_cpp_inform_dialog_with_image_layout, null);
		
		ImageView imageView = contentView.findViewById(R.id.inform_dialog_image);
		TextView messageTextView = contentView.findViewById(R.id.inform_dialog_message);
		Button confirmButton = contentView.findViewById(R.id.inform_dialog_btns_confirm_btn);
		
		imageView.setImageBitmap(image);
		messageTextView.setText(message);
		confirmButton.setText("확인");
		
		// Tapping the message runs messageListener without closing the dialog; only the confirm
		// button dismisses it.
		messageTextView.setOnClickListener(new CallbackClickListener(messageListener));
		confirmButton.setOnClickListener(new DialogDismissCallListener(dialog, confirmListener));
		
		try {
			dialog.setContentView(contentView);
			dialog.show();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * confirm 창.
	 * @param context
	 * @param message 메시지
	 * @param confirmText 확인 버튼 문구
	 * @param cancelText 취소 버튼 문구
	 * @param cancelable 취소 가능여부
	 * @param confirmListener 확인 버튼 클릭 리스너
	 * @param cancelListener 취소 버튼 클릭 리스너
	 */
	public static void showConfirm (final Context context, String message,
			String confirmText, String cancelText, boolean cancelable,
			final OnClickListener confirmListener, final OnClickListener cancelListener) {
		final Dialog dialog = createDialog(context, cancelable);
		LinearLayout contentView = (LinearLayout)View.inflate(context, R.layout.com_tnk_cpp_confirm_dialog_layout, null);
		
		TextView messageTextView = contentView.findViewById(R.id.confirm_dialog_message);
		Button confirmButton = contentView.findViewById(R.id.confirm_dialog_btns_confirm_btn);
		Button cancelButton = contentView.findViewById(R.id.confirm_dialog_btns_cancel_btn);
		
		messageTextView.setText(message);
		// Null or empty button texts fall back to the default labels; for example, a confirmText
		// of "" shows the default confirm label.
		confirmButton.setText(TextUtils.isEmpty(confirmText) ? "확인" : confirmText);
		cancelButton.setText(TextUtils.isEmpty(cancelText) ? "취소" : cancelText);
		
		// Both buttons dismiss the dialog before calling their listener, and either listener may
		// be null.
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (confirmListener != null) {
					confirmListener.onClick(v);
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});
		
		try {
			dialog.setContentView(contentView);
			dialog.show();
		} catch (Exception e) {
			
		}
	}

	/**
	 * Creates the dialog but does not show it. cancelable decides whether the back key can close
	 * it; touching outside never does.
	 */
	public static Dialog createDialog(Context context, boolean cancelable) {
		Dialog dialog = new Dialog(context);
		// Must run before any content is set, because Android rejects window feature requests
		// after that.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the inflated layout supply the dialog's visible
		// appearance.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
}
