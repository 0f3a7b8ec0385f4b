/*
 * Shows one day's plans on a calendar screen: a collapsing calendar header (CollapseScrollView
 * with a CalendarViewPager) picks a day, and a RecyclerView lists that day's entries, each row
 * swipeable to reveal share, edit, alarm and delete actions. All data comes from the
 * ArrangeManager singleton; whenever the day changes or an entry is added, edited, deleted or
 * synced, the activity reloads the list from it, resets swipe state and voice views, and asks the
 * header to redraw through scrollView.upData. Row actions go through the ArrangeDetailPresenter,
 * which calls back into the PlanView methods here; recurring entries first show an action sheet
 * whose choice arrives in onItemClick, read together with menuType and selectedArrange. Voice
 * commands are registered with AsrManager in onResume and dispatched in attachView(MatchResult).
 * showPlanForDate must run before the rest, since it fetches planManager and builds every view the
 * other methods use.
 */
package vlor.net.airing.view.plan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yongchun.library.model.LocalMedia;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.ImageLoader;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.PrefsUtil;
import net.elvinia.app.library.util.ValidateUtil;
import net.elvinia.app.library.view.presenter.BasePresenter;
import net.elvinia.app.library.widget.refresh.LoadMoreAdapter;
import net.elvinia.app.library.widget.refresh.RecyclerViewHolder;

import vlor.net.airing.R;
import vlor.net.airing.common.AppConstants2;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.comp.manager.GuideManager;
import vlor.net.airing.comp.manager.NotifyManager;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.FestivalInfo;
import vlor.net.airing.data.bean.ImageInfo;
import vlor.net.airing.data.bean.PlaceHolderInfo;
import vlor.net.airing.data.bean.PlanInfo;
import vlor.net.airing.utils.AnalyticsEvents;
import vlor.net.airing.utils.AnalyticsUtils;
import vlor.net.airing.utils.AppLogger;
import vlor.net.airing.utils.ArrangeTimeUtils;
import vlor.net.airing.utils.ContactUtils;
import vlor.net.airing.utils.MediaUtils;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.utils.NetworkUtils;
import vlor.net.airing.utils.TextFormatter;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.message.intent.LocationDetailIntents;
import vlor.net.airing.view.plan.contract.PlanContract;
import vlor.net.airing.view.plan.edit.ArrangeDetailPresenter;
import vlor.net.airing.widget.alertview.OnItemClickListener;
import vlor.net.airing.widget.calendar.util.DateUtil;
import vlor.net.airing.widget.calendar.widget.CalendarViewPager;
import vlor.net.airing.widget.calendar.widget.CollapseScrollView;
import vlor.net.airing.widget.calendar.widget.InnerScrollView;
import vlor.net.airing.widget.custom.CustomLinearLayoutManager;
import vlor.net.airing.widget.custom.MySwipeItemMangerImpl;
import vlor.net.airing.widget.custom.NineGridView;

/**
 * 安排界面
 */

public class PlanActivity extends BaseActivity implements PlanContract.PlanView, OnItemClickListener, CollapseScrollView.CollapseScrollViewI {

    /**
     * Scrolling is turned off on this list's layout manager in initViews, so onDataChange and
     * showPlans reset the visible position by scrolling contentScrollView instead.
     */
    private RecyclerView mRecycleView;
    private PlanAdapter adapter;

    /**
     * Id of the entry to draw as selected; it survives day changes until the selection has once
     * landed on targetUnix, after which onDataChange clears it on every change.
     */
    private String mId;

    //标题栏部分
    private TextView titleDateText;

    private InnerScrollView contentScrollView;
    private vlor.net.airing.comp.manager.ArrangeManager planManager;


    /**
     * Order matters: onItemClick with menuType 2 maps position 0 to excludeDate and position 1 to
     * setEndDate.
     */
    private String[] deleteOptions = {"仅删除此事件", "删除所有将来事件"};
    /**
     * One-option sheet shared by the recurring edit path (menuType 0) and the recurring alarm path
     * (menuType 1); only position 0 acts.
     */
    private String[] alarmOptions = {"针对将来事件存储"};
    /**
     * Rows for the selected day as returned by getPlanInfos; entries are cast to ArrangeInfo or
     * FestivalInfo according to planType, and the adapter adds one trailing row beyond them.
     */
    private ArrayList<PlanInfo> arranges = new ArrayList<>();//日程数据
    /**
     * Keyed by the day index (unix - 57600) / 86400, with true for days that still carry unread
     * marks.
     */
    private SparseArray<Boolean> markedDays;//被标记的日程
    private ArrayList<FestivalInfo> festivals;//节日
    private int titleBgColor, textColor, titleColor;
    /**
     * Local fallback pictures for the empty-day row; pickEmptyIcon draws one at random on each
     * bind.
     */
    private final static int[] emptyIcons = {R.drawable.icon_empty_1, R.drawable.icon_empty_2, R.drawable.icon_empty_3, R.drawable.icon_empty_4, R.drawable.icon_empty_6, R.drawable.icon_empty_10, R.drawable.icon_empty_30};
    /**
     * Set only when placeHolders is non-empty, so pickPlaceHolder never calls nextInt with zero.
     */
    private int placeHolderCount;
    private int emptyImageWidth, emptyImageHeight;
    private ArrayList<PlaceHolderInfo> placeHolders;
    private boolean hasPlaceHolders;
    /**
     * Pixel width bounds of the voice bubble, set in initViews; bindArrange interpolates between
     * them by voice duration.
     */
    private int min, max;
    /**
     * Bounds of the calendar; jumps to a returned or target day happen only when that day lies
     * strictly between them. maxUnix is filled in by initData.
     */
    private int maxUnix, minUnix = 1443974400;//最大和最小unix

    private CollapseScrollView scrollView;
    private ArrangeInfo selectedArrange;
    /**
     * Which row action opened the recurring-event sheet: 0 edit, 1 alarm, 2 delete; onItemClick
     * reads it together with selectedArrange.
     */
    private int menuType;
    private CalendarViewPager monthPager;

    /**
     * requestEdit is used by the add button and requestNew by the edit paths; onActivityResult
     * treats the two alike except that requestEdit also runs showFirstSkim.
     */
    private static final int requestNew = 1000, requestEdit = 1001, requestEditAll = 1002;
    /**
     * dayFlags and the five recurrence lists are fetched for a date and handed to scrollView in
     * initViews; reloadData and onUpTag refetch them later.
     */
    private SparseArray<Boolean> dayFlags;
    private ArrayList<ArrangeInfo> mDays, mWorks, mWeeks, mMonths, mYears;
    /**
     * True until the first onMonthHeight call, which measures titleHeight once and performs the
     * initial jump to targetUnix.
     */
    private boolean needMeasure = true;
    private int titleHeight, statusBarHeight = 0;
    private View calendarTitleLayout, calendarSpacer;
    /**
     * One params object reused for the spacer; onMonthHeight rewrites its height on every header
     * resize.
     */
    private RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
    /**
     * Holder of the row whose alarm button was tapped last, so onAlarmChanged can restyle that row
     * without a full rebind.
     */
    private RecyclerViewHolder alarmHolder;
    private TextFormatter textParser = new TextFormatter(this);

