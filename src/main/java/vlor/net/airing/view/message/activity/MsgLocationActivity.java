/*
 * Map screen for choosing a place and returning it to the caller. showLocation does all setup and
 * picks a start mode. After that, a location fix, a finger lift on the map or a preset place each
 * lead to a reverse geocode whose nearby points fill poiList, while a keyword search fills it
 * through poiSearchListener instead. Tapping a row makes it currentPoi and pans the map, and the
 * appbar confirm button turns currentPoi into a LocationInfo result. isLocating decides whether an
 * incoming fix is applied, and hasPresetLocation makes the preset place lead the next
 * reverse-geocode list just once.
 */
package vlor.net.airing.view.message.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ToastUtil;
import net.elvinia.app.library.util.ValidateUtil;
import net.elvinia.app.library.view.contract.Contract;

import org.greenrobot.eventbus.EventBus;

import vlor.net.airing.R;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.message.address.PoiAddressAdapter;
import vlor.net.airing.view.message.intent.LocationIntents;
import vlor.net.airing.view.message.intent.MsgLocSearchIntents;
import vlor.net.airing.view.message.presenter.LocationPermissionPresenter;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.widget.custom.Appbar;

public class MsgLocationActivity extends BaseActivity implements PoiAddressAdapter.OnAddressClickListener, LocationIntents.LocationPresenter {
    @BindView(R.id.rLayout_bar)
    View mPb;
    @BindView(R.id.bmap_message)
    MapView mBmap;
    @BindView(R.id.lLayout_map)
    LinearLayout mLayoutSearch;
    @BindView(R.id.text_map)
    TextView mTextSearch;
    @BindView(R.id.recyclerView_message_address)
    RecyclerView mRecycleView;
    /**
     * Coordinates of the latest center applied by a move method or a location fix.
     */
    double mLatitude, mLongitude;
    /**
     * mCity is the city used for keyword searches. It resets to defaultCity on every successful
     * reverse geocode and takes the result's city when that is not blank.
     */
    private String mCity = "北京", customLabel;
    /**
     * isLocating is true from startLocating until a fix is applied or the user touches the map;
     * hasPresetLocation is consumed by mergeSelectedPoi.
     */
    private boolean isLocating = false, hasPresetLocation, hasCustomLabel;
    private String defaultCity = "北京";
    /**
     * Screen point at the map status target, captured after each programmatic move; a finger lift
     * reverse-geocodes whatever coordinates now lie under it. It is null until the first move, so
     * touches before that start no lookup.
     */
    private Point centerPoint = null;
    private BaiduMap baiduMap;
    /**
     * Backing list handed to addressAdapter; callbacks clear and refill this same instance and
     * then notify the adapter.
     */
    private List<PoiInfo> poiList;
    private PoiAddressAdapter addressAdapter;
    private RelativeLayout.LayoutParams searchLayoutParams;
    /**
     * currentPoi is the row that confirm returns; selectedPoi is the preset place, from the caller
     * or from the search screen.
     */
    private PoiInfo currentPoi, selectedPoi;

    private GeoCoder geoCoder = null;
    private PoiSearch poiSearch;
    private LocationClient locationClient = null;
    private LocationReceiver locationReceiver = null;


    @Override
    protected Contract.Presenter createPresenter() {
        return createDefaultPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_msg_location;
    }

    /**
     * Protected so a subclass can supply another LocationView presenter; createPresenter delegates
     * here.
     */
    protected LocationIntents.LocationView createDefaultPresenter() {
        return new LocationPermissionPresenter();
    }


