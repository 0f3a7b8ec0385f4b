// Stand-in for Baidu map SDK's BitmapDescriptor (not on Maven Central): a marker image (a drawable id).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
