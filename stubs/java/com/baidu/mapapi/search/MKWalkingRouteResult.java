// Stand-in for the Baidu map SDK's MKWalkingRouteResult: no search server, so it holds nothing.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
