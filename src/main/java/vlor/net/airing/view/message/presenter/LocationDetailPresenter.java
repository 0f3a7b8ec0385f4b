/*
 * Reads a LocationInfo from EXTRA_LOCATION_INFO and shows it. With no intent or no extra it
 * returns without touching the view.
 */
package vlor.net.airing.view.message.presenter;

import android.content.Intent;

import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.message.intent.LocationDetailIntents;

public class LocationDetailPresenter extends PagedPresenterBase<LocationDetailIntents.LocationDetailPresenter> implements
    LocationDetailIntents.LocationDetailView {

  /**
   * Stays null when the extra is missing.
   */
  private LocationInfo info;

  @Override
  public void handleIntent(Intent intent) {

    if (intent == null || intent.getSerializableExtra("EXTRA_LOCATION_INFO") == null) return;
    info = (LocationInfo) intent.getSerializableExtra("EXTRA_LOCATION_INFO");
    getView().showLocation(info);
  }
}
