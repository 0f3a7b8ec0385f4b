/*
 * Base for list screens that bind a required RefreshRecyclerView from R.id.refresh_recycler; the
 * refresh listener and the ListContract.ListView methods are left to subclasses.
 */
package vlor.net.airing.view.base.activity;

import android.os.Bundle;

import butterknife.BindView;

import net.elvinia.app.library.widget.refresh.RefreshRecyclerView;

import vlor.net.airing.R;
import vlor.net.airing.view.base.contract.ListContract;

public abstract class BaseRefreshActivity<P extends ListContract.ListPresenterView> extends BaseActivity<P> implements RefreshRecyclerView.OnRefreshListener, ListContract.ListView {
    @BindView(R.id.refresh_recycler)
    RefreshRecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
