/*
 * Runs a once-per-second countdown with an RxJava interval. startCountdown stores the total time
 * in milliseconds and subscribes once, and each tick reports the remaining time to a
 * CountdownListener on the main thread. cancelTimer disposes the subscription, so resetTimer can
 * start a fresh one.
 */
package com.obtetro.coloringbynumber.tools;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AwardCountdownTool {
    /**
     * Non-null while a countdown runs; startCountdown only subscribes when it is null.
     */
    public Disposable countdownDisposable;

    public interface CountdownListener{
        void countdown(long time);
        void countdownFinish();
    }
    public long time;

    public void cancelTimer(){
        if (countdownDisposable != null && !countdownDisposable.isDisposed()){
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    public void resetTimer(long time,
                              CountdownListener countdownListener){
        cancelTimer();
        startCountdown(time, countdownListener);
    }

    public void startCountdown(long time,
                               CountdownListener countdownListener) {
        // If a countdown is already running, this only changes the total that the running ticks
        // compare against, and the new listener is ignored.
        this.time = time;
        if (countdownDisposable == null){
            countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        // Tick n means n seconds have passed. With time 3000, ticks 0 to 2 report
                        // 3000, 2000 and 1000, and tick 3 calls countdownFinish, as does every
                        // later tick until cancelTimer.
                        long ms = aLong*1000;
                        if (ms >= this.time){
                            countdownListener.countdownFinish();
                        }else{
                            countdownListener.countdown(this.time-ms);
                        }
                    });
        }
    }
}
