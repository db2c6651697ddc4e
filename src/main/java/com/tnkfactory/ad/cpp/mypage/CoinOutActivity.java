/*
 * Shows the user's purchase history. On creation it wires the close view to finish and attaches
 * PurchaseItemClickListener to the list. When no result is held yet, it requests the purchase
 * history since the stored registration date for the stored user id. The callback fills the
 * CoinUseAdapter when rows come back and shows the empty layout otherwise.
 */
package com.tnkfactory.ad.cpp.mypage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import adapters.CoinUseAdapter;

import app.common.ImageLoader;

import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.rwd.ApiServices;
import com.tnkfactory.framework.vo.ValueObject;
import com.tnkfactory.tnksoft.R;

public class CoinOutActivity extends AppCompatActivity implements View.OnClickListener {

    public ListView listView = null;
    public ValueObject resultVo = null;
    public CoinUseAdapter adapter = null;
    public ImageLoader imageLoader = null;
    public LinearLayout emptyLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_tnk_cpp_more_coin_out_layout);

        imageLoader = new ImageLoader(this);
        adapter = new CoinUseAdapter(this, imageLoader);

        emptyLayout = findViewById(R.id.ll_no_exist_content);

        findViewById(R.id.iv_close_tnk).setVisibility(View.VISIBLE);
        findViewById(R.id.v_close_tnk).setOnClickListener(v -> finish());

        listView = findViewById(R.id.more_coin_item_list);
        listView.setOnItemClickListener(itemClickListener);

        if (resultVo == null) {
            Context context = getApplicationContext();
            String userId = context.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE).getString("tnk_new_user_id", null);
            // Defaults to 0 when no registration date has been saved, and that 0 is then sent as
            // the starting point of the history request.
            long regDate = context.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE).getLong("__tnk_reg_date_", 0L);
            ApiServices apiSvc = new ApiServices(context);
            apiSvc.invoke(context, true, callback, "cpp.str", "getPurchaseHistorySince", "::sessionInfo::", userId, regDate);
        } else {
            listView.setAdapter(adapter);
        }
    }

    public ServiceCallback callback = new ServiceCallback() {
        @Override
        public void onReturn(Context context, Object result) {
            resultVo = (ValueObject) result;

            // Data counts as present only when there is at least one row and the first row's
            // prd_cd is non-null. In that case the adapter is filled and attached, and the method
            // returns early.
            if (resultVo.size() > 0) {
                String retPrd = resultVo.getString(0, "prd_cd");
                if (retPrd != null) {
                    adapter.items = resultVo;
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                    return;
                }
            }

            // Reached for an empty result or a null first prd_cd. Unlike the earnings screen, the
            // list view is not hidden here.
            emptyLayout.setVisibility(View.VISIBLE);
        }
    };

    public AdapterView.OnItemClickListener itemClickListener = new PurchaseItemClickListener(this);

    public void onClick(View v) {
    }

    @Override
    public void onPause() {
        super.onPause();

        isFinishing();
    }
}
