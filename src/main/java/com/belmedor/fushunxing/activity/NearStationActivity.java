/*
 * Shows a list of nearby stations passed in as JSON under "data", and lets the user open one
 * station or view all of them on a map. init parses the extra into stationInfoList, which backs
 * the adapter and is read again by row taps and the map button, so positions and entries stay
 * aligned. Each tap only forwards data already held, with no server request.
 */
package com.belmedor.fushunxing.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.fushunxing.adapter.NearStationAdapter;
import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.info.StationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 就近站点查询结果
 *
 */
public class NearStationActivity extends BaseActivity implements
        View.OnClickListener {

    private ListView listview_result;
    private NearStationAdapter nearStationAdapter;
    Button btnBack;
    private List<StationInfo> stationInfoList = new ArrayList<StationInfo>();
    private Context context;
    Button btn_map;

    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_near_station);
        // Views must be bound before init wires listeners and the adapter to them.
        getViews();
        init();

    }

    private void init() {
        // The intent must carry a JSON array of StationInfo under "data"; this list object is the
        // one the adapter receives.
        stationInfoList = new Gson().fromJson(getIntent().getStringExtra("data"), new TypeToken<List<StationInfo>>() {
        }.getType());
        // An empty result still builds the list; the toast is the only difference.
        if (stationInfoList.size() < 1) {
            showShortToast("未查询到相关数据");
        }
        btnBack.setOnClickListener(this);
        btn_map.setOnClickListener(this);
        nearStationAdapter = new NearStationAdapter(context,
                stationInfoList);
        listview_result.setAdapter(nearStationAdapter);
        listview_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent = new Intent(context, StationResultActivity.class);
                // Only the tapped station is re-serialized and passed, under "stationinfo".
                intent.putExtra("stationinfo", new Gson().toJson(stationInfoList.get(position)));
                startActivity(intent);
            }
        });
    }

    private void getViews() {
        listview_result = (ListView) findViewById(R.id.listView_result);
        btnBack = (Button) this.findViewById(R.id.btn_back);
        btn_map = (Button) this.findViewById(R.id.btn_map);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_map:
                // With no stations the map is not opened. Otherwise the full list goes under
                // "stationinfos" together with a flag value of 2.
                if (stationInfoList.size() < 1) {
                    showShortToast("数据为空");
                } else {
                    Intent intent = new Intent(context, MapDisplayActivity.class);
                    intent.putExtra("stationinfos", new Gson().toJson(stationInfoList));
                    intent.putExtra("flag", 2);
                    startActivity(intent);
                }

                break;

            default:
                break;
        }
    }
}
