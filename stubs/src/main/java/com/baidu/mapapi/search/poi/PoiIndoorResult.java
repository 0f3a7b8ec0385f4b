// Stand-in for Baidu search SDK's PoiIndoorResult (not on Maven Central): never produced by the stand-in search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
