/*
 * Lists the saved contact groups and lets the user tick some, edit or delete one, or create a new
 * one, then confirm the ticked set. Ticking changes only the selectedGroups list held here.
 * Create, edit and delete go to the presenter, a GroupListPresenter unless
 * createContsGroupPresenter is overridden. The presenter answers through addGroup, replaceGroup
 * and removeGroup. The confirm text sends selectedGroups to onGroupsSelected. showGroups must run
 * before any row binds or removeGroup runs, because selectedGroups is null until then.
 */
package vlor.net.airing.view.message.activity;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;

import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.view.contract.Contract;
import net.elvinia.app.library.widget.holder.HeaderAwareAdapter;
import net.elvinia.app.library.widget.holder.ViewHolderHelper;

import vlor.net.airing.R;
import vlor.net.airing.data.bean.ContsGroupInfo;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.message.intent.ContsGroupIntents.ContsGroupPresenter;
import vlor.net.airing.view.message.intent.ContsGroupIntents.ContsGroupView;
import vlor.net.airing.view.message.presenter.GroupListPresenter;
import vlor.net.airing.widget.custom.AbnormalView;
import vlor.net.airing.widget.custom.Appbar;

public class ContsGroupActivity extends BaseActivity implements ContsGroupView
{
	@BindView(R.id.text_create)
	TextView mTextCreate;
	@BindView(R.id.recycler_view)
	RecyclerView mRecyclerView;
	@BindView(R.id.abnormal_view)
	AbnormalView mAbnormalView;

	private ArrayList<ContsGroupInfo> selectedGroups;
	private HeaderAwareAdapter<ContsGroupInfo> groupAdapter;

	@Override
	protected int getLayoutId()
	{
		return R.layout.act_conts_group;
	}

	@Override
	protected Contract.Presenter createPresenter()
	{
		return createContsGroupPresenter();
	}

	protected ContsGroupPresenter createContsGroupPresenter()
	{
		return new GroupListPresenter();
	}

