/*
 * Lists the saved waiting stops from BusWaitDB and lets the user open, delete or add one. Two
 * lists move in step: busWaitInfos holds the records and items holds their display strings in the
 * same order, so one row position indexes both. upDate rebuilds both lists and redraws. Opening a
 * stop sends its record as JSON under "data" to BusWaitResultActivity, and adding goes to
 * BusWaitAddActivity.
 */
package com.belmedor.fushunxing.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.belmedor.fushunxing.activity.BusWaitAddActivity;
import com.belmedor.fushunxing.activity.BusWaitResultActivity;
import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.base.BaseDialog;
import com.belmedor.fushunxing.info.BusWaitInfo;
import com.belmedor.fushunxing.util.BusWaitDB;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的候车
 */
public class BusWaitFragment extends Fragment {
	private Context context;
	private View rootView;
	private ListView listView;
	private Button btnAdd;
	/**
	 * upDate replaces this list wholesale; the click handlers only read it by position.
	 */
	private List<BusWaitInfo> busWaitInfos = new ArrayList<BusWaitInfo>();
	/**
	 * The adapter holds this exact list, so it is only cleared and refilled, never replaced.
	 */
	private List<String> items = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	public static BusWaitFragment newInstance(String str) {
		BusWaitFragment newFragment = new BusWaitFragment();
		Bundle bundle = new Bundle();
		bundle.putString("hello", str);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_buswait, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView_buswait);
		btnAdd = (Button) rootView.findViewById(R.id.btn_add);
		adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, items);
		listView.setAdapter(adapter);
		// Runs after setAdapter, so the first load fills the list the adapter already shows.
		upDate();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, BusWaitResultActivity.class);
				intent.putExtra("data", new Gson().toJson(busWaitInfos.get(position)));
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				BaseDialog dialog = BaseDialog.getDialog(context, "提示",
						"是否删除此候车站点?", "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Deletes the record at the long-pressed position and then
								// reloads, so both lists shrink together.
								new BusWaitDB(context).delete(busWaitInfos.get(position));
								upDate();
							}
						}, "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				dialog.show();
				// Returning true consumes the long press, so the item click does not also open the
				// result screen.
				return true;
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, BusWaitAddActivity.class));
			}
		});
		return rootView;
	}

	/**
	 * 重新读取已保存的候车站点; onCreateView 之前调用时不做任何事
	 */
	public void upDate() {
		if (adapter == null)
			return;
		busWaitInfos = new BusWaitDB(context).getAll();
		items.clear();
		for (BusWaitInfo info : busWaitInfos) {
			// A record with line "1路", isUpDown 0 and station "S" reads "1路(上行)  S". Any other
			// isUpDown value reads 下行.
			items.add(info.getLinename() + "(" + (info.getIsUpDown() == 0 ? "上行" : "下行")
					+ ")  " + info.getStationName());
		}
		adapter.notifyDataSetChanged();
	}
}
