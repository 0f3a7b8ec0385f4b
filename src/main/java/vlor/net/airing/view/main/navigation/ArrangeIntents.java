/*
 * Declares the arrange screen's view and presenter contracts and builds the Intent that opens
 * ArrangeActivity with a list of ArrangeInfo. The presenter gets its LrcView, ImageView,
 * LinearLayout and Activity through one bind call.
 */
package vlor.net.airing.view.main.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.view.base.contract.BaseContract.ActivityView;
import vlor.net.airing.view.base.contract.BaseContract.BaseDialogView;
import vlor.net.airing.view.main.activity.ArrangeActivity;
import vlor.net.airing.widget.lrcview.LrcView;

public class ArrangeIntents {
    @SuppressWarnings("all")
    public interface ArrangeView extends BaseDialogView {
        void showNoNetwork();
    }
    @SuppressWarnings("all")
    public interface ArrangePresenter extends ActivityView {
        void bindArrangeViews(LrcView lrcView, ImageView playImage, LinearLayout linearLayout, Activity activity);
    }
    public static Intent buildArrangeIntent(Context context, ArrayList<ArrangeInfo> arrangeInfos) {
        Intent intent = new Intent(context, ArrangeActivity.class);
        Bundle bundle = new Bundle();
        // ArrayList is Serializable, so the list fits putSerializable, but each ArrangeInfo must
        // serialize too when the intent is marshalled.
        bundle.putSerializable("arrangeInfos", arrangeInfos);
        // putExtras merges the bundle's entries into the intent, so "arrangeInfos" is read
        // straight from the intent extras, not from a nested bundle.
        intent.putExtras(bundle);
        return intent;
    }
}
