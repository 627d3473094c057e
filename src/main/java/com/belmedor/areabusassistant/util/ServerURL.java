/*
 * Collects the HTTP and HTTPS endpoint addresses the app calls, each built by joining one of the
 * host constants with a fixed service path. All members are static, so every URL is ready once the
 * class is initialised. The base hosts are final, but the url fields are public and not final, so
 * any caller can reassign one and every later reader sees the change.
 */
package com.belmedor.areabusassistant.util;

/**
 * 服务器地址
 */
public class ServerURL {

	/**
	 * Base for the WifiBusInterface, WifiMobileLbs and interface services below. Being a final
	 * String literal, each IP_MAIN + "..." joins into one constant string.
	 */
	public static final String IP_MAIN = "http://203.0.113.10:8199";
	/**
	 * Base for the map, POI, transfer and road-network services, whose paths below name the
	 * service and then its REST resource.
	 */
	public static final String IP_MAP = "http://maps.example:10521/iserver/services";
	/**
	 * Holds the same host and port as IP_MAIN, so the two are interchangeable in value.
	 */
	public static final String IP_CUSTOMBUS = "http://203.0.113.10:8199";
	/** The same server over HTTPS, for the calls that carry a password. */
	public static final String IP_SECURE = "https://203.0.113.10:8199";

	// map
	public static String url_map = IP_MAP
			+ "/map-mongodb/rest/maps/China";
	public static String url_getpoilike = IP_MAP
			+ "/data-TrafficAnalystPOI/rest/data";
	public static String url_mapTraffic = IP_MAP
			+ "/traffictransferanalyst-TM210400/restjsr/traffictransferanalyst/transferNetwork-TM210400";
	public static String url_excutePath = IP_MAP
			+ "/transportationanalyst-TM210400/rest/networkanalyst/RoadNetwork@TM210400";
	public static String url_poisearch = IP_MAP
			+ "/map-China2014spr/rest/maps/China";
	public static String url_poitoAddress = IP_MAP
			+ "/map-TrafficAnalystPOI/rest/maps/TrafficAnalystPOI";

	/**
	 * Paths under /WifiBusInterface/transfer follow the controller!method.action form, where the
	 * part before the bang picks the controller (guest, bus, line or station).
	 */
	public static String url_feedBack = IP_MAIN
			+ "/WifiBusInterface/transfer/guest!sendMsg.action";
	public static String url_queryBusRunMsg = IP_MAIN
			+ "/WifiBusInterface/transfer/bus!queryBusRunMsg.action";
	public static String url_naoling = IP_MAIN
			+ "/WifiBusInterface/transfer/bus!getBusCome.action";
	public static String url_getComfortLine = IP_MAIN
			+ "/WifiBusInterface/transfer/line!getComfortLine.action";
	public static String url_getAllLines = IP_MAIN
			+ "/WifiBusInterface/transfer/line!getAllLines.action";
	public static String url_getLineLike = IP_MAIN
			+ "/WifiBusInterface/transfer/line!getLineLike.action";
	public static String url_getStationLike = IP_MAIN
			+ "/WifiBusInterface/transfer/station!getStationLike.action";
	public static String url_getpassLine = IP_MAIN
			+ "/WifiBusInterface/transfer/station!getPassLine.action";
	public static String url_getNearLine = IP_MAIN
			+ "/WifiBusInterface/transfer/line!getNearLine.action";
	public static String url_getNearStation = IP_MAIN
			+ "/WifiBusInterface/transfer/station!getNearStation.action";
	public static String url_getLineAll = IP_MAIN
			+ "/WifiBusInterface/transfer/line!getLineAll.action";
	public static String url_getLine = IP_MAIN
			+ "/WifiBusInterface/transfer/line!getLine.action";
	public static String url_getBusWaiting = IP_MAIN
			+ "/WifiBusInterface/transfer/bus!WaitBusLine.action";
	public static String url_getAway = IP_MAIN
			+ "/WifiBusInterface/transfer/line!getAway.action";
	public static String url_queryRoadState = IP_MAIN
			+ "/WifiBusInterface/transfer/bus!queryRoadState.action";

	// 资讯
	public static String url_news = IP_MAIN
			+ "/WifiMobileLbs/lbs/portal!toNewsList.action";
	/**
	 * Lives in the same portal controller as url_news, differing only in the method after the
	 * bang.
	 */
	public static String url_newcount = IP_MAIN
			+ "/WifiMobileLbs/lbs/portal!queryNewsCount.action";

	public static String url_update = IP_MAIN
			+ "/WifiMobileLbs/lbs/portal!getApp.action";

	/**
	 * The two image URLs differ only in the type query parameter (3 here, 1 below). Because they
	 * already hold a query string, any further parameter must be added with & rather than ?.
	 */
	public static String url_adImage = IP_MAIN
			+ "/WifiMobileLbs/lbs/portal!getImages.action?type=3";

	public static String url_adLoading = IP_MAIN
			+ "/WifiMobileLbs/lbs/portal!getImages.action?type=1";

