// Stand-in for the Baidu map SDK's MKBusLineResult: no search server, so it holds nothing.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
