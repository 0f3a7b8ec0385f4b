/*
 * Shows an alarm or timer-finished screen over the lock screen, drawing the clock time as digit
 * images and sizing the countdown and text areas to the clock's width. The presenter is made in
 * createPresenter and bound in init, then calls showAlarm with the time characters, name, text,
 * remaining milliseconds and a mode. Width-dependent sizing is put off until the clock view's
 * first layout pass, when layoutCountdown runs. When the screen is destroyed, onDestroy clears the
 * alarm-live flag in NotifyManager and lets it dispatch the next queued item.
 */
package vlor.net.airing.view.main.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import vlor.net.airing.R;
import vlor.net.airing.comp.manager.NotifyManager;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.main.navigation.AlarmIntents.AlarmPresenter;
import vlor.net.airing.view.main.navigation.AlarmIntents.AlarmView;

public class AlarmActivity extends BaseActivity implements AlarmView{

    @BindView(R.id.center)
    LinearLayout center;
    @BindView(R.id.rLayout_center)
    RelativeLayout rCenter;
    @BindView(R.id.rLayout_text)
    RelativeLayout rText;
    @BindView(R.id.line_center_left)
    View vCenterLeft;
    @BindView(R.id.line_center_right)
    View vCenterRight;
    @BindView(R.id.rLayout_clock)
    View clock;
    @BindView(R.id.tv_alarm_rest)
    TextView mRest;
    @BindView(R.id.tv_alarm)
    TextView mTv;
    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.iv_ring_0)
    ImageView iv_0;
    @BindView(R.id.iv_ring_1)
    ImageView iv_1;
    @BindView(R.id.iv_ring_10)
    ImageView iv_10;
    @BindView(R.id.iv_ring_20)
    ImageView iv_20;
    @BindView(R.id.iv_ring_2)
    ImageView iv_2;
    @BindView(R.id.iv_ring_3)
    ImageView iv_3;
    @BindView(R.id.iv_ring_4)
    ImageView iv_4;
    @BindView(R.id.iv_ring_5)
    ImageView iv_5;
    @BindView(R.id.iv_ring_6)
    ImageView iv_6;

    /**
     * Maps a digit to its ring drawable by index, so ringIconIds[7] is icon_ring_7; only indexes 0
     * to 9 exist.
     */
    private int[] ringIconIds = {R.drawable.icon_ring_0,
            R.drawable.icon_ring_1,
            R.drawable.icon_ring_2,
            R.drawable.icon_ring_3,
            R.drawable.icon_ring_4,
            R.drawable.icon_ring_5,
            R.drawable.icon_ring_6,
            R.drawable.icon_ring_7,
            R.drawable.icon_ring_8,
            R.drawable.icon_ring_9};


    @Override
    protected AlarmPresenter createPresenter() {
        return newAlarmPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_alarm;
    }

    /**
     * createPresenter delegates here, so a subclass can override this method to supply a different
     * AlarmPresenter.
     */
    protected AlarmPresenter newAlarmPresenter() {
        return new vlor.net.airing.view.main.compose.AlarmPresenter();
    }

    @Override
    protected void beforeSetContentView() {
        // These window flags let the alarm appear above the lock screen and dismiss the keyguard
        // instead of waiting for an unlock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * Binding the activity gives the presenter the view it calls showAlarm on.
     */
    @Override
    protected void init() {
        ((AlarmPresenter) presenter).bindActivity(this);
    }

    /**
     * Mode 0 shows the time with a countdown and the name, mode 1 shows the time with the text and
     * no countdown, and mode 2 shows a timer-ended title with the text; any other mode changes
     * nothing.
     */
    @Override
    public void showAlarm(char[] mTime, final String name, final String text,
                          final long countMillis, int mode) {
        // Positions 0, 1, 3 and 4 are read below, so fewer than five characters, or null, leaves
        // the screen as laid out.
        if(null != mTime && mTime.length >= 5){
            if(mode == 0){
                // For "07:30", iv_2 to iv_5 get icon_ring_0, icon_ring_7, icon_ring_3 and
                // icon_ring_0; position 2 is skipped, and a non-digit character there makes
                // parseInt throw.
                iv_2.setImageResource(ringIconIds[Integer.parseInt(String.valueOf(mTime[0]))]);
                iv_3.setImageResource(ringIconIds[Integer.parseInt(String.valueOf(mTime[1]))]);
                iv_4.setImageResource(ringIconIds[Integer.parseInt(String.valueOf(mTime[3]))]);
                iv_5.setImageResource(ringIconIds[Integer.parseInt(String.valueOf(mTime[4]))]);

                // The clock's measured width is still 0 before layout, so sizing waits for the
                // first global layout; the listener removes itself so it runs only once.
                clock.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        clock.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int width = clock.getMeasuredWidth();
                        layoutCountdown(name,countMillis,width);
                    }
                });

                // With an empty name the whole text row is hidden, which is also why
                // layoutCountdown skips resizing it.
                if(!TextUtils.isEmpty(name)){
                    mTv.setText(name);
                }else{
                    rText.setVisibility(View.GONE);
                }

            }else if(mode == 1){
                // The title is hidden in mode 0 and only made visible in modes 1 and 2.
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText("闹钟");
                iv_2.setImageResource(ringIconIds[Integer.parseInt(String.valueOf(mTime[0]))]);
                iv_3.setImageResource(ringIconIds[Integer.parseInt(String.valueOf(mTime[1]))]);
                iv_4.setImageResource(ringIconIds[Integer.parseInt(String.valueOf(mTime[3]))]);
                iv_5.setImageResource(ringIconIds[Integer.parseInt(String.valueOf(mTime[4]))]);

                clock.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        clock.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int width = clock.getMeasuredWidth();
                        // Passing 0 as the countdown makes layoutCountdown collapse the center
                        // block and hide the remaining-time text.
                        layoutCountdown(text,0,width);
                    }
                });

                // Zero width hides the center block in mode 1; layoutCountdown, called with 0,
                // never widens it again.
                LinearLayout.LayoutParams cLp = (LinearLayout.LayoutParams) rCenter.getLayoutParams();
                cLp.width = 0;
                rCenter.setLayoutParams(cLp);

                if(!TextUtils.isEmpty(text)){
                    mTv.setTextColor(getResources().getColor(R.color.green_75));
                    mTv.setGravity(Gravity.CENTER);
                    mTv.setEllipsize(TextUtils.TruncateAt.END);
                    mTv.setText(text);
                }else{
                    rText.setVisibility(View.GONE);
                }
                // No remaining time is shown in this mode, matching the 0 passed to
                // layoutCountdown.
                mRest.setVisibility(View.GONE);
            }else if(mode == 2){
                // The title joins the quoted name with a fixed suffix, e.g. a name of Tea gives
                // "\"Tea\"" plus that suffix.
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText("\""+name+"\""+"的计时结束");
                // Mode 2 shows three more digit slots but sets no digit images here, so those
                // views keep what the layout gives them.
                iv_0.setVisibility(View.VISIBLE);
                iv_1.setVisibility(View.VISIBLE);
                iv_10.setVisibility(View.VISIBLE);

                // Reusing a reference view's params gives iv_20 the size and margins of iv_10,
                // iv_3 and iv_5 those of iv_1, and iv_2 and iv_4 those of iv_6.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_10.getLayoutParams();
                iv_20.setLayoutParams(lp);

                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) iv_1.getLayoutParams();
                iv_3.setLayoutParams(lp2);
                iv_5.setLayoutParams(lp2);

                LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) iv_6.getLayoutParams();
                iv_2.setLayoutParams(lp3);
                iv_4.setLayoutParams(lp3);

                clock.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        clock.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int width = clock.getMeasuredWidth();
                        layoutCountdown(text,0,width);
                    }
                });

                LinearLayout.LayoutParams cLp = (LinearLayout.LayoutParams) rCenter.getLayoutParams();
                cLp.width = 0;
                rCenter.setLayoutParams(cLp);

                // Same text styling as mode 1: colored, centered and cut with an ellipsis at the
                // end when too long.
                if(!TextUtils.isEmpty(text)){
                    mTv.setTextColor(getResources().getColor(R.color.green_75));
                    mTv.setGravity(Gravity.CENTER);
                    mTv.setEllipsize(TextUtils.TruncateAt.END);
                    mTv.setText(text);
                }else{
                    rText.setVisibility(View.GONE);
                }
                mRest.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 布局倒计时
     * @param name          显示的文字
     * @param countMillis   倒计时时间(ms)
     * @param width         时钟布局的宽
     */
    private void layoutCountdown(String name, final long countMillis, int width) {
        // The text row is made as wide as the clock only when there is text to show.
        if(!TextUtils.isEmpty(name)){
            RelativeLayout.LayoutParams tLp = (RelativeLayout.LayoutParams) rText.getLayoutParams();
            tLp.width = width;
            rText.setLayoutParams(tLp);
        }

        // A nonzero countdown widens the center block to the clock width; zero means no countdown
        // at all.
        if(0L != countMillis){
            LinearLayout.LayoutParams cLp = (LinearLayout.LayoutParams) rCenter.getLayoutParams();
            cLp.width = width;
            rCenter.setLayoutParams(cLp);

            RelativeLayout.LayoutParams vCLp = (RelativeLayout.LayoutParams) vCenterLeft.getLayoutParams();
            // Each side line is half the clock width less 25 px, so a 400 px clock gives two 175
            // px lines and leaves 50 px around the middle.
            vCLp.width = width/2-25;
            vCenterLeft.setLayoutParams(vCLp);

            RelativeLayout.LayoutParams vCRp = (RelativeLayout.LayoutParams) vCenterRight.getLayoutParams();
            vCRp.width = width/2-25;
            vCenterRight.setLayoutParams(vCRp);

            // FormatUtils turns the remaining milliseconds into the displayed remaining-time text.
            mRest.setText(FormatUtils.formatRemainingTime(countMillis));
        }else{
            // Without a countdown the center row's height drops to 0 and its text is hidden, so it
            // takes no space.
            RelativeLayout.LayoutParams cLp = (RelativeLayout.LayoutParams) center.getLayoutParams();
            cLp.height = 0;
            center.setLayoutParams(cLp);
            mRest.setVisibility(View.GONE);
        }
    }

    /**
     * The live flag is cleared before dispatchNext, so NotifyManager can treat the alarm as gone
     * when it shows what comes next.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotifyManager.setAlarmLive(false);
        NotifyManager.dispatchNext();
    }
}
