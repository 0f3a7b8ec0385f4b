/*
 * Declares the day-plan page's view and presenter interfaces and two ways to open PlanActivity.
 * createIntent carries only the time under "unix", while newIntent also carries an arrangement
 * number under "_id". These keys differ from the EXTRA_ prefixed keys of the other contracts, so
 * the reading side must use them exactly as written.
 */
package vlor.net.airing.view.plan.contract;

import android.content.Context;
import android.content.Intent;

import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.plan.activity.PlanActivity;

/**
 * usage: 封装[日安排聚合页面]操作的协议
 */
public class PlanContract {

    public interface PlanView extends BaseContract.BaseDialogView {
        void showPlans();//显示列表数据

        void showPlanForDate(long unix, String arrNo);//显示指定日期

        void onVoicePlayStart(ArrangeInfo arrange);

        void onVoicePlayStop(ArrangeInfo arrange);

        void onAlarmChanged(ArrangeInfo arrange);

        void onArrangeUpdated(ArrangeInfo arrange);

        void removeArrange(ArrangeInfo arrange, boolean isFinish);

        void updateArrange(ArrangeInfo arrange, boolean isFinish);
    }

    public interface PlanPresenter extends BaseContract.ActivityView {

    }

    public static Intent createIntent(Context context, long unixtime) {
        return new Intent(context, PlanActivity.class)
                .putExtra("unix", unixtime);
    }

    /**
     * Use this when a specific arrangement should be named along with the date; createIntent sets
     * no "_id" extra.
     */
    public static Intent newIntent(Context context, long unixtime, String arrNo) {
        return new Intent(context, PlanActivity.class)
                .putExtra("unix", unixtime)
                .putExtra("_id", arrNo);
    }
}
