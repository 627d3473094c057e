/*
 * A dialog with a custom title, a content area and two buttons, all built from one layout in the
 * constructor. getDialog fills the title, the message and both buttons in one call.
 * setDialogContentView swaps the content area for any view, which is how SimpleListDialog shows
 * its list. Each button passes its click to a DialogInterface listener together with this dialog
 * and BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.belmedor.fushunxing.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.fushunxing.activity.R;

/**
 * 通用对话框: 标题, 内容(文字或自定义View), 两个按钮
 */
public class BaseDialog extends Dialog {
	private TextView htvTitle;
	/**
	 * Protected so subclasses such as SimpleListDialog can show or hide the line under the title.
	 */
	protected View titleLine;
	private LinearLayout layoutContent;
	private TextView htvMessage;
	private Button button1;
	private Button button2;

	public BaseDialog(Context context) {
		super(context);
		// The window feature has to be requested before setContentView, or Android throws.
		// Removing the stock title leaves htvTitle as the only title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_dialog_generic);
		htvTitle = (TextView) findViewById(R.id.dialog_generic_htv_title);
		titleLine = findViewById(R.id.dialog_generic_view_titleline);
		layoutContent = (LinearLayout) findViewById(R.id.dialog_generic_layout_content);
		htvMessage = (TextView) findViewById(R.id.dialog_generic_htv_message);
		button1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
		button2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
	}

	public static BaseDialog getDialog(Context context, String title,
			String message, String text1,
			DialogInterface.OnClickListener listener1, String text2,
			DialogInterface.OnClickListener listener2) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.setTitle(title);
		dialog.htvMessage.setText(message);
		dialog.setButton1(text1, listener1);
		dialog.setButton2(text2, listener2);
		return dialog;
	}

	/**
	 * This overloads Dialog.setTitle for String arguments and writes to the custom title view. A
	 * call with a CharSequence that is not typed as String still reaches the stock method.
	 */
	public void setTitle(String title) {
		htvTitle.setText(title);
	}

	/** 以自定义View代替文字内容 */
	public void setDialogContentView(View view) {
		// Clears the area first, so a second call replaces the view instead of stacking a new one
		// under it.
		layoutContent.removeAllViews();
		layoutContent.addView(view);
	}

	public void setButton1(String text, DialogInterface.OnClickListener listener) {
		setButton(button1, text, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public void setButton2(String text, DialogInterface.OnClickListener listener) {
		setButton(button2, text, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	private void setButton(Button button, String text,
			final DialogInterface.OnClickListener listener, final int which) {
		// The button is made visible whenever it is set, whatever the layout's default. The
		// listener must be non-null, because the click calls it directly, and dismissing is left
		// to the listener.
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(BaseDialog.this, which);
			}
		});
	}
}
