/*
 * Shows nearby bus lines with the line name, its direction, the nearest station and the operating
 * hours. Rows use the ViewHolder pattern: the first inflate looks up the three text views and
 * stores them in the view's tag, and recycled rows read them back instead of searching again.
 */
package com.belmedor.fushunxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.info.NearLineInfo;

import java.util.List;

/**
 * @Description: 附近线路adapter
 */

public class NearLineAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private List<NearLineInfo> list ;
	private Context context ;

	/**
	 * The list is kept as given, so a null list fails on the first getCount.
	 */
	public NearLineAdapter(Context context , List<NearLineInfo> list) { 
		this.list = list ;
		this.context = context ;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// A recycled convertView always carries a ViewHolder tag, because this method creates
		// every row and tags each one.
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_buswait_near, null);
			holder = new ViewHolder();
			
			holder.tv_line = (TextView) view.findViewById(R.id.tv_line);
			holder.tv_lineinfo = (TextView) view.findViewById(R.id.tv_lineinfo);
			holder.tv_orientation = (TextView) view.findViewById(R.id.tv_orientation);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		holder.tv_line.setText(list.get(position).getLineName());
		// toStation, stationName and timeInfo must be non-null. Newlines are removed and the ends
		// trimmed, so "A\nB " shows as "AB".
		holder.tv_orientation.setText("(开往:"+list.get(position).getToStation().trim()+")");
		// For toStation " X " the direction reads "(开往:X)". The second text joins its two parts
		// with "|", as in "最近站点:S|运营时间:T".
		holder.tv_lineinfo.setText("最近站点:"+list.get(position).getStationName().replace("\n","").trim()+"|运营时间:"+list.get(position).getTimeInfo().replace("\n","").trim());
		
		return view;
	}

	/**
	 * Caches one row's three text views for as long as the row lives. It is an inner class, so
	 * each holder also keeps a reference to its adapter.
	 */
	class ViewHolder {
		TextView tv_line;
		TextView tv_lineinfo;
		public TextView tv_orientation;
	}

}
