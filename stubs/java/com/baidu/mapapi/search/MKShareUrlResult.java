// Stand-in for the Baidu map SDK's MKShareUrlResult: no search server, so it holds nothing.
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
