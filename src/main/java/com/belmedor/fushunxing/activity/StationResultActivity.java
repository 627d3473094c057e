/*
 * Shows the lines that pass one station and lets the user look any of them up, save the station as
 * a favourite, share it by SMS or open it on a map. The station arrives as JSON in the stationinfo
 * extra, and its comma-separated passLine becomes the list rows. Tapping a row posts that line to
 * the server and, when lines come back, opens LineResultActivity with the raw reply. One FinalDb
 * instance backs both the favourites and the browsing history, and both are looked up by station
 * name. A single progress dialog made in init serves every query.
 */
package com.belmedor.fushunxing.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.fushunxing.adapter.LineAndStationResultAdapter;
import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.info.CollectStationInfo;
import com.belmedor.fushunxing.info.HistoryStationInfo;
import com.belmedor.fushunxing.info.LineInfo;
import com.belmedor.fushunxing.info.StationInfo;
import com.belmedor.fushunxing.util.Constants;
import com.belmedor.fushunxing.util.NetworkCheck;
import com.belmedor.fushunxing.util.ServerURL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class StationResultActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    ListView lvStationResult;
    LineAndStationResultAdapter resultAdapter;
    Button btnBack;
    ImageView btnSms;
    Button btnMap;
    ImageView btnSave;
    FinalDb finalDb;
    StationInfo stationInfo;
    /**
     * init replaces this with a fixed-size list over the split passLine. Row positions in the
     * adapter index straight into it.
     */
    List<String> stationLines = new ArrayList<String>();
    ProgressDialog progressDialog;
    private int tag;
    private TextView tvtop;
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_result);
        // The database must exist before init, which queries the history and favourite tables.
        finalDb = FinalDb.create(this);
        getViews();
        init();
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
    protected void onDestroy() {
        // A query still running when the screen goes takes its dialog with it.
        progressDialog.dismiss();
        super.onDestroy();
    }

    private void getViews() {
        tvtop = (TextView) findViewById(R.id.tv_top);
        lvStationResult = (ListView) findViewById(R.id.lv_stationResult);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnSms = (ImageView) findViewById(R.id.btn_sms);
        btnMap = (Button) findViewById(R.id.btn_map);
        btnSave = (ImageView) findViewById(R.id.btn_save);
    }

    private void init() {
        stationInfo = new Gson().fromJson(getIntent().getStringExtra("stationinfo"), StationInfo.class);
        // Splitting keeps any spaces, so "1路, 3路" gives "1路" and " 3路". queryStationByLine trims
        // them before sending.
        stationLines = Arrays.asList(stationInfo.getPassLine().split(","));
        tvtop.setText(stationInfo.getStationName());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在查询，请稍后...");
        resultAdapter = new LineAndStationResultAdapter(this, stationLines);
        lvStationResult.setAdapter(resultAdapter);
        lvStationResult.setOnItemClickListener(this);
        // History keeps one entry per station name and saves it only the first time. After saving,
        // it broadcasts Constants.updateBroadcast with fragmenttag "stationFragment" so listeners
        // can refresh.
        if (!historyIssaved(stationInfo.getStationName())) {
            HistoryStationInfo stationCollectInfo = new HistoryStationInfo();
            stationCollectInfo.setStationId(stationInfo.getStationId());
            stationCollectInfo.setStationName(stationInfo.getStationName());
            stationCollectInfo.setPassLines(stationInfo.getPassLine());
            stationCollectInfo.setLat(stationInfo.getLat());
            stationCollectInfo.setLng(stationInfo.getLng());
            finalDb.save(stationCollectInfo);
            Intent intent = new Intent(Constants.updateBroadcast);
            intent.putExtra("fragmenttag", "stationFragment");
            context.sendBroadcast(intent);
        }

        btnBack.setOnClickListener(new ClickListener());
        btnSms.setOnClickListener(new ClickListener());
        btnMap.setOnClickListener(new ClickListener());
        btnSave.setOnClickListener(new ClickListener());
        // The back key closes the dialog and shows a toast, and it returns true so the activity is
        // not finished as well. Only the dialog goes away: the request's callbacks still run when
        // the reply arrives. Other keys return false and pass through.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean state = false;
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    progressDialog.dismiss();
                    displayToast("取消");
                    state = true;
                }
                return state;
            }
        });
        // The save icon starts pressed when a favourite with this name already exists.
        if (collectIssaved(stationInfo.getStationName())) {
            btnSave.setImageResource(R.drawable.btn_save_press);
        }
    }


    public boolean collectIssaved(String stationName) {
        // Single quotes in the name are doubled before it goes into the where clause, so A'B
        // becomes stationName = 'A''B'. A null name is turned into the text "null" by
        // String.valueOf.
        List<CollectStationInfo> list = finalDb.findAllByWhere(CollectStationInfo.class, "stationName = '" + String.valueOf(stationName).replace("'", "''") + "'");
        if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void collectDelete(String stationName) {
        // This removes every favourite row with that name, not just one.
        finalDb.deleteByWhere(CollectStationInfo.class, "stationName = '" + String.valueOf(stationName).replace("'", "''") + "'");
    }

    public boolean historyIssaved(String stationName) {
        List<HistoryStationInfo> list = finalDb.findAllByWhere(HistoryStationInfo.class, "stationName = '" + String.valueOf(stationName).replace("'", "''") + "'");
        if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private void displayToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes stationLines, the same list the adapter was built from.
        queryStationByLine(stationInfo.getStationName(), stationLines.get(position));
    }

    private void queryStationByLine(final String stationname, final String lineName) {
        AjaxParams params = new AjaxParams();
        // Trimming removes the space left by the split, so " 3路" is sent as "3路".
        params.put("lineName", lineName.trim());
        NetworkCheck.getFinalHttp(context).post(ServerURL.url_getLineAll, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                progressDialog.dismiss();
                List<LineInfo> lineInfos;
                try {
                    // Any parse failure shows data_error and stops. A null or empty list shows the
                    // no-data toast instead of opening the result screen.
                    lineInfos = new Gson().fromJson(t.toString(), new TypeToken<List<LineInfo>>() {
                    }.getType());
                } catch (Exception e) {
                    Toast.makeText(context, context.getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (lineInfos == null || lineInfos.size() == 0) {
                    Toast.makeText(context, "未查询到相关数据", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, LineResultActivity.class);
                    // Every space is removed from the name passed on, so "3 路" becomes "3路". The
                    // reply string is forwarded unparsed.
                    intent.putExtra("lineName", lineName.replaceAll(" ", ""));
                    intent.putExtra("lineResult", t.toString());
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                progressDialog.dismiss();
                showShortToast("网络链接错误");
            }

            @Override
            public void onStart() {
                super.onStart();
                // Each query shows the dialog made in onCreate, whose back key cancels it, and
                // success or failure dismisses it.
                progressDialog.show();
            }
        });
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_map:
                    // Both coordinates must be present. The map screen receives a one-element JSON
                    // list under stationinfos, with flag 2.
                    if (stationInfo.getLat() != null && stationInfo.getLng() != null) {
                        Intent intent = new Intent(StationResultActivity.this, MapDisplayActivity.class);
                        List<StationInfo> list = new ArrayList<>();
                        list.add(stationInfo);
                        intent.putExtra("stationinfos", new Gson().toJson(list));
                        intent.putExtra("flag", 2);
                        startActivity(intent);
                    } else {
                        Toast.makeText(StationResultActivity.this, "未查询到数据", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_sms:
                    // smsto: carries no number, so the messaging app opens with only the body
                    // filled: the station name followed by its raw passLine.
                    String message = "站点：" + stationInfo.getStationName() + "-附近的线路：\n" + stationInfo.getPassLine();
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    mIntent.putExtra("sms_body", message);
                    startActivity(mIntent);
                    break;
                case R.id.btn_save:
                    // The button toggles the favourite. When one exists, all rows with this name
                    // are deleted; otherwise a new row copies the station's ID, name, lines and
                    // coordinates. The icon changes to match either way.
                    if (collectIssaved(stationInfo.getStationName())) {
                        collectDelete(stationInfo.getStationName());
                        btnSave.setImageResource(R.drawable.btn_save_nor);
                        showShortToast("取消收藏");
                    } else {
                        CollectStationInfo stationCollectInfo = new CollectStationInfo();
                        stationCollectInfo.setStationId(stationInfo.getStationId());
                        stationCollectInfo.setStationName(stationInfo.getStationName());
                        stationCollectInfo.setPassLines(stationInfo.getPassLine());
                        stationCollectInfo.setLat(stationInfo.getLat());
                        stationCollectInfo.setLng(stationInfo.getLng());
                        finalDb.save(stationCollectInfo);
                        btnSave.setImageResource(R.drawable.btn_save_press);
                        showShortToast("收藏成功");
                    }
                    break;
                case R.id.btn_back:
                    finish();
                    break;
            }
        }
    }
}
