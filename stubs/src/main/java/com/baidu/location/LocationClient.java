// Stand-in for Baidu location SDK's LocationClient (not on Maven Central): hands on to the platform
// LocationManager. start() reports the newest last-known fix at once (if any), then listens to the
// enabled providers (GPS only when the option opens it); each fix is reported as a BDLocation whose
// address comes from the nearest place of the search stand-in's place table when asked for.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private long lastReport;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            long now = android.os.SystemClock.elapsedRealtime();
            if (option.scanSpan >= 1000 && now - lastReport < option.scanSpan) return;
            report(location);
            if (option.scanSpan < 1000) removeUpdates();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return;
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            if (best != null) {
                final Location fix = best;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        report(fix);
                    }
                });
                if (option.scanSpan < 1000) return;
            }
            long interval = Math.max(1000, option.scanSpan);
            for (String provider : lm.getProviders(true)) {
                if (LocationManager.GPS_PROVIDER.equals(provider) && !option.openGps) continue;
                lm.requestLocationUpdates(provider, interval, 0, platformListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Without location permission this stub only logs a warning and never calls the
            // listeners, whereas the Baidu SDK reports the failure through onReceiveLocation with
            // an error location type.
            android.util.Log.w("LocationClient", "no location permission: " + e);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        removeUpdates();
    }

    private void removeUpdates() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) lm.removeUpdates(platformListener);
    }

    private void report(Location l) {
        if (!started) return;
        lastReport = android.os.SystemClock.elapsedRealtime();
        Address address = null;
        if (option.needAddress) {
            List<PlaceTable.Place> near = PlaceTable.nearby(new LatLng(l.getLatitude(), l.getLongitude()), 50000);
            if (!near.isEmpty()) {
                PlaceTable.Place p = near.get(0);
                address = new Address(p.address, p.province, p.city, p.district, p.address);
            }
        }
        int type = LocationManager.GPS_PROVIDER.equals(l.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        BDLocation bd = new BDLocation(l.getLatitude(), l.getLongitude(), l.getBearing(), l.getAccuracy(), type, address);
        for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(bd);
    }
}
