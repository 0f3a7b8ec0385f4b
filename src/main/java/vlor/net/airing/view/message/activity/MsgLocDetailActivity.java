/*
 * Shows one location on a Baidu map. When the presenter calls showLocation, positive latitude and
 * longitude are drawn at once by showOnMap. Failing that, a non-empty custom label starts a city
 * POI search, and its first hit is drawn the same way. An empty or unusable search result opens a
 * dialog that closes the screen. showOnMap fills the title and address texts, centres the map at
 * zoom 16 and adds a marker. init only places the back button below the status bar, and onDestroy
 * releases the map view and any search client.
 */
package vlor.net.airing.view.message.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ToastUtil;
import net.elvinia.app.library.view.contract.Contract;

import vlor.net.airing.R;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.message.intent.LocationDetailIntents;
import vlor.net.airing.view.message.presenter.LocationDetailPresenter;

public class MsgLocDetailActivity extends BaseActivity
        implements LocationDetailIntents.LocationDetailPresenter {

    @BindView(R.id.left_image) View mBack;
    @BindView(R.id.bmap_message) MapView mapView;
    @BindView(R.id.tv_message_address_title) TextView title;
    @BindView(R.id.tv_message_address_content) TextView content;
    @BindView(R.id.tv_message_address_notify) TextView notify;

    /**
     * Built once per activity and reused as the marker icon on every showOnMap call.
     */
    private BitmapDescriptor centerIcon =
            BitmapDescriptorFactory.fromResource(R.drawable.icon_map_center);
    private boolean hasCustomLabel;
    private String custom_label;
    private boolean hasCoordinates;
    /**
     * Default search city, replaced in showLocation by the session location's city when that is
     * non-blank.
     */
    private String city = "北京";
    private PoiSearch searchClient;
    private BaiduMap baiduMap;

    @Override
    protected int getLayoutId() {
        return R.layout.act_msg_locdetail;
    }

    @Override
    protected Contract.Presenter createPresenter() {
        return createLocationDetailPresenter();
    }

    protected LocationDetailIntents.LocationDetailView createLocationDetailPresenter() {
        return new LocationDetailPresenter();
    }

    @Override
    protected void init() {
        // The back button is a 42 dp square converted to pixels. Its top margin is the status bar
        // height on KitKat and later, and 0 below that.
        int statusBar = 0;
        int width = DisplayUtils.dipToPixelsFromContext(this, 42f);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar = DisplayUtils.getActivityStatusBarHeight(this);
        }
        param.setMargins(0, statusBar, 0, 0);
        param.width = width;
        param.height = width;
        mBack.setLayoutParams(param);
    }

    @Override
    public void showLocation(LocationInfo info) {
        if (info != null) {
            // Coordinates count only when both are strictly positive, so 0 or any negative
            // latitude or longitude falls through to the label check. When info is null, or
            // neither case holds, the map stays empty and no dialog opens.
            if (info.latitude > 0 && info.longitude > 0) {
                hasCoordinates = true;
            } else if (!TextUtils.isEmpty(info.custom_label)) {
                hasCustomLabel = true;
                custom_label = info.custom_label;
                LocationInfo userInfo = UserSession.getLocationInfo();
                if (userInfo != null && FormatUtils.isNotBlank(userInfo.city)) {
                    city = userInfo.city;
                }
            }
        }

        // Map setup runs even for a null info. It hides the zoom controls and the compass before
        // anything is drawn.
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        baiduMap.getUiSettings().setCompassEnabled(false);
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        if (hasCoordinates) {
            showOnMap(info);
        }

        if (hasCustomLabel) {
            // The search client is created only on this path, which is why onDestroy checks it for
            // null. One page of up to 15 results is requested, and only the first is used.
            searchClient = PoiSearch.newInstance();
            searchClient.setOnGetPoiSearchResultListener(poiSearchListener);
            searchClient.searchInCity(new PoiCitySearchOption()
                    .city(city)
                    .keyword(custom_label)
                    .pageNum(0)
                    .pageCapacity(15));
        }
    }

    /**
     * Confirming the dialog finishes the activity, so a label that cannot be found leaves this
     * screen.
     */
    private void showNoLocationDialog() {
        showAlert(ResourceUtil.getString(R.string.text_alert_title),
                ResourceUtil.getString(R.string.empty_no_location),
                ResourceUtil.getString(R.string.empty_no_location_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    private void showOnMap(LocationInfo info) {
        try {
            if (FormatUtils.isNotBlank(info.label)) {
                title.setText(info.label);
            }
            // The notify text appears only when the location came from the custom-label search,
            // not from stored coordinates.
            if (hasCustomLabel) {
                notify.setVisibility(View.VISIBLE);
            }
            if (FormatUtils.isNotBlank(info.address)) {
                content.setText(info.address);
            }

            // location on map center
            LatLng latLng = new LatLng(info.latitude, info.longitude);
            // Sets the my-location point to the same coordinates, then centres the camera on it at
            // zoom 16.
            MyLocationData locData = new MyLocationData.Builder()
                    .direction(100).latitude(latLng.latitude).longitude(latLng.longitude)
                    .build();
            baiduMap.setMyLocationData(locData);
            MapStatus mapStatus = new MapStatus.Builder()
                    .target(latLng)
                    .zoom(16)
                    .build();
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
            baiduMap.setMapStatus(mapStatusUpdate);

            // The marker reuses the shared centre icon at the point just centred.
            MarkerOptions option = new MarkerOptions().position(latLng).icon(centerIcon).zIndex(9);
            baiduMap.addOverlay(option);
        } catch (Exception ignore) {
        }
    }

    OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            // A network error or timeout only shows a toast and leaves the map blank. A null or
            // empty POI list, or a first POI without a location, opens the closing dialog.
            // Otherwise the first POI is drawn, labelled with the custom label. Its address text
            // stays unset, because the new LocationInfo carries none.
            if (result != null && (result.error == SearchResult.ERRORNO.NETWORK_ERROR
                    || result.error == SearchResult.ERRORNO.NETWORK_TIME_OUT)) {
                ToastUtil.showToastRes(MsgLocDetailActivity.this, R.string.toast_quest_error);
            } else if (result == null || result.getAllPoi() == null
                    || result.getAllPoi().size() == 0) {
                showNoLocationDialog();
            } else {
                PoiInfo info = result.getAllPoi().get(0);
                if (info != null && info.location != null) {
                    LocationInfo locationInfo = new LocationInfo();
                    locationInfo.label = custom_label;
                    locationInfo.latitude = info.location.latitude;
                    locationInfo.longitude = info.location.longitude;
                    showOnMap(locationInfo);
                } else {
                    showNoLocationDialog();
                }
            }
        }

        // Detail and indoor searches are never started here, so these callbacks do nothing.
        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult result) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view after the base teardown; the search client exists only if a label
        // search ran.
        mapView.onDestroy();
        if (searchClient != null) {
            searchClient.destroy();
        }
    }

    @OnClick({R.id.left_image})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.left_image:
                finish();
                break;
        }
    }
}
