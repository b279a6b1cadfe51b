/*
 * Countdown that makes the owning overlay's close button visible when time runs out; each tick
 * does nothing.
 */
package cn.melvono.download.storage;

import android.os.CountDownTimer;
import android.view.View;

class ShowCloseTimer extends CountDownTimer {
    final AdOverlayView owner;

    /**
     * Both durations are in milliseconds, as CountDownTimer expects.
     */
    ShowCloseTimer(AdOverlayView owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        this.owner.closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
