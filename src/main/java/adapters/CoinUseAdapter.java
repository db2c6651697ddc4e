/*
 * Feeds a list of point-spending records from a ValueObject to a list view, with one recycled row
 * per position. Each row shows a product image loaded by prd_cd through the ImageLoader, a
 * transaction time from the tr_dt millisecond value, the prd_nm text, and the pnt_amt amount with
 * the point unit. Rows without prd_cd show only the name. Child views are found through ViewCache,
 * which keeps them in the row view's tag.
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
import java.text.SimpleDateFormat;
import java.util.Date;

public class CoinUseAdapter extends BaseAdapter {
	
	public Context context = null;
	public ImageLoader imageLoader = null;
	public ValueObject items = new ValueObject();
	/**
	 * Uses a 12-hour clock with an AM/PM marker; month, day, hour and minute are not zero-padded.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy"+"년 "+"M"+"월 "+"d"+"일 "+"a"+" "+"h"+"시 "+"m"+"분");
	public String pointUnit = "";
	/**
	 * Shared by every row: 5000.0 prints as 5,000, with no decimal part.
	 */
	public DecimalFormat amountFormat = new DecimalFormat("###,###");
	public CoinUseAdapter(Context ad_context, ImageLoader ad_imageLoader) {

		this.context = ad_context;
		this.imageLoader = ad_imageLoader;
		// The unit is appended directly to the formatted amount, with no space between them.
		this.pointUnit = "포인트";
				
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
		// Ids are positions and change when items changes.
		return position;
	}

	@Override
	public View getView(int position, View ad_convertView, ViewGroup parent) {

		if(ad_convertView==null){
			ad_convertView = LayoutInflater.from(this.context).inflate(R.layout.com_tnk_cpp_more_coin_use_list_item_layout, parent, false);
		}
		
		ImageView ad_itemIcon = (ImageView)ViewCache.findView(ad_convertView, R.id.more_coin_use_list_item_image);
		TextView ad_itemTitle1 = (TextView)ViewCache.findView(ad_convertView, R.id.more_coin_use_list_item_title1);
		TextView ad_itemTitle2 = (TextView)ViewCache.findView(ad_convertView, R.id.more_coin_use_list_item_title2);
		TextView ad_itemTitle3 = (TextView)ViewCache.findView(ad_convertView, R.id.more_coin_use_list_item_title3);
		
		String productCode = items.getString(position, "prd_cd");
		// Rows without prd_cd hide the time and amount labels and collapse them to zero height;
		// rows with prd_cd show them again, as a recycled view may come from such a row.
		if(productCode!=null){
			ad_itemTitle1.setVisibility(View.VISIBLE);
			ad_itemTitle1.setMaxHeight(Integer.MAX_VALUE);
			ad_itemTitle3.setVisibility(View.VISIBLE);
			ad_itemTitle3.setMaxHeight(Integer.MAX_VALUE);
			this.imageLoader.displayImage(ad_itemIcon, productCode, 0, 0);
			Date transAuthDate = new Date(items.getLong(position, "tr_dt"));
			ad_itemTitle1.setText(dateFormat.format(transAuthDate));
			ad_itemTitle2.setText(items.getString(position, "prd_nm"));
			ad_itemTitle3.setText(amountFormat.format(items.getDouble(position, "pnt_amt"))+pointUnit);
		}else{
			ad_itemTitle1.setVisibility(View.INVISIBLE);
			ad_itemTitle1.setHeight(0);
			ad_itemTitle3.setVisibility(View.INVISIBLE);
			ad_itemTitle3.setHeight(0);
			ad_itemTitle2.setText(items.getString(position, "prd_nm"));
		}
		
		return ad_convertView;
	}

	public static class ViewCache {
		/**
		 * Uses the same tag-based cache as the other adapters: one SparseArray per row view maps
		 * ids to children. Each id is therefore looked up once per recycled view, and the view's
		 * tag is reserved for this cache.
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
