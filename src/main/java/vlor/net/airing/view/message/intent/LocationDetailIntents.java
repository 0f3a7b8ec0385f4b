/*
 * Builds the Intent that opens MsgLocDetailActivity with a LocationInfo under EXTRA_LOCATION_INFO.
 * It also declares the screen's two interfaces, of which only the presenter adds a method.
 */
package vlor.net.airing.view.message.intent;

import android.content.Context;
import android.content.Intent;

import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.message.activity.MsgLocDetailActivity;

public class LocationDetailIntents {

    public static Intent createLocationDetailIntent(Context context, LocationInfo info){
        return new Intent(context, MsgLocDetailActivity.class)
                .putExtra("EXTRA_LOCATION_INFO", info);
    }

    /**
     * Adds nothing to ActivityView.
     */
    public interface LocationDetailView extends BaseContract.ActivityView{}

    public interface LocationDetailPresenter extends BaseContract.BaseDialogView{
        void showLocation(LocationInfo info);
    }
}
