/*
 * Holds every server endpoint as a static URL built from one base address. The static block calls
 * setUrls with IP_WAI, so all fields are filled before first use. A later setUrls call with
 * another base rewrites IP and every URL together.
 */
package com.belmedor.fushunxing.util;

import java.util.Date;

public class ServerURL {
	public static final String IP_WAI= "http://203.0.113.10:8199";
	/**
	 * The base currently in use, replaced by each setUrls call.
	 */
	public static String IP = "";

	public static String url_changxing;
	/** 升级程序 */
	public static String url_update;
	/** 查询频道 */
	public static String url_pindao;
	/** 推荐信息 */
	public static String url_tuijian;
	/** 闹铃 */
	public static String url_naoling;

	
	static {
		setUrls(IP_WAI);
	}
	
	
	
	/**
	 * 获取照片
	 */
	public static String getChangXing() {
		// Adds the current time in milliseconds, so each call gives a new URL, for example
		// ".../tmlbs/bus.png?123456".
		return url_changxing + new Date().getTime();
	}

	public static void setUrls(String ip){
		IP=ip;
		url_update =  IP
				+ "/WifiMobileLbs/lbs/portal!getApp.action";
		url_pindao = IP
				+ "/WifiMobileLbs/lbs/portal!toChannel.action";
		url_tuijian = IP
				+ "/WifiMobileLbs/lbs/portal!toRecommend.action";
		// The trailing "?" makes getChangXing's timestamp the query string.
		url_changxing = IP + "/tmlbs/bus.png?";
		url_naoling = IP
				+ "/WifiBusInterface/transfer/bus!getBusCome.action";
		
		//查询舒适线路
		url_getComfortLine = IP
				+ "/WifiBusInterface/transfer/line!getComfortLine.action";
		//线路模糊查询
		url_getLineLike = IP
				+ "/WifiBusInterface/transfer/line!getLineLike.action";
		//站点模糊查询
		url_getStationLike = IP
				+ "/WifiBusInterface/transfer/station!getStationLike.action";
		//站点模糊查询（多条）
		url_getStationLikeMore = IP
				+ "/WifiBusInterface/transfer/station!getStationLikeMore.action";
		//查询附近线路
		url_getNearLine = IP
				+ "/WifiBusInterface/transfer/line!getNearLine.action";
		//查询附近站点
		url_getNearStation = IP
				+ "/WifiBusInterface/transfer/station!getNearStation.action";
		//获取所有线路
		url_getLineAll = IP
				+ "/WifiBusInterface/transfer/line!getLineAll.action";
		//获取线路
		url_getLine = IP
				+ "/WifiBusInterface/transfer/line!getLine.action";
		//获取候车车量
		url_getBusWaiting = IP
				+ "/WifiBusInterface/transfer/bus!getBusWaiting.action";
		
		
		//查询附近公交车
		url_getAway = IP
				+ "/WifiBusInterface/transfer/line!getAway.action";
		
		//查询公交换乘方案
		url_queryBusTransfer = IP
				+ "/WifiBusInterface/transfer/bus!queryBusTransfer.action";
		//意见反馈
		url_feedBack = IP
				+ "/WifiBusInterface/transfer/guest!sendMsg.action";
		//启动广告图片
		url_adLoading = IP + "/WifiMobileLbs/lbs/portal!getImages.action?type=1";
	}

	/**
	 * These fields are declared after the static block but have no initializer, so the values
	 * setUrls wrote there stay. An initializer added here would run after the static block and
	 * overwrite them.
	 */
	public static String url_getComfortLine;
	public static String url_getLineLike;
	public static String url_getStationLike;
	public static String url_getStationLikeMore;
	public static String url_getNearLine;
	public static String url_getNearStation;
	public static String url_getLineAll;
	public static String url_getLine;
	public static String url_getBusWaiting;
	public static String url_getAway;
	public static String url_queryBusTransfer;
	public static String url_feedBack;
	public static String url_adLoading;
}
