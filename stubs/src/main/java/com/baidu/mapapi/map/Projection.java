// Stand-in for Baidu map SDK's Projection (not on Maven Central): screen point <-> LatLng for the
// map's current centre and zoom (Mercator scale at the centre's latitude).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point p) {
        if (p == null) return null;
        double ppd = map.pixelsPerDegree();
        double cos = Math.cos(Math.toRadians(map.target.latitude));
        return new LatLng(map.target.latitude - (p.y - map.center.y) * cos / ppd,
                map.target.longitude + (p.x - map.center.x) / ppd);
    }

    public Point toScreenLocation(LatLng latLng) {
        double ppd = map.pixelsPerDegree();
        double cos = Math.cos(Math.toRadians(map.target.latitude));
        return new Point((int) Math.round(map.center.x + (latLng.longitude - map.target.longitude) * ppd),
                (int) Math.round(map.center.y - (latLng.latitude - map.target.latitude) * ppd / cos));
    }
}
