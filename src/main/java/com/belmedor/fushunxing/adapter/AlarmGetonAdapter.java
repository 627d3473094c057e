/*
 * Binds get-on alarms to list rows. The list is taken once, at construction, from the
 * AlarmGetonService alarm manager. Each row shows the station, line and direction, an on/off
 * switch, the advance-station count, a time range and a delete action. Switching goes through
 * resumeAlarm or stopAlarm, and deleting through removeAlarm. The count and time range are written
 * straight to FinalDb. The context must be an AlarmGetonActivity, because deleting casts it to
 * call updateUI.
 */
package com.belmedor.fushunxing.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.fushunxing.activity.AlarmGetonActivity;
import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.base.BaseDialog;
import com.belmedor.fushunxing.dialog.SimpleListDialog;
import com.belmedor.fushunxing.dialog.TimeRangeDialog;
import com.belmedor.fushunxing.info.AlarmGetonInfo;
import com.belmedor.fushunxing.service.AlarmGetonService;
import com.belmedor.fushunxing.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * Shows get-on alarms held by AlarmGetonService's manager. Switching and deleting go through the
 * manager; advance stations and time range are saved with FinalDb, as in the get-off list.
 */
public class AlarmGetonAdapter extends BaseAdapter {

	/**
	 * Holds the ViewHolder of the row bound most recently; getView overwrites it on every call.
	 */
	ViewHolder holder = null;
	List<String> datas;
	List<AlarmGetonInfo> data;
	Context context;
	LayoutInflater inflater;

	public AlarmGetonAdapter(Context context) {
		// The adapter keeps this list object and never fetches it again; getCount and the delete
		// check both read it.
		this.data = AlarmGetonService.getAlarmManager(context).getAlarmGetonInfos();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list from the manager shows as zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_alarmgeton, null);
			holder = new ViewHolder();
			holder.tvOption = (TextView) convertView
					.findViewById(R.id.tv_option);
			holder.btnSwitch = (SwitchButton) convertView
					.findViewById(R.id.btn_switch);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tv_stationcount_select_layout = (LinearLayout) convertView
					.findViewById(R.id.tv_stationcount_select_layout);
			holder.tv_stationcount_select = (TextView) convertView
					.findViewById(R.id.tv_stationcount_select);
			
			holder.tv_time_select_layout = (LinearLayout) convertView
					.findViewById(R.id.tv_time_select_layout);
			holder.tv_time_select = (TextView) convertView
					.findViewById(R.id.tv_time_select);
			
			holder.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvOption.setText(data.get(position).getStationName());
		// The second line shows the line name and the direction of travel.
		holder.tv_distance.setText(data.get(position).getLineName()+"  开往:"+data.get(position).getOrientationInfo());

		// Unlike get-off alarms, the switch state here is a boolean.
		if (data.get(position).getAlarmSwitch()) {
			holder.btnSwitch.setCheck(true);
		} else {
			holder.btnSwitch.setCheck(false);
		}
		holder.btnSwitch
				.SetOnChangedListener(new SwitchButton.OnChangedListener() {
					@Override
					public void OnChanged(boolean CheckState) {
						// The flag is set on the object before the manager call receives it.
						data.get(position).setAlarmSwitch(
								CheckState);
						if(CheckState)
							AlarmGetonService.getAlarmManager(context).resumeAlarm(data.get(position));
						else
							AlarmGetonService.getAlarmManager(context).stopAlarm(data.get(position));
						Toast.makeText(context,
								CheckState ? "开启闹铃" : "关闭闹铃",
								Toast.LENGTH_SHORT).show();
					}
				});

		// Advance-reminder choices of one to five stations.
		datas = new ArrayList<String>();
		datas.add("1站");
		datas.add("2站");
		datas.add("3站");
		datas.add("4站");
		datas.add("5站");

		holder.tv_stationcount_select.setText("提前提醒:"
				+ data.get(position).getStationCount() + "站");
		holder.tv_stationcount_select_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SimpleListDialog mDialog = new SimpleListDialog(context);
						mDialog.setTitle("设定提前提醒");
						mDialog.setTitleLineVisibility(View.GONE);
						mDialog.setAdapter(new SimpleListDialogAdapter(context,
								datas));
						mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
							@Override
							public void onItemClick(int index) {
								AlarmGetonInfo ai = data.get(position);
								// For example "3站" becomes stationCount 3, which the row shows as
								// "提前提醒:3站".
								ai.setStationCount(Integer.parseInt(datas.get(index).replace(
										"站", "")));
								FinalDb.create(context).update(ai);
								notifyDataSetChanged();
							}
						});
						mDialog.show();
					}
				});

		// The start and end times are shown exactly as stored strings, joined by "-".
		holder.tv_time_select.setText("时间:"
				+ data.get(position).getStartTime() + "-"
				+ data.get(position).getEndTime());
		holder.tv_time_select_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TimeRangeDialog mDialog = new TimeRangeDialog(context);
						mDialog.setTitle("设置时间段");
						// The dialog opens with the current range. On confirm, both ends are
						// replaced and saved, and the rows are rebound.
						mDialog.setValues(data.get(position).getStartTime(),data.get(position).getEndTime());
						mDialog.setOnConfirmListener(new TimeRangeDialog.OnConfirmListener() {
							@Override
							public void onConfirmClick(String minValue,
									String maxValue) {
								data.get(position).setStartTime(minValue);
								data.get(position).setEndTime(maxValue);
								FinalDb.create(context).update(data.get(position));
								notifyDataSetChanged();
							}
						});
						mDialog.show();
					}
				});

		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseDialog dialog = BaseDialog.getDialog(context, "提示",
						"是否删除此闹铃?", "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Removal goes through the manager only; this adapter issues no
								// FinalDb delete.
								AlarmGetonService.getAlarmManager(context).removeAlarm(data.get(position));
								notifyDataSetChanged();
								// The size is read from the list taken at construction. When it is
								// empty, the activity is told to update, which needs the cast
								// context to be an AlarmGetonActivity.
								if(data.size()<1)
									((AlarmGetonActivity)context).updateUI();
							}
						}, "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView tvOption;
		TextView tv_stationcount_select;
		LinearLayout tv_stationcount_select_layout;
		TextView tv_distance;
		LinearLayout tv_time_select_layout;
		TextView tv_time_select;
		TextView tv_delete;
		SwitchButton btnSwitch;
	}
}
