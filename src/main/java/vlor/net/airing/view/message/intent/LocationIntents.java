/*
 * Builds Intents for MsgLocationActivity with no extras, with a current LocationInfo, or with that
 * location plus a notify flag. The location goes under EXTRA_LOCATION_INFO, the same key
 * LocationDetailIntents uses. The file also declares an empty LocationView and a LocationPresenter
 * that shows a location.
 */
package vlor.net.airing.view.message.intent;

import android.content.Context;
import android.content.Intent;

import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.message.activity.MsgLocationActivity;

public class LocationIntents {

    public static Intent createLocationIntent(Context context){
        return new Intent(context, MsgLocationActivity.class);
    }

    /**
     * Leaves EXTRA_LOCATION_NOTIFY unset, so the activity gets whatever default it uses for a
     * missing boolean.
     */
    public static Intent createLocationIntentWithInfo(Context context, LocationInfo current){
        return new Intent(context, MsgLocationActivity.class)
                .putExtra("EXTRA_LOCATION_INFO", current);
    }
    public static Intent createLocationIntentWithNotify(Context context, LocationInfo current, boolean hasNotify){
        return new Intent(context, MsgLocationActivity.class)
                .putExtra("EXTRA_LOCATION_INFO", current)
                .putExtra("EXTRA_LOCATION_NOTIFY", hasNotify);
    }

    public interface LocationView extends BaseContract.ActivityView {}

    public interface LocationPresenter extends BaseContract.BaseDialogView{
        void showLocation(LocationInfo locationInfo);
    }
}
