/*
 * Lets the user search store products by keyword, showing a company list first and then product
 * results in the same ListView. initViews creates the ImageLoader, wires the search button, the
 * editor action and the close area, and requests the company list through ApiServices with a
 * CorpListCallback. searchProduct sends the trimmed keyword; on reply it swaps the product adapter
 * into the list and sets searchMode. onItemClick reads searchMode: a company row fills in the
 * keyword and searches, while a product row fetches details through MemberApi.getProductInfo.
 * productCallback saves the returned point totals to SdkPrefs and opens StoreItemActivity.
 */
package com.tnkfactory.ad.cpp.scene.store;

import app.common.ImageLoader;
import app.common.DialogUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import adapters.SearchResultAdapter;
import adapters.StoreListAdapter;

import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.rwd.ApiServices;
import com.tnkfactory.framework.vo.ValueObject;
import com.tnkfactory.tnksoft.R;

import app.prefs.SdkPrefs;

import app.store.CorpListCallback;

import session.MemberApi;

import java.util.HashMap;

/**
 * 상품검색 화면.<br/>
 * 상품검색 입력창에서 검색할 대상을 입력받아서 화면에 표시하기 위한 Activity이다.<br/> 
 *
 */
public class StoreProductSearchActivity extends Activity 
implements OnClickListener, OnItemClickListener, OnScrollListener {
    /**
     * These are the values of searchMode, which tells which adapter resultList currently holds and
     * so what a row tap does.
     */
    public static final int MODE_SEARCH_CORP_LIST = 0;
    private static final int MODE_SEARCH_PRODUCT = 1;
    
    public static int requestCount;
    
    public ImageLoader scrollLoader = null;
    
    public ListView resultList = null;
    
    public ValueObject searchResult = null;
    public ValueObject corpList = null;
    
    // 기업리스트 용 어댑터
    public SearchResultAdapter corpAdapter = null;
    // 상품리스트 용 어댑터
    public StoreListAdapter productAdapter = null;
    public EditText keywordInput = null;
    
    /**
     * searchMode starts in company mode and switches to product mode only after a search reply has
     * filled productAdapter.
     */
    public int searchMode = MODE_SEARCH_CORP_LIST;
    
    // 상품정보 조회 Callback
    public ServiceCallback productCallback = new ServiceCallback() {            
        @Override
        public void onError(Context context, Throwable exception) {
            super.onError(context, exception);
        }
        @Override
        public void onReturn(Context context, Object _result) {
            // A single-row reply carries the product in row 0 with cur_pnt and all_pnt alongside;
            // both totals are saved before StoreItemActivity opens. Any other size shows the
            // not-found dialog, and an exception thrown inside is only printed.
            ValueObject result = (ValueObject)_result;
            try {
                Log.e(StoreProductSearchActivity.class.getSimpleName(), result.toString());
                if(result.size() == 1){
                    int cur_pnt = result.getInt("cur_pnt");
                    int all_pnt = result.getInt("all_pnt");
                    SdkPrefs.saveCurrentAmountNew(context, cur_pnt);                        
                    SdkPrefs.saveCurrentAmountAll(context, all_pnt);

                    HashMap<String, Object> vo_item = (HashMap<String, Object>) result.get(0);

                    Intent intent = new Intent(StoreProductSearchActivity.this, StoreItemActivity.class);
                    intent.putExtra("vo_item", vo_item);
                    startActivity(intent);                      
                }else{
                    DialogUtils.showInformWithListener(StoreProductSearchActivity.this, "상품정보가 존재하지 않거나, 판매종료된 상품입니다.", false, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };    


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_tnk_cpp_store_product_search_layout);
		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// initViews always creates scrollLoader during onCreate, so it is non-null here and in
		// onDestroy.
		scrollLoader.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		isFinishing();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		scrollLoader.release();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(searchMode == MODE_SEARCH_CORP_LIST){
			//상품리스트 호출
			keywordInput.setText(corpAdapter.items.getRowAsVo(position).getString("corp_nm"));
			searchProduct();
		}else{
			//상품상세화면 호출
	        String prd_cd = productAdapter.items.getRowAsVo(position).getString("prd_cd", "");           			
			MemberApi.getProductInfo(this, prd_cd, false, productCallback);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a fling pauses image loading; touch scrolling and idle both resume it.
		switch(scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING :
			scrollLoader.paused = true;
			break;
		default :
			scrollLoader.resume();
			break;
		}
	}
	

	public final void initViews() {
	    scrollLoader = new ImageLoader(this);

	    // 버튼 이벤트 설정
		View searchButton = findViewById(R.id.com_tnk_store_search_btn);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchProduct();
			}
		});
		
	    // ListView 처리
		resultList = findViewById(R.id.store_product_search_list);
		resultList.setOnItemClickListener(this);
		resultList.setDividerHeight(0);
		
		/** X버튼 처리 */
        findViewById(R.id.iv_close_tnk).setVisibility(View.VISIBLE);
        
        findViewById(R.id.v_close_tnk).setOnClickListener(view -> {
            finish();
        });
	
		// EditText 이벤트 설정
		keywordInput = findViewById(R.id.store_product_search_keyword_input);
		// Only action id 0 triggers a search. Returning false leaves the event to the default
		// editor handling.
		keywordInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == 0) {
					searchProduct();
				}
				return false;
			}
		});
		
		//검색창 표시용 어댑터
		corpAdapter = new SearchResultAdapter();
		// 상품 리스트 어댑터
		productAdapter = new StoreListAdapter(this, scrollLoader);
		
        // corpList is null on every fresh start, so the company list request always runs here and
        // CorpListCallback handles the reply.
        if(corpList == null) { //기업리스트호출
            // CorpListCallback receives this activity, so it can reach the public fields such as
            // corpList, corpAdapter, resultList and searchMode.
            CorpListCallback callback = new CorpListCallback(this);
            ApiServices svc = new ApiServices(this);
            svc.invoke(this, false, callback, "cpp.str", "getProductCorpList", "::sessionInfo::");
        } else {
			// When a company list is already held, it is shown directly and the screen returns to
			// company mode without a new request.
			corpAdapter.items = corpList;
			corpAdapter.notifyDataSetChanged();    			
			resultList.setAdapter(corpAdapter);
			searchMode = MODE_SEARCH_CORP_LIST;
        }
	}
	
	/**
	 * 
	 * EditText 내에 입력된 검색어를 이용하여 상품을 검색한다.<br/>
	 * 검색어가 없는 경우 안내 메시지를 표시하고 키보드를 숨긴다.<br/>
	 * 검색어를 이용하여 상품리스트를 ListView에 표현한다. 
	 * 
	 */
	public final void searchProduct() {
		// The keyword is trimmed, so input made only of spaces counts as empty. In that case a
		// dialog asks for at least one character, the keyboard is hidden and no request is sent.
		String keyword = keywordInput.getText().toString().trim();
		if (keyword.length() < 1) {
		    DialogUtils.showInformWithListener(this, "1자 이상의 검색어를 입력하세요.", false, null);	
		    
	        Context context = getApplicationContext();
	        EditText editText = keywordInput;
	        try {
		        // Hiding the keyboard is best effort, and any exception it throws is ignored.
		        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        } catch (Exception e) { }

			return;
		}		
		
        ServiceCallback searchCallback = new ServiceCallback() {
            // API 검색 요청에 대한 callback
            @Override
            public void onReturn(Context context, Object _result) {
                ValueObject result = (ValueObject) _result;
                // The reply is stored in searchResult before any check, so even a reply rejected
                // below replaces this field while the visible list stays unchanged.
                searchResult = result;

                // A lone row whose value read here is empty counts as no results: a toast shows,
                // and the previous list and mode are kept.
                if(searchResult.size() == 1){
                    String prd_cd = searchResult.getRowAsVo(0).getString(0, "prd_cd");
                    if(!TextUtils.isEmpty(prd_cd)){
                        Log.d("", prd_cd);
                    }else{
                        Toast.makeText(StoreProductSearchActivity.this,  "검색 결과가 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }    

                // Otherwise the results go into productAdapter, which is swapped into the list.
                // searchMode then flips so that later taps open product details instead of
                // searching again.
                productAdapter.items = searchResult;
                productAdapter.notifyDataSetChanged();
                resultList.setAdapter(productAdapter);
                searchMode = MODE_SEARCH_PRODUCT;   
                
                Context appContext = getApplicationContext();
	            EditText editText = keywordInput;
                try {        
	                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) { }
	            
                
            }
            @Override
            public void onError(Context context, Throwable exception) {
                super.onError(context, exception);
                Log.e(StoreProductSearchActivity.class.getSimpleName(), "onError: " + exception.toString());
            }
        };	    
        
        ApiServices svc = new ApiServices(this);
        // The keyword goes as the last argument after the fixed service, method and session
        // strings, and the reply arrives in searchCallback.
        svc.invoke(this, false, searchCallback, "cpp.str", "searchProduct", "::sessionInfo::", keyword);
        
	}
	
}