    /**
     * Picks one start mode in priority order: preset coordinates (a place picked before), then
     * custom label search, then a live fix. A custom label is kept alongside a preset, so the
     * result still carries it.
     */
    @Override
    public void showLocation(LocationInfo locationInfo) {
        if (locationInfo != null) {
            // Both coordinates must be strictly positive to count as a preset.
            if (locationInfo.latitude > 0 && locationInfo.longitude > 0) {
                hasPresetLocation = true;
                PoiInfo poiInfo = new PoiInfo();
                poiInfo.name = locationInfo.label;
                poiInfo.address = locationInfo.address;
                poiInfo.location = new LatLng(locationInfo.latitude, locationInfo.longitude);
                this.selectedPoi = poiInfo;
            }
            if (!TextUtils.isEmpty(locationInfo.custom_label)) {
                this.customLabel = locationInfo.custom_label;
                this.hasCustomLabel = true;
            }
        }

        // A city stored in the session replaces the built-in default for both the fallback city
        // and the search city.
        LocationInfo info = UserSession.getLocationInfo();
        if (info != null && FormatUtils.isNotBlank(info.city)) {
            this.defaultCity = info.city;
            this.mCity = this.defaultCity;
        }

        // With a custom label the search bar loses its horizontal centering (rule value 0 removes
        // it) and shows the label in the darker text color.
        searchLayoutParams = (RelativeLayout.LayoutParams) mLayoutSearch.getLayoutParams();
        if (this.hasCustomLabel) {
            searchLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            mLayoutSearch.setLayoutParams(searchLayoutParams);
            mTextSearch.setText(this.customLabel);
            mTextSearch.setTextColor(getResources().getColor(R.color.black_44));
        }

        mBmap.showZoomControls(false);
        baiduMap = mBmap.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(15.0f);
        baiduMap.setMapStatus(mapStatusUpdate);
        baiduMap.setOnMapTouchListener(mapTouchListener);

        poiList = new ArrayList<>();

        baiduMap.setMyLocationEnabled(true);
        locationClient = new LocationClient(this);
        locationReceiver = new LocationReceiver();
        locationClient.registerLocationListener(locationReceiver);
        // Fixes use GPS, come in bd09ll coordinates and repeat every 1000 ms once started;
        // LocationReceiver stops the client after the first one.
        LocationClientOption clientOption = new LocationClientOption();
        clientOption.setOpenGps(true);
        clientOption.setCoorType("bd09ll");
        clientOption.setScanSpan(1000);
        locationClient.setLocOption(clientOption);

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this.geoCodeListener);
        addressAdapter = new PoiAddressAdapter(R.layout.item_message_address, poiList);
        addressAdapter.setOnAddressClickListener(this);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mRecycleView.setAdapter(addressAdapter);

