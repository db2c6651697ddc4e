/*
 * Feeds a list of earned-point records from a ValueObject to a list view. getView inflates a row
 * layout only when no recycled view is given and finds its four text views through ViewCache. It
 * then fills them from the row at the same position: two dates from the tr_dt and clck_dt
 * millisecond values, the ppi_title text, and a last label chosen by pay_statcd. The items, date
 * format and unit fields are public and are read on every getView call.
 */
package adapters;

import app.common.ImageLoader;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tnkfactory.framework.vo.ValueObject;
import com.tnkfactory.tnksoft.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CoinEarnAdapter extends BaseAdapter {

	public Context context = null;
	public ValueObject items = new ValueObject();
	/**
	 * Month and day are not zero-padded, so a single-digit month or day shows as one digit.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy"+"-"+"M"+"-"+"d");
	public String pointUnit = "포인트";
	public CoinEarnAdapter(Context ad_context, ImageLoader ad_imageLoader) {

		this.context = ad_context;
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
		// The position doubles as the id, so ids shift whenever items is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View ad_convertView, ViewGroup parent) {

		if(ad_convertView==null){
			ad_convertView = LayoutInflater.from(this.context).inflate(R.layout.com_tnk_cpp_more_coin_earn_list_item_layout, parent, false);
		}

		TextView ad_itemTitle1 = (TextView)ViewCache.findView(ad_convertView, R.id.more_coin_earn_list_item_title1);
		TextView saveDate = (TextView)ViewCache.findView(ad_convertView, R.id.save_date_tv);

		TextView ad_itemTitle2 = (TextView)ViewCache.findView(ad_convertView, R.id.more_coin_earn_list_item_title2);
		TextView ad_itemTitle3 = (TextView)ViewCache.findView(ad_convertView, R.id.more_coin_earn_list_item_title3);


		//포맷팅을 위해 long 타입값을 Date 객체 변경
		Date transAuthDate = new Date(items.getLong(position, "tr_dt"));
		ad_itemTitle1.setText("참여일 "+dateFormat.format(transAuthDate));
		Date savePointDate = new Date(items.getLong(position, "clck_dt"));
		saveDate.setText("적립일 "+dateFormat.format(savePointDate));

		ad_itemTitle2.setText(items.getString(position, "ppi_title"));
		//상태 코드 (P:구매, D:배송, C:구매취소)

		String status = items.getString(position, "pay_statcd");

		// P, D and C show a fixed status text in light grey; any other code, including null, shows
		// the pay_pnt amount instead.
		if("P".equals(status)){

			ad_itemTitle3.setText("구매 진행 중");
			ad_itemTitle3.setTextColor(context.getResources().getColor(R.color.color_light_grey));

		}else if("D".equals(status)){

			ad_itemTitle3.setText("배송완료");
			ad_itemTitle3.setTextColor(context.getResources().getColor(R.color.color_light_grey));

		}else if("C".equals(status)){

			ad_itemTitle3.setText("구매 취소");
			ad_itemTitle3.setTextColor(context.getResources().getColor(R.color.color_light_grey));
		}else{

			Log.e("테스트","적립한 코인: "+items.getDouble(position, "pay_pnt")+pointUnit);
			// Groups by thousands with no decimals: 12345.0 prints as 12,345 and 1234.6 rounds to
			// 1,235.
			DecimalFormat formatter = new DecimalFormat("###,###");
			// A recycled row may still carry the grey of a status row, so the colour is reset to
			// the title's colour list here.
			ad_itemTitle3.setTextColor(ad_itemTitle2.getTextColors());
			ad_itemTitle3.setText(formatter.format(items.getDouble(position, "pay_pnt"))+pointUnit);
		}

		return ad_convertView;
	}

	public static class ViewCache {
		/**
		 * Caches child views in a SparseArray kept in the row view's tag, so findViewById runs
		 * once per id per row view. The tag must not be used for anything else, because any other
		 * value there fails the cast. A null lookup is stored, but it is retried on the next call.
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
