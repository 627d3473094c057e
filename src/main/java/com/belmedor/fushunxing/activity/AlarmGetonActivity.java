/*
 * Lists the get-on reminders and opens the add screen. The adapter is rebuilt on every resume, so
 * changes made on the add screen appear on return.
 */
package com.belmedor.fushunxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belmedor.fushunxing.adapter.AlarmGetonAdapter;
import com.belmedor.fushunxing.base.BaseActivity;

/**
 * 上车提醒列表
 */
public class AlarmGetonActivity extends BaseActivity implements View.OnClickListener {
	private ListView lvAlarm;
	private Button btnBack, btnAdd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_geton);
		lvAlarm = (ListView) findViewById(R.id.lv_alarm);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUI();
	}

	/** 重新读取提醒列表 */
	public void updateUI() {
		// The adapter is given only this activity and no list, and a new one replaces the old each
		// time.
		lvAlarm.setAdapter(new AlarmGetonAdapter(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_add:
			startActivity(new Intent(context, AlarmGetonInsertActivity.class));
			break;
		}
	}
}
