/*
 * Lists the saved get-off reminders from the local database and opens the add screen. The list is
 * reloaded on every resume, so reminders saved on the add screen show up on return.
 */
package com.belmedor.fushunxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belmedor.fushunxing.adapter.AlarmGetoffAdapter;
import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.info.AlarmGetoffInfo;

import net.tsz.afinal.FinalDb;

/**
 * 下车提醒列表
 */
public class AlarmGetoffActivity extends BaseActivity implements View.OnClickListener {
	private ListView lvAlarm;
	private Button btnBack, btnAdd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_getoff);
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
		// Reads every AlarmGetoffInfo row through FinalDb and wraps the rows in a new adapter each
		// time, so nothing from the earlier list is kept.
		lvAlarm.setAdapter(new AlarmGetoffAdapter(FinalDb.create(this).findAll(
				AlarmGetoffInfo.class), this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_add:
			startActivity(new Intent(context, AlarmGetoffInsertActivity.class));
			break;
		}
	}
}
