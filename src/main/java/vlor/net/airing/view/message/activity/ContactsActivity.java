/*
 * Screen that picks contacts from an indexed list. The list has a "used" header section, a groups
 * header section and the alphabetical users. The presenter, a UserGroupSelectPresenter unless
 * createContactsPresenter is overridden, pushes data in through showContacts. Taps on rows,
 * headers and the selected strip go back to the presenter as onUserToggled, onGroupAdded,
 * onGroupUpdated, onGroupRemoved or openGroupManager. refreshSelection and updateSelection then
 * redraw both lists. The selectedUsers and selectedGroups lists are shared by reference with the
 * caller of showContacts, and every row's checked tag is read from them. updateSelection needs a
 * non-null selectedUsers, so showContacts must come first.
 */
package vlor.net.airing.view.message.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableLayout;
import me.yokeyword.indexablerv.EntityWrapper;
import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableEntity;
import me.yokeyword.indexablerv.SimpleHeaderAdapter;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;
import net.elvinia.app.library.view.contract.Contract;
import net.elvinia.app.library.widget.holder.HeaderAwareAdapter;
import net.elvinia.app.library.widget.holder.ViewHolderHelper;

import vlor.net.airing.R;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.data.bean.ContsGroupInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.message.intent.ContactsIntents.ContactsPresenter;
import vlor.net.airing.view.message.intent.ContactsIntents.ContactsView;
import vlor.net.airing.view.message.presenter.UserGroupSelectPresenter;
import vlor.net.airing.widget.custom.Appbar;
import vlor.net.airing.widget.custom.MyTextWatcher;

public class ContactsActivity extends BaseActivity implements ContactsView
{
	@BindView(R.id.img_search)
	View mImgSearch;
	@BindView(R.id.edit_key)
	EditText mEditKey;
	@BindView(R.id.text_none)
	TextView mTextNone;
	@BindView(R.id.index_layout)
	IndexableLayout mIndexLayout;
	@BindView(R.id.recycler_view)
	RecyclerView mRecyclerSelected;
	/**
	 * True when the last showContacts got a non-empty users list. updateSelection shows mTextNone
	 * only when this is false.
	 */
	private boolean hasContacts;
	/**
	 * When true, tapping a registered user does nothing and that user's tag is made invisible. It
	 * is read at bind and click time, so a change shows on rows only after they are rebound.
	 */
	private boolean inviteMode;
	/**
	 * Index title of the first indexed entry, set by the callback in showContacts. The title row
	 * whose title equals this one is relabelled allContactsTitle, and a null title matches while
	 * this is still null.
	 */
	private String currentIndexTag;
	private String groupTitle;
	private String allContactsTitle;
	private String usedTitle;
	private ContactsIndexAdapter indexAdapter;
	private HeaderAwareAdapter<UserInfo> selectedAdapter;
	private ArrayList<UserInfo> selectedUsers;
	private ArrayList<ContsGroupInfo> selectedGroups;
	/**
	 * The instances passed to addHeaderAdapter are kept so the same instances can be handed to
	 * removeHeaderAdapter on the next showContacts.
	 */
	private SimpleHeaderAdapter<IndexableEntity> userIndexSection, groupIndexSection;

	@Override
	protected int getLayoutId()
	{
		return R.layout.act_contacts;
	}

	@Override
	protected Contract.Presenter createPresenter()
	{
		return createContactsPresenter();
	}

	/**
	 * Every call site casts the presenter field to ContactsPresenter, so whatever this returns
	 * must implement that interface.
	 */
	protected ContactsPresenter createContactsPresenter()
	{
		return new UserGroupSelectPresenter();
	}

