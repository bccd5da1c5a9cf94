package com.obtetro.coloringbynumber.socialBonus;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.database.CategoryBean;
import com.obtetro.coloringbynumber.database.FeatureBean;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.net.NetUrlConfig;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.meldevio.socialbonus.socialLink.OnAcquireClickListener;
import com.meldevio.socialbonus.socialLink.OnAcquireWindowPicLoading;
import com.meldevio.socialbonus.socialLink.SocialAcquireWindow;
import com.meldevio.socialbonus.socialLink.SocialLinkBasePop;
import com.meldevio.socialbonus.socialLink.SocialLinkManager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Metadata(
        mv = {1, 1, 16},
        bv = {1, 0, 3},
        k = 1,
        d1 = {"\u0000F\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0000\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\u00002\u00020\u0001B\u0019\u0012\b\u0010\u0002\u001a\u0004\u0018\u00010\u0003\u0012\b\u0010\u0004\u001a\u0004\u0018\u00010\u0005¢\u0006\u0002\u0010\u0006J\u0019\u0010\f\u001a\u00020\r2\u0006\u0010\u000e\u001a\u00020\u000fH\u0096@\u00f8\u0001\u0000¢\u0006\u0002\u0010\u0010J\u0006\u0010\u0011\u001a\u00020\u0012J!\u0010\u0013\u001a\u00020\u00122\u0006\u0010\u0014\u001a\u00020\u00152\u0006\u0010\u000e\u001a\u00020\u000fH\u0096@\u00f8\u0001\u0000¢\u0006\u0002\u0010\u0016R\u001e\u0010\u0007\u001a\u0012\u0012\u0004\u0012\u00020\t0\bj\b\u0012\u0004\u0012\u00020\t`\nX\u0082\u000e¢\u0006\u0002\n\u0000R\u0010\u0010\u000b\u001a\u0004\u0018\u00010\tX\u0082\u000e¢\u0006\u0002\n\u0000\u0082\u0002\u0004\n\u0002\b\u0019¨\u0006\u0017"},
        d2 = {"Lcom/obtetro/coloringbynumber/socialBonus/SocialBonus;", "Lcom/meldevio/socialbonus/socialLink/SocialLinkManager;", "onAcquireClickListener", "Lcom/meldevio/socialbonus/socialLink/OnAcquireClickListener;", "onAcquireWindowPicLoading", "Lcom/meldevio/socialbonus/socialLink/OnAcquireWindowPicLoading;", "(Lcom/meldevio/socialbonus/socialLink/OnAcquireClickListener;Lcom/meldevio/socialbonus/socialLink/OnAcquireWindowPicLoading;)V", "bonusList", "Ljava/util/ArrayList;", "Lcom/obtetro/coloringbynumber/database/ImgInfo;", "Lkotlin/collections/ArrayList;", "imgInfo", "checkPicOwned", "", "bonusId", "", "(ILkotlin/coroutines/Continuation;)Ljava/lang/Object;", "insertPicToBonusDb", "", "querySocialBonus", "context", "Landroid/content/Context;", "(Landroid/content/Context;ILkotlin/coroutines/Continuation;)Ljava/lang/Object;", "app_xiaomiRelease"}
)
public final class SocialBonus extends SocialLinkManager {
    @Nullable
    public ImgInfo imgInfo;
    @NotNull
    public ArrayList<ImgInfo> bonusList = new ArrayList();

    @Override
    @Nullable
    public Object checkPicOwned(int bonusId, @NotNull Continuation<? super Boolean> $completion) {
        if (bonusId == 0) {
            return
                    Boxing.boxBoolean(false);
        } else {
            List picList = (List) (new ArrayList(GreenDaoUtils.queryBonus(bonusId)));
            return Boxing.boxBoolean(picList.isEmpty() ^ true);
        }
    }

    public final void insertPicToBonusDb() {
        boolean isEmpty;
        if (this.bonusList != null && !this.bonusList.isEmpty()) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }

