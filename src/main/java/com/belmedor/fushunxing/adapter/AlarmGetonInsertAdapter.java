/*
 * Lists AlarmGetonInfo stations so the user can pick one for a boarding alarm. Tapping a row
 * checks the local FinalDb for an alarm with the same station id and line. If one exists, a toast
 * says the station is already added. Otherwise the record goes to AlarmGetonService, a success
 * toast is shown and the host activity finishes shortly after.
 */
package com.belmedor.fushunxing.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.info.AlarmGetonInfo;
import com.belmedor.fushunxing.service.AlarmGetonService;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

public class AlarmGetonInsertAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private ArrayList<AlarmGetonInfo> list;
	Activity context;

	public AlarmGetonInsertAdapter(ArrayList<AlarmGetonInfo> alarmInfos, Activity context) {
		this.context = context;
		setList(alarmInfos);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null list is replaced by an empty one, so getCount returns 0 instead of failing.
	 */
	private void setList(ArrayList<AlarmGetonInfo> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<AlarmGetonInfo>();
		}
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
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_alarm_insert, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) view
					.findViewById(R.id.textView1);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.tvTitle.setText(list.get(position).getStationName() );
		// The listener is attached again on every bind and captures this position, so a recycled
		// row acts on the item it currently shows.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlarmGetonInfo alarmInfo = list.get(position);
				if(isSaved(alarmInfo)){
					Toast.makeText(context,"此站点已添加" , Toast.LENGTH_LONG)
					.show();
				}else{
					AlarmGetonService.getAlarmManager(context).addNewAlarm(alarmInfo);
					Toast.makeText(context,"添加闹铃成功" , Toast.LENGTH_LONG)
					.show();
					// Only after a successful add, the activity is finished 100 ms later through a
					// Handler on the current thread.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							context.finish();
						}
					}, 100);
				}
			}

			// Treats the station as saved when a record with its station id exists and both line
			// names match after every 路 is removed, so 12路 and 12 count as the same line.
			private boolean isSaved(AlarmGetonInfo alarmInfo) {
				FinalDb db=  FinalDb.create(context);
				AlarmGetonInfo aa=db.findById(alarmInfo.getStationId(), AlarmGetonInfo.class);
				if(aa!=null&&aa.getLineName().replace("路", "").equals(alarmInfo.getLineName().replace("路", ""))){
					return true;
				}
				return false;
			}
		});
		return view;
	}

	class ViewHolder {
		TextView tvTitle;
	}

}
