/*
 * Runs the verification-code screen: the typed code is submitted to the presenter, or a new code
 * is requested, which starts a countdown in the time label. The presenter comes from the
 * overridable createVerifyPresenter. init sets up the form and timer, the timer callbacks drive
 * the label, and onDestroy cancels the timer.
 */
package vlor.net.airing.view.account.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import net.elvinia.app.library.view.contract.Contract;
import vlor.net.airing.R;
import vlor.net.airing.utils.ViewUtils;
import vlor.net.airing.view.account.contract.VerifyContract;
import vlor.net.airing.view.account.contract.VerifyContract.VerifyPresenter;
import vlor.net.airing.view.account.profile.PhoneVerifyPresenter;
import vlor.net.airing.view.base.activity.BaseFormActivity;
import vlor.net.airing.widget.custom.Appbar;
import vlor.net.airing.widget.timecount.TimerCount;

/**
 * 验证码
 */

public class VerifyActivity extends BaseFormActivity implements VerifyContract.VerifyView,
        TimerCount.TimerCountBack {
    @BindView(R.id.tv_account_title)
    TextView mTitle;
    @BindView(R.id.et_account_num)
    EditText mEt;
    @BindView(R.id.iv_account_delete)
    ImageView mDelete;
    @BindView(R.id.tv_account_time)
    TextView mTime;
    @BindView(R.id.btn_account_next)
    View mNext;
    private TimerCount timerCount;
    private int verifyType = 1;
    /**
     * This stays true until the first tick of a countdown, so the label colour changes once per
     * run; onFinish resets it.
     */
    private boolean firstTick = true;

    @Override
    protected Contract.Presenter createPresenter() {
        return createVerifyPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_account_verify;
    }

    /**
     * A subclass can override this hook to swap the presenter. The casts in onClick expect a
     * VerifyPresenter.
     */
    protected VerifyPresenter createVerifyPresenter() {
        return new PhoneVerifyPresenter();
    }

    @Override
    protected void init() {
        addTextField(verifyType, mEt, mDelete, true);
        setSubmitView(mNext);
        // The timer is built with 60000 and 1000, which matches the per-second display in onTick.
        // init must run before any click reaches the time label.
        timerCount = new TimerCount(60000L, 1000L);
        timerCount.setTimerCountBack(this);
    }

    @Override
    public void showMobile(String mobile) {
        // The mobile number is inserted between two fixed text pieces.
        mTitle.setText("\u5c06\u5411\u624b\u673a\u53f7" + mobile + "\u53d1\u9001\u9a8c\u8bc1\u7801");
    }

    @OnClick({R.id.btn_account_next, R.id.tv_account_time})
    public void onClick(View v) {
        switch (v.getId()) {
            // The code is trimmed, so spaces typed around it are not sent.
            case R.id.btn_account_next:
                ((VerifyPresenter) presenter).onVerifyCode(mEt.getText().toString().trim());
                break;
            case R.id.tv_account_time:
                timerCount.start();
                ((VerifyPresenter) presenter).onSendCode();
                break;
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (firstTick) {
            firstTick = false;
            mTime.setTextColor(getResources().getColor(R.color.black_44));
        }
        // Integer division truncates, so 59500 ms left shows 59. Disabling the label on every tick
        // keeps it unclickable until onFinish.
        mTime.setText(String.valueOf(millisUntilFinished / 1000));
        mTime.setEnabled(false);
    }

    @Override
    public void onFinish() {
        mTime.setEnabled(true);
        firstTick = true;
        mTime.setTextColor(getResources().getColor(R.color.colorPrimaryPurple));
        mTime.setText(getResources().getString(R.string.verify_reget));
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before super.onDestroy(), so no later callback touches views of a
        // destroyed screen.
        timerCount.cancel();
        super.onDestroy();
    }

    @Override
    public void onAppbarClick(View v, int position) {
        if (position == Appbar.LEFT_IMAGE) {
            if (appbar != null) {
                ViewUtils.hideSoftInputForView(appbar);
            }
            onBackPressed();
        }
    }
}
