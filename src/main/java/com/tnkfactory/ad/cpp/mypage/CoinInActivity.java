/*
 * Shows the list of coin earnings for the stored user. On creation it builds the image loader and
 * CoinEarnAdapter. If no result has been received yet, it asks the remote service for the earn
 * list, using the user id saved in shared preferences. The callback then fills the adapter and
 * attaches it to the list, or shows the empty layout, and the close view goes back through the
 * normal back handling.
 */
package com.tnkfactory.ad.cpp.mypage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import adapters.CoinEarnAdapter;

import app.common.ImageLoader;

import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.rwd.ApiServices;
import com.tnkfactory.framework.vo.ValueObject;
import com.tnkfactory.tnksoft.R;

public class CoinInActivity extends AppCompatActivity implements View.OnClickListener {

    public ListView listView = null;
    /**
     * Holds the last response and is set only by the callback, so while it is null onCreate sends
     * the request instead of attaching the adapter.
     */
    public ValueObject resultVo = null;
    public CoinEarnAdapter adapter = null;
    public ImageLoader imageLoader = null;
    public LinearLayout emptyLayout = null;

    public ServiceCallback callback = new ServiceCallback() {
        @Override
        public void onReturn(Context context, Object result) {
            resultVo = (ValueObject) result;
            int ret_cd = resultVo.getInt("ret_cd");
            if (ret_cd == 0) {
                // A single row with an empty prd_cd counts as no data: the empty layout is shown,
                // the list is hidden, and the adapter is never attached.
                if (resultVo.size() == 1) {
                    String prd_cd = resultVo.getRowAsVo(0).getString(0, "prd_cd");
                    if (TextUtils.isEmpty(prd_cd)) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.INVISIBLE);
                        return;
                    } else {
                        Log.d("", prd_cd);
                    }
                }
                adapter.items = resultVo;
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            } else if (ret_cd == 199) {
                Log.e("CoinInActivity", "서버 에러");
            }
        }

        @Override
        public void onError(Context context, Throwable e) {
            super.onError(context, e);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_tnk_cpp_more_coin_in_layout);

        imageLoader = new ImageLoader(this);
        adapter = new CoinEarnAdapter(this, imageLoader);

        emptyLayout = findViewById(R.id.ll_no_exist_content);

        listView = findViewById(R.id.more_coin_item_list);
        if (resultVo == null) {
            Context context = getApplicationContext();

            String userId = context.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE).getString("tnk_new_user_id", null);
            ApiServices apiSvc = new ApiServices(context);
            // The user id is null when the preference was never written, and it is sent that way
            // together with the session placeholder.
            apiSvc.invoke(context, false, callback, "cpp.mem", "getEarnList", "::sessionInfo::", userId);
        } else {
            listView.setAdapter(adapter);
        }

        findViewById(R.id.iv_close_tnk).setVisibility(View.VISIBLE);
        findViewById(R.id.v_close_tnk).setOnClickListener(v -> {
            onBackPressed();
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPause() {
        super.onPause();

        isFinishing();
    }

}
