/*
 * Shows a list of store products passed in through the "vo_item" intent extra, and opens a
 * product's detail screen when a row is tapped. init copies the extra into voItems, creates the
 * ImageLoader it shares with StoreListAdapter, and attaches the adapter to the ListView. A tap
 * sends the row's prd_cd to MemberApi.getProductInfo. productCallback then saves the returned
 * point totals to SdkPrefs and starts StoreItemActivity. Image loading pauses while the list
 * scrolls or the screen is paused, and the loader is released on destroy.
 */
package com.tnkfactory.ad.cpp.scene.store;

import app.common.DialogUtils;
import app.common.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import adapters.StoreListAdapter;

import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.framework.vo.ValueObject;
import com.tnkfactory.tnksoft.R;

import app.prefs.SdkPrefs;

import session.MemberApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 스토어 아이템리스트 화면
 *
 */
public class StoreListActivity extends FragmentActivity implements OnClickListener, OnItemClickListener, OnScrollListener{
	public static final String TAG = "###" + StoreListActivity.class.getSimpleName() + "###";
	/**
	 * scrollLoader is created in init and stays null if init finishes early, which is why the
	 * lifecycle methods check it before use.
	 */
	public ImageLoader scrollLoader = null;	
	
	public StoreListAdapter adapter  = null;
	public ValueObject      voItems  = null;
	
	
	// 상품정보 조회 Callback
	public ServiceCallback productCallback = new ServiceCallback() {            
	    @Override
	    public void onError(Context context, Throwable exception) {
	        super.onError(context, exception);
	    }
	    @Override
	    public void onReturn(Context context, Object _result) {
	        // A single-row reply carries the product in row 0 along with cur_pnt and all_pnt, and
	        // these totals are saved before the detail screen opens. Any other size shows the
	        // not-found dialog, and an exception thrown inside is only printed.
	        ValueObject result = (ValueObject)_result;
	        try {
	            Log.d(TAG, result.toString());
	        	if(result.size() == 1){
	                int cur_pnt = result.getInt("cur_pnt");
	                int all_pnt = result.getInt("all_pnt");
	                SdkPrefs.saveCurrentAmountNew(context, cur_pnt);	                
	                SdkPrefs.saveCurrentAmountAll(context, all_pnt);
	                
	                HashMap<String, Object> vo_item = (HashMap<String, Object>) result.get(0);
	                
	                Intent intent = new Intent(StoreListActivity.this, StoreItemActivity.class);
	                // If a StoreItemActivity is already in the task, the activities above it are
	                // closed rather than stacking a second detail screen.
	                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                intent.putExtra("vo_item", vo_item);
	                startActivity(intent); 	                
	        	}else{
		            DialogUtils.showInformWithListener(StoreListActivity.this, "상품정보가 존재하지 않거나,판매종료된 상품입니다.", false, null);
	        	}
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.com_tnk_cpp_store_list_new_layout);
		
		init();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (scrollLoader != null) scrollLoader.paused = true;
	}
	@Override
	public void onResume() {
		super.onResume();
	    if (scrollLoader != null) scrollLoader.resume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (scrollLoader != null) scrollLoader.release();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				       
	    // position indexes the adapter's items, which init set to voItems. A row without prd_cd
	    // sends an empty code.
	    String prd_cd = adapter.items.getRowAsVo(position).getString("prd_cd", "");
	    
		MemberApi.getProductInfo(this, prd_cd, false, productCallback);	    
	}	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading pauses while the list is dragged or flung and resumes when it goes idle.
        // scrollLoader is non-null here because this listener is registered only after init
        // creates it.
        switch(scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE :
            scrollLoader.resume();
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :            
        case OnScrollListener.SCROLL_STATE_FLING :
            scrollLoader.paused = true;
            break;
        }			
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {		
	}	
	
	public final void init() {
		try {
			// If reading or copying the extra throws, the catch finishes the activity before any
			// view is wired.
			ArrayList<HashMap<String,Object>> extra = (ArrayList<HashMap<String,Object>>) getIntent().getSerializableExtra("vo_item");
			voItems = new ValueObject();
			voItems.addAll(extra);
		} catch (Exception e) {
			finish();
			return;
		}
		
        scrollLoader = new ImageLoader(this);

        // ListView 처리
		ListView lvItems = findViewById(R.id.store_list_new);
		lvItems.setDividerHeight(0);
		
		/** X버튼 처리 */
        findViewById(R.id.iv_close_tnk).setVisibility(View.VISIBLE);
        
        findViewById(R.id.v_close_tnk).setOnClickListener(view -> {
            finish();
        });
		
        // @formatter:off
        lvItems  .setOnItemClickListener(this); 
        lvItems.setOnScrollListener(this);        
        adapter = new StoreListAdapter(this, scrollLoader);
        lvItems.setAdapter(adapter);
        // Items are assigned after the adapter is attached, so notifyDataSetChanged is what makes
        // the list draw them.
        adapter.items = voItems;
        adapter.notifyDataSetChanged();
        // @formatter:on		 		
	}
}
