/*
 * Backs a list with one TextView row per entry of the shared ValueObject, showing that entry's
 * "corp_nm" value. Recycled rows are reused with only their text replaced, and an item's id is
 * simply its position.
 */
package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * Row adapter for the company list of the product search: one company name a row.
 */
public class SearchResultAdapter extends BaseAdapter {

	public ValueObject items = new ValueObject();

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
		return position;
	}

	@Override
	public View getView(int position, View ad_convertView, ViewGroup parent) {
		TextView corpName = (TextView) ad_convertView;
		// The cast above holds because this method only ever creates TextViews. Size and padding
		// are set once at creation and carry over when a row is reused.
		if (corpName == null) {
			corpName = new TextView(parent.getContext());
			corpName.setTextSize(16);
			corpName.setPadding(40, 30, 40, 30);
		}
		corpName.setText(items.getString(position, "corp_nm"));
		return corpName;
	}
}
