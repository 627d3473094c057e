// Stand-in for the Baidu map SDK's MKPoiResult: no search server, so it holds nothing.
package com.baidu.mapapi.search;

public class MKPoiResult {
}
