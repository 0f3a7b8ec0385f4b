// Stand-in for Baidu search SDK's GeoCoder (not on Maven Central): reverse geocoding against the
// stand-in's place table: the address parts come from the nearest place (within 50 km), the place
// list holds the places within 5 km, nearest first. Results arrive on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) return false;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        List<PlaceTable.Place> near = PlaceTable.nearby(option.location, 50000);
        if (near.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            PlaceTable.Place nearest = near.get(0);
            ReverseGeoCodeResult.AddressComponent ac = new ReverseGeoCodeResult.AddressComponent();
            ac.province = nearest.province;
            ac.city = nearest.city;
            ac.district = nearest.district;
            ac.street = nearest.address;
            result.addressDetail = ac;
            result.address = nearest.address;
            List<PoiInfo> pois = new ArrayList<>();
            for (PlaceTable.Place p : PlaceTable.nearby(option.location, 5000)) pois.add(p.toPoiInfo());
            result.poiList = pois.isEmpty() ? null : pois;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
