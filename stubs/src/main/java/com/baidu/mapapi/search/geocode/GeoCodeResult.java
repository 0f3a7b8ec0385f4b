// Stand-in for Baidu search SDK's GeoCodeResult (not on Maven Central): never produced by the stand-in.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
