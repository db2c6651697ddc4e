/*
 * Lists store products from a ValueObject, with one recycled row per position. Each row shows an
 * image for prd_cd, requested through the ImageLoader together with updt_dt, the corp_nm and
 * prd_nm texts, and the pnt_amt price followed by the point unit. Rows are inflated only when no
 * view is recycled, and their children are found once per row view through ViewCache.
 */
package adapters;

import app.common.ImageLoader;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tnkfactory.framework.vo.ValueObject;
import com.tnkfactory.tnksoft.R;

import java.text.DecimalFormat;

public class StoreListAdapter extends BaseAdapter {
	
	public Context context = null;
	public ImageLoader imageLoader = null;
	public ValueObject items = new ValueObject();

	public StoreListAdapter(Context ad_context, ImageLoader ad_imageLoader) {
		this.context = ad_context;
		this.imageLoader = ad_imageLoader;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so they are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View ad_convertView, ViewGroup parent) {
		if(ad_convertView==null){
			LayoutInflater ad_inflater = LayoutInflater.from(this.context);
			ad_convertView = ad_inflater.inflate(R.layout.com_tnk_cpp_store_list_item_layout, parent, false);
		}
		
		ImageView ad_itemIcon = (ImageView)ViewCache.findView(ad_convertView, R.id.store_list_item_product_image);
		TextView ad_itemTitle1 = (TextView)ViewCache.findView(ad_convertView, R.id.store_list_item_corp_name);
		TextView ad_itemTitle2 = (TextView)ViewCache.findView(ad_convertView, R.id.store_list_item_product_name);
		TextView ad_itemTitle3 = (TextView)ViewCache.findView(ad_convertView, R.id.store_list_item_product_price);
		
		
		// Only the image view is checked for null; the texts are still filled without it.
		if(ad_itemIcon!=null){
			this.imageLoader.displayImage(ad_itemIcon, items.getString(position, "prd_cd"), items.getLong(position, "updt_dt"), 0);
		}
		ad_itemTitle1.setText(items.getString(position, "corp_nm"));
		ad_itemTitle2.setText(items.getString(position, "prd_nm"));

		// A new formatter is made for each row; 1500.0 prints as 1,500, with no decimal part.
		DecimalFormat formatter = new DecimalFormat("###,###");
		ad_itemTitle3.setText(formatter.format(items.getDouble(position, "pnt_amt"))+"포인트");
		
		return ad_convertView;
	}

	public static class ViewCache {
		/**
		 * Keeps a SparseArray of id to child in the row view's tag and creates it on first use;
		 * the tag is reserved for this cache.
		 */
		public static <T extends View> T findView(View ad_view, int ad_id) {
			@SuppressWarnings("unchecked")
			SparseArray<T> tag = (SparseArray<T>) ad_view.getTag();
			if (tag == null) {
				tag = new SparseArray<T>();
				ad_view.setTag(tag);
			}
			T child = tag.get(ad_id);
			if (child == null) {
				child = (T) ad_view.findViewById(ad_id);
				tag.put(ad_id, child);
			}
			return child;
		}
	}
}
