/*
 * Reads the title and url extras from the launching intent and hands them to the view's showPage.
 * A null intent is ignored, and absent extras arrive as null, which showPage treats as empty.
 */
package vlor.net.airing.view.web.presenter;

import android.content.Intent;

import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.web.contract.WebIntents;

public class WebPresenterImpl extends PagedPresenterBase<WebIntents.WebPageView> implements WebIntents.WebPresenterContract {

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            String title = intent.getStringExtra("title");
            String url = intent.getStringExtra("url");

            getView().showPage(title, url);
        }
    }
}
