/*
 * Holds the home screen's view, presenter and touch-handler contracts, plus a builder for a plain
 * Intent to HomeActivity.
 */
package vlor.net.airing.view.main.navigation;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.base.contract.BaseContract.ActivityView;
import vlor.net.airing.view.base.contract.BaseContract.BaseDialogView;
import vlor.net.airing.view.main.activity.HomeActivity;

public class HomeIntents implements BaseContract {
    @SuppressWarnings("all")
    public interface HomeView extends BaseDialogView {
    }
    @SuppressWarnings("all")
    public interface HomePresenter extends ActivityView {
        /**
         * The presenter receives the whole Intent, so it can act on any extras that arrive with
         * it.
         */
        void handleHomeIntent(Intent intent);

        void refreshHome();
    }
    @SuppressWarnings("all")
    public interface HomeTouchHandler {
        boolean onHomeTouch(MotionEvent event);
    }
    public static Intent buildHomeIntent(Context context) {
        // No extras are set, so the opened HomeActivity gets nothing from this builder.
        return new Intent(context, HomeActivity.class);
    }
}
