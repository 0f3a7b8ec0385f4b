/*
 * Shows the location passed in EXTRA_LOCATION_INFO once five permissions are held: coarse and fine
 * location, read and write external storage, and phone state. When all are granted it shows the
 * location at once. Otherwise it asks through Dexter and shows the location after the answer,
 * adding an alert that closes the screen if any permission was denied. If a Dexter request is
 * already running, this call shows nothing.
 */
package vlor.net.airing.view.message.presenter;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import net.elvinia.app.library.util.PermissionUtil;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.R;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.message.activity.MsgLocationActivity;
import vlor.net.airing.view.message.intent.LocationIntents;

public class LocationPermissionPresenter extends PagedPresenterBase<LocationIntents.LocationPresenter>
    implements LocationIntents.LocationView {

  /**
   * Null when the intent lacks the extra. It is then passed to showLocation as null.
   */
  private LocationInfo location;

  @Override
  public void handleIntent(Intent intent) {

    if (intent != null && intent.getSerializableExtra("EXTRA_LOCATION_INFO") != null) {
      location = (LocationInfo) intent.getSerializableExtra("EXTRA_LOCATION_INFO");
    }

    if (PermissionUtil.hasPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE)) {
      // The view may already be detached. Then nothing is shown.
      if (getView() != null)
        getView().showLocation(location);
    } else {
      // While another Dexter request runs, no second one starts and the location is not shown on
      // this call.
      if (!Dexter.isRequestOngoing()) {
        // The permission list passed here must match the list checked above, or granting could
        // leave a permission that the check still finds missing.
        Dexter.checkPermissions(new MultiplePermissionsListener() {
          @Override
          public void onPermissionsChecked(MultiplePermissionsReport report) {

            if (getView() != null) {
              // The location is shown in both branches. The alert is added only when some
              // permission was denied.
              if (ValidateUtil.isEmpty(report.getDeniedPermissionResponses())) {
                getView().showLocation(location);
              } else {
                getView().showLocation(location);
                showPermissionDenied();
              }
            }
          }

          @Override
          public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {

            // No rationale is shown. The request goes on straight away.
            token.continuePermissionRequest();
          }
        }, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE);
      }
    }
  }

  /**
   * Shows an alert with title, message and confirm button from resources. Confirm casts the view
   * to MsgLocationActivity and finishes it, so the view must be that activity.
   */
  private void showPermissionDenied() {

    getView().showAlert(ResourceUtil.getString(R.string.text_alert_title),
        ResourceUtil.getString(R.string.alert_local_no_permission),
        ResourceUtil.getString(R.string.alert_btn_confirm), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

            ((MsgLocationActivity) getView()).finish();
          }
        });
  }
}
