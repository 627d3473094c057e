// Stand-in for the Baidu map SDK's MKDrivingRouteResult: no search server, so it holds nothing.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
