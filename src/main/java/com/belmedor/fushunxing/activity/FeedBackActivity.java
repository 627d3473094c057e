/*
 * Sends the user's feedback text and an optional phone number to the feedback endpoint. The screen
 * closes only when the server answers with success.
 */
package com.belmedor.fushunxing.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.util.NetworkCheck;
import com.belmedor.fushunxing.util.ServerURL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private EditText etContent, etPhone;
	private TextView tvSubmit;
	private Button btnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		etContent = (EditText) findViewById(R.id.et_content);
		etPhone = (EditText) findViewById(R.id.et_phone);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
		btnBack = (Button) findViewById(R.id.btn_back);
		tvSubmit.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_submit:
			// Content is trimmed, so blank text is rejected. The phone number is sent even when it
			// is empty.
			String content = etContent.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				showShortToast("请输入反馈内容");
				// Returns from onClick directly, so nothing is sent.
				return;
			}
			AjaxParams params = new AjaxParams();
			params.put("content", content);
			params.put("phone", etPhone.getText().toString().trim());
			NetworkCheck.getFinalHttp(context).post(ServerURL.url_feedBack,
					params, new AjaxCallBack<Object>() {
						// The screen closes only here; on failure the typed text stays for another
						// try.
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							showShortToast("提交成功,感谢您的反馈");
							finish();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							showShortToast("网络链接错误");
						}
					});
			break;
		}
	}
}
