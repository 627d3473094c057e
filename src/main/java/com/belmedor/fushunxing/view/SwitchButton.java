/*
 * ImageView used as an on/off toggle. setCheck always sets the flag and its image together, and a
 * click flips the state first and only then tells the listener.
 */
package com.belmedor.fushunxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belmedor.fushunxing.activity.R;

/**
 * 开关按钮: 点击切换开/关并通知监听
 */
public class SwitchButton extends ImageView {
	private boolean checked;
	private OnChangedListener listener;

	public interface OnChangedListener {
		public void OnChanged(boolean CheckState);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCheck(false);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is notified only from this click path; calling setCheck from code
				// changes the state and image silently.
				setCheck(!checked);
				if (listener != null)
					listener.OnChanged(checked);
			}
		});
	}

	/**
	 * Also called from the constructor with false, so a new button starts off and shows
	 * alarm_close.
	 */
	public void setCheck(boolean check) {
		checked = check;
		setImageResource(check ? R.drawable.alarm_open : R.drawable.alarm_close);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}
}
