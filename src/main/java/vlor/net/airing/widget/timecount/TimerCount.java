package vlor.net.airing.widget.timecount;

import android.os.CountDownTimer;

/**
 * A countdown (e.g. the SMS code resend wait) that reports each tick and the end to its callback.
 */
public class TimerCount extends CountDownTimer {

    private TimerCountBack timerCountBack;

    public TimerCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setTimerCountBack(TimerCountBack timerCountBack) {
        this.timerCountBack = timerCountBack;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (timerCountBack != null) timerCountBack.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        if (timerCountBack != null) timerCountBack.onFinish();
    }

    public interface TimerCountBack {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
