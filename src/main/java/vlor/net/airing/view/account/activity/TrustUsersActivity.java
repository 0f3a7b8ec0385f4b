/*
 * Lists contacts under a header row, each with a trust tag, plus an invite button. init builds the
 * adapter with no data, and showContacts, called from the presenter, fills it. Tapping a tag asks
 * the presenter to change trust and redraws the tag on success. The invite button opens a share
 * popup, and the choice made there is passed to the presenter.
 */
package vlor.net.airing.view.account.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import net.elvinia.app.library.view.contract.Contract;
import net.elvinia.app.library.widget.holder.HeaderAwareAdapter;
import net.elvinia.app.library.widget.holder.ViewHolderHelper;

import vlor.net.airing.R;
import vlor.net.airing.comp.manager.PopupManager;
import vlor.net.airing.data.bean.ContactsInfo;
import vlor.net.airing.data.listener.PositionListener;
import vlor.net.airing.data.listener.SuccessListener;
import vlor.net.airing.view.account.contract.TrustUsersContract.TrustUsersPresenter;
import vlor.net.airing.view.account.contract.TrustUsersContract.TrustUsersView;
import vlor.net.airing.view.account.profile.TrustContactsPresenter;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.widget.custom.AbnormalView;

public class TrustUsersActivity extends BaseActivity implements TrustUsersView {

    @BindView(R.id.group_content)
    View mGroupContent;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Kept as a field because row binding reads data position and count from it, and showContacts
     * feeds it.
     */
    private HeaderAwareAdapter<ContactsInfo> adapter;

    @Override
    protected Contract.Presenter createPresenter() {
        return createTrustPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_trust_users;
    }

    /**
     * Can be overridden to supply another TrustUsersPresenter; the casts below rely on the
     * presenter having that type.
     */
    protected TrustUsersPresenter createTrustPresenter() {
        return new TrustContactsPresenter();
    }

    @Override
    protected void init() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(app));
        // The adapter starts with null data, so rows appear only once showContacts sets them.
        mRecyclerView.setAdapter(adapter = new HeaderAwareAdapter<ContactsInfo>(R.layout.item_trust_users_list,
                null) {
            @Override
            protected void convert(ViewHolderHelper helper, ContactsInfo item) {
                bindContact(helper, item);
            }

            protected void bindContact(final ViewHolderHelper holder, final ContactsInfo contact) {
                // Position is read at bind time because rows are recycled. Only the first data row
                // shows the top line. The last row clears the bottom line's margins, while every
                // other row passes R.dimen.space_px_20 as its first and third margin.
                int position = holder.getDataPosition(adapter);
                holder.setVisible(R.id.line_top, position == 0);
                if (position == adapter.getDataCount() - 1) {
                    holder.setMargins(R.id.line_bottom, 0, 0, 0, 0);
                } else {
                    holder.setMargins(R.id.line_bottom, R.dimen.space_px_20, 0,
                            R.dimen.space_px_20, 0);
                }
                holder.setText(R.id.text_name, contact.name);
                holder.setText(R.id.text_mobile, contact.mobile);

                // The tag's selected state mirrors contact.isTrust.
                holder.setSelected(R.id.img_tag, contact.isTrust);
                holder.setOnClickListener(R.id.img_tag, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TrustUsersPresenter) presenter).setTrust(contact, new SuccessListener() {
                            @Override
                            public void onSuccess() {
                                // The tag is redrawn from contact.isTrust, so it changes only if
                                // setTrust has updated that field before calling onSuccess.
                                // Without success the tag stays as it was.
                                holder.setSelected(R.id.img_tag, contact.isTrust);
                            }
                        });
                    }
                });
            }

        });
        // Adds overscroll bounce; 0 selects vertical orientation in that library.
        OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, 0);
        // The header is inflated with a null parent, so layout params set on its root view are not
        // applied.
        View header = LayoutInflater.from(this).inflate(R.layout.item_trust_users_header, null);
        adapter.addHeaderView(header);

        AbnormalView emptyView = new AbnormalView(app);
        // -1 by -1 is MATCH_PARENT in both directions, letting the empty view fill the list.
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyView.setNoDataDesc("无内容");
        // Shows the no-data state with the text "无内容" while the adapter has no rows.
        emptyView.setErrorType(AbnormalView.NO_DATA);
        adapter.setEmptyView(true, emptyView);
    }

    @OnClick(R.id.group_invite)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.group_invite:
                // The popup's cancel text comes from R.string.trust_users_invite_cancel; the
                // chosen position is handled in the listener.
                PopupManager.showShareInvitePopup(this, R.string.trust_users_invite_cancel,
                        new PositionListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // Position 0 invites. Any other position picks contacts to invite.
                                if (position == 0) {
                                    ((TrustUsersPresenter) presenter).inviteUsers();
                                } else {
                                    ((TrustUsersPresenter) presenter).pickContactsToInvite();
                                }
                            }
                        });
                break;
        }
    }

    @Override
    public void showContacts(ArrayList<ContactsInfo> data) {
        // Hands the presenter's contacts to the adapter in place of the null list it started with.
        adapter.setNewData(data);
    }
}