	@Override
	protected void init()
	{
		// The gradient runs vertically from 0 to the space_px_34 text size, purple to green, and
		// CLAMP holds the end colors past that. Set as the shader of the create label's paint, it
		// colors the label's text.
		LinearGradient gradient = new LinearGradient(0, 0, 0,
				getResources().getDimensionPixelOffset(R.dimen.text_size_px_34),
				getResources().getColor(R.color.colorPrimaryPurple),
				getResources().getColor(R.color.colorPrimaryGreen),
				Shader.TileMode.CLAMP);
		mTextCreate.getPaint().setShader(gradient);

		mAbnormalView.setNoDataDesc(ResourceUtil.getString(R.string.conts_group_no_data));
		mAbnormalView.setErrorType(AbnormalView.NO_DATA);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The adapter starts with no data. showGroups supplies the list through setNewData.
		mRecyclerView.setAdapter(groupAdapter = new HeaderAwareAdapter<ContsGroupInfo>(R.layout.item_conts_group, null)
		{
			@Override
			protected void convert(ViewHolderHelper helper, final ContsGroupInfo item)
			{
				bindGroupItem(helper, item);
			}

			protected void bindGroupItem(final ViewHolderHelper holder, final ContsGroupInfo group)
			{
				int pos = holder.getDataPosition(groupAdapter);

				// Edge rows are styled by position. With 3 groups, row 0 gets the top line and a
				// space_px_40 top margin. Row 2 gets a full-width bottom line, and rows 0 and 1
				// get a bottom line inset by space_px_66 and space_px_20.
				if (pos == 0)
				{
					holder.setVisible(R.id.line_top, true);
					holder.setMarginTop(R.id.swipe_menu_layout, R.dimen.space_px_40);
				} else
				{
					holder.setVisible(R.id.line_top, false);
					holder.setMarginTop(R.id.swipe_menu_layout, 0);
				}

				if (pos == groupAdapter.getDataCount() - 1)
				{
					holder.setMargins(R.id.line_bottom, 0, 0, 0, 0);
				} else
				{
					holder.setMargins(R.id.line_bottom, R.dimen.space_px_66, 0, R.dimen.space_px_20, 0);
				}

				holder.setText(R.id.text_name, group.name);
				holder.setText(R.id.text_mobile, group.userNames);
				holder.setSelected(R.id.img_tag, selectedGroups.contains(group));

				holder.setOnClickListener(R.id.img_tag, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// remove returns false when the group was absent, so one tap adds and the
						// next removes. The whole list is then rebound to redraw the tags.
						if (!selectedGroups.remove(group))
							selectedGroups.add(group);
						notifyDataSetChanged();
					}
				});
				// The position is read at click time rather than captured at bind, because adds
				// and removes shift rows after they were bound.
				holder.setOnClickListener(R.id.btn_delete, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((ContsGroupPresenter) presenter).onGroupDeleted(holder.getDataPosition(groupAdapter), group);
					}
				});//删除分组
				holder.setOnClickListener(R.id.group_contact, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((ContsGroupPresenter) presenter).editGroup(holder.getDataPosition(groupAdapter), group);
					}
				});
			}
		});
	}

	/**
	 * Only group_create is bound here, and the switch ignores any other id.
	 */
	@OnClick({R.id.group_create})
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.group_create:
				((ContsGroupPresenter) presenter).createGroup();
				break;
			default:
				break;
		}
	}

	/* ************************************************************************************** */

	@Override
	public void showGroups(ArrayList<ContsGroupInfo> groups, ArrayList<ContsGroupInfo> selectedGroups)
	{
		// A null selection becomes a new empty list so ticks still work. A non-null list is kept
		// by reference, so ticks here change the caller's list.
		this.selectedGroups = selectedGroups == null ? new ArrayList<ContsGroupInfo>() : selectedGroups;
		groupAdapter.setNewData(groups);
		updateEmptyState();
	}


	private void updateEmptyState()
	{
		// An empty list hides the recycler, shows the no-data view and disables the confirm text.
		// A non-empty one does the opposite.
		if (groupAdapter.getItemCount() == 0)
		{
			mRecyclerView.setVisibility(View.GONE);
			mAbnormalView.setVisibility(View.VISIBLE);

			getAppbar().setRightTextClickable(false);
		} else
		{
			mAbnormalView.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);

			getAppbar().setRightTextClickable(true);
		}
	}

	@Override
	public void addGroup(ContsGroupInfo group)
	{
		// The new group goes on top. A full refresh lets the old first row lose its top line and
		// margin.
		groupAdapter.add(0, group);
		groupAdapter.notifyDataSetChanged();
		updateEmptyState();
	}


	@Override
	public void replaceGroup(int position, ContsGroupInfo group)
	{
		// Removing and then adding at the same index keeps the group in place.
		groupAdapter.remove(position);
		groupAdapter.add(position, group);
	}

	@Override
	public void removeGroup(int position, ContsGroupInfo group)
	{
		// A full refresh runs only when the removed row was at an edge. With 3 groups, removing
		// position 2 leaves a count of 2, which equals the position, so the new last row redraws.
		// Removing position 1 skips the refresh.
		groupAdapter.remove(position);
		// The deleted group is also dropped from the selection so confirm can't return it.
		selectedGroups.remove(group);
		if (position == 0 || position == groupAdapter.getDataCount())
		{
			groupAdapter.notifyDataSetChanged();
		}
		updateEmptyState();
	}

	/* ************************************************************************************** */

	@Override
	public void onAppbarClick(View view, int pos)
	{
		// The right text confirms the ticked groups. Every other position goes to BaseActivity's
		// handling.
		if (pos == Appbar.RIGHT_TEXT)
			((ContsGroupPresenter) presenter).onGroupsSelected(selectedGroups);
		else
			super.onAppbarClick(view, pos);
	}
}