	public static String querySectionLine = IP_MAIN
			+ "/WifiBusInterface/transfer/line!querySectionLine.action";

	/**
	 * Login and register go to IP_SECURE, which differs from IP_MAIN only in the https scheme, so
	 * the server's certificate must be valid for that host and port.
	 */
	public static String url_login = IP_SECURE + "/interface/login!login.php";
	public static String url_regist = IP_SECURE + "/interface/login!register.php";
	/**
	 * Paths under /interface end in .php and use the controller!method form, here shuttleBus,
	 * login, personalCenter, charteredBus and notices.
	 */
	public static String url_getRecruitLines = IP_MAIN
			+ "/interface/shuttleBus!queryZMZopenLine.php";
	public static String url_getTempLines = IP_MAIN
			+ "/interface/shuttleBus!lineTempQuery.php";
	public static String url_getTempLinesDetail = IP_MAIN
			+ "/interface/shuttleBus!queryLineTempById.php";
	public static String url_getOpenedLines_tuijian = IP_MAIN
			+ "/interface/shuttleBus!queryYkOpenLine.php";
	public static String url_getRecruitLines_tuijian = IP_MAIN
			+ "/interface/shuttleBus!queryZMOpenLine.php";

	public static String url_getLineDetail = IP_MAIN
			+ "/interface/shuttleBus!lxDetailList.php";
	public static String url_getOpenLines = IP_MAIN
			+ "/interface/shuttleBus!queryYKTopenLine.php";
	public static String url_getUserByUserInfo = IP_MAIN
			+ "/interface/login!queryCustomer.php";
	public static String url_updateUser = IP_MAIN
			+ "/interface/login!editCustomer.php";
	/**
	 * Password change and password retrieval also use IP_SECURE, like login and register.
	 */
	public static String url_updatePassword = IP_SECURE
			+ "/interface/login!updatePassword.php";
	public static String url_resetpsw = IP_SECURE
			+ "/interface/login!retrievePassword.php";
	public static String url_merge = IP_MAIN
			+ "/interface/shuttleBus!merge.php";
	public static String url_queryOrders = IP_MAIN
			+ "/interface/personalCenter!toOrder.php";

	public static String url_getGrouporderOrder = IP_MAIN
			+ "/interface/charteredBus!getGrouporderOrder.php";
	public static String url_getGrouporderOrderInfo = IP_MAIN
			+ "/interface/charteredBus!getGrouporderOrderInfo.php";

	/**
	 * This path sits under an extra /dzgj_back segment, unlike the other /interface entries, and
	 * the field has no url_ prefix.
	 */
	public static String getTicket = IP_MAIN
			+ "/dzgj_back/interface/ticket!getTicket.php";

	public static String url_announcement = IP_MAIN
			+ "/interface/notices!mobileFwzzQuery.php";
	public static String url_notice = IP_MAIN
			+ "/interface/notices!mobileTzggQuery.php";
	public static String url_toCharteredBus = IP_MAIN
			+ "/interface/charteredBus!toCharteredBus.php";
	public static String url_order = IP_MAIN
			+ "/interface/linePay!toMobile.php";
	public static String url_myorders = IP_MAIN
			+ "/interface/shuttleBus!toMobileOrder.php";
	/**
	 * The two SMS code endpoints differ by method: smsyzm here, retrieveSysYzm for the
	 * password-recovery flow below.
	 */
	public static String url_chinaSms = IP_MAIN
			+ "/interface/login!smsyzm.php";
	public static String url_findpswSms = IP_MAIN
			+ "/interface/login!retrieveSysYzm.php";
	public static String url_queryOrderByCorderNo = IP_MAIN
			+ "/interface/personalCenter!queryOrderByCorderNo.php";
	public static String url_getCharteredBus = IP_MAIN
			+ "/interface/charteredBus!getCharteredBus.php";
	/**
	 * Same host-plus-path form as the rest, only written on one line.
	 */
	public static String url_addGrouporder = IP_MAIN+ "/interface/charteredBus!addGrouporder.php";
	public static String url_getImgPathById = IP_MAIN+ "/interface/charteredBus!getImgPathById.php";
	
	public static String url_lineSearch = IP_MAIN
			+ "/interface/shuttleBus!search.php";
	
	public static String url_listStreet = IP_MAIN
			+ "/interface/shuttleBus!listStreet.php";
	/**
	 * The four send URLs share the /WifiBusInterface/ana path and the .action suffix, differing
	 * only in the final method name.
	 */
	public static String url_sendLocation =IP_MAIN+"/WifiBusInterface/ana/sendLocation.action";
	public static String url_sendLineStation =IP_MAIN+"/WifiBusInterface/ana/sendLineStation.action";
	public static String url_sendWaitAttention =IP_MAIN+"/WifiBusInterface/ana/sendWaitAttention.action";
	public static String url_sendTransfer =IP_MAIN+"/WifiBusInterface/ana/sendTransfer.action";

}
