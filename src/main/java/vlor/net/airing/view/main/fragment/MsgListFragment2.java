/*
 * Shows a reversed message list in an over-scroll refresh view, filled with generated sample
 * strings. initView sets up a layout manager that stacks from the end, logs over-scroll updates,
 * attaches the adapter, turns on load-more and then sets the data.
 */
package vlor.net.airing.view.main.fragment;

import android.support.v7.widget.LinearLayoutManager;

import butterknife.BindView;

import java.util.ArrayList;

import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.view.contract.Contract;
import net.elvinia.app.library.widget.holder.HeaderAwareAdapter;
import net.elvinia.app.library.widget.holder.ViewHolderHelper;

import vlor.net.airing.R;
import vlor.net.airing.view.base.fragment.BaseFragment;
import vlor.net.airing.view.main.compose.MessageTabPresenter;
import vlor.net.airing.view.main.navigation.SimpleContract;
import vlor.net.airing.widget.refreshview.OverScrollRefreshView;

public class MsgListFragment2 extends BaseFragment implements SimpleContract.SimpleView {

	@BindView(R.id.refresh_view)
	OverScrollRefreshView mRefreshView;

	/**
	 * Row binding goes through convertItem, which is empty, so rows are inflated from
	 * item_msg_list_normal with no content set on them; getDefItemViewType only defers to the base
	 * class.
	 */
	private HeaderAwareAdapter adapter = new HeaderAwareAdapter<String>(R.layout.item_msg_list_normal, null) {
		@Override
		protected void convert(ViewHolderHelper helper, String item) {
			convertItem(helper, item);
		}

		@Override
		public int getDefItemViewType(int position) {
			return super.getDefItemViewType(position);
		}

		protected void convertItem(ViewHolderHelper helper, String item) {

		}
	};

	@Override
	protected Contract.Presenter createPresenter() {
		return newPresenter();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_msg_list2;
	}

	protected SimpleContract.SimplePresenter newPresenter() {
		return new MessageTabPresenter();
	}

	@Override
	protected void initView() {
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setStackFromEnd(true);
		// With reverseLayout on, item 0 sits at the bottom and later items stack above it.
		layoutManager.setReverseLayout(true);
		mRefreshView.setLayoutManager(layoutManager);
		mRefreshView.setOnOverScrollListener(new OverScrollRefreshView.OnOverScrollListener() {
			@Override
			public void onOverScrollUpdate(int state, float offset) {
				Logger2.info("onOverScrollUpdate: state" + state + ", offset: " + offset);
			}
		});

		mRefreshView.setAdapter(adapter);
		ArrayList<String> list = new ArrayList<>();
		// Twenty placeholder entries, dsad0 to dsad19.
		for (int i = 0; i < 20; ++i) {
			list.add("dsad" + i);
		}

		// Load-more is opened before setNewData, and its listener only shows a toast, so a request
		// for more adds no items.
		adapter.openLoadMore(20, true);
		adapter.setOnLoadMoreListener(new HeaderAwareAdapter.OnLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {
				showToast("onLoadMoreRequested");
			}
		});

		adapter.setNewData(list);
	}
}
