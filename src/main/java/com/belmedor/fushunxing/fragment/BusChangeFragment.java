/*
 * Screen for querying bus transfer routes between two stations. Touching the start or end field
 * opens BusChangeChooseActivity, tagged 0 or 1, and setStart and setEnd write station names into
 * those fields. The query button checks the two names and posts them to the transfer URL. The JSON
 * reply is parsed by Gson into busChangeSchemeList. That list backs the result adapter and also
 * the item clicks, which send the chosen scheme as JSON to BusChangeResultActivity. A swap button
 * exchanges the two names, and onCreate creates and initializes the shared map manager on the
 * application object if none exists yet.
 */
package com.belmedor.fushunxing.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.fushunxing.AppContext;
import com.belmedor.fushunxing.activity.BusChangeChooseActivity;
import com.belmedor.fushunxing.activity.BusChangeResultActivity;
import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.adapter.BusChangeAdapter;
import com.belmedor.fushunxing.info.BusChangeScheme;
import com.belmedor.fushunxing.util.ServerURL;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BusChangeFragment extends Fragment {
	/**
	 * Replaced as a whole on each successful parse; item clicks index into it by position, so it
	 * must stay the same list the current adapter was built from.
	 */
	private ArrayList<BusChangeScheme> busChangeSchemeList = new ArrayList<BusChangeScheme>();

	// 页面控件
	Button btnChangeQuery;
	Button btnchange;// 交换
	TextView etInputStart;// 起点
	TextView etInputEnd;// 终点
	private View rootView;
	private Context context;
	private ListView listView_result;
	private AppContext app;
	ClickListener listener;
	/**
	 * Built in init, shown from the request's onStart and dismissed in both onSuccess and
	 * onFailure.
	 */
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getActivity().getApplication();
		// Lazily created once and stored on the application object, so later fragments reuse the
		// same initialized manager.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getActivity()
					.getApplicationContext());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init(new AppContext.MyGeneralListener());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(getClass().getName(), "onAttach");
		// The host activity, set before onCreateView runs; every intent, toast and adapter below
		// uses it.
		context = activity;
	}

	/**
	 * The "hello" argument is stored in the bundle but is never read in this class.
	 */
	public static BusChangeFragment newInstance(String hello) {
		BusChangeFragment newFragment = new BusChangeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("hello", hello);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_buschange, container,
				false);
		// getViews must run first, because init attaches listeners to the views it finds.
		getViews();
		init();
		return rootView;
	}

	private void getViews() {
		etInputStart = (TextView) rootView.findViewById(R.id.et_inputStart);
		etInputEnd = (TextView) rootView.findViewById(R.id.et_inputEnd);
		btnChangeQuery = (Button) rootView.findViewById(R.id.btn_query);
		btnchange = (Button) rootView.findViewById(R.id.button_change);
		listView_result = (ListView) rootView.findViewById(R.id.listView_result);
	}

	private void init() {
		listener = new ClickListener();
		btnChangeQuery.setOnClickListener(listener);
		btnchange.setOnClickListener(listener);
		// onTouch runs for each touch event delivered to the field, such as down and up, and each
		// call starts the chooser; returning false leaves the event to the view's own handling.
		etInputStart.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent();
				// 0 marks the start field and 1 the end field for the chooser screen.
				intent.putExtra("startorend", 0);
				intent.setClass(context, BusChangeChooseActivity.class);
				startActivity(intent);
				return false;
			}
		});
		etInputEnd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent();
				intent.putExtra("startorend", 1);
				intent.setClass(context, BusChangeChooseActivity.class);
				startActivity(intent);
				return false;
			}
		});

		listView_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight into busChangeSchemeList, which holds because the
				// adapter was built from that same list.
				BusChangeScheme busChangeScheme = busChangeSchemeList
						.get(position);

				Intent intent = new Intent();

				// The scheme is serialized with Gson so it can travel as a single string extra.
				intent.putExtra("data", new Gson().toJson(busChangeScheme));
				intent.setClass(context, BusChangeResultActivity.class);
				startActivity(intent);

			}
		});
		
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在查询，请稍后...");
	}

	/**
	 * Writes to a view found in onCreateView, so it only works after the view has been created;
	 * setEnd has the same requirement.
	 */
	public void setStart(String startName) {
		etInputStart.setText(startName);

	}

	public void setEnd(String endname) {
		etInputEnd.setText(endname);
	}

	private void startQuery(String start, String end) {
		AjaxParams params = new AjaxParams();
		// transferType is always sent as the constant "2".
		params.put("transferType", "2");
		params.put("startStation", start);
		params.put("endStation", end);
		FinalHttp fh = new FinalHttp();

		fh.post(ServerURL.url_queryBusTransfer, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						progressDialog.dismiss();
						System.out.println("换乘结果:" + t.toString());
						// An empty reply changes nothing: the previous list and adapter stay on
						// screen, and only the dialog is closed.
						if (!TextUtils.isEmpty(t.toString())) {
							try {
								// If parsing throws, the assignment never happens, so
								// busChangeSchemeList keeps its earlier value and the return
								// leaves the old adapter in place.
								busChangeSchemeList = new Gson()
										.fromJson(
												t.toString(),
												new TypeToken<List<BusChangeScheme>>() {
												}.getType());
							} catch (Exception e) {
								Toast.makeText(context,
										context.getString(R.string.data_error),
										Toast.LENGTH_SHORT).show();
								return;
							}
							// An empty result still falls through to build an adapter, so the
							// earlier rows are replaced as well as the toast being shown.
							if (busChangeSchemeList.size()<1) {
								Toast.makeText(context,
										"未查询到相关数据", Toast.LENGTH_SHORT)
										.show();
							}
							BusChangeAdapter busChangeAdapter = new BusChangeAdapter(
									busChangeSchemeList, context);
							listView_result.setAdapter(busChangeAdapter);

						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// The adapter is rebuilt with a null list, while busChangeSchemeList
						// itself keeps its last parsed contents.
						BusChangeAdapter busChangeAdapter = new BusChangeAdapter(
								null, context);
						listView_result.setAdapter(busChangeAdapter);
						progressDialog.dismiss();
						Toast.makeText(context, "网络链接错误", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart() {
						super.onStart();
						progressDialog.show();
					}
				});
	}

	// ******************************************按钮点击监听*************************************
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 交换站点
			case R.id.button_change:
				// Both texts are read before either is written, so the swap loses neither value.
				String et_start_haschange = etInputStart.getText().toString();
				String et_end_haschange = etInputEnd.getText().toString();
				etInputStart.setText(et_end_haschange);
				etInputEnd.setText(et_start_haschange);
				break;
			case R.id.btn_query:
				// Only space characters are removed, so "  " counts as empty and "A B" is treated
				// as equal to "AB" in the checks below.
				String start = etInputStart.getText().toString()
						.replaceAll(" ", "");
				String end = etInputEnd.getText().toString().replaceAll(" ", "");
				
				if ("".equals(start) || "".equals(end)) {
					Toast.makeText(getActivity(), "输入的站点不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if (start.equals(end)) {
					Toast.makeText(getActivity(), "起始站点不能相同", Toast.LENGTH_SHORT).show();
					break;
				}
				
				startQuery(start, end);
				break;
			default:
				break;
			}
		}
	}
}
