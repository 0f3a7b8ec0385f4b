/*
 * Pairs an alarm screen's view and presenter contracts with a helper that builds the Intent
 * opening AlarmActivity with one ArrangeInfo extra.
 */
package vlor.net.airing.view.main.navigation;

import android.content.Context;
import android.content.Intent;

import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.view.base.contract.BaseContract.ActivityView;
import vlor.net.airing.view.base.contract.BaseContract.BaseDialogView;
import vlor.net.airing.view.main.activity.AlarmActivity;

public class AlarmIntents {
    @SuppressWarnings("all")
    public interface AlarmView extends BaseDialogView {
        /**
         * name and text are both String, so swapping them at a call site still compiles but shows
         * the wrong values.
         */
        void showAlarm(char[] pcmInfo, String name, String text, long schedule, int type);
    }
    @SuppressWarnings("all")
    public interface AlarmPresenter extends ActivityView {
        void bindActivity(AlarmActivity view);
    }
    public static Intent buildAlarmIntent(Context context, ArrangeInfo arrangeInfo) {
        Intent intent = new Intent(context, AlarmActivity.class)
                .putExtra("arrangeInfo", arrangeInfo);
        return intent;
    }
}
