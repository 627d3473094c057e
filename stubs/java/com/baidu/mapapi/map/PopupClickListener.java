// Stand-in for the Baidu map SDK's PopupClickListener.
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