        if (!isEmpty) {
            GreenDaoUtils.insertUpdateTemplate((List) this.bonusList);
            EventBus.getDefault().post(new MessageEvent(1004, this.bonusList));
        }

    }

    @Override
    @Nullable
    public Object querySocialBonus(@NotNull Context context, int bonusId, @NotNull Continuation<? super Unit> $completion) {
        if (bonusId == 0) {
            return Unit.INSTANCE;
        } else {
            Api.getApiService().getFeatureData(NetUrlConfig.bonusData).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Observer<FeatureBean>) (new Observer<FeatureBean>() {
                @Override
                public void onSubscribe(@NotNull Disposable d) {
                    Intrinsics.checkNotNullParameter(d, "d");
                }

                @Override
                public void onComplete() {
                    LogUtils.Loge("CJY==bonus", "onComplete");
                }

                @Override
                public void onError(@NotNull Throwable e) {
                    Intrinsics.checkNotNullParameter(e, "e");
                    LogUtils.Loge("CJY==bonus", "onError==" + e.getMessage());
                }

                @Override
                public void onNext(@NotNull FeatureBean t) {
                    Intrinsics.checkNotNullParameter(t, "t");
                    List<ImgInfo> listData = t.listData;
                    Intrinsics.checkNotNullExpressionValue(listData, "listData");
                    if (!listData.isEmpty()) {
                        int i = 0;
                        Iterator<ImgInfo> iterator = listData.iterator();

                        while (iterator.hasNext()) {
                            ImgInfo info = iterator.next();
                            if (bonusId == info.bonusId) {
                                SocialBonus.this.bonusList.add(info);
                                ++i;
                                info.setTypeId("type_100");
                                info.setCategoryId(Utils.getCategoryIdByTypeId("type_100"));
                                info.setCategoryName(Utils.getString(R.string.type_100));
                                info.setTypeName(Utils.getString(R.string.type_100));
                                info.setIsOffline(1);
                                Intrinsics.checkNotNullExpressionValue(info, "it");
                                if (info.getCategory() != null) {
                                    CategoryBean category = info.getCategory();
                                    Intrinsics.checkNotNullExpressionValue(category, "it.category");
                                    category.setId(Utils.getCategoryIdByTypeId("type_100"));
                                    category = info.getCategory();
                                    Intrinsics.checkNotNullExpressionValue(category, "it.category");
                                    category.setName(Utils.getString(R.string.type_100));
                                } else {
                                    info.setCategory(new CategoryBean(Utils.getCategoryIdByTypeId("type_100"), Utils.getString(R.string.type_100)));
                                }

                                String name = info.name;
                                Intrinsics.checkNotNullExpressionValue(name, "it.name");
                                if (StringsKt.startsWith(name, "t", false)) {
                                    info.setTemplateType("2");
                                } else {
                                    info.setTemplateType("1");
                                }

                                if (SocialBonus.this.imgInfo == null) {
                                    SocialBonus.this.imgInfo = info;
                                }
                            }
                        }

                        ImgInfo imgInfo = SocialBonus.this.imgInfo;
                        if (imgInfo != null) {
                            SocialLinkBasePop socialLinkBasePop = SocialBonus.this.getSocialLinkBasePop();
                            if (socialLinkBasePop != null && socialLinkBasePop instanceof SocialAcquireWindow) {
                                RequestBuilder<Drawable> builder = Glide.with(context).load(imgInfo.thumbnailUrl);
                                SocialAcquireWindow window = (SocialAcquireWindow) socialLinkBasePop;
                                builder.into(window.getPicIv());
                                window.getPicNumTv().setText(String.valueOf(i));
                            }
                        }

                        SocialBonus.this.insertPicToBonusDb();
                    }
                }
            }));
            return Unit.INSTANCE;
        }
    }

    public SocialBonus(@Nullable OnAcquireClickListener onAcquireClickListener, @Nullable OnAcquireWindowPicLoading onAcquireWindowPicLoading) {
        super(onAcquireClickListener, onAcquireWindowPicLoading);
    }
}
