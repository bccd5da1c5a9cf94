package download;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.database.BaseResponse;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ServerBean;
import com.obtetro.coloringbynumber.database.ServerCategory;
import com.obtetro.coloringbynumber.database.ServerLanguage;
import com.obtetro.coloringbynumber.database.ServerRelation;
import com.obtetro.coloringbynumber.net.ApiService;

import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import api.ApiClient;
import api.ApiConstants;
import app.home.LoadCallback;
import app.prefs.GameConfigSpf;
import constant.SaleType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Fills the template database from the app server: the whole data set on the first start, then
 * the changes since the saved timestamp, and the newbie pictures once. Results reach the callback
 * on the main thread.
 */
public class DownloadUtils {

    private static final String PLATFORM = "Android";
    private static final String BUNDLE_ID = "com.calvofen.by.number.paint.ly.pixel.art.cn";
    private static final String VERSION = "2.4.4";
    private static final String APP_ID = "paintly";

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Downloads the whole data set (a gzipped BaseResponse of ServerBean) and stores it with its
     * timestamp.
     */
    public static void fetchLatestTimestamp(LoadCallback l, String country) {
        l.onStart();
        ApiService service = ApiClient.getApiService();
        service.getInitData(ApiConstants.DATA_INIT, country, PLATFORM, BUNDLE_ID, VERSION, APP_ID)
                .flatMap(response -> service.downloadFileFromNet(data(response).getResourceUrl()))
                .map(body -> {
                    try (Reader reader = new InputStreamReader(new GZIPInputStream(body.byteStream()), "UTF-8")) {
                        BaseResponse<ServerBean> response = new Gson().fromJson(reader,
                                new TypeToken<BaseResponse<ServerBean>>() {
                                }.getType());
                        return store(data(response));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> l.onSuccess(), e -> l.onFailure());
    }

    /**
     * Stores the changes since latestTimestamp. Success is reported on the first run and whenever
     * the data changed.
     */
    public static void downloadData(LoadCallback l, String country, long latestTimestamp) {
        l.onStart();
        ApiClient.getApiService()
                .getPatchData(ApiConstants.DATA_PATCH, country, latestTimestamp, PLATFORM, BUNDLE_ID, VERSION, APP_ID)
                .map(response -> store(data(response)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (GameConfigSpf.isFirstInitServerRes()) {
                        GameConfigSpf.setFirstInitServerRes(false);
                        l.onSuccess();
                    } else if (data.checkDataModified()) {
                        l.onSuccess();
                    }
                }, e -> l.onFailure());
    }

    /**
     * Stores the newbie pictures as free home templates, newest first.
     */
    public static void downloadNewbiePics(LoadCallback l, String timeZone, String country) {
        l.onStart();
        ApiClient.getApiService()
                .getNewUpdateGroupData(ApiConstants.NEWBIE_PICS, 0, 0, timeZone, country)
                .map(response -> {
                    List<ImgInfo> list = data(response);
                    Collections.reverse(list);
                    String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis());
                    boolean newUser = GameConfigSpf.isNewUserForNewPicInterface();
                    for (ImgInfo info : list) {
                        ImgInfo local = GreenDaoUtils.queryTemplate(info.getName());
                        ImgInfo target = local != null ? local : info;
                        target.setSaleType(SaleType.FREE);
                        target.setTypeId("type_0");
                        target.setWeight(info.getSequence());
                        if (local == null || newUser) {
                            target.setActiveTime(now);
                            markNew(target);
                        }
                        if (local == null) {
                            target.setIsNewbiePic(true);
                            GreenDaoUtils.insertTemplate(target);
                        } else {
                            GreenDaoUtils.updateTemplate(target);
                        }
                    }
                    GameConfigSpf.setNewUserForNewPicInterface(false);
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    GameConfigSpf.setInitNewBiePic(true);
                    l.onSuccess();
                }, e -> l.onFailure());
    }

    private static <T> T data(BaseResponse<T> response) throws Exception {
        if (response != null && "6000".equals(response.code) && response.data != null) {
            return response.data;
        }
        throw new Exception(response == null ? "empty response" : response.msg);
    }

    /**
     * Handles 1 and 2 add or change a row, 3 removes it; on the first run everything is added.
     */
    private static ServerBean store(ServerBean data) {
        boolean first = GameConfigSpf.getLatestTimestamp() == 0;
        if (data.getTemplate() != null) {
            for (ImgInfo info : data.getTemplate()) {
                storeTemplate(info, first);
            }
        }
        if (data.getCategory() != null) {
            for (ServerCategory category : data.getCategory()) {
                if (first || category.getHandle() != 3) {
                    GreenDaoUtils.insertCategory(category);
                } else {
                    GreenDaoUtils.deleteCategory(category);
                }
            }
        }
        if (data.getLanguage() != null) {
            for (ServerLanguage language : data.getLanguage()) {
                if (first || language.getHandle() != 3) {
                    GreenDaoUtils.insertLanguage(language);
                } else {
                    GreenDaoUtils.deleteLanguage(language);
                }
            }
        }
        if (data.getRelation() != null) {
            for (ServerRelation relation : data.getRelation()) {
                if (first || relation.getHandle() != 3) {
                    GreenDaoUtils.insertRelation(relation);
                } else {
                    GreenDaoUtils.deleteRelation(relation);
                }
            }
        }
        GameConfigSpf.setLatestTimestamp(data.getLatestTimestamp());
        return data;
    }

    private static void storeTemplate(ImgInfo info, boolean first) {
        ImgInfo local = GreenDaoUtils.queryTemplate(info.getName());
        if (local == null) {
            if (first || info.getHandle() == 1) {
                markNew(info);
                info.setTypeId("type_0");
                GreenDaoUtils.insertTemplate(info);
            }
        } else if (first) {
            local.setId(info.getId());
            local.setWeight(info.getWeight());
            local.setTypeId("type_0");
            GreenDaoUtils.updateTemplate(local);
        } else if (info.getHandle() == 1) {
            local.setWeight(info.getSequence());
            local.setTypeId("type_0");
            GreenDaoUtils.updateTemplate(local);
        } else if (info.getHandle() == 2) {
            local.setActiveTime(info.getActiveTime());
            local.setWeight(info.getWeight());
            local.setContentUrl(info.getContentUrl());
            local.setThumbnailUrl(info.getThumbnailUrl());
            if (local.getPaintProgress() == 0) {
                local.setSaleType(info.getSaleType());
            }
            GreenDaoUtils.updateTemplate(local);
        } else if (info.getHandle() == 3) {
            GreenDaoUtils.deleteTemplate(local);
        }
    }

    /**
     * A picture whose active day began within the last 24 hours counts as new.
     */
    private static void markNew(ImgInfo imgInfo) {
        String activeTime = imgInfo.getActiveTime();
        if (activeTime == null || activeTime.length() < 10) {
            return;
        }
        try {
            long day;
            synchronized (DAY) {
                day = DAY.parse(activeTime.substring(0, 10)).getTime();
            }
            imgInfo.setIsNew(day >= System.currentTimeMillis() - 24 * 60 * 60 * 1000 ? 1 : 0);
        } catch (Exception ignored) {
        }
    }
}
