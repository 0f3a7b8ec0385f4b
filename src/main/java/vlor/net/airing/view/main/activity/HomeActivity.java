/*
 * Hosts the message list in the main area and a fast voice-input fragment in a drawer that opens
 * from the left. Opening the drawer locks the list's keyboard, starts voice input and goes full
 * screen; closing it undoes those steps in reverse order. Before the drawer slides open, a blurred
 * copy of the main content is drawn into the drawer's view. Touches can be redirected through a
 * static interceptor that setTouchInterceptor installs, and the home content is refreshed once
 * overlay permission is known to be granted.
 */
package vlor.net.airing.view.main.activity;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;

import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.DoubleBackExitHelper;
import net.elvinia.app.library.util.PermissionUtil;

import vlor.net.airing.R;
import vlor.net.airing.common.AppConstants2;
import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.utils.AnalyticsUtils;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.main.navigation.HomeIntents.HomePresenter;
import vlor.net.airing.view.main.navigation.HomeIntents.HomeTouchHandler;
import vlor.net.airing.view.main.navigation.HomeIntents.HomeView;
import vlor.net.airing.view.main.fragment.MsgFastFragment;
import vlor.net.airing.view.main.fragment.MsgListFragment;
import vlor.net.airing.widget.blurview.Blurry;

public class HomeActivity extends BaseActivity implements DrawerLayout.DrawerListener, HomeView,
        MsgFastFragment.CancelListener, MsgListFragment.FastModeListener{
    /**
     * Static, so the interceptor and the last copied event are shared by every HomeActivity
     * instance.
     */
    private static HomeTouchHandler sTouchInterceptor;
    private static MotionEvent sLastTouchEvent;

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @BindView(R.id.home_fragment)
    View mHomeContent;

    @BindView(R.id.right_fragment)
    View mRightContent;

    private MsgListFragment mMsgListFragment;
    private MsgFastFragment mMsgFastFragment;

    //去开启悬浮窗权限后，返回时刷新
    private boolean mPendingOverlayReturn;
    private float mSlideOffset;

    private DoubleBackExitHelper mBackPressedHelper = new DoubleBackExitHelper();

    @Override
    protected HomePresenter createPresenter() {
        return newHomePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_home;
    }

    protected HomePresenter newHomePresenter() {
        return new vlor.net.airing.view.main.compose.HomePresenter();
    }

    @Override
    protected void init() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The drawer content is stretched to the full screen width, so the open drawer covers the
        // whole screen.
        findViewById(R.id.right_fragment).getLayoutParams().width = DisplayUtils.getScreenWidth(this);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Looking fragments up by tag reuses instances the system restored, rather than adding
        // duplicates, and both changes go into one commit.
        mMsgListFragment = (MsgListFragment) getFragmentManager().findFragmentByTag("FRAGMENT_MSG_LIST");
        if (mMsgListFragment == null) {
            mMsgListFragment = new MsgListFragment();
            ft.replace(R.id.home_fragment, mMsgListFragment, "FRAGMENT_MSG_LIST");
        }

        mMsgFastFragment = (MsgFastFragment) getFragmentManager().findFragmentByTag("FRAGMENT_MSG_FAST");
        if (mMsgFastFragment == null) {
            mMsgFastFragment = new MsgFastFragment();
            ft.replace(R.id.right_fragment, mMsgFastFragment, "FRAGMENT_MSG_FAST");
        }

        ft.commit();
        mDrawerLayout.addDrawerListener(this);
        mMsgListFragment.setFastModeListener(this);
        mMsgFastFragment.setListener(this);

        // Without overlay permission, a dialog asks the user first; the refresh then waits for
        // onResume after the settings page.
        if(!PermissionUtil.canDrawOverlays()){
            showAlertWithCancel(null,"语音机器人的悬浮窗权限还未开启，现在去开启吗？",
                    "取消",null,"开启",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //去开启悬浮窗权限
                            mPendingOverlayReturn = true;
                            PermissionUtil.openOverlayPage(app);
                        }
                    });
        }else{
            ((HomePresenter) presenter).refreshHome();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPendingOverlayReturn) {
            mPendingOverlayReturn = false;
            ((HomePresenter) presenter).refreshHome();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ((HomePresenter) presenter).handleHomeIntent(intent);
        mMsgListFragment.refresh();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise DoubleBackExitHelper decides what back does.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mBackPressedHelper.onBackPressed();
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // The blur is captured only when the offset moves from 0 to above 0: 0 to 0.05 captures,
        // 0.05 to 0.3 does not, and after closing back to 0 the next opening captures again.
        if (mSlideOffset == 0 && slideOffset > 0) {
            try {
                Blurry.with(app)
                        .radius(15)
                        .sampling(5)
                        .capture(mHomeContent)
                        .into(mRightContent);
            } catch (Exception e) {
                // A failed blur is only logged, so the drawer still slides, just without the
                // blurred background.
                e.printStackTrace();
            }
        }
        mSlideOffset = slideOffset;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        mMsgListFragment.setKeyboardLocked(true);
        mMsgFastFragment.startVoiceInput();
        DisplayUtils.setFullScreen(this);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        DisplayUtils.clearFullScreen(this);
        mMsgFastFragment.stopVoiceInput();
        mMsgListFragment.setKeyboardLocked(false);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }


    /**
     * 接口方法
     * 关闭快速输入抽屉
     */
    @Override
    public void onCancel() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * 接口方法
     * 打开快速输入抽屉
     */
    @Override
    public void startFastMode() {
        if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            AnalyticsUtils.recordEvent(AppConstants2.EVENT_FAST_MODE);
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * 快速输入抽屉是否打开
     */
    @Override
    public boolean isFastMode() {
        return mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    /**
     * 是否允许滑动打开抽屉
     */
    @Override
    public void setSpeechActive(boolean active) {
        // Inactive speech locks the drawer closed so it can't be swiped open.
        if (active) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        // While an interceptor is set, every touch goes to it and none reaches the views;
        // otherwise the current ASR listener is paused and a copy of the event is kept before
        // normal dispatch.
        if (sTouchInterceptor != null) {
            ret = sTouchInterceptor.onHomeTouch(ev);
        }else{
            AsrManager.getInstance().pauseCurrAsrListener(true);
            // MotionEvent.obtain copies the event, because the system may reuse the original after
            // dispatch.
            sLastTouchEvent = MotionEvent.obtain(ev);
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }


    /**
     * A new interceptor first gets the last stored touch, so it starts from the event that came
     * before it; passing null restores normal dispatch.
     */
    public static void setTouchInterceptor(HomeTouchHandler interceptor){
        sTouchInterceptor = interceptor;
        if (sLastTouchEvent != null && interceptor != null) {
            interceptor.onHomeTouch(sLastTouchEvent);
        }
    }
}
