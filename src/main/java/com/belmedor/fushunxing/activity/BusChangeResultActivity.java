/*
 * Shows one transfer plan, passed in as JSON in the data extra. It displays a summary of lines,
 * transfers and station count, then the plan's steps as a numbered list.
 */
package com.belmedor.fushunxing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.info.BusChangeScheme;

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘方案详情: 逐步显示乘车步骤
 */
public class BusChangeResultActivity extends BaseActivity {
	private ListView lvChangeResult;
	private TextView textView1;
	private Button btnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buschange_result);
		lvChangeResult = (ListView) findViewById(R.id.lv_changeResult);
		textView1 = (TextView) findViewById(R.id.textView1);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		BusChangeScheme scheme = new Gson().fromJson(getIntent()
				.getStringExtra("data"), BusChangeScheme.class);
		// For a plan with 1 transfer and 12 stations, the second line reads "换乘1次  共12站" under the
		// lines text.
		textView1.setText(scheme.getLines() + "\n换乘" + scheme.getTransfers()
				+ "次  共" + scheme.getStations() + "站");
		List<String> steps = new ArrayList<String>();
		for (int i = 0; i < scheme.getSteps().size(); i++) {
			// Steps are numbered from 1, so the steps ["A", "B"] show as "1. A" and "2. B".
			steps.add((i + 1) + ". " + scheme.getSteps().get(i));
		}
		lvChangeResult.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, steps));
	}
}
