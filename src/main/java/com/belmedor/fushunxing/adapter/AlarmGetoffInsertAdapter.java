/*
 * Lists candidate stations; tapping a row saves that AlarmGetoffInfo as a get-off alarm with
 * FinalDb. Saving is skipped when findById already returns a record for the station id. After a
 * save, the adapter sends a start request for ALARM_GETOFF_SERVICE_ACTION and closes the activity
 * shortly afterwards. A null list is replaced by an empty one, so the adapter can always be
 * queried.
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
import android.widget.Toast;

import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.info.AlarmGetoffInfo;
import com.belmedor.fushunxing.util.Constants;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

public class AlarmGetoffInsertAdapter extends BaseAdapter {

	Activity context;
	private ArrayList<AlarmGetoffInfo> list;
	LayoutInflater inflater;

	public AlarmGetoffInsertAdapter(ArrayList<AlarmGetoffInfo> list,
			Activity context) {
		this.context = context;
		setList(list);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * With null the adapter shows zero rows instead of failing in getCount.
	 */
	private void setList(ArrayList<AlarmGetoffInfo> list) {
		if (list != null)
			this.list = list;
		else
			this.list = new ArrayList<AlarmGetoffInfo>();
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_alarm_insert, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.textView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvTitle.setText(list.get(position).getStationName());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmGetoffInfo alarm = list.get(position);
				// A duplicate only shows a toast; nothing is written and the activity stays open.
				if (isSaved(alarm.getStationId())) {
					Toast.makeText(context, "此站点已添加", Toast.LENGTH_LONG).show();
				} else {
					FinalDb f = FinalDb.create(context);
					// Saves the list's own object, not a copy.
					f.save(alarm);
					context.startService(new Intent(
							Constants.ALARM_GETOFF_SERVICE_ACTION).setPackage(context.getPackageName()));
					Toast.makeText(context, "添加闹铃成功", Toast.LENGTH_LONG).show();
					// Finishing is posted 100 ms later on the main thread rather than done at
					// once, so the toast is queued first.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							context.finish();
						}
					}, 100);
				}
			}

			private boolean isSaved(String id) {
				FinalDb f = FinalDb.create(context);
				AlarmGetoffInfo mInfo = f.findById(id, AlarmGetoffInfo.class);
				if (mInfo != null)
					return true;
				else
					return false;
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
	}
}
