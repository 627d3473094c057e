/*
 * Shows a plain list of strings, one per row, for the stations of a line or the lines through a
 * station. Each row's text is the string itself, and rows are recycled through convertView. The
 * list is read live, so callers change it and then call notifyDataSetChanged.
 */
package com.belmedor.fushunxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.fushunxing.activity.R;

import java.util.List;

/**
 * @Description: 线路的站点或站点的线路列表adapter
 */
public class LineAndStationResultAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private List<String> list;

	public LineAndStationResultAdapter(Context context, List<String> list) {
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
			convertView = inflater.inflate(R.layout.adapter_lineandstation_result, null);
		}
		((TextView) convertView.findViewById(R.id.textView1)).setText(list.get(position));
		return convertView;
	}
}
