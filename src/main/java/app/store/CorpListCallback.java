package app.store;

import android.content.Context;

import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.cpp.scene.store.StoreProductSearchActivity;
import com.tnkfactory.framework.vo.ValueObject;

/**
 * Puts the company list into the activity's adapter and refreshes the list.
 */
public class CorpListCallback extends ServiceCallback {

	public final StoreProductSearchActivity activity;
	
	public CorpListCallback(StoreProductSearchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReturn(Context context, Object result) {
		// The activity and the adapter share the same result object.
		this.activity.corpList = (ValueObject)result;
		this.activity.corpAdapter.items = this.activity.corpList;
		this.activity.corpAdapter.notifyDataSetChanged();
		// The adapter is set again on every reply, so the list shows company rows even if another
		// adapter was attached in between.
		this.activity.resultList.setAdapter(this.activity.corpAdapter);
		// Resets searchMode to the corp-list mode after the results are shown.
		this.activity.searchMode = StoreProductSearchActivity.MODE_SEARCH_CORP_LIST;
		
	}

}
