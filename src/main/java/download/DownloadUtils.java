/*
 * Fetches data from the app server through ApiService and writes it into the local template
 * database. Each public method calls onStart on the calling thread, runs the requests and database
 * writes on the io scheduler, and reports onSuccess or onFailure on the main thread. data unwraps
 * every response and turns a non-success one into an error, so any server, network or parsing
 * failure ends in onFailure. The full download and the patch both store through store, while the
 * newbie pass inserts and updates templates itself.
 */
package download;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.database.BaseResponse;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ServerBean;
import com.obtetro.coloringbynumber.net.ApiService;
import com.obtetro.coloringbynumber.repository.ServerDataManger;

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

    /**
     * Fixed identification values sent with the init and patch requests.
     */
    private static final String PLATFORM = "Android";
    private static final String BUNDLE_ID = "com.calvofen.by.number.paint.ly.pixel.art.cn";
    private static final String VERSION = "2.4.4";
    private static final String APP_ID = "paintly";

    /**
     * Downloads the whole data set (a gzipped BaseResponse of ServerBean) and stores it with its
     * timestamp.
     */
    public static void fetchLatestTimestamp(LoadCallback l, String country) {
        // Runs synchronously before any network work, on whichever thread calls this method.
        l.onStart();
        ApiService service = ApiClient.getApiService();
        // Two requests: the init call returns a resource URL, and flatMap then downloads that
        // file.
        service.getInitData(ApiConstants.DATA_INIT, country, PLATFORM, BUNDLE_ID, VERSION, APP_ID)
                .flatMap(response -> service.downloadFileFromNet(data(response).getResourceUrl()))
                .map(body -> {
                    // The file is gzip-compressed JSON; try-with-resources closes the reader, and
                    // with it the body stream, even when parsing throws.
                    try (Reader reader = new InputStreamReader(new GZIPInputStream(body.byteStream()), "UTF-8")) {
                        BaseResponse<ServerBean> response = new Gson().fromJson(reader,
                                new TypeToken<BaseResponse<ServerBean>>() {
                                }.getType());
                        // data throws when the parsed file lacks a success code, which ends the
                        // chain in onFailure.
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
                    // While the first-init flag is set, success is reported even if nothing
                    // changed; the flag is then cleared, so later runs report only modified data.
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
                    // Reversed in place, and this same reversed list is what the chain emits.
                    Collections.reverse(list);
                    // One timestamp for the whole batch, formatted in the device's locale.
                    String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis());
                    boolean newUser = GameConfigSpf.isNewUserForNewPicInterface();
                    for (ImgInfo info : list) {
                        ImgInfo local = GreenDaoUtils.queryTemplate(info.getName());
                        // An existing template is updated on its stored row so its local state is
                        // kept; otherwise the server's object is inserted as a new row.
                        ImgInfo target = local != null ? local : info;
                        target.setSaleType(SaleType.FREE);
                        target.setTypeId("type_0");
                        target.setWeight(info.getSequence());
                        // Only new templates, or every one while the new-user flag is set, get the
                        // current time as active time and the newness check.
                        if (local == null || newUser) {
                            target.setActiveTime(now);
                            ServerDataManger.checkImgIsNew(target);
                        }
                        if (local == null) {
                            target.setIsNewbiePic(true);
                            GreenDaoUtils.insertTemplate(target);
                        } else {
                            GreenDaoUtils.updateTemplate(target);
                        }
                    }
                    // Cleared only after the loop finishes; if a database call throws first, the
                    // flag stays set for the next attempt.
                    GameConfigSpf.setNewUserForNewPicInterface(false);
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // Set only when the whole batch was stored; a failure leaves the flag
                    // unchanged.
                    GameConfigSpf.setInitNewBiePic(true);
                    l.onSuccess();
                }, e -> l.onFailure());
    }

    private static <T> T data(BaseResponse<T> response) throws Exception {
        // All three conditions must hold: a response, code "6000" and non-null data. For example,
        // code "6000" with null data still throws, and the server's msg becomes the message.
        if (response != null && "6000".equals(response.code) && response.data != null) {
            return response.data;
        }
        throw new Exception(response == null ? "empty response" : response.msg);
    }

    /**
     * Stores the data through the template, language, relation and category repositories.
     */
    private static ServerBean store(ServerBean data) {
        ServerDataManger.insertData(data);
        return data;
    }
}
