/*
 * Shows nearby stations with their names and the lines passing them, using the ViewHolder pattern.
 * New rows look up the two text views once and keep them in the tag, and recycled rows reuse them.
 * The list is kept as given and read on every call.
 */
package com.belmedor.fushunxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.info.StationInfo;

import java.util.List;

/**
 * @Description: 附近站点adapter
 */
public class NearStationAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private List<StationInfo> list;

	public NearStationAdapter(Context context, List<StationInfo> list) {
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_near_station, null);
			holder = new ViewHolder();
			holder.tv_station = (TextView) view.findViewById(R.id.tv_station);
			holder.tv_stationinfo = (TextView) view.findViewById(R.id.tv_stationinfo);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Station "S" with pass lines "L" shows "S" above "途经线路:L".
		holder.tv_station.setText(list.get(position).getStationName());
		holder.tv_stationinfo.setText("途经线路:" + list.get(position).getPassLine());
		return view;
	}

	/**
	 * The tag payload for one row; it is valid only for views inflated from adapter_near_station
	 * in this adapter.
	 */
	class ViewHolder {
		TextView tv_station;
		TextView tv_stationinfo;
	}
}
