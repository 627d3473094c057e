/*
 * Draws one bus line as a vertical list of numbered stations for the waiting screen. It marks the
 * station the user waits at, detour ranges from RaoXing records and live bus icons from BusState
 * records. The activity supplies data through setList, setRaoxingList and setBusStateList, and
 * each of them triggers a redraw. busWaitInfo is shared with the activity and is changed in place
 * when the user taps a station; the activity is then asked to fetch bus states again. getView
 * first resets the per-row style, then layers detour marks, the selected-station highlight and bus
 * icons on top, so the order of these steps decides which look wins.
 */
package com.belmedor.fushunxing.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.fushunxing.activity.BusWaitResultActivity;
import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.info.BusState;
import com.belmedor.fushunxing.info.BusWaitInfo;
import com.belmedor.fushunxing.info.LineStationInfo;
import com.belmedor.fushunxing.info.RaoXing;
import com.belmedor.fushunxing.info.SpecialLineInfo;
import com.belmedor.fushunxing.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 站点接车详情adapter
 */
@SuppressLint("NewApi")
public class BusWaitResultAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/** 线路站点信息 */
	private List<LineStationInfo> list;
	/** 车辆信息 */
	private List<BusState> busStateList = new ArrayList<BusState>();
	/** 绕行站点信息 */
	private List<RaoXing> raoxingzhandianList = new ArrayList<RaoXing>();
	/** 线路名 */
	private String lineName = "";
	/**
	 * Typed as the concrete activity because a station tap calls its getBusState.
	 */
	private BusWaitResultActivity context;
	private BusWaitInfo busWaitInfo;

	/**
	 * 
	 * @param list
	 *            线路站点列表
	 * @param busWaitInfo
	 *            线路的基本信息,包括:接车路线,站点,站点号,上下行信息
	 * @param context
	 *            上下文
	 */
	public BusWaitResultAdapter(List<LineStationInfo> list,
			BusWaitInfo busWaitInfo, BusWaitResultActivity context) {
		this.context = context;
		this.busWaitInfo = busWaitInfo;
		setList(list);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null list becomes empty, which gives zero rows; it is public so the activity can replace
	 * the stations later.
	 */
	public void setList(List<LineStationInfo> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<LineStationInfo>();
		}
		notifyDataSetChanged();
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
			view = inflater.inflate(R.layout.adapter_buswaitresult, null);
			holder = new ViewHolder();
			holder.stationName = (TextView) view.findViewById(R.id.station_name);
			holder.stationNo = (TextView) view.findViewById(R.id.station_no);
			holder.shixian = (ImageView) view.findViewById(R.id.shixian);
			holder.linearLayout = (LinearLayout) view.findViewById(R.id.linnerlayout);
			holder.linner_onstation = (LinearLayout) view.findViewById(R.id.linner_onstation);
			// 绕行路线中站点的虚线
			holder.xuxian_raoxing = (ImageView) view.findViewById(R.id.xuxian_raoxing);
			// 绕行开始和终点站的图标显示
			holder.xuxian_raoxing_startorend = (ImageView) view.findViewById(R.id.xuxian_raoxing_startorend);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// 最后一个站不显示实线
		holder.shixian.setVisibility((list.size() == (position + 1)) ? View.INVISIBLE : View.VISIBLE);
		holder.stationName.setText( list.get(position).getStationName() );
		// 站点号从1开始
		holder.stationNo.setText((position + 1) + "");
		// 每次都设置隐藏
		holder.xuxian_raoxing.setVisibility(View.INVISIBLE);
		holder.xuxian_raoxing_startorend.setVisibility(View.INVISIBLE);

		// 站点名默认为黑色
		holder.stationName.setTextColor( context.getResources().getColor(R.color.black) );
		// Color, size and the click handler are reset on each bind because rows are recycled, and
		// a detour or highlighted row would otherwise pass its look to another station.
		holder.stationName.setTextSize(16.0F);
		// Selecting a station stores its 1-based number and name in the shared busWaitInfo,
		// redraws so the highlight moves, and asks the activity to reload bus states for the new
		// station.
		holder.stationName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				busWaitInfo.setStationNum(position+1);
				busWaitInfo.setStationName( list.get(position).getStationName() );
				notifyDataSetChanged();
				context.getBusState();
			}

		});

		// 根据绕行信息显示虚线和绕行始末站
		for (final RaoXing raoXing : raoxingzhandianList) {

			// 绕行始末站
			if (position + 1 == raoXing.getStart_label_no()
					|| position + 1 == raoXing.getEnd_label_no()) {
				// Labels are 1-based and compared with position + 1. For a detour with start 3 and
				// end 5, labels 3 and 5 get the start/end icon, labels 3 and 4 get the dashed
				// line, and labels 3 to 5 get the (绕) suffix. A detour whose start equals its end
				// shows no icon.
				if (raoXing.getStart_label_no() != raoXing.getEnd_label_no()) {
					// 显示绕行始末站信息图标
					holder.xuxian_raoxing_startorend.setVisibility(View.VISIBLE);
				}
			}
			// 绕行站点
			if (position + 1 >= raoXing.getStart_label_no()
					&& position + 1 < raoXing.getEnd_label_no()) {
				// 显示绕行虚线
				holder.xuxian_raoxing.setVisibility(View.VISIBLE);
			}
			// 绕行全站看
			if (position + 1 >= raoXing.getStart_label_no()
					&& position + 1 <= raoXing.getEnd_label_no()) {
				holder.stationName.setText(list.get(position).getStationName()+ " (绕)");
				holder.stationName.setTextColor( context.getResources().getColor(R.color.dark_gray) );
				
				// Inside a detour range this replaces the selection listener set above, so tapping
				// shows the detour text in a dialog instead of choosing the station.
				holder.stationName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(context).setTitle("提示").setMessage(raoXing.getOff_line_string())
						.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
				});
			}
		}

		// Runs after the detour loop, so a selected station inside a detour still gets the
		// highlight color and 20 sp size over the gray.
		if (busWaitInfo.getStationNum() == (position + 1)) {
			// 当前站点名高亮显示
			holder.stationName.setTextColor( context.getResources().getColor(R.color.background_topbar) );
			holder.stationName.setTextSize(20.0F);
		}

		// Bus icons from an earlier bind are cleared before new ones are added; otherwise a
		// recycled row would keep stale buses.
		holder.linner_onstation.removeAllViews();
		holder.linearLayout.removeAllViews();
		// 当有车辆结果时开始显示
		if (busStateList != null && busStateList.size() > 0) {
			for (BusState busState : busStateList) {
				// 车辆状态位置为站点号-1
				// 站点号从1开始
				if (busState.getLastStation() - 1 == position) {
					View busview = null;
					// Icon choice: away == 2 shows a detour bus; otherwise isStation == 0 shows an
					// arrived bus; otherwise it shows a moving bus. A moving bus is labeled with
					// its factor only for lines in SpecialLineInfo.specialLine whose factor is not
					// -1.
					if (busState.getAway() == 2) {
						busview = ViewUtil.getView("绕行", context, 0, R.drawable.bus_raoxing,
								17.0);
					} else {
						if (busState.getIsStation() == 0) {
							busview = ViewUtil.getView("到站", context, 0,  R.drawable.bus_shushi,
									17.0);
						} else {
							// 只有常驻线路的才显示指数
							if (SpecialLineInfo.specialLine.contains(lineName.replace("路", ""))
									&& busState.getFactor() != -1) {
								// Factor bands: above 5 uses bus_shushi, above 2 up to 5 uses
								// bus_zhengchang, and 2 or less uses bus_baoman. For example, a
								// factor of 4 gives the label 指数:4 with bus_zhengchang.
								if (busState.getFactor() > 5) {
									busview = ViewUtil.getView("指数:" + busState.getFactor(), context, 0, R.drawable.bus_shushi,
											17.0);
								} else if (	busState.getFactor() <= 5 && busState.getFactor() > 2) {
									busview = ViewUtil.getView("指数:" + busState.getFactor(), context, 0, R.drawable.bus_zhengchang,
											17.0);
								} else if (busState.getFactor() <= 2) {
									busview = ViewUtil.getView("指数:" + busState.getFactor(), context, 0, R.drawable.bus_baoman,
											17.0);
								}
							} else {
								busview = ViewUtil.getView("", context, 0,  R.drawable.bus_shushi,
										17.0);
							}
						}
					}
					// 到站后的车辆状态显示在缩进的布局中
					if (busState.getIsStation() == 0) {
						// Placement depends only on isStation, so a detour bus with isStation 0
						// also goes into the indented layout.
						holder.linner_onstation.addView(busview);
					} else {
						holder.linearLayout.addView(busview);
					}
				}
			}
		}

		return view;
	}

	/**
	 * Stores the bus states and the line name used for the specialLine check, which compares names
	 * with 路 removed. A null list shows no buses.
	 */
	public void setBusStateList(List<BusState> busStateList, String lineName) {
		this.busStateList = busStateList;
		this.lineName = lineName;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the detour ranges and redraws, so the dashed lines and (绕) marks follow the new
	 * list.
	 */
	public void setRaoxingList(List<RaoXing> raoxingzhandianList) {
		this.raoxingzhandianList = raoxingzhandianList;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView stationName;
		TextView stationNo;
		LinearLayout linearLayout;
		LinearLayout linner_onstation;
		ImageView shixian;
		ImageView xuxian_raoxing;
		ImageView xuxian_raoxing_startorend;
	}

}
