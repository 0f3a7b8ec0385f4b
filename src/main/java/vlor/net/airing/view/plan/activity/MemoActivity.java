/*
 * Displays reminders and memos as a date-grouped timeline in a pull-to-refresh list under a
 * collapsing app bar. The presenter delivers data through showArranges, showRefreshed, showDeleted
 * and showEmpty, and each of these calls rebuildReminderIndex, which records the latest entry of
 * every day and month. bindMemoItem reads those maps to decide which row shows the month heading
 * and the coloured day badge, so the index must be rebuilt after arrangeList changes and before
 * notifyDataSetChanged. Row deletion and voice playback go through the presenter, which then calls
 * back into onArrangeRemoved, onRecurrenceEnded, onVoicePlayStart and onVoicePlayStop.
 */
package vlor.net.airing.view.plan.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemMangerImpl;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.yongchun.library.model.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.ToastUtil;
import net.elvinia.app.library.util.ValidateUtil;
import net.elvinia.app.library.view.presenter.BasePresenter;
import net.elvinia.app.library.widget.refresh.LoadMoreAdapter;
import net.elvinia.app.library.widget.refresh.RecyclerViewHolder;
import net.elvinia.app.library.widget.refresh.RefreshRecyclerView;
import net.elvinia.app.library.widget.refresh.layout.MyLinearLayoutManager;
import net.elvinia.app.library.widget.refresh.layout.RecyclerLayoutHelper;

import vlor.net.airing.R;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.utils.MediaUtils;
import vlor.net.airing.utils.TextFormatter;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.main.navigation.ImgPreviewIntents;
import vlor.net.airing.view.message.intent.LocationDetailIntents;
import vlor.net.airing.view.plan.contract.MemoContract;
import vlor.net.airing.view.plan.edit.MemoListPresenter;
import vlor.net.airing.widget.alertview.ImgSheet;
import vlor.net.airing.widget.alertview.OnItemClickListener;
import vlor.net.airing.widget.custom.NineGridView;

/**
 * The activity is passed as the item listener of the recurring-delete action sheet shown from
 * bindMemoItem, and that sheet's choice arrives in onItemClick.
 */
public class MemoActivity extends BaseActivity implements RefreshRecyclerView.OnRefreshListener, MemoContract.MemoView,OnItemClickListener {

    @BindView(R.id.refresh_recycler) RefreshRecyclerView mRecyclerView;
    @BindView(R.id.toolbar_memo) Toolbar mToolbar;
    @BindView(R.id.appbar_layout_memo) AppBarLayout mAppBarLayout;
    @BindView(R.id.rLayout_bar) RelativeLayout mLayoutBar;
    @BindView(R.id.collapse_toolbar_memo) CollapsingToolbarLayout mCollapsingToolbarLayout;
    @BindView(R.id.text_date_title) TextView mDateTitle;
    @BindView(R.id.title_text) TextView mCenterTitle;
    /**
     * The two back buttons swap visibility in the app bar offset listener: mLeftDelux shows only
     * while collapsed, mLeftAlpha otherwise.
     */
    @BindView(R.id.left_image_delux) View mLeftDelux;
    @BindView(R.id.left_image_alpha) View mLeftAlpha;

    //toolbar状态
    private enum CollapsingToolbarLayoutState {
        EXPANDED,       //展开, offset=0
        INTERNEDIATE,   //中间态
        COLLAPSED,      //折叠, abs(offset)>=mAppBarLayout.getTotalScrollRange()
    }
    /**
     * Only rebuildReminderIndex changes this counter, and nothing resets it, so days that first
     * appear after a refresh continue the colour rotation.
     */
    private int colorCounter=0;//每日开始事件的颜色，递增

    /**
     * Indexed by colorCounter % 5, so every stored index falls in 0..4, matching the five entries.
     */
    private final static int[] textColorBgs = new int[]{
            R.drawable.bg_text_color0,
            R.drawable.bg_text_color1,
            R.drawable.bg_text_color2,
            R.drawable.bg_text_color3,
            R.drawable.bg_text_color4
    };//5种颜色轮流上色，同一天只取第一个安排的颜色

    private CollapsingToolbarLayoutState collapseState;
    /**
     * Keyed by reminded_day cast to int. Unlike the other maps, rebuildReminderIndex does not
     * clear it, so a day keeps its colour across rebuilds until showRefreshed or an emptied list
     * clears it.
     */
    private SparseArray<Integer> dayColorIndex;//每天日期所用颜色的序号
    /**
     * Holds the largest reminded_at2 per day. A row gets the day badge only if its id and time
     * both match these two maps.
     */
    private SparseArray<Long> dayLatestTime;//每天最大时间，上色时，只取最大时间的颜色
    private SparseArray<String> dayLatestId;//每天最大时间的id，非最大时间的id，不上色
    /**
     * Keyed by a year-and-month string built in rebuildReminderIndex; the matching row gets the
     * month heading.
     */
    private HashMap<String,Long> monthLatestTime;
    private HashMap<String,String> monthLatestId;

    /**
     * Keyed by adapter position, not by id. The voice callbacks check the view's tag against the
     * arrange id because a cached view may since have been rebound to another row.
     */
    private SparseArray<ImageView> voiceImageViews;
    private MemoAdapter adapter;

    private int textColor;
    private int titleBgColor;
    private int titleColor;

