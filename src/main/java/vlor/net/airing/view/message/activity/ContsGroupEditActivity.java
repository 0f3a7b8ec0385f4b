/*
 * Edits a contact group: a RecyclerView lists the group's members under a header that holds the
 * name field and a member caption, and the presenter pushes data in through showGroupInfo and
 * showUsers. Removing a member with its row button, or any refill, re-runs
 * refreshHeaderVisibility, so the caption and its divider show only while at least one member is
 * listed. The appbar's right text saves under the name from getGroupName, and the add button asks
 * the presenter to pick members. The presenter callbacks use the adapter and header views, which
 * only init assigns.
 */
package vlor.net.airing.view.message.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import net.elvinia.app.library.util.ValidateUtil;
import net.elvinia.app.library.view.contract.Contract;
import net.elvinia.app.library.widget.holder.HeaderAwareAdapter;
import net.elvinia.app.library.widget.holder.ViewHolderHelper;

import vlor.net.airing.R;
import vlor.net.airing.data.bean.ContsGroupInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.message.intent.ContsGroupEditIntents;
import vlor.net.airing.view.message.presenter.GroupEditPresenter;
import vlor.net.airing.widget.custom.Appbar;

public class ContsGroupEditActivity extends BaseActivity
        implements ContsGroupEditIntents.ContsGroupEditPresenter {

    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;

    private EditText groupNameEdit;
    private View groupUserText;
    private View groupUserLine;

    private HeaderAwareAdapter<UserInfo> userAdapter;

    @Override protected int getLayoutId() {
        return R.layout.act_conts_group_edit;
    }

    /**
     * Delegates to a protected factory that a subclass can override; whatever it returns is later
     * cast to ContsGroupEditView when saving or picking members.
     */
    @Override protected Contract.Presenter createPresenter() {
        return createGroupEditPresenter();
    }

    protected ContsGroupEditIntents.ContsGroupEditView createGroupEditPresenter() {
        return new GroupEditPresenter();
    }

    @Override protected void init() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is assigned inside the setAdapter call, so the anonymous class below can
        // read userAdapter for positions, counts and removal.
        mRecyclerView.setAdapter(userAdapter = new HeaderAwareAdapter<UserInfo>(R.layout.item_conts_group_edit, null) {
            @Override protected void convert(ViewHolderHelper helper, UserInfo item) {
                convertUser(helper, item);
            }

            protected void convertUser(final ViewHolderHelper holder, UserInfo info) {
                // Compares the row's data position with getDataCount() - 1. With 3 members, only
                // the row at index 2 draws its bottom line at full width; the others inset it by
                // space_px_20 on both sides.
                if (holder.getDataPosition(userAdapter) == userAdapter.getDataCount() - 1) {
                    holder.setMargins(R.id.line_bottom, 0, 0, 0, 0);
                } else {
                    holder.setMargins(R.id.line_bottom, R.dimen.space_px_20, 0, R.dimen.space_px_20, 0);
                }
                holder.setText(R.id.text_name, info.name);
                // Members flagged _is_contact show their mobile number; the rest show a fixed
                // string resource in its place.
                if (info._is_contact) {
                    holder.setText(R.id.text_mobile, info.mobile);
                } else {
                    holder.setTextRes(R.id.text_mobile, R.string.conts_group_edit_no_contact);
                }
                holder.setOnClickListener(R.id.img_less, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than bind time, because
                        // earlier removals shift rows. With 3 members, removing index 2 leaves a
                        // count of 2, which equals pos, so every row is redrawn and the new last
                        // row gets its full-width line. Removing index 1 leaves pos 1 below the
                        // count 2, so no full redraw happens.
                        int pos = holder.getDataPosition(userAdapter);
                        userAdapter.remove(pos);
                        if (pos == userAdapter.getDataCount()) { // remove last item
                            notifyDataSetChanged();
                        }
                        refreshHeaderVisibility();
                    }
                });
            }
        });
        OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, 0);

        // Inflated against the RecyclerView without attaching it, so the adapter adds it as the
        // header. The name field, caption and divider are kept for later reads and visibility
        // changes.
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_conts_group_edit_header, mRecyclerView, false);
        groupNameEdit = (EditText) headerView.findViewById(R.id.edit_group_name);
        groupUserText = headerView.findViewById(R.id.text_group_user);
        groupUserLine = headerView.findViewById(R.id.lint_group_user);
        userAdapter.addHeaderView(headerView);
    }

    @Override
    public void showGroupInfo(boolean is_edit, ContsGroupInfo groupInfo) {
        // In edit mode the current name goes in only as a hint, so an untouched field saves the
        // old name through getGroupName's hint fallback. Otherwise a non-empty name fills the
        // title and the field, with the cursor at its end. An empty name sets nothing.
        if (is_edit) {
            groupNameEdit.setHint(groupInfo.name);
        } else if (!TextUtils.isEmpty(groupInfo.name)) {
            getAppbar().setTitleText(groupInfo.name);
            groupNameEdit.setText(groupInfo.name);
            groupNameEdit.setSelection(groupInfo.name.length());
        }
        // Replaces the member list wholesale, then recomputes the caption's visibility for the new
        // count.
        userAdapter.setNewData(groupInfo.userInfos);
        refreshHeaderVisibility();
    }

    @Override
    public void showUsers(ArrayList<UserInfo> users) {
        // Removes from the last index down, so the indices still to be removed stay valid while
        // the list shrinks. The new users are then inserted in order. A null or empty list leaves
        // no rows and hides the caption.
        for (int i = userAdapter.getDataCount() - 1; i >= 0; i--) {
            userAdapter.remove(i);
        }
        if (!ValidateUtil.isEmpty(users)) {
            for (int i = 0; i < users.size(); i++) {
                userAdapter.add(i, users.get(i));
            }
        }
        refreshHeaderVisibility();
    }

    @Override
    public void onAppbarClick(View v, int itemId) {
        // The right text item saves; every other appbar item keeps the base class behaviour.
        if (itemId == Appbar.RIGHT_TEXT) {
            ((ContsGroupEditIntents.ContsGroupEditView) presenter).saveGroup(getGroupName());
        } else {
            super.onAppbarClick(v, itemId);
        }
    }

    @OnClick({R.id.group_add_user}) public void onClick(View v) {
        switch (v.getId()) {

            case R.id.group_add_user:
                ((ContsGroupEditIntents.ContsGroupEditView) presenter).pickMembers();
                break;
        }
    }

    private void refreshHeaderVisibility() {
        if (userAdapter.getDataCount() == 0) {
            groupUserText.setVisibility(View.GONE);
            groupUserLine.setVisibility(View.GONE);
        } else {
            groupUserText.setVisibility(View.VISIBLE);
            groupUserLine.setVisibility(View.VISIBLE);
        }
    }

    private String getGroupName() {
        // Trimmed field text wins unless it is blank. Then the hint is used, or null when no hint
        // is set, so saveGroup can receive null. Example: hint "Family" and field "  " give
        // "Family".
        String name = groupNameEdit.getEditableText().toString().trim();
        if (ValidateUtil.isBlank(name)) {
            name = groupNameEdit.getHint() == null ? null : groupNameEdit.getHint().toString();
        }
        return name;
    }
}
