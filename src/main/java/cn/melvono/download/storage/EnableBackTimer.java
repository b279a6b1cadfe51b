/*
 * Countdown that enables the owning dialog's back key by setting its closeable flag at the end;
 * each tick does nothing.
 */
package cn.melvono.download.storage;

import android.os.CountDownTimer;

class EnableBackTimer extends CountDownTimer {
    EnableBackTimer(AdDialog owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    final AdDialog owner;


    @Override
    public void onFinish() {
        owner.closeable = true;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
