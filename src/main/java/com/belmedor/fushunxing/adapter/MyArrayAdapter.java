/*
 * An ArrayAdapter whose filter ignores the typed text and always reports the whole list, so every
 * item stays visible.
 */
package com.belmedor.fushunxing.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.List;

/**
 * 模糊查询提示adapter: 服务器已按输入匹配, 过滤时保留全部项
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {
	private List<T> list;

	public MyArrayAdapter(Context context, int resource, List<T> list) {
		super(context, resource, list);
		this.list = list;
	}

	@Override
	public Filter getFilter() {
		// performFiltering returns the held list and its size for any constraint, null included.
		// publishResults ignores them and only redraws, so the adapter's data is never replaced.
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				results.values = list;
				results.count = list.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				notifyDataSetChanged();
			}
		};
	}
}