    /**
     * Delegates to createPlanPresenter; every cast of presenter to ArrangeDetailPresenter in this
     * class relies on that method returning one.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createPlanPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_plan;
    }

    /**
     * Protected, so a subclass can return a different ArrangeDetailPresenter without touching
     * createPresenter.
     */
    protected ArrangeDetailPresenter createPlanPresenter() {
        return new ArrangeDetailPresenter();
    }

    /**
     * Day requested through showPlanForDate, -1 when none; onMonthHeight moves to it once the
     * header is measured, and onDataChange compares against it to decide when mId is dropped.
     */
    private long targetUnix = -1;

    /**
     * Entry point that builds the screen. On KitKat and later the title bar is pushed down by the
     * status bar height, which is also added into titleHeight in onMonthHeight. planManager must
     * be fetched before initViews, which reads placeholders and day data from it, and initData
     * needs scrollView from initViews; the two pull calls come last.
     */
    @Override
    public void showPlanForDate(long targetUnix, String id) {
        this.targetUnix = targetUnix;
        this.mId = id;

        calendarTitleLayout = findViewById(R.id.calendar_title_rl);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = DisplayUtils.getActivityStatusBarHeight(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, statusBarHeight, 0, 0);
            calendarTitleLayout.setLayoutParams(params);
        }
        planManager = vlor.net.airing.comp.manager.ArrangeManager.getInstance();
        initViews();
        initData();
        getPlanData();
        getFestivals();
    }

    /**
     * Asks the manager to pull festival data; the result is read through getFestivals(unix) in
     * initViews and onUpTag.
     */
    private void getFestivals() {
        planManager.pullFestivals();
    }

    /**
     * Asks the manager to pull placeholder images; initViews has already read the current list
     * through getPlaceHolders.
     */
    private void getPlanData() {
        planManager.pullPlaceHolders();
    }

    //初始化
    private void initViews() {
        // Measures "00:00" at 24sp in the default typeface to get the width of the time column,
        // which is subtracted from max.
        TextPaint tp = new TextPaint(); // 获得画笔对象
        tp.setAntiAlias(true);
        tp.setTextSize(DisplayUtils.spToPixels(this, 24.0F));
        tp.setTypeface(Typeface.DEFAULT);
        tp.setTextAlign(Paint.Align.LEFT);
        int timeLength = (int) tp.measureText("00:00");
        // max is screen width minus 66dp minus the time width; on a 1080px screen at 3x density
        // with a 180px time text that is 1080 - 198 - 180 = 702px, while min is 65dp = 195px.
        min = DisplayUtils.dipToPixels(this, 65F);
        max = DisplayUtils.getScreenWidth(this) - DisplayUtils.dipToPixelsFromContext(this, 66F) - timeLength;
        emptyImageWidth = DisplayUtils.getScreenWidth(this) - DisplayUtils.dipToPixels(this, 144F);
        // Keeps the default empty image at a 64:95 width-to-height ratio; a width of 640px gives a
        // height of 950px.
        emptyImageHeight = emptyImageWidth * 95 / 64;
        titleBgColor = getResources().getColor(R.color.colorPrimaryBg);
        textColor = getResources().getColor(R.color.red_primary);
        titleColor = getResources().getColor(R.color.black_44);
        calendarSpacer = findViewById(R.id.a00);
        scrollView = (CollapseScrollView) findViewById(R.id.rootView);
        scrollView.setCollapseScrollViewI(this);
        contentScrollView = (InnerScrollView) findViewById(R.id.contentView);
        // Placeholder images are read once here; hasPlaceHolders stays false for an empty list,
        // which makes pickPlaceHolder return null and the empty row fall back to a local icon.
        placeHolders = planManager.getPlaceHolders();
        if (placeHolders.size() > 0) {
            hasPlaceHolders = true;
            placeHolderCount = placeHolders.size();
        }
        markedDays = planManager.getUnreadArrangeUnix();
        // Start of the current day in seconds; the header is first fed data for this day, before
        // any day has been selected.
        long today = DateUtils.getTodayStartMillis() / 1000;
        dayFlags = planManager.getArrangeFlags(today);
        mDays = planManager.getArrangeByDays(today);
        mWorks = planManager.getArrangeByWorks(today);
        mWeeks = planManager.getArrangeByWeeks(today);
        mMonths = planManager.getArrangeByMonths(today);
        mYears = planManager.getArrangeByYears(today);
        festivals = planManager.getFestivals(today);
        // scrollView gets these collections once here; later methods refetch the fields and call
        // scrollView.upData to redraw.
        scrollView.setSparseArray(dayFlags, markedDays, mDays, mWorks, mWeeks, mMonths, mYears, festivals);
        monthPager = (CalendarViewPager) findViewById(R.id.monthView);

        titleDateText = (TextView) findViewById(R.id.calendar_title_date);

        mRecycleView = (RecyclerView) findViewById(R.id.recyclerView);
        CustomLinearLayoutManager layoutManager2 = new CustomLinearLayoutManager(this);
        // The list does not scroll on its own; scroll offsets are reset on contentScrollView
        // instead.
        layoutManager2.setScrollEnabled(false);
        mRecycleView.setLayoutManager(layoutManager2);

        adapter = new PlanAdapter();

        mRecycleView.setAdapter(adapter);
        refresh_group = findViewById(R.id.group_refresh);
        // The pull-to-next-day indicator starts hidden; onPullBottomH and onUpScroller drive its
        // alpha from here on.
        refresh_group.setAlpha(0);
        iv_refresh = (ImageView) findViewById(R.id.refresh);
    }

    private void initData() {
        // maxUnix is the current time plus 120 months, in seconds. Both bounds reach scrollView
        // before the first onDataChange, which loads the list for the header's initially selected
        // day.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, 120);
        maxUnix = (int) (cal.getTimeInMillis() / 1000);
        scrollView.setPagerBoundary(minUnix, maxUnix);
        onDataChange(scrollView.getSelectedUnix());
    }

    /**
     * The add button requires login, otherwise the presenter shows a login prompt; before another
     * screen opens, open swipe rows are closed and voice playback stops. calendar_title_date is
     * bound but falls into default and does nothing.
     */
    @OnClick({R.id.add, R.id.left_image, R.id.calendar_title_date, R.id.right_image})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_image:
                finish();
                break;
            case R.id.add:
                if (UserSession.isLoggedIn()) {
                    AnalyticsUtils.recordEvent(AppConstants2.EVENT_ADD_PLAN);
                    launchForResult(vlor.net.airing.view.plan.contract.PublishContract.createIntent(this, selectedUnix), requestEdit);
                    adapter.closeAllItems();
                    ((ArrangeDetailPresenter) presenter).stopVoice();
                } else {
                    ((ArrangeDetailPresenter) presenter).showLoginAlert();
                }
                break;
            case R.id.right_image:
                launchForResult(vlor.net.airing.view.plan.contract.MemoContract.createIntent(this, selectedUnix), requestEditAll);
                adapter.closeAllItems();
                ((ArrangeDetailPresenter) presenter).stopVoice();
                break;
            default:
                break;
        }
    }

    /**
     * For requestNew and requestEdit, a returned day strictly inside the bounds and different from
     * the selected one is handed to scrollView.moveToDay; a missing extra (-1, below minUnix) or
     * the same day refreshes in place instead. The in-place refresh clears voiceViews, which is
     * keyed by adapter position, and resets swipe state before notifyDataSetChanged so no row
     * stays open over different data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestNew && resultCode == Activity.RESULT_OK) {
            long unix = data.getLongExtra("unix", -1);
            if (unix < maxUnix && unix > minUnix && unix != selectedUnix) {
                scrollView.moveToDay(unix);
            } else {
                arranges = planManager.getPlanInfos(selectedUnix);
                todayArrange = planManager.getLatestArrange();
                adapter.closeAllItems();
                voiceViews.clear();
                adapter.setSingleSwipeMode();
                adapter.notifyDataSetChanged();
                reloadData();
                scrollView.upData(selectedUnix);
            }
        } else if (requestCode == requestEdit && resultCode == Activity.RESULT_OK) {
            long unix = data.getLongExtra("unix", -1);
            if (unix < maxUnix && unix > minUnix && unix != selectedUnix) {
                scrollView.moveToDay(unix);
            } else {
                arranges = planManager.getPlanInfos(selectedUnix);
                todayArrange = planManager.getLatestArrange();
                adapter.closeAllItems();
                voiceViews.clear();
                adapter.setSingleSwipeMode();
                adapter.notifyDataSetChanged();
                reloadData();
                scrollView.upData(selectedUnix);
                showFirstSkim();
            }
        }
        // requestEditAll is checked on its own and always refreshes in place, also refetching
        // markedDays before the header redraw.
        if (requestCode == requestEditAll && resultCode == Activity.RESULT_OK) {
            arranges = planManager.getPlanInfos(selectedUnix);
            todayArrange = planManager.getLatestArrange();
            adapter.closeAllItems();
            voiceViews.clear();
            adapter.setSingleSwipeMode();
            adapter.notifyDataSetChanged();
            reloadData();
            markedDays = planManager.getUnreadArrangeUnix();
            scrollView.upData(selectedUnix);
        }
    }

    //头部重置大小变化的回调
    @Override
    public void onMonthHeight(int weekHeight, final int monthHeight, float ratio) {
        // Called as the header resizes. titleHeight (title bar + week row + status bar) is
        // measured only on the first call. The spacer above the list is set to titleHeight +
        // weekHeight, and the month pager fades as ratio grows, e.g. ratio 0.25 gives alpha 0.75.
        if (needMeasure) {
            titleHeight = findViewById(R.id.calendar_title_rl).getHeight() + findViewById(R.id.calendar_weak_l).getHeight() + statusBarHeight;
        }
        headerLayoutParams.height = titleHeight + weekHeight;
        calendarSpacer.setLayoutParams(headerLayoutParams);
        monthPager.setAlpha(1 - ratio);
        // First call only: jump to targetUnix when it is set, not already selected and strictly
        // inside the bounds, then let scrollView.setWeek run.
        if (needMeasure) {
            needMeasure = false;
            AppLogger.error("onMessagesChange", "unix=");
            if (targetUnix != -1 && targetUnix != selectedUnix && targetUnix > minUnix && targetUnix < maxUnix) {
                scrollView.moveToDay(targetUnix);
            }
            scrollView.setWeek();
        }
    }

    /**
     * firstLoad keeps the day-switch analytics event from firing for the initial selection;
     * isToday decides whether bindArrange shows the next-up marker; initialSlect stays true until
     * onDataChange first lands on targetUnix.
     */
    private boolean firstLoad = true;
    private boolean isToday = false;
    private boolean initialSlect=true;

    //头部滚动回调

    long selectedUnix = 0;

    /**
     * Header callback for a new selected day; a repeat of the current day returns at once. While
     * initialSlect is true mId survives and the flag flips when unix equals targetUnix; every
     * later change clears mId. Then voice stops, swipes close, voiceViews is cleared, the list
     * reloads and content scrolls back to the top; scrolling is reset so the pull indicator
     * responds again after onUpScroller.
     */
    @Override
    public void onDataChange(long unix) {
        AppLogger.error("onMessagesChange", "unix=" + unix);
        if (selectedUnix == unix) {
            return;
        }
        isToday = isWithinToday(unix);
        if(initialSlect){
            if(unix==targetUnix){
                initialSlect=false;
            }
        }else{
            mId=null;
        }
        if (firstLoad) {
            firstLoad = !firstLoad;
        } else {
            AnalyticsUtils.recordEvent(AppConstants2.EVENT_SWITCH_DAY);
        }
        selectedUnix = unix;
        arranges = planManager.getPlanInfos(unix);
        todayArrange = planManager.getLatestArrange();
        ((ArrangeDetailPresenter) presenter).stopVoice();
        adapter.closeAllItems();
        voiceViews.clear();
        adapter.setSingleSwipeMode();
        adapter.notifyDataSetChanged();
        int top = contentScrollView.getScrollY();
        if (top != 0) {
            contentScrollView.scrollBy(0, -top);
        }
        titleDateText.setText(DateUtil.formatTime0(unix, this));
        scrolling = false;
        if (markedDays != null && markedDays.size() > 0) {
            // 选中日期在标记表中的天序号
            int position = (int) ((selectedUnix - 57600) / 86400);
            // A marked day is cleared as soon as it is opened, then markedDays is refetched and
            // the header redrawn. Example: selectedUnix = 57600 + 3 * 86400 = 316800 gives
            // position 3.
            if (markedDays.get(position, false)) {
                planManager.clearArrangeMarks(selectedUnix);
                markedDays = planManager.getUnreadArrangeUnix();
                scrollView.upData(selectedUnix);
            }
        }
        showFirstSkim();
    }

    //登录后日程的更新
    @Override
    public void showPlans() {
        // Same reload as onDataChange for the current day after a login sync, but with no early
        // return, no mId handling, no analytics and no showFirstSkim; reloadData and upData run
        // first so the header reflects the synced entries.
        AppLogger.error("loginSyncSuccess", "");
        isToday = isWithinToday(selectedUnix);
        reloadData();
        scrollView.upData(selectedUnix);
        arranges = planManager.getPlanInfos(selectedUnix);
        todayArrange = planManager.getLatestArrange();
        ((ArrangeDetailPresenter) presenter).stopVoice();
        adapter.closeAllItems();
        voiceViews.clear();
        adapter.setSingleSwipeMode();
        adapter.notifyDataSetChanged();
        int top = contentScrollView.getScrollY();
        if (top != 0) {
            contentScrollView.scrollBy(0, -top);
        }

        titleDateText.setText(DateUtil.formatTime0(selectedUnix, this));
        scrolling = false;
        if (markedDays != null && markedDays.size() > 0) {
            int position = (int) ((selectedUnix - 57600) / 86400);
            if (markedDays.get(position, false)) {
                planManager.clearArrangeMarks(selectedUnix);
                markedDays = planManager.getUnreadArrangeUnix();
                scrollView.upData(selectedUnix);
            }
        }
    }

    //标记更新
    @Override
    public void onUpTag(long unix) {
        // Refetches the header's per-date collections and unread marks for a day other than the
        // selected one; for the selected day nothing happens.
        if (selectedUnix != unix) {
            mDays = planManager.getArrangeByDays(unix);
            mWorks = planManager.getArrangeByWorks(unix);
            mWeeks = planManager.getArrangeByWeeks(unix);
            mMonths = planManager.getArrangeByMonths(unix);
            mYears = planManager.getArrangeByYears(unix);
            festivals = planManager.getFestivals(unix);
            dayFlags = planManager.getArrangeFlags(unix);
            markedDays = planManager.getUnreadArrangeUnix();
        }
    }

    /**
     * Refreshes day flags and the five recurrence lists for selectedUnix; festivals and markedDays
     * are not touched here, so callers that need them refetch them separately.
     */
    private void reloadData() {
        dayFlags = planManager.getArrangeFlags(selectedUnix);
        mDays = planManager.getArrangeByDays(selectedUnix);
        mWorks = planManager.getArrangeByWorks(selectedUnix);
        mWeeks = planManager.getArrangeByWeeks(selectedUnix);
        mMonths = planManager.getArrangeByMonths(selectedUnix);
        mYears = planManager.getArrangeByYears(selectedUnix);
    }

    private ImageView iv_refresh;
    private View refresh_group;
    /**
     * refreshAnimating lets the animation end handler run its work once per animation; scrolling
     * blocks new pulls and alpha updates until onDataChange or showPlans resets it.
     */
    private boolean refreshAnimating;
    private boolean scrolling = false;

    //滚动到下一天安排
    @Override
    public void onUpScroller() {
        // The rotating indicator becomes visible when the animation starts; when it ends the
        // indicator hides, scrollView.moveToNextDay is called and the animation is cleared.
        if (!scrolling) {
            scrolling = true;
            refreshAnimating = true;
            Animation an = AnimationUtils.loadAnimation(this, R.anim.anin_rotate_nextday);
            an.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    refresh_group.setAlpha(1);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (refreshAnimating) {
                        refresh_group.setAlpha(0);
                        scrollView.moveToNextDay();
                        iv_refresh.clearAnimation();
                        refreshAnimating = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            iv_refresh.startAnimation(an);
        }
    }

    @Override
    public void onPullBottomH(float ratio) {
        // Alpha follows the pull ratio, 0 hidden to 1 fully shown, only while no next-day move is
        // running.
        if (!scrolling) {
            refresh_group.setAlpha(ratio);
        }
    }

    @Override
    public void removeArrange(ArrangeInfo arrangeInfo, boolean isFinish) {
        planManager.deleteArrange(this, arrangeInfo);
        if (!isFinish) {
            arranges = planManager.getPlanInfos(selectedUnix);
            todayArrange = planManager.getLatestArrange();
            adapter.closeAllItems();
            voiceViews.clear();
            adapter.setSingleSwipeMode();
            adapter.notifyDataSetChanged();
            reloadData();
            scrollView.upData(selectedUnix);
        }
    }

    @Override
    public void updateArrange(ArrangeInfo arrangeInfo, boolean isFinish) {
        // Same pattern as removeArrange but for finishing an entry through finishArrange.
        planManager.finishArrange(this, arrangeInfo);
        if (!isFinish) {
            arranges = planManager.getPlanInfos(selectedUnix);
            todayArrange = planManager.getLatestArrange();
            adapter.closeAllItems();
            voiceViews.clear();
            adapter.setSingleSwipeMode();
            adapter.notifyDataSetChanged();
            reloadData();
            scrollView.upData(selectedUnix);
        }
    }

    @Override
    public void onAlarmChanged(ArrangeInfo arrangeInfo) {
        // Saves the new reminder mode and restyles only the row in alarmHolder: RING or empty
        // shows the active icons, SILENT the gray ones, VIBTATE the vibrate one; any other value
        // leaves the icons as they were.
        planManager.finishArrange(this, arrangeInfo);
        if (alarmHolder != null) {
            if ("RING".equals(arrangeInfo.reminded_mode) || FormatUtils.isEmpty(arrangeInfo.reminded_mode)) {
                alarmHolder.setImageRes(R.id.group_right_alarm, R.drawable.icon_plan_alarm_purple);
                alarmHolder.setImageRes(R.id.iv_alarm, R.drawable.icon_plan_alarm_true);
            } else if ("SILENT".equals(arrangeInfo.reminded_mode)) {
                alarmHolder.setImageRes(R.id.group_right_alarm, R.drawable.icon_plan_alarm_gray);
                alarmHolder.setImageRes(R.id.iv_alarm, R.drawable.icon_plan_alarm_false);
            } else if ("VIBTATE".equals(arrangeInfo.reminded_mode)) {
                alarmHolder.setImageRes(R.id.group_right_alarm, R.drawable.icon_plan_alarm_vibtate);
                alarmHolder.setImageRes(R.id.iv_alarm, R.drawable.icon_plan_alarm_false);
            }
        }
    }

    @Override
    public void onArrangeUpdated(ArrangeInfo arrangeInfo) {
        // Saves and then always rebuilds; unlike removeArrange and updateArrange there is no
        // isFinish flag to skip the refresh.
        planManager.saveArrange(this, arrangeInfo);
        arranges = planManager.getPlanInfos(selectedUnix);
        todayArrange = planManager.getLatestArrange();
        adapter.closeAllItems();
        voiceViews.clear();
        adapter.setSingleSwipeMode();
        adapter.notifyDataSetChanged();
        reloadData();
        scrollView.upData(selectedUnix);

    }

    @Override
    public void onVoicePlayStart(ArrangeInfo arrange) {
        // Speech recognition is paused while audio plays and resumed in onVoicePlayStop. The icon
        // is found by the adapter position saved in voice.imageView during bind, and the tag check
        // against _id skips a recycled view that now shows another entry; the AnimationDrawable is
        // started explicitly after being set.
        AsrManager.getInstance().pauseCurrAsrListener(false);
        arrange.voice.isPlaying = true;
        if (voiceViews.get(arrange.voice.imageView) != null) {
            ImageView voiceView = voiceViews.get(arrange.voice.imageView);
            if (arrange._id.equals(voiceView.getTag())) {
                voiceView.setImageResource(R.drawable.anim_voice_playing_green);
                ((AnimationDrawable) voiceView.getDrawable()).start();
            }
        }
    }

    @Override
    public void onVoicePlayStop(ArrangeInfo arrange) {
        AsrManager.getInstance().resumeCurrAsrListener();
        arrange.voice.isPlaying = false;
        if (voiceViews.get(arrange.voice.imageView) != null) {
            ImageView voiceView = voiceViews.get(arrange.voice.imageView);
            if (arrange._id.equals(voiceView.getTag())) {
                voiceView.setImageResource(R.drawable.icon_voice_play_green3);
            }
        }
    }

    /**
     * The manager's latest entry; bindArrange shows group_next on its row only when isToday is
     * true.
     */
    private ArrangeInfo todayArrange;

    //点击更多的响应事件
    @Override
    public void onItemClick(Object o, int position) {
        // Choice from the recurring-event sheet. menuType 0 opens the revise screen for the
        // selected day; 1 asks the presenter to split the recurrence at that day; 2 with position
        // 0 excludes just this day and with position 1 ends the series there; menuType 3 does
        // nothing.
        if (menuType == 0 && position == 0) {
            launchForResult(vlor.net.airing.view.plan.contract.ReviseContract.createIntent(this, selectedArrange, selectedUnix), requestNew);
            adapter.closeAllItems();
        } else if (menuType == 1 && position == 0) {
            ((ArrangeDetailPresenter) presenter).splitRecurrence(selectedArrange, selectedUnix);
        } else if (menuType == 2) {
            if (position == 0) {
                ((ArrangeDetailPresenter) presenter).excludeDate(selectedArrange, selectedUnix);
            } else if (1 == position) {
                ((ArrangeDetailPresenter) presenter).setEndDate(selectedArrange, selectedUnix);
            }
        } else if (menuType == 3) {

        }
    }

    /**
     * Holders call back into the activity's onBindViewHolder with the view type captured at
     * creation; swipe behaviour goes to a MySwipeItemMangerImpl, and Single mode is re-applied
     * after each reload so only one row can be open at a time.
     */
    class PlanAdapter extends LoadMoreAdapter implements SwipeAdapterInterface, SwipeItemMangerInterface {
        protected SwipeItemMangerImpl swipeManager = new MySwipeItemMangerImpl(this);

        public PlanAdapter() {
        }

        public SwipeItemMangerImpl getSwipeManager() {
            return swipeManager;
        }

        @Override
        protected RecyclerViewHolder onCreateItemHolder(ViewGroup parent, final int viewType) {
            // The layout comes from getLayoutRes for this view type, and binding is forwarded with
            // the same captured type, so a holder is bound by the branch matching its layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(PlanActivity.this.getLayoutRes(viewType), parent, false);
            RecyclerViewHolder holder = new RecyclerViewHolder(view) {
                @Override
                public void bindPosition(int position) {
                    PlanActivity.this.onBindViewHolder(this, position, viewType);

                }

                @Override
                public void onItemClick(View view, int position) {

                }
            };
            return holder;
        }

        @Override
        public int getDataCount() {

            // One row per entry plus a trailing bottom row; with no entries, a single empty-day
            // row. Three entries give four rows.
            return arranges != null && arranges.size() != 0 ? arranges.size() + 1 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // 1001 is the empty row, 1002 the row at index arranges.size(), anything else is 1003
            // or 1004 from getItemType. With three entries, positions 0 to 2 go to getItemType and
            // position 3 is 1002.
            if (ValidateUtil.isEmpty(arranges)) {
                return 1001;
            } else if (position == arranges.size()) {
                return 1002;
            } else {
                return PlanActivity.this.getItemType(position);
            }
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe_view;
        }

        public void openItem(int position) {
            swipeManager.openItem(position);
        }

        public void closeAllItems() {
            swipeManager.closeAllItems();
        }

        public void setSingleSwipeMode() {
            swipeManager.setMode(Attributes.Mode.Single);
        }

        public void closeItem(int position) { swipeManager.closeItem(position); }
        public void closeAllExcept(SwipeLayout layout) { swipeManager.closeAllExcept(layout); }
        public List<Integer> getOpenItems() { return swipeManager.getOpenItems(); }
        public List<SwipeLayout> getOpenLayouts() { return swipeManager.getOpenLayouts(); }
        public void removeShownLayouts(SwipeLayout layout) { swipeManager.removeShownLayouts(layout); }
        public boolean isOpen(int position) { return swipeManager.isOpen(position); }
        public Attributes.Mode getMode() { return swipeManager.getMode(); }
        public void setMode(Attributes.Mode mode) { swipeManager.setMode(mode); }
    }

    protected void onBindViewHolder(RecyclerViewHolder holder, int position, int viewType) {
        // Dispatches by type; 1002 goes to onBottomBind, whose body is empty.
        if (viewType == 1003) {
            bindArrange(holder, position);
        } else if (viewType == 1004) {
            bindFestival(holder, position);
        } else if (viewType == 1001) {
            attachView(holder);
        } else if (viewType == 1002) {
            onBottomBind();
        }
    }

    /**
     * Voice icon views keyed by adapter position; filled in bindArrange and cleared on every list
     * reload so no stale position points at a reused view.
     */
    private SparseArray<ImageView> voiceViews = new SparseArray<>();

    public void bindArrange(final RecyclerViewHolder holder, int position) {
        // The tag marks a SwipeLayout as configured, so a recycled view does not add the right
        // drag edge a second time.
        SwipeLayout swipeLayout = (SwipeLayout) holder.findView(R.id.swipe_view);
        if (swipeLayout.getTag() == null) {
            swipeLayout.setTag(true);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.group_right));
        }
        final ArrangeInfo arrange = (ArrangeInfo) arranges.get(position);
        ((MySwipeItemMangerImpl) adapter.getSwipeManager()).bindView(holder.itemView, position);
        ((MySwipeItemMangerImpl) adapter.getSwipeManager()).bindSwipeState(holder.itemView, position);
        final View contentView = holder.findView(R.id.group_content);
        // The row whose _id equals mId is drawn selected; with mId null none is.
        if (mId != null && mId.equals(arrange._id)) {
            contentView.setSelected(true);
        } else {
            contentView.setSelected(false);
        }
        if (todayArrange != null && todayArrange._id.equals(arrange._id) && isToday) {
            holder.setVisible(R.id.group_next, true);
        } else {
            holder.setVisible(R.id.group_next, false);
        }
        // Images come from MediaUtils per entry and a tap opens the preview at the tapped index;
        // with none, the grid is cleared and hidden so a recycled row shows no old images.
        final ArrayList<LocalMedia> imgList = MediaUtils.buildMediaList(this, arrange);
        final NineGridView imageView = (NineGridView) holder.findView(R.id.ng_img);
        if (imgList.size() > 0) {
            //有图片存在该位置
            imageView.setVisibility(View.VISIBLE);
            //设置图片
            imageView.setItem(imgList);
            imageView.setOnImageClickListener(new NineGridView.OnImageClickListener() {
                @Override
                public void onImageClick(int index, int position, LocalMedia image) {
                    launch(vlor.net.airing.view.main.navigation.ImgPreviewIntents.buildImgPreviewIntent(PlanActivity.this, imgList, position));
                }
            });
        } else {
            imageView.clearItem();
            holder.setVisible(R.id.ng_img, false);
        }

        // MEMO rows hide the time, arrange icon and alarm button and show the memo icon; ARRANGE
        // rows show the HH:mm reminder time and the alarm button, plus a repeat icon when
        // recurrence_mode is neither empty nor "NO". Other type_mode values leave these views as
        // the recycled holder had them.
        if ("MEMO".equals(arrange.type_mode)) {
            holder.setInvisible(R.id.layout_arr, false);
            holder.setVisible(R.id.layout_arr_iv, false);
            holder.setInvisible(R.id.iv_memo, true);
            holder.setVisible(R.id.group_right_alarm, false);
        } else if ("ARRANGE".equals(arrange.type_mode)) {
            holder.setText(R.id.text_remind_time, DateUtils.formatSeconds(arrange.reminded_at, "HH:mm"));
            holder.setInvisible(R.id.layout_arr, true);
            holder.setVisible(R.id.layout_arr_iv, true);
            holder.setInvisible(R.id.iv_memo, false);
            holder.setVisible(R.id.group_right_alarm, true);
            if (FormatUtils.isEmpty(arrange.recurrence_mode) || "NO".equals(arrange.recurrence_mode)) {
                holder.setVisible(R.id.iv_alarm2, false);
            } else {
                holder.setVisible(R.id.iv_alarm2, true);
            }
        }

        final TextView textContent = (TextView) holder.findView(R.id.text_content);
        // Empty text hides the view; otherwise URLs are turned into tappable links through
        // LinkMovementMethod, with a transparent highlight so pressed links show no background
        // color.
        if (TextUtils.isEmpty(arrange.text)) {
            textContent.setVisibility(View.GONE);
        } else {
            textContent.setText(arrange.text);
            textContent.setVisibility(View.VISIBLE);
            textContent.setHighlightColor(Color.TRANSPARENT);
            textContent.setMovementMethod(LinkMovementMethod.getInstance());
            textContent.setText(textParser.linkifyUrls(this, textContent.getText()));
        }

        if (arrange.location == null) {
            holder.setVisible(R.id.group_location, false);
        } else {
            // The address is custom_label alone, label alone, or both as custom_label（label）;
            // "Home" and "Park Rd" give "Home（Park Rd）". A latitude or longitude of exactly 0
            // picks the no-location icon.
            String address = arrange.location.custom_label;
            if (!TextUtils.isEmpty(arrange.location.label)) {
                if (TextUtils.isEmpty(address)) {
                    address = arrange.location.label;
                } else {
                    address = address + "（" + arrange.location.label + "）";
                }
            }
            holder.setText(R.id.text_location, address);
            if (arrange.location.latitude == 0d || arrange.location.longitude == 0d) {
                holder.setImageRes(R.id.iv_location, R.drawable.icon_location_none);
            } else {
                holder.setImageRes(R.id.iv_location, R.drawable.icon_local_green);
            }
            holder.setVisible(R.id.group_location, true);
        }
        // The listener is set even when location is null and the group is hidden.
        holder.setOnClickListener(R.id.group_location, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launch(LocationDetailIntents.createLocationDetailIntent(PlanActivity.this, arrange.location));
            }
        });
        if (arrange.voice == null) {
            holder.setVisible(R.id.group_voice, false);
        } else {
            holder.setVisible(R.id.group_voice, true);
            // Width grows with duration up to 15 seconds: with min 195 and max 702, a 5-second
            // clip gives 195 + 507 / 15 * 5 = 364px; 15 seconds or more give 702, and zero or
            // negative durations give min with no label.
            if (arrange.voice.duration <= 0) {
                holder.setText(R.id.text_voice, "");
                holder.findView(R.id.group_voice).getLayoutParams().width = min;
            } else {
                holder.setText(R.id.text_voice, arrange.voice.duration + " \"");
                int w = (int) (min + (max - min) / 15.0D * Math.min(arrange.voice.duration, 15));
                holder.findView(R.id.group_voice).getLayoutParams().width = w;
            }
            holder.setOnClickListener(R.id.group_voice, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ArrangeDetailPresenter) presenter).playVoice(arrange);
                }
            });
            // The position is stored on the voice object and the icon tagged with _id so
            // onVoicePlayStart and onVoicePlayStop can find the view and check it still shows this
            // entry.
            arrange.voice.imageView = position;
            ImageView imgVoice = (ImageView) holder.findView(R.id.img_voice);
            imgVoice.setTag(arrange._id);
            voiceViews.put(position, imgVoice);
        }
        // "CAL" and "PROXY" sources show a note, the latter with the masked proxy_user; other
        // sources hide it.
        if ("CAL".equals(arrange.source)) {
            holder.setVisible(R.id.text_source, true);
            holder.setText(R.id.text_source, "此安排来自于系统日历");
        } else if ("PROXY".equals(arrange.source)) {
            holder.setVisible(R.id.text_source, true);
            holder.setText(R.id.text_source, "此安排发自于信任列表" + FormatUtils.maskedMobile(arrange.proxy_user));
        } else {
            holder.setVisible(R.id.text_source, false);
        }

        //分享
        holder.setOnClickListener(R.id.group_right_share, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.closeAllItems();
                ((ArrangeDetailPresenter) presenter).stopVoice();
                ((ArrangeDetailPresenter) presenter).shareArrange(arrange);
            }
        });

        //编辑
        holder.setOnClickListener(R.id.group_right_edit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-recurring entries open the revise screen directly under requestNew;
                // recurring ones show the sheet with menuType 0 instead.
                if (FormatUtils.isEmpty(arrange.recurrence_mode) || "NO".equals(arrange.recurrence_mode)) {//非重复日程
                    launchForResult(vlor.net.airing.view.plan.contract.ReviseContract.createIntent(PlanActivity.this, arrange, selectedUnix), requestNew);
                    adapter.closeAllItems();
                } else {
                    menuType = 0;
                    selectedArrange = arrange;
                    showTitledActionSheet("此为重复事件", titleColor, titleBgColor, "取 消", titleColor, alarmOptions, textColor, PlanActivity.this);
                }
                ((ArrangeDetailPresenter) presenter).stopVoice();
            }
        });
        // Same icon mapping as onAlarmChanged, applied on each bind.
        if ("RING".equals(arrange.reminded_mode) || FormatUtils.isEmpty(arrange.reminded_mode)) {
            holder.setImageRes(R.id.group_right_alarm, R.drawable.icon_plan_alarm_purple);
            holder.setImageRes(R.id.iv_alarm, R.drawable.icon_plan_alarm_true);
        } else if ("SILENT".equals(arrange.reminded_mode)) {
            holder.setImageRes(R.id.group_right_alarm, R.drawable.icon_plan_alarm_gray);
            holder.setImageRes(R.id.iv_alarm, R.drawable.icon_plan_alarm_false);
        } else if ("VIBTATE".equals(arrange.reminded_mode)) {
            holder.setImageRes(R.id.group_right_alarm, R.drawable.icon_plan_alarm_vibtate);
            holder.setImageRes(R.id.iv_alarm, R.drawable.icon_plan_alarm_false);
        }
        //提醒/静音
        holder.setOnClickListener(R.id.group_right_alarm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder is stored before the presenter call so onAlarmChanged can restyle
                // this row.
                alarmHolder = holder;
                if (FormatUtils.isEmpty(arrange.recurrence_mode) || "NO".equals(arrange.recurrence_mode)) {//非重复日程
                    ((ArrangeDetailPresenter) presenter).toggleRemindMode(arrange);
                } else {
                    menuType = 1;
                    selectedArrange = arrange;
                    showTitledActionSheet("此为重复事件", titleColor, titleBgColor, "取 消", titleColor, alarmOptions, textColor, PlanActivity.this);
                }
                ((ArrangeDetailPresenter) presenter).stopVoice();
            }
        });
        //删除
        holder.setOnClickListener(R.id.group_right_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-recurring entries are deleted straight through the presenter; recurring ones
                // show deleteOptions with menuType 2.
                if (FormatUtils.isEmpty(arrange.recurrence_mode) || "NO".equals(arrange.recurrence_mode)) {//非重复日程
                    ((ArrangeDetailPresenter) presenter).deleteArrange(arrange);
                } else {
                    menuType = 2;
                    selectedArrange = arrange;
                    showTitledActionSheet("此为重复事件", titleColor, titleBgColor, "取 消", titleColor, deleteOptions, textColor, PlanActivity.this);
                }
                ((ArrangeDetailPresenter) presenter).stopVoice();
            }
        });
    }

    public void bindFestival(RecyclerViewHolder holder, int position) {
        // Festival rows are PlanInfo entries whose planType is FESTIVAL, cast here. An image id
        // loads the remote picture, otherwise the load-fail icon is shown; blank title or text is
        // set to "" so recycled rows lose old text.
        final FestivalInfo festival = (FestivalInfo) arranges.get(position);
        SimpleDraweeView fesImage = (SimpleDraweeView) holder.findView(R.id.iv_festival);
        if (festival.image != null && !TextUtils.isEmpty(festival.image.image_id)) {
            ImageLoader.showWithHierarchy(ContactUtils.getFileUrl(festival.image.image_id), fesImage, ScalingUtils.ScaleType.CENTER_CROP, R.color.black_10);
        } else {
            fesImage.setImageResource(R.drawable.icon_load_fail);
        }
        if (FormatUtils.isNotBlank(festival.title)) {
            holder.setText(R.id.tv_festival, festival.title);
        } else {
            holder.setText(R.id.tv_festival, "");
        }

        if (FormatUtils.isNotBlank(festival.text)) {
            holder.setText(R.id.tv_content, festival.text);
        } else {
            holder.setText(R.id.tv_content, "");
        }
        holder.setOnClickListener(R.id.lLayout_festival, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launch(vlor.net.airing.view.plan.contract.FestivalContract.createIntent(PlanActivity.this, festival));
            }
        });

    }

    public void attachView(RecyclerViewHolder holder) {
        // Empty-day row. A local icon is drawn up front so every fallback below uses the same one.
        // With a placeholder, the image keeps its aspect ratio at emptyImageWidth: width 600 and a
        // 400x300 image give height 450; missing dimensions use emptyImageHeight.
        PlaceHolderInfo placeHolder = pickPlaceHolder();
        final int emptyIcon = pickEmptyIcon();
        if (placeHolder != null) {
            ImageInfo image = placeHolder.image;
            final SimpleDraweeView emptyImageView = (SimpleDraweeView) holder.findView(R.id.iv_empty);
            final RelativeLayout.LayoutParams emptyLayoutParams = (RelativeLayout.LayoutParams) emptyImageView.getLayoutParams();
            emptyLayoutParams.width = emptyImageWidth;
            if (image.width > 0 && image.high > 0) {
                emptyLayoutParams.height = emptyImageWidth * image.high / image.width;
            } else {
                emptyLayoutParams.height = emptyImageHeight;
            }
            emptyImageView.setLayoutParams(emptyLayoutParams);
            //记录是否要展示默认图片
            final boolean[] timeoutFlag = {false};
            final boolean[] successFlag = {false};
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                        timeoutFlag[0] = true;
                        if (!successFlag[0]) {
                            emptyImageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    AppLogger.info("display", "timeOut");
                                    emptyLayoutParams.width = emptyImageWidth;
                                    emptyLayoutParams.height = emptyImageHeight;
                                    emptyImageView.setLayoutParams(emptyLayoutParams);
                                    emptyImageView.setImageResource(emptyIcon);
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            String imgUrl = ContactUtils.getFileUrl(image.image_id);
            ImageLoader.showWithListener(imgUrl, emptyImageView, ScalingUtils.ScaleType.FIT_CENTER, R.color.colorPrimaryBg_8,
                    new BaseControllerListener() {

                        // Only a result arriving before the timeout marks success and calls super;
                        // after it, the callback does neither.
                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                            if (!timeoutFlag[0]) {
                                AppLogger.info("display", "success");
                                //3秒内 显示自定义图片
                                successFlag[0] = true;
                                super.onFinalImageSet(id, imageInfo, anim);
                            }
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            // A failed load shows the local icon at the default size regardless of
                            // timing.
                            emptyLayoutParams.width = emptyImageWidth;
                            emptyLayoutParams.height = emptyImageHeight;
                            emptyImageView.setLayoutParams(emptyLayoutParams);
                            emptyImageView.setImageResource(emptyIcon);
                        }
                    }
            );

        } else {
            // No placeholder, either none loaded or no network: the local icon at the default
            // size.
            SimpleDraweeView emptyImageView = (SimpleDraweeView) holder.findView(R.id.iv_empty);
            RelativeLayout.LayoutParams emptyLayoutParams = (RelativeLayout.LayoutParams) emptyImageView.getLayoutParams();
            emptyLayoutParams.width = emptyImageWidth;
            emptyLayoutParams.height = emptyImageHeight;
            emptyImageView.setLayoutParams(emptyLayoutParams);
            emptyImageView.setImageResource(emptyIcon);
        }

    }

    public void onBottomBind() {
    }

    private Random mRandom = new Random();

    /**
     * Uniform random index over emptyIcons.
     */
    private int pickEmptyIcon() {
        int index = mRandom.nextInt(emptyIcons.length);
        return emptyIcons[index];
    }

    private PlaceHolderInfo pickPlaceHolder() {

        PlaceHolderInfo placeHolder = null;
        // A placeholder is chosen, uniformly at random, only when some were loaded and the network
        // is connected; otherwise null.
        if (hasPlaceHolders && NetworkUtils.isConnected(this)) {
            int index = mRandom.nextInt(placeHolderCount);
            placeHolder = placeHolders.get(index);
        }
        return placeHolder;
    }

    public int getItemType(int position) {
        // FESTIVAL maps to 1004; every other planType, including null, maps to 1003.
        if ("FESTIVAL".equals(arranges.get(position).planType)) {
            return 1004;
        } else {
            return 1003;
        }
    }

    /**
     * Any type outside 1001 to 1004 gets a fallback layout.
     */
    protected int getLayoutRes(int viewType) {
        if (viewType == 1003) {
            return R.layout.item_plan;
        } else if (viewType == 1004) {
            return R.layout.item_festival;
        } else if (viewType == 1001) {
            return R.layout.item_empty;
        } else if (viewType == 1002) {
            return R.layout.item_bottom;
        } else {
            return R.layout.item_view_unknow;
        }
    }

    @Override
    public void onResume() {
        // The speech listener is registered here and stopped in onPause.
        super.onResume();
        Logger2.infoWithTag("SpeechManager", "onResume");
        AsrManager.getInstance().startAsrListener(this);
    }

    @Override
    public void onPause() {
        // Pausing also stops voice playback and clears unread entries in the manager before the
        // speech listener is stopped.
        super.onPause();
        ((ArrangeDetailPresenter) presenter).stopVoice();
        planManager.clearUnreadArrange();
        Logger2.infoWithTag("SpeechManager", "onPause");
        AsrManager.getInstance().stopAsrListener(this);
    }

    @Override
    public void attachView(AsrManager.MatchResult result) {
        // 100100 passes the selected day's entries to NotifyManager.addVoice when logged in, shows
        // a toast when there are none, and shows the login prompt otherwise. 100101 to 100106 are
        // resolved by ArrangeTimeUtils against the selected day and calendar mode: a positive
        // result is the day to move to, -1 means today, -2 only logs. Every result, matched or
        // not, is recorded for analytics.
        switch (result.matchIndex) {
            case 100100:
                if (UserSession.isLoggedIn()) {
                    ArrayList<ArrangeInfo> arrangeInfos = planManager.getArrangesOnDay(selectedUnix);
                    if (!ValidateUtil.isEmpty(arrangeInfos)) {
                        NotifyManager.init(getBaseContext());
                        NotifyManager.addVoice(arrangeInfos, true);
                    } else {
                        showToast("今日无安排");
                    }
                } else {
                    ((ArrangeDetailPresenter) presenter).showLoginAlert();
                }

                break;
            case 100101:
            case 100102:
            case 100103:
            case 100104:
            case 100105:
            case 100106: {
                long resultUnix = ArrangeTimeUtils.resolveSpokenTime(result, selectedUnix, scrollView.getCalendarMode());
                if (resultUnix > 0) {
                    scrollView.moveToDay(resultUnix);
                } else if (resultUnix == -1) {
                    scrollView.moveToToday();
                } else if (resultUnix == -2) {
                    Logger2.infoWithTag("type", "提示");
                }

                break;
            }
            default:
                break;
        }
        AnalyticsEvents.trackPageEvent(14, result.matchIndex);
    }

    @Override
    protected List<AsrManager.SpeechItem> createMenuItems() {

        // Each code here must have a matching case in attachView(MatchResult). All 100100 phrases lead to
        // the same branch.
        ArrayList<AsrManager.SpeechItem> actions = new ArrayList<>();
        // 需要登陆的
        actions.add(AsrManager.createFinalLoginItem(100100, "今日安排"));

        // 查询格式如 “今日日程”、“今天安排”
        actions.add(AsrManager.createPartialLoginItem(100100, "今日日程"));
        actions.add(AsrManager.createPartialLoginItem(100100, "今天安排"));
        actions.add(AsrManager.createPartialLoginItem(100100, "今天日程"));

        // 100106 matches the weekday pattern, 100103 tomorrow, 100102 today as a partial match,
        // 100101 yesterday, 100105 next week and 100104 previous week.
        actions.add(AsrManager.createFinalItem(100106, "星期*"));
        actions.add(AsrManager.createFinalItem(100103, "明天"));
        actions.add(AsrManager.createPartialItem(100102, "今天"));
        actions.add(AsrManager.createFinalItem(100101, "昨天"));
        actions.add(AsrManager.createFinalItem(100105, "下一周"));
        actions.add(AsrManager.createFinalItem(100104, "上一周"));


        return actions;
    }

    /**
     * Works in seconds: the start of the current day is compared with unix, and only a difference
     * from 0 to 86399 counts.
     */
    private boolean isWithinToday(long unix) {
        long todayStart = DateUtils.getTodayStartMillis() / 1000;
        long delta = todayStart - unix;
        return delta >= 0 && delta < 3600 * 24;
    }


    /**
     * One-time swipe hint. It needs a login per GuideManager, a non-empty list and the
     * "first_skim_arrange" preference still true; the preference is set to false before the type
     * check, so it is used up even when the top row is a festival. For an ARRANGE top row, the
     * first row opens after 1 second and all rows close at 3 seconds; exceptions are caught
     * without action.
     */
    private void showFirstSkim() {
        try {
            if (!GuideManager.isLoggedIn() || ValidateUtil.isEmpty(arranges) || arranges.size() <= 0 || !PrefsUtil.getBoolean("first_skim_arrange", true)) {
                return;
            }
            PrefsUtil.putBoolean("first_skim_arrange", false);
            if ("ARRANGE".equals(arranges.get(0).planType)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.openItem(0);
                    }
                }, 1000);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.closeAllItems();
                    }
                }, 3000);
            }

        } catch (Exception e) {

        }
    }
}
