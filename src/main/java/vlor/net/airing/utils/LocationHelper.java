/*
 * Obtains one device location with the Baidu location SDK and tells LocateManager when locating is
 * over. startLocating first runs checkPermissions. It goes on to requestLocation only when all
 * five permissions are held or are granted through Dexter; otherwise it calls
 * LocateManager.onLocateFinished directly. requestLocation starts a LocationClient, and the first
 * result stops it, records province, city and district to analytics, saves a LocationInfo into
 * UserSession and signals LocateManager. A six-second timer also stops a client that is still
 * running and signals LocateManager.
 */
package vlor.net.airing.utils;

import android.Manifest;
import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.HashMap;
import java.util.List;

import vlor.net.airing.comp.manager.LocateManager;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.common.AppConstants2;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.data.listener.SuccessListener;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.PermissionUtil;
import net.elvinia.app.library.util.ValidateUtil;

public class LocationHelper {

    /**
     * Created on the first getInstance call; the helper holds no other state.
     */
    private static LocationHelper instance;

    /**
     * get location helper instance
     *
     * @return {@code LocationHelper}
     */
    public static LocationHelper getInstance() {
        if(instance == null) {
            synchronized (LocationHelper.class) {
                if(instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    private LocationHelper() {
        // can't be instantiated
    }

    public void startLocating(final Context context){
        checkPermissions(new SuccessListener() {
            @Override
            public void onSuccess() {
                requestLocation(context);
            }
        });
    }

    /**
     * request for a new location.
     *
     * @param context the context
     */
    public void requestLocation(final Context context) {
            // Each call builds a new option set and client, so repeated calls run independent
            // requests.
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);// return address description
            // Coordinates come in the bd09ll system. setScanSpan(2000) asks for a result every two
            // seconds, but the listener stops the client on the first one.
            option.setCoorType("bd09ll");
            option.setScanSpan(2000);
            option.setOpenGps(true);
            final LocationClient locationClient = new LocationClient(context);
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {// receive result
                    // The client is stopped before anything else, so only one result is handled
                    // per request and the timeout check below sees it as no longer started.
                    locationClient.stop();
                    // A result without an address is only logged, and onLocateFinished is still
                    // called on this path.
                    if (bdLocation != null && bdLocation.getAddress() != null) {
                        // The province, city and district are recorded as an analytics event
                        // before the location is stored.
                        HashMap<String, String> segmentation = new HashMap<String, String>();
                        segmentation.put("province", bdLocation.getProvince());
                        segmentation.put("city", bdLocation.getCity());
                        segmentation.put("district", bdLocation.getDistrict());
                        AnalyticsUtils.recordEventWithSegmentation(AppConstants2.EVENT_LOCATION, segmentation);
                        LocationInfo location = new LocationInfo();
                        location.latitude = bdLocation.getLatitude();
                        location.longitude = bdLocation.getLongitude();
                        location.address = bdLocation.getAddrStr();
                        location.province = bdLocation.getProvince();
                        location.city = bdLocation.getCity();
                        location.county = bdLocation.getDistrict();
                        // The location is saved in the session before LocateManager is
                        // notified.
                        UserSession.saveLocation(location);
                        LocateManager.onLocateFinished();
                    } else {
                        Logger2.infoWithTag("LocationHelper", "onReceiveLocation: " + null);
                        LocateManager.onLocateFinished();
                    }
                }
            });
            locationClient.start();
            // 保证请求能在指定时间内完成
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                public void run() {
                    // isStarted is false once the listener has stopped the client. The timeout
                    // therefore signals LocateManager only when no result arrived within 6000 ms.
                    if (locationClient != null && locationClient.isStarted()) {
                        locationClient.stop();
                        LocateManager.onLocateFinished();
                    }
                }
            }, 6000);
    }

    public void checkPermissions(final SuccessListener listener){
        // The direct path needs all five permissions already held; if any one is missing, a
        // permission request is made instead.
        if(PermissionUtil.hasPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            listener.onSuccess();
        }else if(Dexter.isRequestOngoing()){
            LocateManager.onLocateFinished();
            Logger2.infoWithTag("LocationHelper", "getLocation, isRequestOngoing");
        } else {
            Dexter.checkPermissions(new MultiplePermissionsListener() {
                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                    // Continues the system request without showing the user any rationale.
                    token.continuePermissionRequest();
                }

                @Override
                public void onPermissionsChecked(MultiplePermissionsReport permi) {
                    // Only a report with no denied permission proceeds; a single denial ends
                    // locating without a location.
                    if(ValidateUtil.isEmpty(permi.getDeniedPermissionResponses()))
                        listener.onSuccess();
                    else {
                        LocateManager.onLocateFinished();
                    }
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            );
        }
    }

}
