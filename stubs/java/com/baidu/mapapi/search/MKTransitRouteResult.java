// Stand-in for the Baidu map SDK's MKTransitRouteResult: no search server, so it holds nothing.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
