/*
 * Handles taps on the purchase history list of CoinOutActivity. It reads the tapped row's seq_id
 * from the activity's adapter, ignores ids below 1, and requests the purchase detail from the
 * remote service. The callback chooses the display by transaction type: a barcode screen for type
 * 7, an image dialog for types 2, 3 and 10, and a short toast for types 8 and 11. An empty
 * response, a missing pin, a thrown exception or a service error all end in the same system-error
 * dialog.
 */
package com.tnkfactory.ad.cpp.mypage;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.common.DialogUtils;

import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.cpp.BarcodeActivity;
import com.tnkfactory.ad.cpp.BarcodeDTO;
import com.tnkfactory.ad.rwd.ApiServices;
import com.tnkfactory.framework.vo.ValueObject;

public class PurchaseItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * The owning screen. Its adapter supplies the tapped row, and it is the context for the
     * request, the toasts and the pin dialog.
     */
    public final CoinOutActivity activity;

    public PurchaseItemClickListener(CoinOutActivity coinoutActivity) {
        activity = coinoutActivity;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // Depends on the history callback having already filled the adapter's items, because the
        // row is looked up by list position.
        ValueObject item = activity.adapter.items.getRowAsVo(position);
        Log.e("storeItemClick", "item=" + item);
        final long seq_id = item.getLong("seq_id");
        // Rows whose seq_id is 0 or negative send no request.
        if (seq_id < 1) {
            return;
        }
        ServiceCallback cb = new ServiceCallback() {
            public void onReturn(final Context context, Object result) {
                try {
                    ValueObject retVO = (ValueObject) result;
                    Log.e("getPurchaseDetail", "retVO=" + retVO);

                    if (retVO.size() == 0) {
                        DialogUtils.showInformWithListener(context, "시스템 오류입니다.\n잠시 후 다시 이용해주세요.", true, null);
                        return;
                    }

                    int tr_type = retVO.getInt("tr_type");
                    String prd_nm = retVO.getString("prd_nm", "");
                    final String pin_no = retVO.getString("pin_no", "");
                    String corp_nm = retVO.getString("corp_nm", "");
                    String prd_desc = retVO.getString("prd_desc", "");
                    String due_dy = retVO.getString("due_dy");
                    // The image bytes may be null. Null is passed on as is to the barcode data and
                    // is not decoded for the dialog.
                    byte[] prod_image = (byte[]) retVO.get("prd_img");
                    // Type 7 needs a non-empty pin to use as the barcode number. The details
                    // travel to BarcodeActivity as one extra, and the new-task flag is added
                    // because the launch uses the callback's context.
                    if (tr_type == 7) {
                        if ("".equals(pin_no)) {
                            DialogUtils.showInformWithListener(context, "시스템 오류입니다.\n잠시 후 다시 이용해주세요.", true, null);
                            return;
                        }
                        BarcodeDTO dto = new BarcodeDTO();
                        dto.barcodeNumber = pin_no;
                        dto.productName = prd_nm;
                        dto.description = prd_desc;
                        dto.useMethod = corp_nm;
                        dto.expiryDate = due_dy;
                        dto.productImage = prod_image;
                        Log.e("OnItemClickListener", "dto=" + dto.toString());
                        Intent intent = new Intent(context, BarcodeActivity.class);
                        intent.putExtra("EXTRA_0000001", dto);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;
                    }
                    // Any type other than 2, 3 or 10 stops here: 8 and 11 show a toast, while a
                    // type such as 5 returns without any message.
                    if (tr_type != 2 && tr_type != 10 && tr_type != 3) {
                        if (tr_type == 8 || tr_type == 11) {
                            Toast.makeText(activity, "잘못된 정보입니다.", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    Log.e("OnItemClickListener", "pinNo=" + pin_no);
                    // The empty-pin check comes after the type filter, so it reports an error only
                    // for types 2, 3 and 10.
                    if ("".equals(pin_no)) {
                        DialogUtils.showInformWithListener(context, "시스템 오류입니다.\n잠시 후 다시 이용해주세요.", true, null);
                        return;
                    }

                    StringBuilder msg = new StringBuilder();
                    // The dialog text is the product name, a line break, then the pin.
                    msg.append(prd_nm).append("\n").append(pin_no);
                    Log.e("OnItemClickListener", "msg=" + msg);
                    Log.e("OnItemClickListener", "prodImage=" + prod_image);

                    // Tapping the dialog copies the pin number to the clipboard
                    DialogUtils.showInformWithImage(activity, prod_image == null ? null : BitmapFactory.decodeByteArray(prod_image, 0, prod_image.length), msg.toString(), true, new View.OnClickListener() {
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = new ClipData(new ClipDescription("SampleApp", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}), new ClipData.Item(pin_no));
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(activity.getApplicationContext(),
                                    "핀번호를 복사했습니다.\n붙여넣기해서 사용하세요.", Toast.LENGTH_LONG).show();
                        }
                    }, null);

                } catch (Exception e) {
                    // Any exception while handling the response, such as a failed cast, falls back
                    // to the generic error dialog.
                    e.printStackTrace();
                    DialogUtils.showInformWithListener(context, "시스템 오류입니다.\n잠시 후 다시 이용해주세요.", true, null);
                }
            }

            @Override
            public void onError(Context context, Throwable e) {
                super.onError(context, e);
                // After the base error handling, the user sees the same system-error dialog.
                DialogUtils.showInformWithListener(context, "시스템 오류입니다.\n잠시 후 다시 이용해주세요.", true, null);
            }

        };

        // The detail request sends the session placeholder and the tapped row's seq_id.
        String sessionKey = "::sessionInfo::";
        ApiServices apiSvc = new ApiServices(activity);
        apiSvc.invoke(activity, true, cb, "cpp.str", "getPurchaseDetail", sessionKey, seq_id);
    }
}
