/*
 * Shows a two-row table for boarding and alighting reminders and opens the matching setup screen
 * on tap. The context is captured in onAttach and used to build the intents. newInstance stores
 * its string argument under "hello".
 */
package com.belmedor.fushunxing.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.dina.ui.widget.UITableView;

import com.belmedor.fushunxing.activity.AlarmGetoffActivity;
import com.belmedor.fushunxing.activity.AlarmGetonActivity;
import com.belmedor.fushunxing.activity.R;

/**
 * 我的提醒: 上车提醒、下车提醒
 */
public class AlarmFragment extends Fragment {
	private Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set in onAttach, which runs before onCreateView, so the click listener always has a
		// Context for its intents.
		context = activity;
	}

	public static AlarmFragment newInstance(String str) {
		AlarmFragment newFragment = new AlarmFragment();
		Bundle bundle = new Bundle();
		bundle.putString("hello", str);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_alarm, container, false);
		UITableView tableView = (UITableView) rootView
				.findViewById(R.id.tableView_myalarm);
		tableView.setClickListener(new UITableView.ClickListener() {
			@Override
			public void onClick(int index) {
				// Rows are indexed in the order they are added below, so index 0 opens
				// AlarmGetonActivity. Any other index, here only 1, opens AlarmGetoffActivity.
				startActivity(new Intent(context, index == 0 ? AlarmGetonActivity.class
						: AlarmGetoffActivity.class));
			}
		});
		tableView.addBasicItem(R.drawable.icon_alarm_geton, "上车提醒", "车快到站时提醒上车");
		tableView.addBasicItem(R.drawable.icon_alarm_getoff, "下车提醒", "快到目的站时提醒下车");
		tableView.commit();
		return rootView;
	}
}
