/*
 * Binds the stored get-off alarms to list rows. Each row shows the station name, its distance from
 * AppContext.geoPoint, an on/off switch, the reminder distance and a delete action. Toggling,
 * choosing a distance and deleting each write to FinalDb and then send a start request for
 * ALARM_GETOFF_SERVICE_ACTION, limited to this package. Deleting removes the entry from the list
 * passed in by the activity. When that list becomes empty, the activity's updateUI is called.
 */
package com.belmedor.fushunxing.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.belmedor.fushunxing.AppContext;
import com.belmedor.fushunxing.activity.AlarmGetoffActivity;
import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.base.BaseDialog;
import com.belmedor.fushunxing.dialog.SimpleListDialog;
import com.belmedor.fushunxing.info.AlarmGetoffInfo;
import com.belmedor.fushunxing.util.Constants;
import com.belmedor.fushunxing.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class AlarmGetoffAdapter extends BaseAdapter {

	/**
	 * Holds the ViewHolder of the row bound most recently; getView overwrites it on every call.
	 */
	ViewHolder holder = null;
	/**
	 * Reminder-distance choices shown in the dialog; rebuilt on every getView.
	 */
	List<String> datas;
	List<AlarmGetoffInfo> data;
	AlarmGetoffActivity context;
	LocationManager locManager;
	LocationListener locationListener;
	NetworkInfo netCheck;
	FinalDb fd;
	LayoutInflater inflater;

	public AlarmGetoffAdapter(List<AlarmGetoffInfo> alarmInfoList,
			AlarmGetoffActivity context) {
		this.data = alarmInfoList;
		this.context = context;
		fd = FinalDb.create(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		locManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the AlarmGetoffInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_alarmgetoff, null);
			holder = new ViewHolder();
			holder.tvOption = (TextView) convertView
					.findViewById(R.id.tv_option);
			holder.btnSwitch = (SwitchButton) convertView
					.findViewById(R.id.btn_switch);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tv_distance_select_layout = (LinearLayout) convertView
					.findViewById(R.id.tv_distance_select_layout);
			holder.tv_distance_select = (TextView) convertView
					.findViewById(R.id.tv_distance_select);

			holder.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvOption.setText(data.get(position).getStationName());
		// Coordinates are stored as strings, so a malformed value throws NumberFormatException
		// while the row is being bound.
		double lat = Double.parseDouble(data.get(position).getLat());
		double lng = Double.parseDouble(data.get(position).getLng());
		//坐标转换
		GeoPoint mGeoPoint = new GeoPoint((int) (lat * 1.0E6),(int) (lng * 1.0E6));
		GeoPoint targetPoint = CoordinateConvert.fromWgs84ToBaidu(mGeoPoint);

		if (AppContext.geoPoint != null) {
			// The distance in metres is cut at the decimal point, not rounded, so 1234.78 shows as
			// "距离:1234米".
			String distance = DistanceUtil.getDistance(targetPoint,
					AppContext.geoPoint)
					+ "";
			holder.tv_distance.setText("距离:"
					+ distance.substring(0, distance.indexOf(".")) + "米");
		} else
			holder.tv_distance.setText("距离:获取失败");

		// The switch state is stored as a string, and anything other than exactly "true" shows as
		// off.
		if (data.get(position).getAlarmSwitch().equals("true")) {
			holder.btnSwitch.setCheck(true);
		} else {
			holder.btnSwitch.setCheck(false);
		}
		holder.btnSwitch
				.SetOnChangedListener(new SwitchButton.OnChangedListener() {
					@Override
					public void OnChanged(boolean CheckState) {
						// Stores "true" or "false", the same form tested when the row is bound.
						data.get(position).setAlarmSwitch(
								CheckState + "");
						fd.update(data.get(position));
						context.startService(new Intent(
								Constants.ALARM_GETOFF_SERVICE_ACTION).setPackage(context.getPackageName()));
						Toast.makeText(context,
								CheckState ? "开启闹铃" : "关闭闹铃",
								Toast.LENGTH_SHORT).show();
					}
				});

		// Labels end in "米"; the listener strips that unit before saving the number.
		datas = new ArrayList<String>();
		datas.add("500米");
		datas.add("1000米");
		datas.add("1500米");
		datas.add("2000米");
		datas.add("2500米");

		holder.tv_distance_select.setText("提醒距离: "
				+ data.get(position).getDistance() + "米");
		holder.tv_distance_select_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SimpleListDialog mDialog = new SimpleListDialog(context);
						mDialog.setTitle("设定提醒距离");
						mDialog.setTitleLineVisibility(View.GONE);
						mDialog.setAdapter(new SimpleListDialogAdapter(context,
								datas));
						mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
							@Override
							public void onItemClick(int index) {
								holder.tv_distance_select.setText("提醒距离: "
										+ datas.get(index));
								AlarmGetoffInfo ai = data.get(position);
								// For example "1500米" is saved as distance "1500", which the row
								// later shows as "提醒距离: 1500米".
								ai.setDistance(datas.get(index).replace("米", ""));
								fd.update(ai);
								// Rebinding rewrites every label from the stored distances.
								notifyDataSetChanged();
								context.startService(new Intent(
										Constants.ALARM_GETOFF_SERVICE_ACTION).setPackage(context.getPackageName()));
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
								// Deletes the database record before removing the list entry at
								// the position captured when the row was bound.
								// notifyDataSetChanged then rebinds the rows with fresh positions.
								fd.delete(data.get(position));
								data.remove(position);
								notifyDataSetChanged();
								context.startService(new Intent(
										Constants.ALARM_GETOFF_SERVICE_ACTION).setPackage(context.getPackageName()));
								// An emptied list is handed back to the activity through updateUI.
								if(data.size()<1)
									context.updateUI();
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
		TextView tv_distance;
		TextView tv_distance_select;
		TextView tv_delete;
		LinearLayout tv_distance_select_layout;
		SwitchButton btnSwitch;
	}
}