        // Preset coordinates win over a custom label. In the label branch the map still shows the
        // session or fallback position, then the label is searched in mCity for the first 15
        // results; locating is stopped because poiSearchListener, not a fix, fills the list.
        if (hasPresetLocation) {
            this.moveToSelectedPoi();
        } else if (hasCustomLabel) {
            this.moveToCurrentLocation();
            poiSearch = PoiSearch.newInstance();
            poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
            poiSearch.searchInCity(new PoiCitySearchOption().city(this.mCity).keyword(this.customLabel).pageNum(0).pageCapacity(15));
            this.stopLocating();
            mPb.setVisibility(View.VISIBLE);
        } else {
            this.moveToCurrentLocation();
            this.startLocating();
        }
    }

    /**
     * Sets the location marker from fixed constant coordinates, then pans to selectedPoi and
     * reverse-geocodes it, so geoCodeListener puts selectedPoi first through mergeSelectedPoi.
     * selectedPoi must be non-null; showLocation calls this only when it set both the flag and the
     * place.
     */
    private void moveToSelectedPoi() {
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.latitude = 39.915119;
        locationInfo.longitude = 116.403963;

        MyLocationData locationData = new MyLocationData.Builder()
                .accuracy(100)
                .latitude(locationInfo.latitude)
                .longitude(locationInfo.longitude).build();
        baiduMap.setMyLocationData(locationData);

        centerPoint = baiduMap.getMapStatus().targetScreen;
        LatLng latLng = this.selectedPoi.location;
        if (latLng != null) {
            mLatitude = latLng.latitude;
            mLongitude = latLng.longitude;
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
            baiduMap.animateMapStatus(update);
            mPb.setVisibility(View.VISIBLE);
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        }
    }


    /**
     * Shows the session's saved location, or the fixed fallback coordinates when none is saved, as
     * the marker and map center. It starts no lookup by itself.
     */
    private void moveToCurrentLocation() {
        LocationInfo defaultInfo = new LocationInfo();
        defaultInfo.latitude = 39.915119;
        defaultInfo.longitude = 116.403963;
        LocationInfo locationInfo = UserSession.getLocationInfo();
        if (locationInfo == null) {
            locationInfo = defaultInfo;
        }

        MyLocationData locationData = new MyLocationData.Builder()
                .accuracy(100)
                .latitude(locationInfo.latitude)
                .longitude(locationInfo.longitude).build();
        baiduMap.setMyLocationData(locationData);

        this.mLatitude = locationInfo.latitude;
        this.mLongitude = locationInfo.longitude;
        LatLng latLng = new LatLng(this.mLatitude, this.mLongitude);
        centerPoint = baiduMap.getMapStatus().targetScreen;
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(update);
    }

    @Override
    protected void onDestroy() {
        // Each resource is null-checked because showLocation creates them and poiSearch exists
        // only in the custom-label mode.
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stop();
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (mBmap != null) {
            mBmap.onDestroy();
        }
        if (poiSearch != null) {
            poiSearch.destroy();
        }
    }

    @Override
    public void onAddressClick(PoiInfo item, int position) {
        // A row tap makes it the confirmed choice and pans to it. No reverse geocode is issued
        // here, so the list and its order stay as they are and only the highlighted position
        // changes.
        this.currentPoi = item;
        this.updateConfirmButton();
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(item.location);
        baiduMap.animateMapStatus(update);
        addressAdapter.setPosition(position);
        addressAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAppbarClick(View v, int id) {
        // Only the right text confirms, and only once a place is chosen; other ids, or a tap while
        // currentPoi is null, reach just the base handler. The result keeps an incoming custom
        // label, and is also posted on the EventBus when the caller set EXTRA_LOCATION_NOTIFY.
        if (id == Appbar.RIGHT_TEXT && currentPoi != null) {
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.label = this.currentPoi.name;
            locationInfo.address = this.currentPoi.address;
            locationInfo.latitude = this.currentPoi.location.latitude;
            locationInfo.longitude = this.currentPoi.location.longitude;
            if (hasCustomLabel) {
                locationInfo.custom_label = this.customLabel;
            }
            if (getIntent().getBooleanExtra("EXTRA_LOCATION_NOTIFY", false)) {
                EventBus.getDefault().post(locationInfo);
            }

            Intent intent = new Intent();
            intent.putExtra("EXTRA_LOCATION_INFO", locationInfo);
            setResult(RESULT_OK, intent);
            finish();
        }

        // Runs for every click, including after finish on confirm.
        super.onAppbarClick(v, id);
    }


    @OnClick({R.id.bmap_local, R.id.bmap_search})
    public void onClick(View v) {
        // Search opens the search screen with request code 1000, seeded with mCity; the locate
        // button restarts location fixes.
        switch (v.getId()) {
            case R.id.bmap_search:
                launchForResult(MsgLocSearchIntents.createSearchIntent(this, this.mCity), 1000);
                break;
            case R.id.bmap_local:
                this.startLocating();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from that search screen is handled. Its KEY text replaces the
        // search-bar label, and its POIINFO place becomes a preset, so the reverse geocode started
        // here lists that place first.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            String word = data.getStringExtra("KEY");
            searchLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            mLayoutSearch.setLayoutParams(searchLayoutParams);
            mTextSearch.setText(word);
            mTextSearch.setTextColor(getResources().getColor(R.color.black_44));

            PoiInfo poiInfo = data.getParcelableExtra("POIINFO");
            hasPresetLocation = true;
            selectedPoi = poiInfo;
            LatLng latLng = poiInfo.location;
            if (latLng != null) {
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
                baiduMap.animateMapStatus(update);
                mPb.setVisibility(View.VISIBLE);
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
            }
        }
    }

    /**
     * Used after a keyword search: stops fixes and puts the marker and map center on currentPoi.
     * currentPoi must be set and have a location, which poiSearchListener ensures through
     * filterValidPois.
     */
    private void moveToPoi() {
        this.stopLocating();

        MyLocationData locationData = new MyLocationData.Builder()
                .accuracy(100)
                .latitude(this.currentPoi.location.latitude)
                .longitude(this.currentPoi.location.longitude).build();
        baiduMap.setMyLocationData(locationData);

        this.mLatitude = this.currentPoi.location.latitude;
        this.mLongitude = this.currentPoi.location.longitude;
        LatLng latLng = this.currentPoi.location;
        centerPoint = baiduMap.getMapStatus().targetScreen;
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(update);
    }


    /**
     * The right-hand confirm text is shown only while currentPoi is set and is cleared to empty
     * otherwise, keeping the button in step with the null check in onAppbarClick.
     */
    private void updateConfirmButton() {
        if (this.currentPoi != null) {
            appbar.setRightText("确定");
        } else {
            appbar.setRightText("");
        }
    }

    private void startLocating() {
        // The progress view is shown on every call, but the client is started only when no locate
        // is pending, so repeated taps do not restart it.
        if (locationClient != null) {
            mPb.setVisibility(View.VISIBLE);
            if (!isLocating) {
                isLocating = true;
                locationClient.start();
            }
        }
    }

    /**
     * Stops the client but leaves isLocating as it is, so LocationReceiver can still accept the
     * fix that arrives with this call.
     */
    private void stopLocating() {
        if (locationClient != null) locationClient.stop();
    }


    //***********************************Helpers***************************************
    private void showNoLocationDialog() {
        // Offered when a search yields nothing usable; confirming dismisses the alert and falls
        // back to a live fix.
        showAlert(ResourceUtil.getString(R.string.text_alert_title),
                ResourceUtil.getString(R.string.empty_no_location),
                ResourceUtil.getString(R.string.empty_no_location_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertView.dismiss();
                        startLocating();
                    }
                });
    }

    /**
     * Keeps only entries with a location, in their original order, since later code reads
     * coordinates without checks; an empty input gives an empty list.
     */
    private List<PoiInfo> filterValidPois(List<PoiInfo> list) {
        List<PoiInfo> poiInfoList = new ArrayList<>();
        for (PoiInfo poiInfo : list) {
            if (poiInfo.location != null) {
                poiInfoList.add(poiInfo);
            }
        }
        return poiInfoList;
    }

    /**
     * One-shot merge: when a preset place is pending, it is put first and the first result with
     * the same name and exactly equal coordinates is dropped as its duplicate; later matches are
     * kept. Example: selected S and results [A, S, B] give [S, A, B]. Either way hasPresetLocation
     * is cleared, so later lookups list results unchanged.
     */
    private List<PoiInfo> mergeSelectedPoi(List<PoiInfo> allPoiList) {
        List<PoiInfo> resultPoiList;
        boolean isValid = true;
        if (this.hasPresetLocation && selectedPoi != null) {
            this.hasPresetLocation = false;
            resultPoiList = new ArrayList<>();
            resultPoiList.add(this.selectedPoi);
            for (PoiInfo info : allPoiList) {
                if (isValid && info.name.equals(this.selectedPoi.name)
                        && info.location.latitude == this.selectedPoi.location.latitude
                        && info.location.longitude == this.selectedPoi.location.longitude) {
                    isValid = false;
                } else {
                    resultPoiList.add(info);
                }
            }
        } else {
            resultPoiList = allPoiList;
            this.hasPresetLocation = false;
        }
        return resultPoiList;
    }


    BaiduMap.OnMapTouchListener mapTouchListener = new BaiduMap.OnMapTouchListener() {
        @Override
        public void onTouch(MotionEvent event) {
            // A press or drag cancels a pending fix, so a location arriving mid-gesture is not
            // applied. On lift, the coordinates now under centerPoint are reverse-geocoded to
            // refresh the nearby list.
            if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                isLocating = false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                isLocating = false;
                mPb.setVisibility(View.VISIBLE);
                if (centerPoint != null) {
                    LatLng newLatLng = baiduMap.getProjection().fromScreenLocation(centerPoint);
                    if (newLatLng != null) {
                        mPb.setVisibility(View.VISIBLE);
                        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(newLatLng));
                    }
                }
            }
        }
    };


    OnGetGeoCoderResultListener geoCodeListener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            // Three outcomes: a network failure or timeout clears the choice with an error toast;
            // success rebuilds the list; anything else, a null result included, clears the choice
            // and shows a fixed toast.
            if (reverseGeoCodeResult != null && (reverseGeoCodeResult.error == SearchResult.ERRORNO.NETWORK_ERROR
                    || reverseGeoCodeResult.error == SearchResult.ERRORNO.NETWORK_TIME_OUT)) {
                currentPoi = null;
                updateConfirmButton();
                ToastUtil.showToastRes(MsgLocationActivity.this, R.string.toast_quest_error);

            } else if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                mPb.setVisibility(View.GONE);
                poiList.clear();
                currentPoi = null;
                updateConfirmButton();

                mCity = defaultCity;
                String resultCity = reverseGeoCodeResult.getAddressDetail().city;
                if (FormatUtils.isNotBlank(resultCity)) {
                    mCity = resultCity;
                }
                if (reverseGeoCodeResult.getPoiList() != null) {
                    // Invalid entries are dropped before the preset merge, so the merge can read
                    // coordinates. The first remaining entry becomes the choice, and row 0 is
                    // highlighted and scrolled to the top.
                    poiList.addAll(mergeSelectedPoi(filterValidPois(reverseGeoCodeResult.getPoiList())));
                    currentPoi = poiList.isEmpty() ? null : poiList.get(0);
                    updateConfirmButton();
                }

                addressAdapter.setPosition(0);
                addressAdapter.notifyDataSetChanged();
                if (poiList != null && poiList.size() > 0) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecycleView.getLayoutManager();
                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                }

            } else {
                currentPoi = null;
                updateConfirmButton();
                ToastUtil.showToast(MsgLocationActivity.this, "检索不到附近位置");
            }
        }
    };


    OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // Fixes are stopped on any search result, so the client requests no more positions
            // after a search answers.
            stopLocating();
            if (poiResult != null && (poiResult.error == SearchResult.ERRORNO.NETWORK_ERROR
                    || poiResult.error == SearchResult.ERRORNO.NETWORK_TIME_OUT)) {
                ToastUtil.showToastRes(MsgLocationActivity.this, R.string.toast_quest_error);

            } else if (poiResult != null && poiResult.getAllPoi() != null && poiResult.getAllPoi().size() != 0) {
                // A result whose entries all lack a location is treated like no result: the dialog
                // offers a live fix and the list is left untouched.
                List<PoiInfo> allPoiList = filterValidPois(poiResult.getAllPoi());
                if (ValidateUtil.isEmpty(allPoiList)) {
                    showNoLocationDialog();
                    return;
                }

                // Replaces the contents of poiList with the search results.
                poiList.clear();
                poiList.addAll(allPoiList);
                currentPoi = poiList.get(0);
                updateConfirmButton();

                addressAdapter.setPosition(0);
                addressAdapter.notifyDataSetChanged();
                if (poiList != null && poiList.size() > 0) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecycleView.getLayoutManager();
                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                }
                mPb.setVisibility(View.GONE);
                // Moves to the first result, the one just chosen.
                moveToPoi();
            } else {
                showNoLocationDialog();
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult indoorResult) {
        }
    };

    private class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            // Each fix stops the client at once, so every startLocating applies at most one fix
            // despite the 1000 ms scan span. It is applied only while isLocating is still true; a
            // map touch in between discards it.
            stopLocating();
            if (bdLocation != null && baiduMap != null) {
                if (isLocating) {
                    isLocating = false;
                    MyLocationData locationData = new MyLocationData.Builder()
                            .accuracy(bdLocation.getRadius())
                            .latitude(bdLocation.getLatitude())
                            .longitude(bdLocation.getLongitude()).build();
                    baiduMap.setMyLocationData(locationData);

                    mLatitude = bdLocation.getLatitude();
                    mLongitude = bdLocation.getLongitude();
                    LocationInfo locationInfo = new LocationInfo();
                    locationInfo.latitude = mLatitude;
                    locationInfo.longitude = mLongitude;
                    locationInfo.address = bdLocation.getAddrStr();
                    locationInfo.province = bdLocation.getProvince();
                    locationInfo.city = bdLocation.getCity();
                    locationInfo.county = bdLocation.getDistrict();
                    // The fix is saved to the session, which showLocation and
                    // moveToCurrentLocation read for the default city and start position.
                    UserSession.saveLocation(locationInfo);

                    if (FormatUtils.isNotBlank(locationInfo.city)) {
                        MsgLocationActivity.this.defaultCity = locationInfo.city;
                        MsgLocationActivity.this.mCity = MsgLocationActivity.this.defaultCity;
                    }

                    LatLng latLng = new LatLng(mLatitude, mLongitude);
                    centerPoint = baiduMap.getMapStatus().targetScreen;
                    MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
                    baiduMap.animateMapStatus(update);
                    // Reverse-geocoding the fix fills the nearby list through geoCodeListener.
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));

                    locationClient.stop();
                }
            }
        }
    }
}
