// Stand-in for the UITableView library's table: rows (icon, title, subtitle, or a custom view)
// built in code by commit(); a click on a clickable row reports the row's index.
package br.com.dina.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;

import java.util.ArrayList;
import java.util.List;

public class UITableView extends LinearLayout {
	public interface ClickListener {
		void onClick(int index);
	}

	private final List<Object> items = new ArrayList<Object>();
	private ClickListener clickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public void addBasicItem(int drawable, String title, String subtitle) {
		items.add(new Object[] { drawable, title, subtitle });
	}

	public void addViewItem(ViewItem item) {
		items.add(item);
	}

	public void commit() {
		removeAllViews();
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < items.size(); i++) {
			View row;
			boolean clickable = true;
			if (items.get(i) instanceof ViewItem) {
				row = ((ViewItem) items.get(i)).getView();
				clickable = ((ViewItem) items.get(i)).isClickable();
			} else {
				Object[] basic = (Object[]) items.get(i);
				LinearLayout line = new LinearLayout(getContext());
				line.setGravity(Gravity.CENTER_VERTICAL);
				line.setPadding(pad, pad, pad, pad);
				ImageView icon = new ImageView(getContext());
				icon.setImageResource((Integer) basic[0]);
				icon.setPadding(0, 0, pad, 0);
				line.addView(icon);
				LinearLayout texts = new LinearLayout(getContext());
				texts.setOrientation(VERTICAL);
				texts.addView(text((String) basic[1], 16, Color.BLACK));
				if (basic[2] != null) {
					texts.addView(text((String) basic[2], 12, Color.GRAY));
				}
				line.addView(texts);
				row = line;
			}
			if (i > 0) {
				View divider = new View(getContext());
				divider.setBackgroundColor(Color.LTGRAY);
				addView(divider, LayoutParams.MATCH_PARENT, 1);
			}
			addView(row);
			if (clickable) {
				final int index = i;
				row.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (clickListener != null) {
							clickListener.onClick(index);
						}
					}
				});
			}
		}
	}

	private TextView text(String s, int sp, int color) {
		TextView t = new TextView(getContext());
		t.setText(s);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		t.setTextColor(color);
		return t;
	}
}
