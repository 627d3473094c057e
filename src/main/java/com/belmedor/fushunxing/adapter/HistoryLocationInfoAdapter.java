/*
 * Reads every saved HistoryLocationInfo once at construction, reverses the order findAll returned,
 * and shows the place names. Tapping a row broadcasts the chosen name, with the start-or-end flag,
 * to the fragment tagged "busChangeFragment" and then finishes the hosting screen. Nothing reloads
 * the list later, so database changes made after construction are not shown.
 */
package com.belmedor.fushunxing.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.info.HistoryLocationInfo;
import com.belmedor.fushunxing.util.Constants;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * @Description: 换乘查询选过的地点 (最新的在前); 点击即选定起点或终点并关闭选择界面
 */
public class HistoryLocationInfoAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private List<HistoryLocationInfo> list;
	private Context context;
	/**
	 * Passed back untouched as the "startorend" extra, so the receiver knows which field the
	 * chosen name fills.
	 */
	private int startOrEnd;

	public HistoryLocationInfoAdapter(Context context, int startOrEnd) {
		this.context = context;
		this.startOrEnd = startOrEnd;
		list = FinalDb.create(context).findAll(HistoryLocationInfo.class);
		Collections.reverse(list);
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_buschoose, null);
		}
		((TextView) convertView.findViewById(R.id.textView1)).setText(list.get(position).getLocationName());
		// A new listener replaces the old one on every bind, so a recycled row always reports the
		// position it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Constants.updateBroadcast);
				intent.putExtra("fragmenttag", "busChangeFragment");
				intent.putExtra("startorend", startOrEnd);
				intent.putExtra("name", list.get(position).getLocationName());
				context.sendBroadcast(intent);
				// The finish is posted 100 ms later on the calling thread's Looper instead of
				// running at once after sendBroadcast. The cast fails unless the context given to
				// the constructor is an Activity.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						((Activity) context).finish();
					}
				}, 100);
			}
		});
		return convertView;
	}
}
