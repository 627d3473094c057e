/*
 * Lists the stations of one LineInfo so the user can pick a stop to wait for buses at. A tap
 * builds a BusWaitInfo from the line and the tapped station and saves it through BusWaitDB unless
 * it is already saved. After saving, it broadcasts Constants.updateBroadcast tagged with
 * busWaitFragment and finishes the activity 100 ms later.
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
import com.belmedor.fushunxing.info.BusWaitInfo;
import com.belmedor.fushunxing.info.LineInfo;
import com.belmedor.fushunxing.info.LineStationInfo;
import com.belmedor.fushunxing.util.BusWaitDB;
import com.belmedor.fushunxing.util.Constants;

/**
 * @Description: 添加接车站点adapter
 */

public class BusWaitAddAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private LineInfo lineInfo;
	Activity context;
	private String linename;

	/**
	 * lineInfo must be non-null and have a station list before the list is shown, because getCount
	 * and getView read lineInfo.getStations() directly.
	 */
	public BusWaitAddAdapter(LineInfo lineInfo, String linename, Activity context) {
		this.linename = linename;
		this.context = context;
		this.lineInfo = lineInfo;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the line whose stations are listed and redraws the rows; the linename given to the
	 * constructor is kept.
	 */
	public void setLineInfo(LineInfo lineInfo) {
		this.lineInfo = lineInfo;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lineInfo.getStations().size();
	}

	@Override
	public Object getItem(int position) {
		return lineInfo.getStations().get(position);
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
			view = inflater.inflate(R.layout.adapter_buswait_add, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) view.findViewById(R.id.textView);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.tvTitle.setText( lineInfo.getStations().get(position).getStationName() );
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				BusWaitInfo busWaitInfo=new BusWaitInfo();
				busWaitInfo.setIsUpDown(lineInfo.getIsUpDown());
				busWaitInfo.setLinename(linename);
				busWaitInfo.setStationName(lineInfo.getStations().get(position).getStationName());
				// Station numbers are 1-based: the first row, position 0, is saved as station 1.
				busWaitInfo.setStationNum(position+1);
				// The record stores the line's full station list and map points, not just the
				// chosen station.
				busWaitInfo.setLineStationInfos(lineInfo.getStations());
				busWaitInfo.setLatInfos(lineInfo.getPoints());
				BusWaitDB busWaitDB=new BusWaitDB(context);
				// An already saved record only shows a short toast; nothing is written, broadcast
				// or finished.
				if (busWaitDB.isSaved(busWaitInfo)) {
					Toast.makeText(context, "已添加", Toast.LENGTH_SHORT).show();
				}else{
					// The record is saved before the broadcast is sent, so a receiver that reloads
					// from BusWaitDB on this broadcast already sees it.
					busWaitDB.save(busWaitInfo);
					Toast.makeText(context, "添加站点成功", Toast.LENGTH_SHORT ).show();
					//发送广播
					Intent it = new Intent(Constants.updateBroadcast) ;
					it.putExtra("fragmenttag", "busWaitFragment") ;
					context.sendBroadcast( it ) ;
					
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							context.finish();
						}
					}, 100);
				}
			}

		});
		return view;
	}

	class ViewHolder {
		TextView tvTitle;
	}

}
