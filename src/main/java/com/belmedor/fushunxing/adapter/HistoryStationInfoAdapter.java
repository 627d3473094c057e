/*
 * Lists saved station searches from FinalDb and lets the user open, delete or clear them. load
 * rebuilds the list from the database and trims it, and update reloads and redraws. Both the
 * per-row delete and the clear-all row write to the database before the view changes. Every
 * getView inflates a fresh row, because the clear row and the station rows use different layouts,
 * so convertView is never reused.
 */
package com.belmedor.fushunxing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.activity.StationResultActivity;
import com.belmedor.fushunxing.info.HistoryStationInfo;
import com.belmedor.fushunxing.info.StationInfo;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * Shows saved station searches with the last stored record first, followed by one clear-all row
 * (as HistoryLineInfoAdapter).
 */
public class HistoryStationInfoAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private List<HistoryStationInfo> list;
	private Context context;
	/**
	 * Created once and shared by load and all the click handlers.
	 */
	private FinalDb finalDb;

	public HistoryStationInfoAdapter(Context context) {
		this.context = context;
		finalDb = FinalDb.create(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		load();
	}

	/** 最新的在前, 最多保留5条 */
	private void load() {
		// When six records are found, the reversed list ends with the oldest one, which is deleted
		// from the database and the list, leaving five. Each call removes at most one record.
		list = finalDb.findAll(HistoryStationInfo.class);
		Collections.reverse(list);
		if (list.size() > 5) {
			finalDb.delete(list.get(list.size() - 1));
			list.remove(list.size() - 1);
		}
	}

	@Override
	public int getCount() {
		// With 3 records getCount is 4 and position 3 is the clear row. With no records it is 0,
		// so an empty history shows no clear row.
		return list.size() > 0 ? list.size() + 1 : 0;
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
		View view;
		// 最后一行为清空按钮
		if (position == list.size()) {
			view = inflater.inflate(R.layout.clear_view, null);
			// Deletes every listed record and then calls update, which reloads the now empty
			// table; getCount then returns 0 and the list shows nothing.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (HistoryStationInfo hisinfo : list) {
						finalDb.delete(hisinfo);
					}
					update();
				}
			});
		} else {
			view = inflater.inflate(R.layout.adapter_historyinfo, null);
			((TextView) view.findViewById(R.id.textView1)).setText(list.get(position).getStationName());
			view.findViewById(R.id.textView2).setVisibility(View.GONE);
			((ImageView) view.findViewById(R.id.imageView_delete)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the record from both the database and the in-memory list, then
					// redraws without a reload because the two already match. Later positions
					// shift down by one, and the redraw binds them again.
					finalDb.delete(list.get(position));
					list.remove(position);
					notifyDataSetChanged();
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies the history fields into a StationInfo and sends it as JSON under
					// "stationinfo". Note that passLines is copied through setPassLine.
					HistoryStationInfo histinfo = list.get(position);
					StationInfo stationInfo = new StationInfo();
					stationInfo.setStationId(histinfo.getStationId());
					stationInfo.setStationName(histinfo.getStationName());
					stationInfo.setPassLine(histinfo.getPassLines());
					stationInfo.setLat(histinfo.getLat());
					stationInfo.setLng(histinfo.getLng());
					Intent it = new Intent(context, StationResultActivity.class);
					it.putExtra("stationinfo", new Gson().toJson(stationInfo));
					context.startActivity(it);
				}
			});
		}
		return view;
	}

	/**
	 * Lets outside code reload from the database after the table changes; it also applies the trim
	 * in load again.
	 */
	public void update() {
		load();
		notifyDataSetChanged();
	}
}