    /**
     * Pixel sizes are all computed once in init from the display density and the measured width of
     * the day number.
     */
    private int voiceMinWidth;
    private int voiceMaxWidth;
    private int dayNumberWidth;
    private int monthLineLeftMargin;
    private int contentLeftMargin;
    private int tagLeftMargin;
    private int tagTopMargin;
    private int smallIconMargin;
    private int iconMargin;
    private int scrollOffset;

    /**
     * These params objects are taken from the first bound row and then set on every later row, so
     * all rows share one instance per view kind.
     */
    private RelativeLayout.LayoutParams lineParams;//线的左边距
    private RelativeLayout.LayoutParams contentParams;//内容左边距
    private RelativeLayout.LayoutParams tagParams;//标签左边距，顶边距
    private LinearLayout.LayoutParams monthLineParams;
    private LinearLayout.LayoutParams dayLineParams;
    private RelativeLayout.LayoutParams dayTextParams;

    private ArrayList<ArrangeInfo> arrangeList;
    private TextFormatter textHelper=new TextFormatter(this);

    /**
     * Creates the presenter via the overridable newPresenter. Every use casts presenter to
     * MemoListPresenter, so an override must return that type.
     */
    @Override protected BasePresenter createPresenter() {
        return newPresenter();
    }
    @Override protected int getLayoutId() {
        return R.layout.act_memo;
    }

    protected MemoListPresenter newPresenter() {
        return new MemoListPresenter();
    }

