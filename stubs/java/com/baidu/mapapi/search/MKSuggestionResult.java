// Stand-in for the Baidu map SDK's MKSuggestionResult: no search server, so it holds nothing.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
