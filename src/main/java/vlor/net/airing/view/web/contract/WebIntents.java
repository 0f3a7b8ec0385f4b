/*
 * Declares the web screen's view and presenter contracts and builds the intent that opens
 * WebActivity. createIntent stores the title and url under the keys "title" and "url", which
 * WebPresenterImpl.handleIntent reads back, so the keys must match on both sides.
 */
package vlor.net.airing.view.web.contract;

import android.content.Context;
import android.content.Intent;

import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.web.activity.WebActivity;

public class WebIntents {

    public interface WebPresenterContract extends BaseContract.ActivityView {

    }

    public interface WebPageView extends BaseContract.BaseDialogView {
        void showPage(String title, String url);
    }

    public static Intent createIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class)
                .putExtra("title", title)
                .putExtra("url", url);
        return intent;
    }
}