	@Override
	protected void init()
	{
		// onBindTitleViewHolder compares section titles to these three strings with equals, so
		// they must be loaded before any title row binds.
		this.allContactsTitle = ResourceUtil.getString(R.string.msg_contact_all);
		this.usedTitle = ResourceUtil.getString(R.string.msg_contact_useds);
		this.groupTitle = ResourceUtil.getString(R.string.contacts_group_title);

		mRecyclerSelected.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		// The strip's adapter is first given whatever selectedUsers holds now. showContacts later
		// hands it the caller's list through setNewData.
		mRecyclerSelected.setAdapter(selectedAdapter = new HeaderAwareAdapter<UserInfo>(R.layout.item_contacts_selected, selectedUsers)
		{
			@Override
			protected void convert(ViewHolderHelper helper, UserInfo item)
			{
				bindSelectedUser(helper, item);
			}

			protected void bindSelectedUser(ViewHolderHelper helper, UserInfo info)
			{
				String name = ContactsManager.resolveDisplayName(
						info.mobile, info.name, info.mobile, false);
				// Every name except the one whose position equals the last index gets a trailing "、".
				// For example, three users read "A、B、C".
				if (helper.getLayoutPosition() != selectedAdapter.getItemCount() - 1)
					helper.setText(R.id.text_content, name + "、");
				else
					helper.setText(R.id.text_content, name);
			}
		});
		// Tapping a name in the strip sends that user to onUserToggled, the same call as tapping
		// the user's row in the index list.
		selectedAdapter.setOnRecyclerViewItemClickListener(new HeaderAwareAdapter.OnRecyclerViewItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				((ContactsPresenter) presenter).onUserToggled(selectedAdapter.getItem(position));
			}
		});

		mIndexLayout.setStickyEnable(false);
		mIndexLayout.setCompareMode(2);
		mIndexLayout.setLayoutManager(new LinearLayoutManager(this));
		// The adapter gets no data here. showContacts supplies the users through setDatas.
		mIndexLayout.setAdapter(indexAdapter = new ContactsIndexAdapter(this));

		// 设置输入框监听
		mEditKey.addTextChangedListener(new MyTextWatcher()
		{
			// The full text goes to the presenter on every edit. This includes the empty string
			// that comes when bindUser clears the box before a toggle.
			@Override
			public void afterTextChanged(Editable s)
			{
				((ContactsPresenter) presenter).showMessage(s.toString());
			}
		});

		OverScrollDecoratorHelper.setUpOverScroll(mRecyclerSelected, 1);
		OverScrollDecoratorHelper.setUpOverScroll(mIndexLayout.getRecyclerView(), 0);
	}

	/* ************************************************************************************** */

	@Override
	public void setInviteMode(boolean invite)
	{
		// Only true changes the title. Passing false leaves whatever title the app bar already
		// shows.
		this.inviteMode = invite;
		if (invite) getAppbar().setTitleText("邀请好友");// TODO 文本写死
	}

	@Override
	public void showContacts(ArrayList<ContsGroupInfo> groups, ArrayList<ContsGroupInfo> selectedGroups,
							 ArrayList<UserInfo> useds, ArrayList<UserInfo> users, ArrayList<UserInfo> selectedUsers)
	{
		// These lists are stored by reference. The bind methods read them for the checked state,
		// so they must be set before updateSelection refreshes the rows.
		this.selectedUsers = selectedUsers;
		this.selectedGroups = selectedGroups;
		// The strip and the index rows now read the same list object, so a change the presenter
		// makes to it shows in both after the next updateSelection.
		this.selectedAdapter.setNewData(this.selectedUsers);

		// The section stored by the previous call is removed first. When useds is
		// empty, no new section is built and the field still holds the old one.
		if (userIndexSection != null)
		{
			mIndexLayout.removeHeaderAdapter(userIndexSection);
		}
		// The entries are copied into a new List<IndexableEntity> because SimpleHeaderAdapter
		// takes that element type. Later adds to useds do not reach this section.
		if (!ValidateUtil.isEmpty(useds))
		{
			List<IndexableEntity> beans = new ArrayList<>();
			beans.addAll(useds);
			// Both header sections use the same index tag and differ only by title.
			// onBindTitleViewHolder tells them apart by title alone.
			mIndexLayout.addHeaderAdapter(userIndexSection = new SimpleHeaderAdapter<>(indexAdapter, "☆", usedTitle, beans));
		}

		if (groupIndexSection != null)
		{
			mIndexLayout.removeHeaderAdapter(groupIndexSection);
		}
		if (!ValidateUtil.isEmpty(groups))
		{
			List<IndexableEntity> beans = new ArrayList<>();
			beans.addAll(groups);
			mIndexLayout.addHeaderAdapter(groupIndexSection = new SimpleHeaderAdapter<>(indexAdapter, "☆", groupTitle, beans));
		}

		// This is computed from users before the null check below, so both a null and an empty
		// list count as having no contacts.
		this.hasContacts = !ValidateUtil.isEmpty(users);
		// A null user list becomes an empty list. The raw cast depends on UserInfo being
		// assignable to IndexableEntity.
		indexAdapter.setDatas(users == null ? new ArrayList<IndexableEntity>()
						: (List<IndexableEntity>) (List) users,
				new IndexableAdapter.IndexCallback<IndexableEntity>()
		{
			@Override
			public void onFinished(List<EntityWrapper<IndexableEntity>> data)
			{
				// Only the first wrapper's title is kept. For example, users indexed as A, B, C
				// give "A", so the A header reads allContactsTitle and the B and C headers are
				// hidden.
				if (!ValidateUtil.isEmpty(data))
					currentIndexTag = data.get(0).getIndexTitle();
			}
		});

		// This redraws both lists and the confirm count for the new data.
		updateSelection();
	}

	@Override
	public void refreshSelection()
	{
		updateSelection();
	}

	@Override
	public void onAppbarClick(View view, int pos)
	{
		// The left text closes the screen and the right text sends the current selectedUsers list
		// to the presenter. Other positions are ignored and are not passed on to BaseActivity.
		if (pos == Appbar.LEFT_TEXT)
			finish();
		else if (pos == Appbar.RIGHT_TEXT)
			((ContactsPresenter) presenter).onUsersSelected(selectedUsers);
	}

	@Override
	public void updateSelection()
	{
		// With no selection the right text is the plain confirm string. With 3 users it reads the
		// confirm string followed by "（3）".
		if (ValidateUtil.isEmpty(selectedUsers))
			getAppbar().setRightText(getString(R.string.text_confirm));
		else
			getAppbar().setRightText(getString(R.string.text_confirm)
					+ "（" + selectedUsers.size() + "）");
		// Every index row is rebound so its tag re-reads selectedUsers or selectedGroups.
		indexAdapter.notifyDataSetChanged();

		// The strip is fully rebound so bindSelectedUser re-checks which name is last and drops or
		// adds the trailing separator.
		selectedAdapter.notifyDataSetChanged();
		// This scrolls to the end of the strip, where the newest entry sits.
		mRecyclerSelected.scrollToPosition(selectedUsers.size() - 1);

		mTextNone.setVisibility(hasContacts ? View.GONE : View.VISIBLE);
		// The search icon is visible only while no user is selected.
		mImgSearch.setVisibility(selectedUsers.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/* ************************************************************************************** */
	/* 视图绑定 */

	public class TitleViewHolder extends RecyclerView.ViewHolder
	{
		@BindView(R.id.group_title)
		View mGroupTitle;
		@BindView(R.id.text_title)
		TextView mTextTitle;
		@BindView(R.id.img_arrow)
		ImageView mImgArrow;

		public TitleViewHolder(View itemView)
		{
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}

	public class ContentViewHolder extends RecyclerView.ViewHolder
	{
		@BindView(R.id.swipe_menu_layout)
		SwipeMenuLayout mSwipeMenuLayout;

		@BindView(R.id.group_contact)
		ViewGroup mGroupContact;
		@BindView(R.id.img_tag)
		View mImgTag;
		@BindView(R.id.text_name)
		TextView mTextName;
		@BindView(R.id.text_mobile)
		TextView mTextMoblie;
		@BindView(R.id.img_register_tag)
		ImageView mImgRegisterTag;
		@BindView(R.id.text_none)
		View mTextNone;
		@BindView(R.id.group_content)
		ViewGroup mGroupContent;
		@BindView(R.id.btn_delete)
		Button mBtnDel;

		public ContentViewHolder(View itemView)
		{
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}

	/**
	 * One content holder type serves both users and groups, and onBindContentViewHolder picks the
	 * binding by the entity's runtime type. Holders are recycled between the two kinds, so each
	 * bind method resets the views the other one changes.
	 */
	private class ContactsIndexAdapter extends IndexableAdapter<IndexableEntity>
	{
		private LayoutInflater mInflater;

		public ContactsIndexAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent)
		{
			View view = mInflater.inflate(R.layout.item_contacts_title, parent, false);
			return new TitleViewHolder(view);
		}

		@Override
		public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent)
		{
			View view = mInflater.inflate(R.layout.item_contacts_content, parent, false);
			return new ContentViewHolder(view);
		}

		@Override
		public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, final String title)
		{
			// The title row is reset to visible with the arrow hidden before the branches run,
			// because a recycled holder may carry a hidden or group state.
			TitleViewHolder h = (TitleViewHolder) holder;
			h.mGroupTitle.setVisibility(View.VISIBLE);
			h.mImgArrow.setVisibility(View.GONE);
			h.mTextTitle.setText(title);

			// The branches are checked in order: group title, used title, first index tag, then
			// everything else. Only the group header gets the arrow and the space_px_88 height,
			// and other letter headers collapse.
			if (groupTitle.equals(title))
			{
				h.mImgArrow.setVisibility(View.VISIBLE);
				h.mGroupTitle.getLayoutParams().height = ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_88);
			} else if (usedTitle.equals(title))
			{
				h.mGroupTitle.getLayoutParams().height = ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_60);
			} else if ((currentIndexTag == null && title == null)
					|| (currentIndexTag != null && currentIndexTag.equals(title)))
			{
				h.mTextTitle.setText(allContactsTitle);
				h.mGroupTitle.getLayoutParams().height = ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_60);
			} else
			{
				// Besides GONE, the height is set to 0 so a recycled holder keeps no old height.
				h.mGroupTitle.setVisibility(View.GONE);
				h.mGroupTitle.getLayoutParams().height = 0;
			}

			// Only the group header reacts to a tap. It asks the presenter to open the group manager.
			h.mGroupTitle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (groupTitle.equals(title))
					{
						((ContactsPresenter) presenter).openGroupManager();
					}
				}
			});
		}

		@Override
		public void onBindContentViewHolder(RecyclerView.ViewHolder holder, IndexableEntity entity)
		{
			ContentViewHolder h = (ContentViewHolder) holder;
			// An entity that is neither UserInfo nor ContsGroupInfo is not bound at all.
			if (entity instanceof UserInfo)
				bindUser(h, (UserInfo) entity);
			else if (entity instanceof ContsGroupInfo)
				bindGroup(h, (ContsGroupInfo) entity);
		}

		/* ************************************************************** */

		private void bindUser(final ContentViewHolder holder, final UserInfo user)
		{
			// These lines undo a placeholder-group binding that the recycled holder may still
			// show.
			holder.mTextNone.setVisibility(View.GONE);
			holder.mGroupContent.setVisibility(View.VISIBLE);
			holder.mImgRegisterTag.setVisibility(user._is_register ? View.VISIBLE : View.GONE);
			// The mobile line is hidden only for the user that equals
			// ContactsManager.getRobotUser().
			holder.mTextMoblie.setVisibility(!ContactsManager.getRobotUser().equals(user) ? View.VISIBLE : View.GONE);
			holder.mTextName.setText(user.name);
			holder.mTextMoblie.setText(user.mobile);
			holder.mSwipeMenuLayout.setSwipeEnable(false);//不需要滑动菜单
			// The tag is checked when selectedUsers contains this user by equals.
			holder.mImgTag.setSelected(selectedUsers.contains(user));


			holder.mGroupContact.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// In invite mode a registered user can't be toggled. Unregistered users and
					// all users outside invite mode go on to onUserToggled.
					if (inviteMode && user._is_register)
						return;

					// Clearing the box fires the text watcher, so the presenter gets
					// showMessage("") before onUserToggled.
					if (!TextUtils.isEmpty(mEditKey.getText().toString()))
					{
						mEditKey.setText(null);
					}

					((ContactsPresenter) presenter).onUserToggled(user);
				}
			});

			// A holder last bound as a regular group has listeners on the tag and name. Making
			// them non-clickable stops those from firing, so the tap is left to mGroupContact.
			holder.mImgTag.setClickable(false);
			holder.mTextName.setClickable(false);
			// INVISIBLE, not GONE, so the tag still takes up its space in the row.
			holder.mImgTag.setVisibility(inviteMode && user._is_register ? View.INVISIBLE : View.VISIBLE);
		}

		private void bindGroup(ContentViewHolder holder, final ContsGroupInfo group)
		{
			holder.mGroupContact.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Type -1 marks the placeholder group. Tapping it opens the group manager instead
					// of adding a group.
					if (group.type == -1)// 虚假分组
						((ContactsPresenter) presenter).openGroupManager();
					else ((ContactsPresenter) presenter).onGroupAdded(group);
				}
			});

			// The placeholder row shows only mTextNone, with the content hidden and swiping off.
			if (group.type == -1)// 虚假分组
			{
				holder.mTextNone.setVisibility(View.VISIBLE);

				holder.mGroupContent.setVisibility(View.GONE);
				holder.mSwipeMenuLayout.setSwipeEnable(false);//不需要滑动菜单
			} else// 常规组
			{
				holder.mTextNone.setVisibility(View.GONE);

				// These reset views that bindUser may have changed: the tag may be invisible, the
				// register tag shown, or the mobile line hidden.
				holder.mImgTag.setVisibility(View.VISIBLE);
				holder.mGroupContent.setVisibility(View.VISIBLE);
				holder.mImgRegisterTag.setVisibility(View.GONE);
				holder.mTextMoblie.setVisibility(View.VISIBLE);
				holder.mSwipeMenuLayout.setSwipeEnable(true);//需要滑动菜单
				holder.mTextName.setText(group.name);
				holder.mTextMoblie.setText(group.userNames);
				// The checked state comes from selectedGroups by equals.
				holder.mImgTag.setSelected(selectedGroups.contains(group));

				holder.mBtnDel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((ContactsPresenter) presenter).onGroupRemoved(group);
					}
				});//删除分组
				// setOnClickListener makes the name clickable again, which overrides bindUser's
				// setClickable(false) until the holder is next bound as a user.
				holder.mTextName.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((ContactsPresenter) presenter).onGroupUpdated(group);
					}
				});
				holder.mImgTag.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((ContactsPresenter) presenter).onGroupUpdated(group);
					}
				});
			}
		}
	}
}
