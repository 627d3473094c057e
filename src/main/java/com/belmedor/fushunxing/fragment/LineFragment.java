/*
 * Line search screen built around an autocomplete keyword field. Each edit whose text is not
 * already a suggestion fetches similar line names into downListData and shows them as a dropdown.
 * Picking a suggestion, or pressing search, runs queryLine, which checks that the reply parses to
 * a non-empty list and then opens LineResultActivity with the raw JSON. The nearby button sends
 * the converted current location to the near-line URL and forwards the reply to NearLineActivity.
 * The favourite button opens CollectInfoActivity, and a history list is refreshed through upDate.
 */
package com.belmedor.fushunxing.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.fushunxing.AppContext;
import com.belmedor.fushunxing.activity.CollectInfoActivity;
import com.belmedor.fushunxing.activity.LineResultActivity;
import com.belmedor.fushunxing.activity.NearLineActivity;
import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.adapter.HistoryLineInfoAdapter;
import com.belmedor.fushunxing.adapter.MyArrayAdapter;
import com.belmedor.fushunxing.info.LineInfo;
import com.belmedor.fushunxing.info.LonLatInfo;
import com.belmedor.fushunxing.util.CoordinateChange;
import com.belmedor.fushunxing.util.NetworkCheck;
import com.belmedor.fushunxing.util.RecordUtil;
import com.belmedor.fushunxing.util.ServerURL;
import com.belmedor.fushunxing.view.DrawableCenterTextView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;

public class LineFragment extends Fragment {

