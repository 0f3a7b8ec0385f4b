// Stand-in for Baidu map SDK's Overlay (not on Maven Central): an overlay on the map.
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}
