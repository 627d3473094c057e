/*
 * Builds a settings screen from two table views and drives the offline map download for
 * Constants.cityName through a Baidu MKOfflineMap. onCreate prepares the map manager, a MapView
 * that is never shown but whose controller initialises the offline map, and a progress dialog.
 * createList then reads the local offline maps to choose the label and click action of the
 * download row. A started download sets cityid and shows the dialog, onGetOfflineMapState fills
 * the dialog with progress, and the lifecycle methods pause and restart that same city. The about
 * table runs an update check over HTTP that one flag guards, and it can open the new version's
 * link.
 */
package com.belmedor.fushunxing.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.belmedor.fushunxing.AppContext;
import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.base.BaseDialog;
import com.belmedor.fushunxing.info.UpdateInfo;
import com.belmedor.fushunxing.util.AppUtil;
import com.belmedor.fushunxing.util.Constants;
import com.belmedor.fushunxing.util.NetworkCheck;
import com.belmedor.fushunxing.util.ServerURL;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Settings screen with network settings, the offline map download for Constants.cityName, the
 * update check, feedback and about. It receives offline map download progress itself.
 */
public class SettingActivity extends BaseActivity implements MKOfflineMapListener {
    private Button btnBack;
    private UITableView tableView, tableView_about;
    /**
     * Taken from the MapView in onCreate and passed to mOffline.init; nothing else here uses it.
     */
    private MapController mMapController = null;
    // 离线地图控制器
    private MKOfflineMap mOffline = null;
    //	离线地图View
    private MapView mMapView = null;
    private ProgressDialog progressdialog;
    /**
     * City ID of the last offline download started here. It stays 0 until one is started, and it
     * is what the cancel button, onPause and onResume act on.
     */
    int cityid;
    private TextView tvsubtitle;
    /**
     * True while no update check is running. updateCheck clears it in onStart and sets it again on
     * success or failure, so taps made during a check send no second request.
     */
    Boolean tag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared BMapManager is kept on AppContext and is created and initialised only when it
        // is still null, before any MapView is built here; a later onCreate reuses it.
        AppContext app = (AppContext) this.getApplication();
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(getApplicationContext());
            app.mBMapManager.init(new AppContext.MyGeneralListener());
        }
        setContentView(R.layout.activity_setting);
        // This MapView is never added to the layout. It supplies the controller that mOffline.init
        // needs, and it receives the pause, resume and destroy calls below.
        mMapView = new MapView(this);// 初始化MapView
        mMapController = mMapView.getController();
        mOffline = new MKOfflineMap();// 初始化离线地图
        // init must run before createList, because createList reads mOffline.getAllUpdateInfo to
        // label the download row.
        mOffline.init(mMapController, this);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        progressdialog = new ProgressDialog(this);
        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置为水平样式
        progressdialog.setCancelable(false);// 设置点击back键不消失
        progressdialog.setMax(100);
        // Cancel dismisses the dialog first and then passes cityid to mOffline.remove. Because
        // onResume restarts a download only while the dialog is showing, a cancelled download is
        // not restarted.
        progressdialog.setButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                progressdialog.dismiss();
                mOffline.remove(cityid);
            }
        });
        tableView = (UITableView) findViewById(R.id.tableView);
        tableView_about = (UITableView) findViewById(R.id.tableView_about);
        // Items must be added before commit. The about table's click indices follow the order in
        // which createList adds its rows.
        createList();
        tableView.commit();
        tableView_about.commit();
    }

    private void createList() {
        CustomClickListener listener = new CustomClickListener();
        tableView.setClickListener(listener);
        tableView.addBasicItem(R.drawable.setting_net, "网络链接设置", null);
        RelativeLayout view = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_view, null);
        tvsubtitle = (TextView) view.findViewById(R.id.tv_subtitile);
        // The row is labelled from local data. An entry whose name contains Constants.cityName and
        // whose ratio is 100 shows 可更新 when its update flag is set, and 已是最新 otherwise. With no
        // such entry, or no local maps at all, the row offers 下载. For example, a local 抚顺市 entry
        // at ratio 60 leaves flag false, so the row shows 下载.
        ArrayList<MKOLUpdateElement> localMapList = mOffline.getAllUpdateInfo();
        if (localMapList != null && localMapList.size() > 0) {
            boolean flag = false;
            for (int i = 0; i < localMapList.size(); i++) {
                // Every matching entry rewrites the text and listener, so when several entries
                // match, the last one in the list decides.
                if (localMapList.get(i).cityName.indexOf(Constants.cityName) != -1 && localMapList.get(i).ratio == 100) {
                    flag = true;
                    if (localMapList.get(i).update) {
                        tvsubtitle.setText("可更新");
                        tvsubtitle.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Updating and a fresh download take the same steps: resolve the
                                // city ID, start it, and show the dialog that onGetOfflineMapState
                                // fills.
                                cityid = search(Constants.cityName);
                                mOffline.start(cityid);
                                progressdialog.show();
                            }
                        });
                    } else {
                        tvsubtitle.setText("已是最新");
                        tvsubtitle.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toast.makeText(SettingActivity.this, "已经下载最新版本", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
            if (!flag) {
                tvsubtitle.setText("下载");
                tvsubtitle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cityid = search(Constants.cityName);
                        mOffline.start(cityid);
                        progressdialog.show();
                    }
                });
            }
        } else {
            tvsubtitle.setText("下载");
            tvsubtitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    cityid = search(Constants.cityName);
                    mOffline.start(cityid);
                    progressdialog.show();
                }
            });
        }
        // This row is marked not clickable as a table item, so CustomClickListener never receives
        // it. Taps are handled by the subtitle's own listener instead.
        ViewItem viewItem = new ViewItem(view);
        viewItem.setClickable(false);
        tableView.addViewItem(viewItem);

        try {
            // If the package lookup throws, the stack trace is printed and the version row is not
            // added.
            tableView_about.addBasicItem(R.drawable.more_update, "版本更新", "当前版本:" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tableView_about.addBasicItem(R.drawable.setting_feedback, "意见反馈", null);
        tableView_about.addBasicItem(R.drawable.setting_about, "关于", null);
        tableView_about.setClickListener(new UITableView.ClickListener() {
            @Override
            public void onClick(int index) {
                // Indices follow the order of addBasicItem above: 0 is the version check, 1 is
                // feedback and 2 is the about dialog.
                switch (index) {
                    case 0:
                        updateCheck();
                        break;
                    case 1:
                        startActivity(new Intent(context, FeedBackActivity.class));
                        break;
                    case 2:
                        try {
                            new AlertDialog.Builder(context)
                                    .setTitle("关于")
                                    .setMessage(
                                            "首先感谢您对本软件的支持,本软件下载和使用过程中产生的网络流量费用，由运营商收取。\n" +
                                                    "声明：本软件所查询的线路范围，仅包含常规公交线路。本服务的可用性和准确性依赖于无线网络和全球卫星定位系统，它们不一定在所有时间和地点都运行正常；本服务及内容仅为乘客候车提供参考。\n" +
                                                    "名称：" + context.getString(R.string.app_name) + "\n" +
                                                    "版本：" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "\n" +
                                                    "版权所有：示例交通运营集团"
                                    )
                                    .setNeutralButton("确定", null)
                                    .show();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

    }

    /*
     * 根据城市名查找离线地图城市ID，未唯一匹配时返回0
     */
    public int search(String cityName) {
        ArrayList<MKOLSearchRecord> records = mOffline.searchCity(cityName);
        return records != null && records.size() == 1 ? records.get(0).cityID : 0;
    }

    /**
     * 监听函数，离线地图下载状态变化通知
     */
    @Override
    public void onGetOfflineMapState(int type, int state) {
        // For TYPE_DOWNLOAD_UPDATE, state carries the city ID whose progress changed, and it is
        // looked up to read that city's ratio.
        switch (type) {
            case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
                MKOLUpdateElement update = mOffline.getUpdateInfo(state);
                // Progress is applied only while the dialog is showing, so updates that arrive
                // after a cancel change nothing. At ratio 100 the dialog closes and the row
                // switches to 已是最新 with a plain toast listener.
                if (update != null && progressdialog.isShowing()) {
                    progressdialog.setProgress(update.ratio);
                    if (update.ratio == 100) {
                        progressdialog.dismiss();
                        tvsubtitle.setText("已是最新");
                        tvsubtitle.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toast.makeText(SettingActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        });
                        Toast.makeText(this, "下载完成", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            case MKOfflineMap.TYPE_NEW_OFFLINE:
                // TYPE_NEW_OFFLINE only logs the number passed in state; any other type is
                // ignored.
                Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
                break;
        }
    }


    @Override
    protected void onPause() {
        // Pauses the offline download for cityid; onResume starts it again while its dialog shows.
        mOffline.pause(cityid);
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A download is restarted only while its dialog is still open. A cancel dismisses the
        // dialog first, so a cancelled download stays stopped.
        if (progressdialog.isShowing()) {
            mOffline.start(cityid);
        }
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Both map objects created in onCreate are released here, before the superclass call.
        mOffline.destroy();
        mMapView.destroy();
        super.onDestroy();
    }

    private void updateCheck() {
        // When tag is false a check is already running, and the call does nothing.
        if (tag) {
            NetworkCheck.getFinalHttp(context).post(ServerURL.url_update, null, new AjaxCallBack() {
                private ProgressDialog dialog;

                @Override
                public void onStart() {
                    super.onStart();
                    tag = false;
                    // The dialog is created in onStart, and either onSuccess or onFailure
                    // dismisses it.
                    dialog = ProgressDialog.show(context, null, "检测新版本,请稍候...");
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    dialog.dismiss();
                    tag = true;
                    // An empty body ends the check with no message. A body that is not valid
                    // UpdateInfo JSON, or a failed package lookup, is only logged. In every case
                    // the flag and the dialog have already been reset.
                    if (!TextUtils.isEmpty(t.toString())) {
                        try {
                            final UpdateInfo updateInfo = new Gson().fromJson(t.toString(), UpdateInfo.class);
                            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                            String versionName = info.versionName;
                            // Versions are compared number by number. Local "1.9" against server
                            // "1.10" gives a negative result and shows the dialog. A reply without
                            // a version, or a server version containing "nothing", never offers an
                            // update.
                            if (updateInfo != null && updateInfo.getVersion() != null
                                    && AppUtil.compareVersion(versionName, updateInfo.getVersion()) < 0 && !updateInfo.getVersion().contains("nothing"))
                                showUpdateDialog(updateInfo);
                            else
                                Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    dialog.dismiss();
                    Toast.makeText(context, "网络链接错误,检查更新失败", Toast.LENGTH_SHORT).show();
                    tag = true;
                }
            });
        }
    }


    /**
     * Confirm opens updateInfo.getLink() with ACTION_VIEW, so whichever app handles that link does
     * the download. Cancel only closes the dialog.
     */
    protected void showUpdateDialog(final UpdateInfo updateInfo) {
        BaseDialog.getDialog(context, "版本升级", updateInfo.getDescription(), "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(updateInfo.getLink()));
                        intent.setAction(Intent.ACTION_VIEW);
                        context.startActivity(intent);
                    }
                }, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * Handles the network table. Only index 0, the network row, does anything: it opens the system
     * Wi-Fi settings.
     */
    private class CustomClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            switch (index) {
                case 0:
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    context.startActivity(intent);
                    break;
            }

        }
    }

}
