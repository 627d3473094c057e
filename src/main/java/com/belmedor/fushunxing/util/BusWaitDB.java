/*
 * Keeps saved bus-wait entries as Gson JSON strings in the private SharedPreferences file
 * "BusWaitDB", one key per entry. save gives each entry a fresh id, used as its key, and a
 * timestamp. getAll decodes every stored value and sorts the entries oldest first. isSaved scans
 * getAll for an entry with the same station, line, direction and station number, and the two
 * delete methods remove a single key or clear the whole file.
 */
package com.belmedor.fushunxing.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.belmedor.fushunxing.info.BusWaitInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BusWaitDB {

	private String record="BusWaitDB";
	Context context ;
	
	public BusWaitDB(Context context){
		this.context=context;
		
	}
	

	
	
	// 取出保存
		public String loadData(String key) {
			SharedPreferences preferences = context.getSharedPreferences(record,
					Context.MODE_PRIVATE);
			return  preferences.getString(key, null);
		}

		// 保存
		private void saveData(String key,String value) {

			SharedPreferences preferences = context.getSharedPreferences(record,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor data = preferences.edit();
			// The remove and put share one editor, so commit writes the new value in one step.
			data.remove(key);
			data.putString(key, value);
			data.commit();

		}
	
	public boolean save(BusWaitInfo info){
		try {
			// The id is Math.random() as text, so saving the same stop twice makes two entries;
			// isSaved is how callers can tell.
			info.setId(Math.random()+"");
			info.setDate(new Date());
			saveData(info.getId(), new Gson().toJson(info));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		return false;
	}
	
	public boolean delete(String key){
		try {
			SharedPreferences preferences = context.getSharedPreferences(record,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor data = preferences.edit();
			data.remove(key);
			data.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		return false;
	}
	public boolean deleteAll(){
		try {
			SharedPreferences preferences = context.getSharedPreferences(record,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor data = preferences.edit();
			data.clear();
			data.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		return false;
	}
	
	public boolean isSaved(BusWaitInfo busWaitInfo){
		boolean isSave = false;
		List<BusWaitInfo> list =getAll();
		for(BusWaitInfo info: list){
			// Station and line names are compared with equals, while direction and station number
			// are compared with ==.
			if(info.getStationName().equals(busWaitInfo.getStationName())
					&&info.getLinename().equals(busWaitInfo.getLinename())
					&&info.getIsUpDown()== busWaitInfo.getIsUpDown()
					&&info.getStationNum()== busWaitInfo.getStationNum()){
				isSave = true;
				break;
			}
		}
		return isSave;
	}
	public boolean delete(BusWaitInfo busWaitInfo){
		try {
			SharedPreferences preferences = context.getSharedPreferences(record,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor data = preferences.edit();
			// The key removed is the id that save assigned.
			data.remove(busWaitInfo.getId());
			data.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		return false;
	}
	
	public List<BusWaitInfo> getAll(){
		List<BusWaitInfo> request = new ArrayList<BusWaitInfo>();
		try {
			SharedPreferences preferences = context.getSharedPreferences(record,
					Context.MODE_PRIVATE);
			
			// Every key in the file is read as an entry, and one value that fails to decode makes
			// the whole call return null.
			Map<String,String> tempMap = (Map<String, String>) preferences.getAll();
			
			
			
			for(String s : tempMap.keySet()){
				request.add(new Gson().fromJson(tempMap.get(s), BusWaitInfo.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		if(request!=null&&request.size()>0){
			 Collections.sort(request, new Comparator<BusWaitInfo>() { 
					@Override
					public int compare(BusWaitInfo arg0, BusWaitInfo arg1) { 
						// Sorting on the timestamp set in save puts the oldest saved entries
						// first.
						return arg0.getDate().compareTo(arg1.getDate());
					} 
			 }); 
		}
		
		
		return request;
	}
}
