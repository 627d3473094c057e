/*
 * Lists transfer schemes for a ListView, one row per BusChangeScheme, showing its lines and a
 * summary of transfers and stations. Rows are recycled through convertView, and the list given to
 * the constructor is read directly on every call.
 */
package com.belmedor.fushunxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.info.BusChangeScheme;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 换乘方案adapter
 */
public class BusChangeAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private List<BusChangeScheme> list;

	/** list 为null时显示空列表 */
	public BusChangeAdapter(List<BusChangeScheme> list, Context context) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.list = list != null ? list : new ArrayList<BusChangeScheme>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The second text is built from two counts. With 0 transfers and 8 stations it reads "直达
	 * 共8站"; with 2 transfers it reads "换乘2次  共8站".
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_buschange, null);
		}
		BusChangeScheme scheme = list.get(position);
		((TextView) convertView.findViewById(R.id.textView1)).setText(scheme.getLines());
		((TextView) convertView.findViewById(R.id.textView2)).setText(
				(scheme.getTransfers() == 0 ? "直达" : "换乘" + scheme.getTransfers() + "次")
						+ "  共" + scheme.getStations() + "站");
		return convertView;
	}
}
