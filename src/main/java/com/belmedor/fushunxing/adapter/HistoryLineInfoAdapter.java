/*
 * Shows recent line searches stored as HistorytLineInfo in FinalDb, in the reverse of findAll's
 * order, followed by a clear row. The constructor and update load the list with the same
 * reverse-and-trim steps. Tapping a row opens LineResultActivity with the stored line name and
 * result. The delete icon removes one entry from both the database and the list, and the clear row
 * deletes every entry and reloads.
 */
package com.belmedor.fushunxing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.fushunxing.activity.LineResultActivity;
import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.info.HistorytLineInfo;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class HistoryLineInfoAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private List<HistorytLineInfo> list ;
	private Context context ;
	private FinalDb finalDb ;
	/**
	 * After the reversal, if more than five entries are stored, the last one (the first one
	 * findAll returned) is deleted from the database and the list; with six stored, five remain.
	 */
	public HistoryLineInfoAdapter(Context context) {
		this.context = context ;
		finalDb = FinalDb.create( context ) ;
		list = finalDb.findAll(HistorytLineInfo.class);
		Collections.reverse( list ) ;
		if ( list.size()>5 ) {
			finalDb.delete( list.get( list.size()-1 )) ;
			list.remove(list.size()-1) ;
		}
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public int getCount() {
		// When any history exists, one extra row holds the clear button. With three entries the
		// count is 4 and position 3 is the clear row; an empty history shows no rows at all.
		return list.size()>0?list.size()+1:0 ;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = null ;
		// The clear row uses its own layout and is inflated again on each call.
		if ( position==list.size() ) {
			view = inflater.inflate(R.layout.clear_view, null);
			view.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each entry is deleted from the database, then update reloads, which leaves
					// an empty list and zero rows.
					for ( HistorytLineInfo hisinfo : list ) {
						finalDb.delete(hisinfo);
					}
					update();
				}
			});
		} else {
			view = null ;
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.adapter_historyinfo, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) view.findViewById(R.id.textView1);
				holder.tvMessage = (TextView) view.findViewById(R.id.textView2);
				holder.imagDelete = (ImageView) view.findViewById(R.id.imageView_delete);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			holder.tvTitle.setText(list.get(position).getLineName());
			holder.tvMessage.setVisibility( View.GONE ) ;
			// The delete icon uses the captured position to remove the same entry from FinalDb and
			// from the list, then redraws.
			holder.imagDelete.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finalDb.delete(list.get(position)) ;
					list.remove(position) ;
					notifyDataSetChanged() ;
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					Intent it = new Intent( context, LineResultActivity.class) ;
					HistorytLineInfo histinfo = list.get( position ) ;
					// Spaces are removed from the saved line name before it is passed along with
					// the stored result.
					it.putExtra("lineName", histinfo.getLineName().replaceAll(" ", "")) ;
					it.putExtra("lineResult" , histinfo.getLineResult() ) ;
					context.startActivity(it) ;
				}
	
			});
		}
		return view;
	}
	class ViewHolder {
		TextView tvTitle;
		TextView tvMessage;
		ImageView imagDelete;
	}
	/**
	 * Reloads from FinalDb with the same reversal and trimming as the constructor, then redraws.
	 */
	public void update() {
		list = finalDb.findAll(HistorytLineInfo.class);
		Collections.reverse( list ) ;
		if ( list.size()>5 ) {
			finalDb.delete( list.get( list.size()-1 )) ;
			list.remove(list.size()-1) ;
		}
		notifyDataSetChanged();
	}
}