	private AutoCompleteTextView keyword;
	private Button btnSearch;
	private ProgressDialog progressDialog;
	private View rootView;
	/**
	 * Suggestion names from the latest reply, and also the backing list of myArrayAdapter. Because
	 * a chosen suggestion appears in it, choosing one does not start another lookup.
	 */
	private List<String> downListData;
	// 输入变化时查询联想线路
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Choosing a dropdown item sets the text to a name already in downListData, so this
			// guard skips a new suggestion request for it.
			if (!downListData.contains(s.toString())
					&& !TextUtils.isEmpty(s.toString())) {
				queryLikelyLine(s.toString());
			}
		}

	};
	/**
	 * Stays null until the first suggestion reply arrives, which is why the item click checks it.
	 */
	private MyArrayAdapter<String> myArrayAdapter;
	private Context context;
	Handler handler;
	private HistoryLineInfoAdapter historyLineInfoAdapter;
	private ListView listViewHistory;
	private DrawableCenterTextView btn_line_around;
	private DrawableCenterTextView btn_line_favour;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	public static LineFragment newInstance(String hello) {
		LineFragment newFragment = new LineFragment();
		Bundle bundle = new Bundle();
		bundle.putString("hello", hello);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_line, container, false);
		findViews();
		init();
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		keyword.clearFocus();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在查询，请稍后...");
		// downListData must exist before the text watcher is attached, because afterTextChanged
		// reads it.
		downListData = new ArrayList<String>();
		RecordUtil.bindEditText(context, keyword);
		keyword.addTextChangedListener(textWatcher);
		// AutoCompleteTextView的item点击
		keyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long ids) {
				// 查询所选线路
				if (myArrayAdapter != null) {
					// Reads the name from the adapter, which is built over downListData.
					queryLine(myArrayAdapter.getItem(position));
				}
			}
		});
		btnSearch.setOnClickListener(myClickListener);
		btn_line_around.setOnClickListener(myClickListener);
		btn_line_favour.setOnClickListener(myClickListener);
		historyLineInfoAdapter = new HistoryLineInfoAdapter(context);
		listViewHistory.setAdapter(historyLineInfoAdapter);

	}

	private void findViews() {
		btnSearch = (Button) rootView.findViewById(R.id.line_btnSearch);
		keyword = (AutoCompleteTextView) rootView.findViewById(R.id.line_keyword);
		listViewHistory = (ListView) rootView.findViewById(R.id.listView_history);
		btn_line_around = (DrawableCenterTextView) rootView.findViewById(R.id.btn_line_around);
		btn_line_favour = (DrawableCenterTextView) rootView.findViewById(R.id.btn_line_favour);
	}

	private android.view.View.OnClickListener myClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.line_btnSearch:
				// Only spaces are stripped here; queryLine also trims the name before sending it.
				String keywordText = keyword.getText().toString()
						.replaceAll(" ", "");
				if ("".equals(keywordText)) {
					Toast.makeText(context, "输入的线路不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				}
				queryLine(keywordText);
				break;
			case R.id.btn_line_around:
				// A null static geoPoint means no location is available yet; otherwise the point
				// goes through CoordinateChange.baiduChangeGPS before it is sent.
				if (AppContext.geoPoint != null) {
					queryNearLine( CoordinateChange.baiduChangeGPS(AppContext.geoPoint));
				} else {
					Toast.makeText(context, "定位失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_line_favour:
				// Passes flag 1 to the collection screen; how that screen uses it is not shown
				// here.
				intent = new Intent(context, CollectInfoActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	protected void queryNearLine(LonLatInfo lonLatInfo) {
		AjaxParams params = new AjaxParams();
		params.put("lng", lonLatInfo.getLng());
		params.put("lat", lonLatInfo.getLat());
		// The search length is always sent as the fixed string "600".
		params.put("length", "600");
		NetworkCheck.getFinalHttp(context).post(ServerURL.url_getNearLine,
				params, new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						// The raw reply is forwarded unparsed; an empty reply just closes the
						// dialog, with no screen opened and no toast.
						String data = t.toString();
						progressDialog.dismiss();
						if (data != null && data.length() > 0) {
							Intent intent = new Intent(context, NearLineActivity.class);
							intent.putExtra("data", data);
							startActivity(intent);
						}
					};

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Toast.makeText(context,
								"网络链接错误", Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}

					@Override
					public void onStart() {
						super.onStart();
						// Creates and shows a fresh dialog stored in the field, so the dismiss
						// calls above close this one; after the first nearby query, the dialog
						// built in init is replaced for all later queries.
						progressDialog = ProgressDialog.show(context, null,
								"正在查询,请稍候...");
					}
				});
	}

	/**
	 * 查询对应的线路信息
	 * 
	 * @param lineName
	 */
	private void queryLine(final String lineName) {
		AjaxParams params = new AjaxParams();
		// The trimmed name is used both for the request and for the extra sent to the result
		// screen.
		params.put("lineName", lineName.trim());
		NetworkCheck.getFinalHttp(context).post(ServerURL.url_getLineAll,
				params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						progressDialog.dismiss();
						System.out.println("线路查询结果" + t.toString());

						List<LineInfo> lineInfos;
						try {
							// Parsing here only validates the reply; the raw string, not the
							// parsed list, is what gets passed on.
							lineInfos = new Gson().fromJson(t.toString(),
									new TypeToken<List<LineInfo>>() {
									}.getType());
						} catch (Exception e) {
							Toast.makeText(context,
									context.getString(R.string.data_error),
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Gson yields null for an empty body, so both an empty body and an empty
						// array end here with a toast.
						if (lineInfos == null || lineInfos.size() == 0) {
							Toast.makeText(context, "未查询到相关数据",
									Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(context,
								LineResultActivity.class);
						intent.putExtra("lineName", lineName.trim());
						intent.putExtra("lineResult", t.toString());
						startActivity(intent);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						progressDialog.dismiss();
						displayToast("网络链接错误");
					}

					@Override
					public void onStart() {
						super.onStart();
						progressDialog.show();
					}
				});
	}

	/**
	 * 联想相似线路
	 * 
	 * @param lineName
	 */
	private void queryLikelyLine(String lineName) {
		// Repeats the watcher's guard so that any direct call also skips known names and empty
		// text.
		if (downListData.contains(lineName) || TextUtils.isEmpty(lineName)) {
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("lineName", lineName);
		NetworkCheck.getFinalHttp(context).post(ServerURL.url_getLineLike,
				params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// The list is cleared before parsing, so if one element is malformed the
						// names added before it stay: a reply whose third item lacks line_name
						// still shows the first two.
						downListData.clear();
						try {
							JSONArray array = new JSONArray(t.toString());
							for (int i = 0; i < array.length(); i++) {
								downListData.add(array.getJSONObject(i)
										.getString("line_name"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A new adapter is built on each reply, over the same downListData object
						// that was just refilled.
						myArrayAdapter = new MyArrayAdapter<String>(context,
								android.R.layout.simple_spinner_dropdown_item,
								downListData);
						keyword.setAdapter(myArrayAdapter);
						// Opens the dropdown at once instead of waiting for further typing.
						keyword.showDropDown();

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On failure only a toast appears; downListData and the current adapter
						// are left unchanged.
						displayToast("网络链接错误");
					}

				});

	}

	private void displayToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

	}

	/**
	 * The null check lets this be called before onCreateView has created the history adapter.
	 */
	public void upDate() {
		if (historyLineInfoAdapter != null) {
			historyLineInfoAdapter.update();
		}
	}

}
