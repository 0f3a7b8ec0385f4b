// Stand-in for Baidu map SDK's OverlayOptions (not on Maven Central): what addOverlay draws.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
