/*
 * Shows a list of nearby lines passed in as JSON, and when a row is tapped, fetches that line's
 * stations and points from the server before opening the wait-result screen. onCreate binds the
 * views, then init parses the intent's "data" extra into nearLineInfoList. The adapter, row taps
 * and the map button all read that one list. A row tap posts lineName and isUpDown, and the reply
 * is merged with the tapped row into a BusWaitInfo that is forwarded as JSON. The map button
 * forwards the whole list instead.
 */
package com.belmedor.fushunxing.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.fushunxing.adapter.NearLineAdapter;
import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.info.BusWaitInfo;
import com.belmedor.fushunxing.info.LineInfo;
import com.belmedor.fushunxing.info.NearLineInfo;
import com.belmedor.fushunxing.util.NetworkCheck;
import com.belmedor.fushunxing.util.ServerURL;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 就近线路查询结果
 *
 */
public class NearLineActivity extends BaseActivity implements
        View.OnClickListener {

    private ListView listview_result;
    private NearLineAdapter nearLineAdapter;
    Button btnBack;
    Button btn_map;
    /**
     * Replaced wholesale in init by the parsed intent data; this empty list only lasts until then.
     */
    private List<NearLineInfo> nearLineInfoList = new ArrayList<NearLineInfo>();
    private Context context;
    /**
     * Created in the query callback's onStart and dismissed in its onSuccess or onFailure, so it
     * holds a dialog only once a query has begun.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_near_line);
        // getViews must run before init, because init attaches listeners and the adapter to the
        // views it looks up.
        getViews();
        init();
    }

    private void init() {
        // Expects the launching intent to carry a JSON array of NearLineInfo under "data". The
        // adapter is built on this same list object, so rows and tap positions index the same
        // entries.
        nearLineInfoList = new Gson().fromJson(getIntent().getStringExtra("data"), new TypeToken<List<NearLineInfo>>() {
        }.getType());
        // An empty result still sets up the list and buttons; the only difference is this toast.
        if (nearLineInfoList.size() < 1) {
            showShortToast("未查询到相关数据");
        }
        btnBack.setOnClickListener(this);
        btn_map.setOnClickListener(this);
        nearLineAdapter = new NearLineAdapter(context,
                nearLineInfoList);
        listview_result.setAdapter(nearLineAdapter);
        listview_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes nearLineInfoList directly, which matches the adapter
                // because both share one list.
                NearLineInfo nearLineInfo = nearLineInfoList.get(position);
                queryStationByLine(nearLineInfo.getStationNum(), nearLineInfo.getStationName(), nearLineInfo.getLineName(),
                        nearLineInfo.getIsUpDown());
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

    /**
     * Only lineName and isUpDown go to the server. stationNum and stationname travel through the
     * closure and are copied into the result, so the next screen knows which stop was tapped.
     */
    private void queryStationByLine(final int stationNum, final String stationname, final String lineName, final Integer isUpDown) {
        AjaxParams params = new AjaxParams();
        params.put("lineName", lineName.trim());
        // Concatenation turns the Integer into text, e.g. 1 becomes "1" and a null value becomes
        // "null".
        params.put("isUpDown", isUpDown + "");

        NetworkCheck.getFinalHttp(context).post(ServerURL.url_getLine, params,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        // Dismissed before any branch, so the dialog closes whether the body is
                        // empty, unparsable or valid.
                        progressDialog.dismiss();
                        // An empty body means no line was found; it is reported with a toast
                        // instead of opening the next screen.
                        if (!TextUtils.isEmpty(t.toString())) {
                            LineInfo lineInfo;
                            try {
                                lineInfo = new Gson().fromJson(t.toString(), LineInfo.class);
                            } catch (Exception e) {
                                Toast.makeText(context, context.getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                                // A body that Gson cannot map to LineInfo stops here without
                                // navigating.
                                return;
                            }
                            BusWaitInfo busWaitInfo = new BusWaitInfo();
                            busWaitInfo.setLinename(lineName);
                            busWaitInfo.setStationName(stationname);
                            busWaitInfo.setStationNum(stationNum);
                            busWaitInfo.setIsUpDown(isUpDown);
                            // Stations and points come from the server reply, while the line,
                            // station and direction come from the tapped row.
                            busWaitInfo.setLineStationInfos(lineInfo.getStations());
                            busWaitInfo.setLatInfos(lineInfo.getPoints());
                            Intent intent = new Intent(context, BusWaitResultActivity.class);
                            intent.putExtra("data", new Gson().toJson(busWaitInfo));
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, "未查询到相关数据", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        progressDialog.dismiss();
                        showShortToast("网络链接错误");
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs before the request completes, so the dialog exists by the
                        // time onSuccess or onFailure dismisses it.
                        progressDialog = ProgressDialog.show(context, null, "正在查询,请稍候...");
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A query still running when the screen goes takes its dialog with it; the later
        // callback's dismiss then does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_map:
                // The map screen opens only when there is at least one line; the whole list is
                // then sent as JSON under "linedata".
                if (nearLineInfoList.size() < 1) {
                    showShortToast("数据为空");
                } else {
                    Intent intent = new Intent(context, LineNearActivity.class);
                    intent.putExtra("linedata", new Gson().toJson(nearLineInfoList));
                    startActivity(intent);
                }

                break;

            default:
                break;
        }
    }
}
