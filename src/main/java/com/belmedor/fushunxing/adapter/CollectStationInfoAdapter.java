/*
 * Shows favourite stations in the shared favourites row layout. The station name goes on the first
 * line and the lines passing it, prefixed "途经线路:", go on the second. It reads the given list
 * directly and recycles rows through convertView.
 */
package com.belmedor.fushunxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.info.CollectStationInfo;

import java.util.List;

/**
 * @Description: 站点收藏adapter
 */
public class CollectStationInfoAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private List<CollectStationInfo> list;

	public CollectStationInfoAdapter(List<CollectStationInfo> list, Context context) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_collectinfo, null);
		}
		((TextView) convertView.findViewById(R.id.textView1)).setText(list.get(position).getStationName());
		((TextView) convertView.findViewById(R.id.textView2)).setText("途经线路:" + list.get(position).getPassLines());
		return convertView;
	}
}