    /**
     * Sizes the toolbar and app bar for the status bar, hooks up the collapse listener,
     * precomputes the layout dimensions and wires the list, its scroll tracking and the adapter.
     */
    @Override
    protected void init() {
        mCollapsingToolbarLayout.setTitleEnabled(false);//不显示collapseView的标题
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");//不显示toolbar的标题

        /** 计算toolbar和appbarlayout的高度*/
        int toolbarContentHeight =  DisplayUtils.dipToPixelsFromContext(MemoActivity.this,48);//toolbar内容区域高度
        // App bar height is 11/20 of the screen width; for example, a 1080 px wide screen gives
        // 594 px, before the status bar is added.
        int appBarHeight = DisplayUtils.getScreenWidth(MemoActivity.this)*11/20;//appbarLayout高度
        int statusBarHeight=0;//状态栏和通知栏，默认0
        // Below API 19 the status bar height stays 0, so the toolbar is just 48dp and the bar
        // layout gets no top margin.
        if (Build.VERSION.SDK_INT >= 19) {//sdk>=19才有沉浸式，才有状态栏和通知栏
            statusBarHeight = DisplayUtils.getActivityStatusBarHeight(MemoActivity.this);//顶部沉浸式的高度（状态栏＋通知栏）
        }
        FrameLayout.LayoutParams toolbarLayoutParams =  (FrameLayout.LayoutParams) mToolbar.getLayoutParams();
        toolbarLayoutParams.height = toolbarContentHeight + statusBarHeight;
        mToolbar.setLayoutParams(toolbarLayoutParams);
        ViewGroup.MarginLayoutParams barParams = (ViewGroup.MarginLayoutParams) mLayoutBar.getLayoutParams();
        barParams.topMargin = statusBarHeight;
        mLayoutBar.setLayoutParams(barParams);
        ViewGroup.LayoutParams appBarLayoutParams =  mAppBarLayout.getLayoutParams();
        appBarLayoutParams.height = appBarHeight + statusBarHeight;
        mAppBarLayout.setLayoutParams(appBarLayoutParams);


        collapseState = CollapsingToolbarLayoutState.EXPANDED;
        // Pull-to-refresh is enabled only at offset 0, when the bar is fully expanded; in every
        // other state it is disabled so that pulling does not trigger a refresh.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {//添加监听
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                if (offset == 0) {
                    mRecyclerView.setPullToRefreshEnabled(true);
                    if (collapseState != CollapsingToolbarLayoutState.EXPANDED) {//不是展开的状态才更新
                        collapseState = CollapsingToolbarLayoutState.EXPANDED;
                    }
                } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                    mRecyclerView.setPullToRefreshEnabled(false);
                    if (collapseState != CollapsingToolbarLayoutState.COLLAPSED) {//不是折叠的状态才更新
                        collapseState = CollapsingToolbarLayoutState.COLLAPSED;
                        mCollapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.colorPrimaryTab));
                        mLeftAlpha.setVisibility(View.GONE);
                        mLeftDelux.setVisibility(View.VISIBLE);
                        mCenterTitle.setVisibility(View.VISIBLE);
                    }
                } else {//中间态

                    mRecyclerView.setPullToRefreshEnabled(false);
                    if(collapseState != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        // Only the move from collapsed into the intermediate state undoes the
                        // collapsed look: transparent scrim, hidden title, and the alpha back
                        // button.
                        if(collapseState == CollapsingToolbarLayoutState.COLLAPSED) {
                            //由折叠的tool直接滑动到展开状态时，消除折叠时留下影响
                            mCollapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.transparent));
                            mCenterTitle.setVisibility(View.GONE);
                            mLeftDelux.setVisibility(View.GONE);
                            mLeftAlpha.setVisibility(View.VISIBLE);
                        }
                        collapseState = CollapsingToolbarLayoutState.INTERNEDIATE;//修改状态标记为中间值
                    }

                }
            }
        });
        titleBgColor=getResources().getColor(R.color.colorPrimaryBg);
        textColor=getResources().getColor(R.color.red_primary);
        titleColor=getResources().getColor(R.color.black_44);
        // Measures the text "00" at 29sp to get a badge width that fits two digits; the line,
        // content and tag margins are all derived from it.
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(DisplayUtils.spToPixels(this,29)); // 设置画笔的字体大小
        paint.setTypeface(Typeface.DEFAULT); // 设置字体
        paint.setTextAlign(Paint.Align.LEFT);
        dayNumberWidth=(int)paint.measureText("00");
        // For example, at density 3 with dayNumberWidth 60 px: the line margin is 30+30=60 px, the
        // content margin 90+60=150 px, and the tag margin 150-15=135 px.
        monthLineLeftMargin= DisplayUtils.dipToPixels(this, 10)+dayNumberWidth/2;
        contentLeftMargin=DisplayUtils.dipToPixels(this, 30)+dayNumberWidth;
        smallIconMargin=DisplayUtils.dipToPixels(this, 5);
        iconMargin=DisplayUtils.dipToPixels(this, 15);
        tagLeftMargin=contentLeftMargin-smallIconMargin;
        tagTopMargin=DisplayUtils.dipToPixels(this, 15);
        voiceMinWidth=DisplayUtils.dipToPixels(this,65);
        scrollOffset=DisplayUtils.dipToPixels(this,30);
        // Upper bound for the voice bubble width. For example, 1080 px minus 345 px (115dp at
        // density 3) minus 60 px gives 675 px.
        voiceMaxWidth=DisplayUtils.getScreenWidth(this)
                -DisplayUtils.dipToPixelsFromContext(this,115)
                -dayNumberWidth;
        dayColorIndex=new SparseArray<>();
        dayLatestTime=new SparseArray<>();
        dayLatestId=new SparseArray<>();
        monthLatestTime=new HashMap<>();
        monthLatestId=new HashMap<>();
        voiceImageViews=new SparseArray<>();
        arrangeList=new ArrayList<>();

        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setLayoutManager(createLayoutManager());
        mRecyclerView.addItemDecoration(createItemDecoration());
        mRecyclerView.setLoadMoreEnabled(true);
        mRecyclerView.setAutoLoadNum(2);//上滑距离底部2行时自动加载
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            // Records the first visible position in mIndex and updates the month title only when
            // that position changes, not on every scroll pixel.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast assumes the inner RecyclerView's layout manager is a
                // LinearLayoutManager; any other type throws here.
                int firstVisibleItemPosition=((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if(mIndex!=firstVisibleItemPosition){
                    mIndex=firstVisibleItemPosition;
                    refreshDateTitle();
                }
            }
        });
        adapter=new MemoAdapter();
        mRecyclerView.setAdapter(adapter);
    }


    /**
     * Both back buttons leave through the presenter's finishWithResult, as onBackPressed does. The
     * filter button opens the filter sheet.
     */
    @OnClick({R.id.left_image_delux,R.id.left_image_alpha,R.id.filter})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.left_image_delux:
                ((MemoListPresenter) presenter).finishWithResult(this);
                break;
            case R.id.left_image_alpha:
                ((MemoListPresenter) presenter).finishWithResult(this);
                break;
            case R.id.filter:
                showFilterSheet();
                break;

        }
    }

    /**
     * Action 1 reloads memos only and action 2 loads arranges; any other action value is ignored.
     */
    @Override public void onRefresh(int action) {

        if(action==1) {
            ((MemoListPresenter) presenter).loadMemosOnly();

        }else if(action==2) {

            ((MemoListPresenter) presenter).loadArranges();
        }

    }


    private RecyclerLayoutHelper createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    private RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    /**
     * On a pull, new entries are prepended and the list scrolls to the last of them, to keep the
     * old first row near view. For example, 10 new entries scroll to position 9 with offset
     * scrollOffset, and an empty batch scrolls to 0. Otherwise entries are appended. Any exception
     * from the cast or the scroll is printed and swallowed.
     */
    @Override
    public void showArranges(ArrayList<ArrangeInfo> entities, boolean isPull) {
        if(isPull){
            arrangeList.addAll(0,entities);
            try {
                int positon=entities.size()>0?entities.size()-1:0;
                ((LinearLayoutManager) mRecyclerView.getRecyclerView().getLayoutManager())
                        .scrollToPositionWithOffset(positon, scrollOffset);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            arrangeList.addAll(entities);//添加到自己的数据集中
        }

        // Rebuilding must come after the list change and before notifyDataSetChanged, because
        // binding reads the day and month maps.
        rebuildReminderIndex();

        mRecyclerView.resetState();
        // Closes all open swipe menus before the rows are rebound, so no stale open state stays
        // tied to a position.
        adapter.closeAllItems();
        refreshDateTitle();
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the whole list but keeps dayColorIndex, so days still present keep their badge
     * colours.
     */
    @Override
    public void showDeleted(ArrayList<ArrangeInfo> entities) {
        //用新数据替换集合中的数据并刷新

        arrangeList.clear();
        arrangeList.addAll(entities);//添加到自己的数据集中

        rebuildReminderIndex();

        mRecyclerView.resetState();
        adapter.closeAllItems();
        refreshDateTitle();
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the list and also clears dayColorIndex and voiceImageViews, so colours are
     * reassigned from the current counter and old position-to-view entries are dropped. Load-more
     * is re-enabled here.
     */
    @Override
    public void showRefreshed(ArrayList<ArrangeInfo> entities) {

        arrangeList.clear();
        arrangeList.addAll(entities);//添加到自己的数据集中
        try {
            // An empty result skips the scroll; the scroll call is guarded like the one in
            // showArranges.
            if(entities.size()>0){//有数据时滚动到顶部
                ((LinearLayoutManager) mRecyclerView.getRecyclerView().getLayoutManager())
                        .scrollToPositionWithOffset(0, scrollOffset);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        dayColorIndex.clear();
        voiceImageViews.clear();

        rebuildReminderIndex();

        mRecyclerView.resetState();
        mRecyclerView.setLoadMoreEnabled(true);
        adapter.closeAllItems();
        refreshDateTitle();
        adapter.notifyDataSetChanged();
    }

    /**
     * With the list empty, the adapter reports a single row of type 2001, which attachView fills.
     * Both load-more and pull-to-refresh are turned off.
     */
    @Override
    public void showEmpty() {
        //显示空数据界面
        arrangeList.clear();
        rebuildReminderIndex();
        mRecyclerView.resetState();
        mRecyclerView.setLoadMoreEnabled(false);
        mRecyclerView.setPullToRefreshEnabled(false);
        adapter.closeAllItems();
        refreshDateTitle();
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves arrangeList and the adapter untouched; it only resets the refresh state and disables
     * load-more.
     */
    @Override
    public void hideEmpty() {
        mRecyclerView.resetState();
        mRecyclerView.setLoadMoreEnabled(false);
    }

    /**
     * Shows the filter-specific "no more" toast and disables pull-to-refresh; the list itself is
     * not changed.
     */
    @Override
    public void refreshList() {
        mRecyclerView.resetState();
        mRecyclerView.setPullToRefreshEnabled(false);
        ToastUtil.showToast(this,textHelper.getNoMoreLabel(filterIndex));
    }


    /**
     * The order matters: onItemClick maps sheet position 0 to "only this event" (exceptDate) and 1
     * to "all future events" (endRecurrence).
     */
    private String[] deleteOptions = {"仅删除此事件", "删除所有将来事件"};
    /**
     * Set by the delete button of a recurring row just before the sheet opens. onItemClick reads
     * both fields, and onRecurrenceEnded reuses pendingPosition to place the scroll.
     */
    private int pendingPosition;
    private ArrangeInfo pendingArrange;
    /**
     * Index into the three filter labels (all, reminders, memos); textHelper uses it for the
     * title, the empty text and the no-more text.
     */
    private int filterIndex=0;//当前处于的筛选条件

    /**
     * Builds the three-option filter sheet with the current filter preselected. Choosing the same
     * option, or a negative index, does nothing. Otherwise the title changes and the presenter is
     * asked to reload with the new filter through removeAt.
     */
    public void showFilterSheet(){
        ImgSheet sheet= new ImgSheet.Builder()
                .setContext(this)
                .setSelect(filterIndex)
                .setDestructive("全 部","提 醒","备 忘")
                .setImgIds(-1,-1,R.drawable.icon_memo_alarm_gary,
                        R.drawable.icon_memo_alarm_true,
                        R.drawable.icon_memo_memo_gray,
                        R.drawable.icon_memo_memo
                )
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int i) {
                        if(filterIndex!=i && i>=0) {
                            filterIndex=i;
                            mCenterTitle.setText(textHelper.getMyLabel(filterIndex));
                            ((MemoListPresenter) presenter).removeAt(filterIndex);

                        }
                    }
                })
                .build();
        sheet.setCancelable(true);
        sheet.show();
    }
    /**
     * Handles the recurring-delete sheet. Positions other than 0 and 1, such as cancel, fall
     * through with no action.
     */
    @Override
    public void onItemClick(Object o, int position) {
        if(position==0){
            ((MemoListPresenter) presenter).exceptDate(pendingPosition,pendingArrange);

        }else if(1==position){
            ((MemoListPresenter) presenter).endRecurrence(pendingArrange);
        }
    }

    /** 当删除了单个安排的时候输入当前position和删除的数据对象*/
    @Override
    public void onArrangeRemoved(int position, ArrangeInfo adjustedArrange) {
        //修改自个集合中数据
        arrangeList.remove(position);
        if (ValidateUtil.isEmpty(arrangeList)) {
            //数据为空
            dayColorIndex.clear();
            ((MemoListPresenter) presenter).refreshList();
        }else{
            //删除的是当天最大时间的安排时，重建索引

            int day=(int)adjustedArrange.reminded_day;
            String id=dayLatestId.get(day);
            long time=dayLatestTime.get(day);
            if(adjustedArrange._id.equals(id) && time==adjustedArrange.reminded_at2){
                rebuildReminderIndex();
            }
            //刷新标题和列表
            adapter.closeAllItems();
            refreshDateTitle();
            adapter.notifyDataSetChanged();
        }
    }

    /** 删除重复事件，fromCurrent为true时只删除当前及之后的事件*/
    @Override
    public void onRecurrenceEnded(ArrangeInfo arrange, boolean fromCurrent) {
        //修改自个集合中数据
        ArrayList<ArrangeInfo> adjustArranges = new ArrayList<>();
        if(fromCurrent) {
            for (ArrangeInfo arr : arrangeList) {
                if (arr._id.equals(arrange._id) && arr.reminded_at2 >= arrange.reminded_at2) {
                    adjustArranges.add(arr);
                }
            }
        }else{
            for (ArrangeInfo arr : arrangeList) {
                if (arr._id.equals(arrange._id)) {
                    adjustArranges.add(arr);
                }
            }
        }

        arrangeList.removeAll(adjustArranges);
        if (ValidateUtil.isEmpty(arrangeList)) {
            //数据为空
            dayColorIndex.clear();
            ((MemoListPresenter) presenter).refreshList();
        }else{
            //设置定位

            try {

                int adjustedSize=adjustArranges.size();
                // Scrolls only when more than one row was removed, moving back by the removed
                // count. For example, pendingPosition 7 with 3 removed scrolls to 5, and any
                // negative result is clamped to 0.
                if(adjustedSize>1) {

                    int positionAdjust = pendingPosition+1-adjustedSize>=0?pendingPosition+1-adjustedSize:0;
                    ((LinearLayoutManager) mRecyclerView.getRecyclerView().getLayoutManager())
                            .scrollToPositionWithOffset(positionAdjust, scrollOffset);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            rebuildReminderIndex();

            //刷新标题和列表
            adapter.closeAllItems();
            refreshDateTitle();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * voice.imageView holds the adapter position recorded in bindMemoItem. The animation starts
     * only if the cached view still carries this arrange's id, so a recycled view is never
     * animated for the wrong row.
     */
    @Override
    public void onVoicePlayStart(ArrangeInfo arrange) {
        arrange.voice.isPlaying = true;
        if(voiceImageViews.get(arrange.voice.imageView)!=null){

            ImageView imageView=voiceImageViews.get(arrange.voice.imageView);
            if(arrange._id.equals(imageView.getTag())) {

                imageView.setImageResource(R.drawable.anim_voice_playing_green);
                // The cast assumes the playing resource is an animation-list drawable.
                AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                animationDrawable.start();
            }
        }
    }

    /**
     * Marks the voice stopped and, under the same tag check as the start callback, swaps back to
     * the static icon.
     */
    @Override
    public void onVoicePlayStop(ArrangeInfo arrange) {
        arrange.voice.isPlaying = false;
        if(voiceImageViews.get(arrange.voice.imageView)!=null){

            ImageView imageView=voiceImageViews.get(arrange.voice.imageView);
            if(arrange._id.equals(imageView.getTag())) {
                imageView.setImageResource(R.drawable.icon_voice_play_green3);
            }
        }
    }

    /**
     * Starts at -1, so the month title stays hidden until the first scroll callback sets a real
     * position.
     */
    private int mIndex=-1;
    /**
     * Shows the month of the first visible entry. When mIndex points past the entries, for example
     * at the bottom row whose position equals the list size, the title is hidden.
     */
    private void refreshDateTitle(){

        if(mIndex>=0 && !ValidateUtil.isEmpty(arrangeList) && arrangeList.size()>mIndex) {
            long time=arrangeList.get(mIndex).reminded_at2;
            mDateTitle.setText(DateUtils.formatSeconds(time,"yyyy年M月"));
            mDateTitle.setVisibility(View.VISIBLE);
        }else{
            mDateTitle.setVisibility(View.GONE);
        }
    }
    /**
     * Recomputes the latest entry per day and per month from arrangeList and assigns a colour to
     * any day that has none yet.
     */
    private void rebuildReminderIndex(){
        //为了有颜色区分相同天数的，和在上方添加标题，刷新集合
        dayLatestTime.clear();
        dayLatestId.clear();
        monthLatestTime.clear();
        monthLatestId.clear();
        for(ArrangeInfo arrange:arrangeList){
            long time=arrange.reminded_at2;
            int day=(int)arrange.reminded_day;
            String id=arrange._id;

            // 5 can never be a stored index, since indices are 0..4, so it serves as the missing
            // marker. A new day takes (++colorCounter)%5; starting from 0, the first day gets 1,
            // the fifth 0, and the sixth 1 again.
            if(dayColorIndex.get(day,5)==5){//5为标志，表示不存在
                ++colorCounter;
                dayColorIndex.put(day,colorCounter%5);
            }

            // A stored 0 is treated as no entry. The strict comparison keeps the first entry seen
            // when several share the maximum time.
            long latestTime=dayLatestTime.get(day,0L);
            if(latestTime==0L){
                dayLatestTime.put(day,time);
                dayLatestId.put(day,id);
            }else if(latestTime<time){
                dayLatestTime.put(day,time);
                dayLatestId.put(day,id);
            }

            // reminded_at2 is in seconds and is converted to milliseconds; element 1 is the month
            // and element 2 the year. bindMemoItem builds the same key, so both formats must stay
            // identical.
            int[] timeInfo=DateUtils.toDayMonthYear(time*1000);
            int month=timeInfo[1];
            String monthYear=timeInfo[2]+"年"+month;

            long monthLatest=monthLatestTime.get(monthYear)!=null?monthLatestTime.get(monthYear):0L;
            if(monthLatest==0L){
                monthLatestTime.put(monthYear,time);
                monthLatestId.put(monthYear,id);
            }else if(monthLatest<time){
                monthLatestTime.put(monthYear,time);
                monthLatestId.put(monthYear,id);
            }
        }
    }

    /**
     * Stops any playing voice whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ((MemoListPresenter) presenter).stopVoice();
    }

    /**
     * Back does not call super; the presenter finishes the activity with its result.
     */
    @Override
    public void onBackPressed() {
        ((MemoListPresenter) presenter).finishWithResult(this);
    }

    /**
     * Adds swipe-menu support to the load-more list; every swipe method delegates to one
     * SwipeItemRecyclerMangerImpl that tracks open rows by position.
     */
    public class MemoAdapter extends LoadMoreAdapter implements SwipeAdapterInterface,SwipeItemMangerInterface {
        protected SwipeItemMangerImpl swipeHelper = new SwipeItemRecyclerMangerImpl(this);
        /**
         * The inflated layout depends on viewType, and the holder passes the captured viewType to
         * dispatchItemBind on every bind.
         */
        @Override
        protected RecyclerViewHolder onCreateItemHolder(ViewGroup parent, final int viewType) {

            //在子类中将自定义的CustomViewHolder返回
            View convertView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutRes(viewType), parent, false);
            return new RecyclerViewHolder(convertView) {
                @Override public void bindPosition(int position) {

                    dispatchItemBind(this, position, viewType);
                }

                @Override
                public void onItemClick(View view, int position) {

                }

            };
        }



        /**
         * One extra row is always reported: the bottom row after the entries, or the empty view
         * when there are none. For example, 4 entries give 5 rows, positions 0-3 for memos and 4
         * for the bottom.
         */
        @Override
        public int getDataCount() {
            return arrangeList!=null && arrangeList.size()!=0?arrangeList.size()+1:1;
        }

        /**
         * 2001 is the empty view, 2002 the bottom row at position arrangeList.size(), and 2003 a
         * memo row; getItemLayoutRes and dispatchItemBind use the same codes.
         */
        @Override
        public int getItemViewType(int position) {
            if(ValidateUtil.isEmpty(arrangeList)){
                return 2001;
            }
            return position==arrangeList.size()?2002:2003;
        }

        @Override public int getSwipeLayoutResourceId(int position) {

            return R.id.swipe_view;
        }
        public SwipeItemMangerImpl getSwipeHelper() {

            return swipeHelper;
        }

        /**
         * Called before every full rebind in the activity, so swipe state does not survive data
         * changes.
         */
        public void closeAllItems(){

            swipeHelper.closeAllItems();
        }

        public void openItem(int position) { swipeHelper.openItem(position); }
        public void closeItem(int position) { swipeHelper.closeItem(position); }
        public void closeAllExcept(SwipeLayout layout) { swipeHelper.closeAllExcept(layout); }
        public java.util.List<Integer> getOpenItems() { return swipeHelper.getOpenItems(); }
        public java.util.List<SwipeLayout> getOpenLayouts() { return swipeHelper.getOpenLayouts(); }
        public void removeShownLayouts(SwipeLayout layout) { swipeHelper.removeShownLayouts(layout); }
        public boolean isOpen(int position) { return swipeHelper.isOpen(position); }
        public com.daimajia.swipe.util.Attributes.Mode getMode() { return swipeHelper.getMode(); }
        public void setMode(com.daimajia.swipe.util.Attributes.Mode mode) { swipeHelper.setMode(mode); }

    }


    /**
     * Routes binding by the codes from getItemViewType; an unknown type binds nothing.
     */
    protected void dispatchItemBind(RecyclerViewHolder holder, int position, int viewType) {

        if(viewType==2003){

            bindMemoItem(holder, position);
        }else if(viewType==2001){

            attachView(holder);
        }else if(viewType==2002){

            bindBottomView();
        }
    }

    /**
     * 绑定记录的Item数据
     *
     * @param position  位置
     */
    public void bindMemoItem(RecyclerViewHolder holder, final int position) {
        SwipeLayout swipeLayout = (SwipeLayout) holder.findView(R.id.swipe_view);
        if ( swipeLayout.getTag() == null) {
            swipeLayout.setTag(true);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.group_right));
        }

        final ArrangeInfo arrange = arrangeList.get(position);

        // Registers this position with the swipe helper so the open or closed state follows the
        // position across rebinds.
        adapter.getSwipeHelper().bindView(holder.itemView, position);

        long time=arrange.reminded_at2;
        int day=(int)arrange.reminded_day;
        String id=arrange._id;

        //月份上方的线
        if(monthLineParams==null){
            monthLineParams=(LinearLayout.LayoutParams)holder.findView(R.id.line_month_top).getLayoutParams();
            monthLineParams.leftMargin=monthLineLeftMargin;
        }

        int[] timeInfo=DateUtils.toDayMonthYear(time*1000);
        int month=timeInfo[1];
        String monthYear=timeInfo[2]+"年"+month;
        String monthId=monthLatestId.get(monthYear);
        long monthTime=monthLatestTime.get(monthYear)!=null?monthLatestTime.get(monthYear):0L;

        // The heading appears only on the row that is its month's latest entry by id and time. Its
        // top divider is hidden at position 0, which has nothing above it.
        if(id.equals(monthId) && time==monthTime){
            holder.setText(R.id.text_date, DateUtils.formatSeconds(time,"yyyy年M月"));
            holder.setVisible(R.id.text_date, true);
            if(position!=0) {
                holder.findView(R.id.line_month_top).setLayoutParams(monthLineParams);
                holder.setVisible(R.id.line_month_top, true);
            }else{
                holder.setVisible(R.id.line_month_top, false);
            }
        }else{
            holder.setVisible(R.id.text_date, false);
            holder.setVisible(R.id.line_month_top, false);
        }



        //日期上方的线
        if(dayLineParams==null){
            dayLineParams=(LinearLayout.LayoutParams)holder.findView(R.id.line_day_top).getLayoutParams();
            dayLineParams.leftMargin=monthLineLeftMargin;
        }


        //日期天标签，可能被填色
        String dayLatest=dayLatestId.get(day);
        long dayTimeLatest=dayLatestTime.get(day);
        // A day missing from dayColorIndex falls back to colour 0.
        int index=dayColorIndex.get(day,0);
        if(dayTextParams==null){
            dayTextParams=(RelativeLayout.LayoutParams)holder.findView(R.id.text_day).getLayoutParams();
            dayTextParams.width = dayNumberWidth;
            dayTextParams.height = dayNumberWidth;
        }


        // The day badge, its top line and the weekday show only on the day's latest row; every
        // other row of that day hides all three.
        if(id.equals(dayLatest) && time==dayTimeLatest){
            //填色
            holder.setText(R.id.text_day,DateUtils.formatSeconds(time,"dd"));
            holder.findView(R.id.text_day).setLayoutParams(dayTextParams);
            holder.setBackgroundRes(R.id.text_day, textColorBgs[index]);
            holder.setVisible(R.id.text_day,true);
            holder.findView(R.id.line_day_top).setLayoutParams(dayLineParams);
            holder.setVisible(R.id.line_day_top,true);
            holder.setText(R.id.text_week,textHelper.getWeekdayName(time));
            holder.setVisible(R.id.text_week,true);

        }else{
            holder.setVisible(R.id.text_day, false);
            holder.setVisible(R.id.line_day_top, false);
            holder.setVisible(R.id.text_week, false);
        }


        //单独调整线到红线的位置
        if(lineParams==null){
            //只需调整一次
            lineParams = (RelativeLayout.LayoutParams) holder.findView(R.id.line).getLayoutParams();
            lineParams.leftMargin = monthLineLeftMargin;
        }
        //在展示时调整线
        holder.findView(R.id.line).setLayoutParams(lineParams);

        if(contentParams==null){
            contentParams = (RelativeLayout.LayoutParams) holder.findView(R.id.content).getLayoutParams();
            contentParams.leftMargin = contentLeftMargin;
        }
        holder.findView(R.id.content).setLayoutParams(contentParams);


        //单独调整tag标签的位置
        if(tagParams==null){
            tagParams = (RelativeLayout.LayoutParams) holder.findView(R.id.tag).getLayoutParams();
            tagParams.leftMargin = tagLeftMargin;
            tagParams.topMargin = tagTopMargin;
        }
        holder.findView(R.id.tag).setLayoutParams(tagParams);


        //装饰左icon1

        LinearLayout.LayoutParams iconLayout1 = (LinearLayout.LayoutParams) holder.findView(R.id.iv_tag1).getLayoutParams();
        if("MEMO".equals(arrange.type_mode)){
            holder.setBackgroundRes(R.id.tag,R.drawable.icon_memo_tag_gray);
            iconLayout1.leftMargin=iconMargin;
            holder.findView(R.id.iv_tag1).setLayoutParams(iconLayout1);
            holder.setImageRes(R.id.iv_tag1,R.drawable.icon_memo_memo);
            holder.setVisible(R.id.iv_tag2,false);
            holder.setVisible(R.id.text_time,false);
        }else if("ARRANGE".equals(arrange.type_mode)){
            holder.setBackgroundRes(R.id.tag,R.drawable.icon_memo_tag_white);
            // An empty reminded_mode is treated like RING and gets the green alarm icon.
            if("RING".equals(arrange.reminded_mode) || FormatUtils.isEmpty(arrange.reminded_mode)){
                holder.setImageRes(R.id.iv_tag1,R.drawable.icon_memo_alarm_true);//提醒本身或者没有提醒模式则为绿色
            }else{
                holder.setImageRes(R.id.iv_tag1,R.drawable.icon_memo_alarm_false);//其他模式则为灰色
            }
            // Recurring arranges move the first icon closer (smallIconMargin) to make room for the
            // repeat icon in iv_tag2.
            if(FormatUtils.isEmpty(arrange.recurrence_mode) || "NO".equals(arrange.recurrence_mode)){//非重复事件
                iconLayout1.leftMargin=iconMargin;
                holder.findView(R.id.iv_tag1).setLayoutParams(iconLayout1);
                holder.setVisible(R.id.iv_tag2, false);
            }else{//重复事件显示重复标识
                iconLayout1.leftMargin=smallIconMargin;
                holder.findView(R.id.iv_tag1).setLayoutParams(iconLayout1);

                holder.setVisible(R.id.iv_tag2, true);
            }
            holder.setText(R.id.text_time,DateUtils.formatSeconds(time,"HH:mm"));
            holder.setVisible(R.id.text_time,true);
        }

        // The grid appears only when the arrange yields media; clicking an image opens the preview
        // at that image's index within the list.
        final ArrayList<LocalMedia> mediaList= MediaUtils.buildMediaList(this, arrange);
        final NineGridView ngGridView= (NineGridView) holder.findView(R.id.ng_img);
        if(mediaList.size()>0) {
            ngGridView.setVisibility(View.VISIBLE);
            ngGridView.setItem(mediaList);
            ngGridView.setOnImageClickListener(new NineGridView.OnImageClickListener() {
                @Override
                public void onImageClick(int position, int index, LocalMedia media) {

                    launch(ImgPreviewIntents.buildImgPreviewIntent(MemoActivity.this, mediaList, index));
                }
            });
        }else{
            ngGridView.clearItem();
            holder.setVisible(R.id.ng_img, false);
        }

        //展示内容
        TextView textView = (TextView) holder.findView(R.id.text_content);
        // After setting plain text, the text is rewritten with linkified URLs and a
        // LinkMovementMethod so the links respond to taps.
        if(TextUtils.isEmpty(arrange.text)){
            textView.setVisibility(View.GONE);
        }else {
            textView.setText(arrange.text);
            textView.setVisibility(View.VISIBLE);

            textView.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明，否则会一直出现高亮
            textView.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
            textView.setText(textHelper.linkifyUrls(this,textView.getText()));//识别text中的链接
        }

        //装饰自定义地点
        if(arrange.location==null){
            holder.setVisible(R.id.group_location, false);//不展示地点时，不显示group布局
        }else{

            // When both labels exist, the plain label follows the custom label in full-width
            // parentheses, for example custom "Home" and label "Main St" give "Home（Main St）";
            // with no custom label the plain label is used alone.
            String myLocation=arrange.location.custom_label;
            if(!TextUtils.isEmpty(arrange.location.label)){

                if(TextUtils.isEmpty(myLocation)){
                    myLocation=arrange.location.label;
                }else{
                    myLocation+="（"+arrange.location.label+"）";
                }

            }
            holder.setText(R.id.text_location, myLocation);
            // The green location icon needs both latitude and longitude non-zero; otherwise the
            // no-location icon is shown.
            if(arrange.location.latitude!=0 && arrange.location.longitude!=0) {

                holder.setImageRes(R.id.iv_location, R.drawable.icon_local_green);
            }else{

                holder.setImageRes(R.id.iv_location, R.drawable.icon_location_none);
            }
            holder.setVisible(R.id.group_location, true);
        }
        holder.setOnClickListener(R.id.group_location, new View.OnClickListener() {
            @Override public void onClick(View v) {

                launch(LocationDetailIntents.createLocationDetailIntent(MemoActivity.this, arrange.location));
            }
        });
        if(arrange.voice==null){
            //没有语音，默认不显示，不占宽度，
            holder.setVisible(R.id.group_voice,false);
        }else{

            holder.setVisible(R.id.group_voice,true);
            // A zero or negative duration shows no number and uses the minimum bubble width.
            if(arrange.voice.duration<=0){
                holder.setText(R.id.text_voice,"");
                holder.findView(R.id.group_voice).getLayoutParams().width = voiceMinWidth;
            }else {
                holder.setText(R.id.text_voice,arrange.voice.duration+" \"");
                // Width grows linearly from voiceMinWidth and reaches voiceMaxWidth at 15 seconds.
                // For example, if max minus min is 300 px, a 5 second clip gets min + 100 px.
                // Clips longer than 15 seconds use voiceMaxWidth.
                holder.findView(R.id.group_voice).getLayoutParams().width = (int)(voiceMinWidth + ((double)(voiceMaxWidth-voiceMinWidth)/15.0)*Math.min(arrange.voice.duration, 15));

            }
            holder.setOnClickListener(R.id.group_voice, new View.OnClickListener() {
                @Override public void onClick(View v) {

                    ((MemoListPresenter) presenter).playVoice(arrange);
                }
            });
            // Stores the position in the voice object and tags the image with the id, which is how
            // onVoicePlayStart and onVoicePlayStop find and verify the view.
            arrange.voice.imageView=position;
            ImageView imageView=(ImageView) holder.findView(R.id.img_voice);
            imageView.setTag(arrange._id);
            voiceImageViews.put(position, imageView);
        }

        //source来源描述
        if("CAL".equals(arrange.source)){

            holder.setVisible(R.id.text_source,true);
            holder.setText(R.id.text_source,"此安排来自于系统日历");
        }else if("PROXY".equals(arrange.source)){

            holder.setVisible(R.id.text_source,true);
            holder.setText(R.id.text_source,"此安排发自于信任列表"+ FormatUtils.maskedMobile(arrange.proxy_user));
        }else{

            holder.setVisible(R.id.text_source,false);
        }

        // A non-recurring arrange (empty or "NO" recurrence) is removed straight away. A recurring
        // one first stores position and arrange, then opens the titled sheet with deleteOptions,
        // and the choice returns through onItemClick.
        holder.setOnClickListener(R.id.group_right_delete, new View.OnClickListener() {
            @Override public void onClick(View v) {

                //删除当前
                if(FormatUtils.isEmpty(arrange.recurrence_mode)||"NO".equals(arrange.recurrence_mode)){

                    ((MemoListPresenter) presenter).removeArrange(position,arrange);
                }else{//循环事件
                    pendingPosition=position;
                    pendingArrange=arrange;
                   showTitledActionSheet("此为重复事件", titleColor, titleBgColor, "取 消", titleColor, deleteOptions, textColor, MemoActivity.this);
                }
            }
        });
    }

    /**
     * 填充空显示界面
     *
     * @param holder 空界面Holder
     */
    public void attachView(RecyclerViewHolder holder) {
        holder.setImageRes(R.id.img_abnormal, R.drawable.icon_no_data);
        holder.setText(R.id.text_abnormal, textHelper.getEmptyLabel(filterIndex));
        holder.setText(R.id.text_abnormal_nitify, "");
    }

    /**
     * 绑定底部的Item，无需数据
     */
    public void bindBottomView() {
    }

    /**
     * 获取item布局Id
     *
     * @param type 对应界面类型
     * @return Item布局Id
     */
    protected int getItemLayoutRes(int type) {

        if(type==2003){
            return R.layout.item_memo;
        }else if(type==2001) {
            return R.layout.view_empty;
        }else if(type==2002){
            return R.layout.item_bottom;
        }
        return R.layout.item_view_unknow;
    }


}
