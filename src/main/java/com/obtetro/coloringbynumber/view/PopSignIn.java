/*
 * Runs a daily sign-in popup with a morning slot and a night slot. show inflates a fresh layout
 * and binds its views, then calcTime gets the current time. It uses the server's HTTP Date header
 * and falls back to the device clock. resolveTime clears both statuses on a new day, sets each
 * slot's label, colour and any countdown, and only then displays the popup. A tap on a slot is
 * dispatched by the label's current text. A claim goes to showGiftView, which marks the slot
 * claimed, credits the reward and swaps in a reward view. isFetchingTime blocks show while a
 * request is pending, and mCountDownDispose holds the single running countdown.
 */
package com.obtetro.coloringbynumber.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.net.NetUrlConfig;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.LogUtils;
import app.prefs.SignInPrefs;

import io.reactivex.Observer;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.jetbrains.annotations.NotNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopSignIn extends PopupWindow implements View.OnClickListener {
    public Context mContext;
    public TextView timeMorningTv, timeNightTv;
    public ImageView ivNightResign, ivMorningResign;
    public TextView mMorningSignTv, mNightSignTv;
    public View mMorningBgView, mNightBgView;
    // 签到当前日期
    public String signDate;
    /**
     * Hint line that showToastTv fades in, then fades out.
     */
    public TextView mSignInHintTv;
    /**
     * Label tapped last. showGiftView reads its id to choose the slot, so it must be set before
     * showGiftView runs.
     */
    public TextView mCurClickTv;
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Its first ten characters, the yyyy-MM-dd part, serve as the day key for comparing with the
     * saved sign-in date.
     */
    public SimpleDateFormat signInSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * Formats a duration rather than a clock time. With GMT as its zone, 3,600,000 ms prints as
     * 01:00:00. This holds only for spans under 24 hours.
     */
    public SimpleDateFormat timeCountDownSdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    public Disposable mCountDownDispose;
    /**
     * True from the start of a time request until resolveTime runs or the popup is dismissed.
     */
    public boolean isFetchingTime;

    public PopSignIn(Context context) {
        mContext = context;
        setWidth(LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_popupWindow);
        // Clearing the flag on dismiss lets a later show call go ahead.
        setOnDismissListener(() -> {
            isFetchingTime = false;
        });
        // UTC keeps time-zone offsets out of the countdown text.
        timeCountDownSdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    /**
     * 通过服务器计算当前时间
     */
    private void calcTime(View parent) {
        isFetchingTime = true;
        // The response body is Void; only the Date header of the response is used.
        Api.getApiService().getServerTime(NetUrlConfig.discoverUrl).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                // On a network failure the device clock is used, so the popup still appears.
                resolveTime(parent, System.currentTimeMillis());
            }

            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                long time;
                try {
                    String date = response.headers().get("Date");
                    // A missing or unparsable Date header throws here and falls back to the device
                    // clock.
                    time = new Date(date).getTime();
                } catch (Exception e) {
                    time = System.currentTimeMillis();
                }
                resolveTime(parent, time);
            }
        });
    }

    private void changeBg(View view, boolean lighten) {
        // The cast requires the slot background to be a GradientDrawable. The lighten flag picks
        // one of two fixed colours.
        GradientDrawable background = (GradientDrawable) view.getBackground();
        if (lighten) {
            background.setColor(Color.parseColor("#FF7D90"));
        } else {
            background.setColor(Color.parseColor("#AFAFAF"));
        }
    }

    /**
     * Calendar.getInstance uses the device's default time zone, so the slot windows follow local
     * hours even when the instant comes from the server.
     */
    private int getCurHour(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    private int getCurMinute(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.MINUTE);
    }

    private int getCurSecond(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.SECOND);
    }

    /**
     * View onClick
     *
     * @param tv TextView
     */
    private void resolveClickEventByText(TextView tv) {
        // Stored before the branch so that a claim, or a later reward flow, knows which slot was
        // tapped.
        mCurClickTv = tv;
        String text = tv.getText().toString();
        // Labels come from resolveTime. 领取 claims now. 补签 starts a reward video, but only inside
        // TemplateActivity. 已领取 and 未领取 only show a hint.
        if ("领取".equalsIgnoreCase(text)) {
            showGiftView(6);
        } else if ("补签".equalsIgnoreCase(text)) {
            if (mContext instanceof TemplateActivity) {
                ((TemplateActivity) mContext).showRewardVideo(RewardCategory.SIGN_IN_REWARD);
            }
        } else if ("已领取".equalsIgnoreCase(text)) {
            showToastTv("今天领取过了");
        } else if ("未领取".equalsIgnoreCase(text)) {
            String tips;
            int tvId = tv.getId();
            // These windows match the hour checks in resolveTime: morning claims at hours 11 and
            // 12, night claims at hours 19 and 20.
            if (tvId == R.id.tv_sign_in_morning) {
                tips = "11:00-13:00";
            } else if (tvId == R.id.tv_sign_in_night) {
                tips = "19:00-21:00";
            } else {
                tips = "";
            }
            showToastTv(String.format("请%s再来领取免费提示哦", tips));
        }
    }

    private void resolveTime(View parent, long curTime) {
        isFetchingTime = false;
        // 解析时间
        signDate = SignInPrefs.getSignInDate();
        // Formatted in the device's default zone, the same zone the hour, minute and second below
        // are read in.
        String signInSdfDate = signInSdf.format(curTime);
        // Both statuses go back to 0 whenever no value is saved or the saved value falls on a
        // different day than the freshly formatted time.
        if (TextUtils.isEmpty(signDate) || !signDate.startsWith(signInSdfDate.substring(0, 10))) {
            // 当前真实日期与已保存签到日期 不同时 进行数据更新
            SignInPrefs.setMorningSignInStatus(0);// 早上签到待确认
            SignInPrefs.setNightSignInStatus(0);// 晚上签到待确认
        }
        // The saved date changes only when showGiftView records a claim. Until then, every show on
        // a new day resets both statuses again.
        signDate = signInSdfDate;
        int hour = getCurHour(curTime);
        int min = getCurMinute(curTime);
        int sec = getCurSecond(curTime);
        // 从00:00至当前的毫秒数
        int millis = hour * 60 * 60 * 1000 + min * 60 * 1000 + sec * 1000;

        int morningStatus = SignInPrefs.getMorningSignInStatus();
        // Unclaimed morning: before 11 it is grey 未领取; at 11 and 12 it is claimable; from 13 to 18
        // it becomes 补签 with a countdown to 19:00; from 19 on it is grey 未领取 again.
        if (morningStatus == 0) {
            // 0未签到 1已签到
            if (hour < 11) {
                mMorningSignTv.setText("未领取");
                changeBg(mMorningBgView, false);
                showMorningTimeTv(false);
            } else if (hour < 13) {
                mMorningSignTv.setText("领取");
                showMorningTimeTv(false);
                changeBg(mMorningBgView, true);
            } else if (hour < 19) {
                // 未领取
                showMorningTimeTv(true);
                // 倒计时领取提示
                startTimeCountDown(19 * 60 * 60 * 1000 - millis, timeMorningTv, parent);
                changeBg(mMorningBgView, true);
                mMorningSignTv.setText("补签");
            } else if (hour < 21) {
                showMorningTimeTv(false);
                mMorningSignTv.setText("未领取");
                changeBg(mMorningBgView, false);
            } else {
                showMorningTimeTv(false);
                mMorningSignTv.setText("未领取");
                changeBg(mMorningBgView, false);
            }
        } else if (morningStatus == 1) {
            showMorningTimeTv(false);
            mMorningSignTv.setText("已领取");
            changeBg(mMorningBgView, false);
        }

        int nightStatus = SignInPrefs.getNightSignInStatus();
        if (nightStatus == 0) {
            // 0未签到 1已签到
            if (hour < 19) {
                showNightTimeTv(false);
                mNightSignTv.setText("未领取");
                changeBg(mNightBgView, false);
            } else if (hour < 21) {
                showNightTimeTv(false);
                mNightSignTv.setText("领取");
                changeBg(mNightBgView, true);
            } else {
                showNightTimeTv(true);
                // 倒计时领取提示
                startTimeCountDown(24 * 60 * 60 * 1000 - millis, timeNightTv, parent);
                mNightSignTv.setText("补签");
                changeBg(mNightBgView, true);
            }
        } else if (nightStatus == 1) {
            showNightTimeTv(false);
            mNightSignTv.setText("已领取");
            changeBg(mNightBgView, false);
        }
        // The popup appears only after both slots are set, whether the time came from the server
        // or from the fallback.
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    private void rewardUser(int giftType, int giftNum) {
        // 解析奖励内容 更新数据
        PainByNumberInfoBean picBeanInfo = GreenDaoUtils.queryAppInfoBean();
        // Type 0 adds hints and type 1 adds brushes; any other type credits nothing.
        if (giftType == 0) {
            // 提示
            picBeanInfo.setEditHintCount(picBeanInfo.getEditHintCount() + giftNum);
        } else if (giftType == 1) {
            // 画笔
            picBeanInfo.setToolBrushCount(picBeanInfo.getToolBrushCount() + giftNum);
        }
    }

    private void showMorningTimeTv(boolean isShow) {
        if (isShow) {
            ivMorningResign.setVisibility(View.VISIBLE);
            timeMorningTv.setVisibility(View.VISIBLE);
        } else {
            ivMorningResign.setVisibility(View.GONE);
            timeMorningTv.setVisibility(View.GONE);
        }
    }

    private void showNightTimeTv(boolean isShow) {
        if (isShow) {
            ivNightResign.setVisibility(View.VISIBLE);
            timeNightTv.setVisibility(View.VISIBLE);
        } else {
            ivNightResign.setVisibility(View.GONE);
            timeNightTv.setVisibility(View.GONE);
        }
    }

    private void showToastTv(String msg) {
        mSignInHintTv.setText(msg);
        // Fades in over 300 ms; the fade-out starts 1000 ms after this call.
        mSignInHintTv.animate().alpha(1).setDuration(300).start();
        mHandler.postDelayed(() -> {
            mSignInHintTv.animate().alpha(0).setDuration(300).start();
        }, 1000);
    }

    private void startTimeCountDown(final long totalTime, final TextView tv, View parent) {
        // Stops any earlier countdown so that only one updates its label.
        if (mCountDownDispose != null) {
            mCountDownDispose.dispose();
        }
        // 一次性订阅 执行间隔1s 结束订阅
        tv.setText(String.format("剩余: %s", timeCountDownSdf.format(totalTime)));
        Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCountDownDispose = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // aLong starts at 0, so tick n subtracts (n+1)·1000 ms. With totalTime
                        // 3000, the label shows 00:00:02 and then 00:00:01, and the third tick
                        // reaches 0.
                        long time = totalTime - ((aLong + 1L) * 1000L);
                        if (time <= 0) {
                            // Finishing runs calcTime again, which recomputes the labels at the
                            // new boundary and shows the popup again.
                            onComplete();
                        } else {
                            tv.setText(String.format("剩余: %s", timeCountDownSdf.format(time)));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.Loge("CJY==signIn", "onComplete");
                        if (mCountDownDispose != null) {
                            mCountDownDispose.dispose();
                        }
                        // 重新计算日期
                        calcTime(parent);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sign_in_morning:
            case R.id.tv_sign_in_night:
                resolveClickEventByText((TextView) view);
                break;
            // The reward view's button, wired in showGiftView, and the close icon both stop the
            // countdown before dismissing.
            case R.id.age_sel_gift_get_tv:
            case R.id.iv_signIn_close:
                if (mCountDownDispose != null) {
                    mCountDownDispose.dispose();
                }
                dismiss();
                break;
        }
    }

    public void show(View parent) {
        // Ignores repeat calls while a time request is still pending.
        if (isFetchingTime) return;
        // The layout is inflated again on each call, so every view field points to fresh views.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_daily_sign_in, null);
        setContentView(contentView);
        contentView.findViewById(R.id.iv_signIn_close).setOnClickListener(this);
        timeMorningTv = contentView.findViewById(R.id.time_morning_tv);
        timeNightTv = contentView.findViewById(R.id.time_night_tv);
        ivNightResign = contentView.findViewById(R.id.iv_night_resign);
        ivMorningResign = contentView.findViewById(R.id.iv_morning_resign);
        mMorningBgView = contentView.findViewById(R.id.ll_sign_in_morning);
        mNightBgView = contentView.findViewById(R.id.ll_sign_in_night);
        mMorningSignTv = contentView.findViewById(R.id.tv_sign_in_morning);
        mMorningSignTv.setOnClickListener(this);
        mNightSignTv = contentView.findViewById(R.id.tv_sign_in_night);
        mNightSignTv.setOnClickListener(this);
        mSignInHintTv = contentView.findViewById(R.id.signIn_hint_tv);
        // Nothing is shown here; resolveTime displays the popup once the time is known.
        calcTime(parent);
    }

    /**
     * 展示奖励界面
     *
     * @param reason 展示原因 用于埋点
     */
    public void showGiftView(int reason) {
        // Dismissing first also runs the dismiss listener, which clears isFetchingTime.
        dismiss();
        // Saves the timestamp from the last resolveTime, so a later show on the same day keeps the
        // claimed status.
        SignInPrefs.setSignInDate(signDate);

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_age_sel_gift, null);
        ImageView icon = contentView.findViewById(R.id.age_sel_gift_iv);
        TextView numTv = contentView.findViewById(R.id.age_sel_gift_tv);
        int giftType;
        int giftNum;
        // Any id other than the morning label counts as the night slot.
        if (mCurClickTv.getId() == R.id.tv_sign_in_morning) {
            giftType = SignInPrefs.getMorningSignInGiftType();
            giftNum = SignInPrefs.getMorningSignInGiftNum();
            // Status 1 makes the next resolveTime show this slot as 已领取.
            SignInPrefs.setMorningSignInStatus(1);
        } else {
            giftType = SignInPrefs.getNightSignInGiftType();
            giftNum = SignInPrefs.getNightSignInGiftNum();
            SignInPrefs.setNightSignInStatus(1);
        }
        EventUtils.recordThinkDataEvent(mContext, "GetItem", "reason", reason, "type", giftType, "num", giftNum);
        // For gift types other than 0 and 1, the icon and text stay as the layout defines them.
        if (giftType == 0) {
            icon.setImageResource(R.drawable.age_gift_find);
            numTv.setText(String.format("提示道具x%s", giftNum));
        } else if (giftType == 1) {
            icon.setImageResource(R.drawable.age_gift_brush);
            numTv.setText(String.format("自动画笔x%s", giftNum));
        }
        rewardUser(giftType, giftNum);
        contentView.findViewById(R.id.age_sel_gift_get_tv).setOnClickListener(this);
        setContentView(contentView);
        // The reward view is shown only when the context is an Activity; the reward is credited
        // above either way.
        if (mContext instanceof Activity) {
            showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        }
    }
}
