/*
 * Searches POIs by keyword and returns the chosen one to the caller. The activity owns the
 * PoiSearch client and listens to it. The presenter receives searches through onSearchStarted and
 * results through onPoiResult, is given poiList in init, and answers through showSearchState,
 * showHistory and refreshHistory. Typing switches the right label between search and cancel, and
 * hides history while text is present. Picking a row finishes with RESULT_OK, putting the PoiInfo
 * under "POIINFO" and the keyword under "KEY".
 */
package vlor.net.airing.view.message.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.util.ValidateUtil;
import net.elvinia.app.library.view.contract.Contract;
import net.elvinia.app.library.widget.holder.HeaderAwareAdapter;
import net.elvinia.app.library.widget.holder.ViewHolderHelper;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.message.address.PoiAddressAdapter;
import vlor.net.airing.view.message.intent.MsgLocSearchIntents;
import vlor.net.airing.view.message.presenter.PoiSearchPresenter;
import vlor.net.airing.widget.custom.MyTextWatcher;

public class MsgLocSearchActivity extends BaseActivity
        implements OnGetPoiSearchResultListener, HeaderAwareAdapter.OnLoadMoreListener,
        PoiAddressAdapter.OnAddressClickListener, MsgLocSearchIntents.MsgLocSearchView {
    @BindView(R.id.ev_msg_map_key) EditText mKey;
    @BindView(R.id.recyclerView_message_address) RecyclerView mRecycleView;
    @BindView(R.id.img_abnormal) ImageView mEmptyIv;
    @BindView(R.id.text_abnormal) TextView mEmptyText;
    @BindView(R.id.tv_msg_map_right) TextView mText;
    @BindView(R.id.layout_abnormal) LinearLayout mEmptyLayout;
    @BindView(R.id.text_abnormal_nitify) TextView mEmptyNotify;
    @BindView(R.id.recycler_view_history) RecyclerView mHistoryView;

    private PoiAddressAdapter poiAdapter;
    private HeaderAwareAdapter<String> historyAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * The same list object feeds the adapter and is handed to the presenter, so rows the presenter
     * adds show up in this adapter.
     */
    private List<PoiInfo> poiList;
    private PoiSearch searchClient;
    /**
     * Set by showSearchState and preferred over the field text when a result is returned.
     */
    private String lastKeyword;

    @Override
    protected int getLayoutId() {
        return R.layout.act_msg_locsearch;
    }

    @Override
    protected Contract.Presenter createPresenter() {
        return createLocSearchPresenter();
    }

    protected MsgLocSearchIntents.MsgLocSearchPresenter createLocSearchPresenter() {
        return new PoiSearchPresenter();
    }

    @Override
    protected void init() {
        poiList = new ArrayList<>();
        poiAdapter = new PoiAddressAdapter(R.layout.item_message_address, poiList);
        poiAdapter.setOnAddressClickListener(this);
        poiAdapter.setOnLoadMoreListener(this);
        poiAdapter.openLoadMore(15, true);
        layoutManager = new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.setAdapter(poiAdapter);

        // One client for the activity's lifetime, with this activity as its result listener. It is
        // destroyed in onDestroy.
        searchClient = PoiSearch.newInstance();
        searchClient.setOnGetPoiSearchResultListener(this);

        mKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Searches only when the right label equals this literal; the text watcher
                    // below switches that label between the text_search and text_cancel resources.
                    if ("搜索".equals(mText.getText())) {
                        showLoading();
                        // Every new search scrolls to the top and hides the empty layout first.
                        // false marks a fresh search; onLoadMoreRequested passes true with an empty
                        // keyword.
                        layoutManager.scrollToPosition(0);
                        mEmptyLayout.setVisibility(View.GONE);
                        ((MsgLocSearchIntents.MsgLocSearchPresenter) presenter).onSearchStarted(searchClient,
                                mKey.getText().toString().trim(), false);
                    }
                }
                // Returning false leaves the key event to the default editor handling.
                return false;
            }
        });
        ((MsgLocSearchIntents.MsgLocSearchPresenter) presenter).showPoiList(poiList);

        mHistoryView.setLayoutManager(new LinearLayoutManager(this));
        mHistoryView.setAdapter(historyAdapter = new HeaderAwareAdapter<String>(R.layout.item_location_search_history, null) {
            @Override protected void convert(ViewHolderHelper helper, String item) {
                convertHistory(helper, item);
            }

            protected void convertHistory(final ViewHolderHelper holder, String item) {
                holder.setText(R.id.text_history, item);
                holder.setOnClickListener(R.id.img_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at click time. A negative position means the row is no longer in
                        // the adapter, so nothing is removed. After the presenter drops the entry,
                        // the following rows are rebound so their positions update.
                        int position = holder.getAdapterPosition();
                        if (position >= 0) {
                            ((MsgLocSearchIntents.MsgLocSearchPresenter) presenter).removeHistory(position);
                            historyAdapter.notifyItemRemoved(position);
                            historyAdapter.notifyItemRangeChanged(position, getItemCount());
                        }
                    }
                });
            }
        });
        historyAdapter.setOnRecyclerViewItemClickListener(new HeaderAwareAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Fills the field with the entry, puts the cursor at its end and starts a fresh
                // search, the same way the editor search key does. Because the text is non-empty,
                // the text watcher also keeps history hidden.
                String item = historyAdapter.getItem(position);
                if (!TextUtils.isEmpty(item)) {
                    mKey.setText(item);
                    mKey.setSelection(item.length());
                    mHistoryView.setVisibility(View.GONE);
                    showLoading();
                    layoutManager.scrollToPosition(0);
                    mEmptyLayout.setVisibility(View.GONE);
                    ((MsgLocSearchIntents.MsgLocSearchPresenter) presenter).onSearchStarted(searchClient, item, false);
                }
            }
        });

        mKey.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty: the label shows cancel and history
                // reappears.
                if (s.toString().trim().length() > 0) {
                    mText.setText(R.string.text_search);
                    mHistoryView.setVisibility(View.GONE);
                } else {
                    mText.setText(R.string.text_cancel);
                    mHistoryView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @OnClick({R.id.tv_msg_map_right})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_msg_map_right:
                // The cancel label finishes with no result; any other label starts a fresh search
                // with the trimmed text.
                if ("取消".equals(mText.getText())) {
                    finish();
                } else {
                    showLoading();
                    layoutManager.scrollToPosition(0);
                    mEmptyLayout.setVisibility(View.GONE);
                    ((MsgLocSearchIntents.MsgLocSearchPresenter) presenter).onSearchStarted(searchClient, mKey.getText().toString().trim(), false);
                }
                break;
        }
    }

    @Override
    public void onAddressClick(PoiInfo info, int position) {
        if (info != null) {
            String keyword = mKey.getText().toString().trim();
            // A keyword from the last completed search beats the current field text. Example:
            // after searching "cafe" and then typing "caf", picking a row returns "cafe".
            if (!TextUtils.isEmpty(lastKeyword)) {
                keyword = lastKeyword;
            }
            Intent data = new Intent();
            data.putExtra("POIINFO", info);
            data.putExtra("KEY", keyword);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        ((MsgLocSearchIntents.MsgLocSearchPresenter) presenter).onSearchStarted(searchClient, "", true);
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        hideLoading();
        // A null result, or a network failure with no rows listed, shows the empty layout. A
        // network failure with rows listed, or an empty POI list, only ends load-more, keeping the
        // rows already shown. After a failed page paging stops, since a still-visible footer
        // would at once request the next page again.
        if (result != null && (result.error == SearchResult.ERRORNO.NETWORK_ERROR
                || result.error == SearchResult.ERRORNO.NETWORK_TIME_OUT)) {
            if (!poiList.isEmpty()) {
                poiAdapter.notifyDataChangedAfterLoadMore(false);
                return;
            }
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyIv.setImageResource(R.drawable.icon_no_net);
            mEmptyText.setText("无网络");
            mEmptyNotify.setText("\"只有连接上网络，才能让我离开这儿\"");
        } else if (result == null || result.getAllPoi() == null) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyIv.setImageResource(R.drawable.icon_no_data);
            mEmptyText.setText("没找到");
            mEmptyNotify.setText("\"没找到搜索的结果\"");
        } else if (result.getAllPoi() == null || result.getAllPoi().size() == 0) {
            poiAdapter.notifyDataChangedAfterLoadMore(false);
        } else {
            ((MsgLocSearchIntents.MsgLocSearchPresenter) presenter).onPoiResult(result);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult result) {
    }

    @Override
    protected void onDestroy() {
        // The search client is destroyed before the base teardown.
        if (searchClient != null) {
            searchClient.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void showHistory(List<String> histories) {
        // History shows only when the list is non-empty, though the text watcher shows it again
        // once the field is cleared.
        mHistoryView.setVisibility(ValidateUtil.isEmpty(histories) ? View.GONE : View.VISIBLE);
        historyAdapter.setNewData(histories);
    }

    @Override
    public void showSearchState(boolean canLoadMore, String keyword) {
        lastKeyword = keyword;
        // The flag tells the adapter whether to keep offering the load-more footer.
        poiAdapter.notifyDataChangedAfterLoadMore(canLoadMore); // load finished
    }

    @Override
    public void refreshHistory() {
        // Full refresh after the presenter changes the history list in place.
        historyAdapter.notifyDataSetChanged();
    }
}
