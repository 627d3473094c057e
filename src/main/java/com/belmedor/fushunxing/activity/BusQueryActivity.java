/*
 * Hosts the five bus-query pages in a ViewPager kept in step with a row of radio buttons, and
 * forwards update broadcasts to the page they name. Each page's index in fragments matches the
 * same index in radioIds, so selecting either the page or the button selects the other. The
 * receiver is registered in onCreate and removed in onDestroy, so it is live for the whole life of
 * the activity.
 */
package com.belmedor.fushunxing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.belmedor.fushunxing.fragment.AlarmFragment;
import com.belmedor.fushunxing.fragment.BusChangeFragment;
import com.belmedor.fushunxing.fragment.BusWaitFragment;
import com.belmedor.fushunxing.fragment.LineFragment;
import com.belmedor.fushunxing.fragment.StationFragment;
import com.belmedor.fushunxing.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交查询: 线路、站点、换乘、候车、提醒
 */
public class BusQueryActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {
	private ViewPager vPager;
	private RadioGroup radioGroup;
	private LineFragment lineFragment;
	private StationFragment stationFragment;
	private BusChangeFragment busChangeFragment;
	private BusWaitFragment busWaitFragment;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	// 页序与单选按钮一一对应
	private int[] radioIds = { R.id.radio0, R.id.radio1, R.id.radio2,
			R.id.radio3, R.id.radio4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_busquery);
		lineFragment = LineFragment.newInstance("line");
		stationFragment = StationFragment.newInstance("station");
		busChangeFragment = BusChangeFragment.newInstance("busChange");
		busWaitFragment = BusWaitFragment.newInstance("busWait");
		fragments.add(lineFragment);
		fragments.add(stationFragment);
		fragments.add(busChangeFragment);
		fragments.add(busWaitFragment);
		fragments.add(AlarmFragment.newInstance("alarm"));

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup.setOnCheckedChangeListener(this);
		vPager = (ViewPager) findViewById(R.id.vPager);
		// 所有页保持创建, 广播到来时各页控件都在
		vPager.setOffscreenPageLimit(fragments.size() - 1);
		vPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				radioGroup.check(radioIds[position]);
			}
		});
		// The receiver field is assigned when the object is constructed, so it already exists here
		// even though it is declared further down.
		registerReceiver(receiver, new IntentFilter(Constants.updateBroadcast));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < radioIds.length; i++) {
			if (radioIds[i] == checkedId)
				vPager.setCurrentItem(i);
		}
	}

	/**
	 * Dispatches on the fragmenttag extra; unknown tags are ignored, and the alarm page is never
	 * addressed. For busChangeFragment a missing startorend counts as 0, so the name goes to the
	 * start field.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String tag = intent.getStringExtra("fragmenttag");
			if ("lineFragment".equals(tag)) {
				lineFragment.upDate();
			} else if ("stationFragment".equals(tag)) {
				stationFragment.upDate();
			} else if ("busWaitFragment".equals(tag)) {
				busWaitFragment.upDate();
			} else if ("busChangeFragment".equals(tag)) {
				// startorend: 0 起点, 1 终点
				if (intent.getIntExtra("startorend", 0) == 0)
					busChangeFragment.setStart(intent.getStringExtra("name"));
				else
					busChangeFragment.setEnd(intent.getStringExtra("name"));
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
