/*
 * A BaseDialog whose content area holds a ListView; picking a row reports its position to the
 * registered listener and closes the dialog. Rows come from whatever adapter setAdapter receives.
 * The listener can be set before or after showing, since the click reads the field only when it
 * fires.
 */
package com.belmedor.fushunxing.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.base.BaseDialog;

/**
 * 列表选择对话框: 点选一项即回调并关闭
 */
public class SimpleListDialog extends BaseDialog {
	private ListView listView;
	private onSimpleListItemClickListener listener;

	public interface onSimpleListItemClickListener {
		public void onItemClick(int position);
	}

	public SimpleListDialog(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.include_dialog_simplelist, null);
		listView = (ListView) view.findViewById(R.id.dialog_simplelist_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a listener the click still dismisses, so the dialog always closes after
				// a pick.
				if (listener != null)
					listener.onItemClick(position);
				dismiss();
			}
		});
		// Puts the list into BaseDialog's content area, replacing whatever that area held.
		setDialogContentView(view);
	}

	public void setTitleLineVisibility(int visibility) {
		titleLine.setVisibility(visibility);
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setOnSimpleListItemClickListener(
			onSimpleListItemClickListener listener) {
		this.listener = listener;
	}
}
