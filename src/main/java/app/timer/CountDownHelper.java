package app.timer;

import android.os.CountDownTimer;

/**
 * A CountDownTimer whose ticks do nothing unless overridden; subclasses give onFinish.
 */
public abstract class CountDownHelper extends CountDownTimer {

    public CountDownHelper(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
