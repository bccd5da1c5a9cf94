/*
 * Keeps the app's SQLite database behind static methods: init builds one SQLiteOpenHelper, and
 * every method gets the writable database from it and reads or writes beans through one DbTable
 * per table. Writes use replace, so an equal id or unique column overwrites the stored row. The
 * batch writes of templates and works each run in one transaction. The tools and counters beans
 * each live in row 1 and are cached after the first query, so callers change the shared object and
 * then call the matching update method to save it.
 */
package com.obtetro.coloringbynumber.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's database: templates, the user's works and saved themes, the server's categories, and
 * the two one-row beans (tools, counters) that are read once and kept in memory until
 * updateAppInfoBean / updateUserPropertyBean write them back.
 */
public class GreenDaoUtils {

    private static final String DB_NAME = "paint_by_number.db";
    /**
     * onCreate runs only for a new file, so a new bean field reaches an existing database only
     * through a raised DB_VERSION and onUpgrade.
     */
    private static final int DB_VERSION = 1;

    /**
     * No unique column: several rows may share a name, and lookups by name take the first one.
     */
    private static final DbTable<ImgInfo> IMG_INFO = new DbTable<>("IMG_INFO", ImgInfo.class, null);
    /**
     * Saving a work whose id is null but whose svgFileName is already stored deletes the old row
     * and adds one with a new row id.
     */
    private static final DbTable<UserWork> USER_WORK = new DbTable<>("USER_WORK", UserWork.class, "svgFileName");
    private static final DbTable<UserWorkThemeBean> USER_WORK_THEME = new DbTable<>("USER_WORK_THEME_BEAN", UserWorkThemeBean.class, "themeUrl");
    private static final DbTable<UserPropertyBean> USER_PROPERTY = new DbTable<>("USER_PROPERTY_BEAN", UserPropertyBean.class, null);
    private static final DbTable<PainByNumberInfoBean> APP_INFO = new DbTable<>("PAIN_BY_NUMBER_INFO_BEAN", PainByNumberInfoBean.class, null);
    private static final DbTable<CalendarThemeBean> CALENDAR_THEME = new DbTable<>("CALENDAR_THEME_BEAN", CalendarThemeBean.class, null);
    private static final DbTable<ServerCategory> CATEGORY = new DbTable<>("SERVER_CATEGORY", ServerCategory.class, null);
    private static final DbTable<ServerLanguage> LANGUAGE = new DbTable<>("SERVER_LANGUAGE", ServerLanguage.class, null);
    private static final DbTable<ServerRelation> RELATION = new DbTable<>("SERVER_RELATION", ServerRelation.class, null);
    private static final DbTable<StashPic> STASH_PIC = new DbTable<>("STASH_PIC", StashPic.class, "picName");

    private static final String TYPE_BONUS = "type_bonus";

    /**
     * Set by init; every other method reaches the database through it, so init must run first.
     */
    private static SQLiteOpenHelper helper;
    private static Context appContext;
    private static boolean existed;
    /**
     * The cached one-row beans; null until first queried, and reset by init.
     */
    private static PainByNumberInfoBean appInfoBean;
    private static UserPropertyBean userPropertyBean;

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // once per Application: a new one (a new process, or a new test) opens its own database
        if (helper != null && appContext == app) {
            return;
        }
        appContext = app;
        // Cleared so the beans are read again from the database of the new context.
        appInfoBean = null;
        userPropertyBean = null;
        // Must run before the first db() call, which creates the file and would make this always
        // true.
        existed = app.getDatabasePath(DB_NAME).exists();
        helper = new SQLiteOpenHelper(app, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created only here, on the first open of a new file.
                for (DbTable<?> t : Arrays.asList(IMG_INFO, USER_WORK, USER_WORK_THEME, USER_PROPERTY, APP_INFO,
                        CALENDAR_THEME, CATEGORY, LANGUAGE, RELATION, STASH_PIC)) {
                    db.execSQL(t.createSql());
                }
                // Speeds up the many lookups of templates by name.
                db.execSQL("CREATE INDEX IMG_INFO_NAME ON IMG_INFO (name)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Whether the database was there before this start (the app was used before). */
    public static boolean checkExist() {
        return existed;
    }

    private static SQLiteDatabase db() {
        // The first call opens the file, creating it and running onCreate if needed; later calls
        // return the open database.
        return helper.getWritableDatabase();
    }

    private static String[] args(Object... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Turns each value into text for binding, e.g. args(7L, "type_theme") gives {"7",
            // "type_theme"}; a null becomes the text "null", not SQL NULL.
            a[i] = String.valueOf(values[i]);
        }
        return a;
    }

    private static String page(int offset, int limit) {
        // SQLite's "offset,limit" form: page(40, 20) skips 40 rows and returns the next 20.
        return offset + "," + limit;
    }

    /** "?, ?, ..." for a NOT IN / IN list of n values. */
    private static String marks(int n) {
        // marks(3) gives "?, ?, ?"; marks(0) gives an empty string, which callers avoid by
        // dropping the clause.
        return n == 0 ? "" : "?" + ", ?".repeat(n - 1);
    }

    // ---- templates (IMG_INFO)

    public static void insertTemplate(ImgInfo imgInfo) {
        // A full overwrite: a stored row with the same id loses its painting state.
        IMG_INFO.replace(db(), imgInfo);
    }

    public static void insertTemplate(List<ImgInfo> list) {
        // Overwrites stored rows whole.
        insertTemplate(list, true);
    }

    /** With replace false, templates already stored (same id) are left as they are. */
    public static void insertTemplate(List<ImgInfo> list, boolean replace) {
        if (list == null || list.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        // One transaction for the list: all rows commit together, or none if one write throws.
        db.beginTransaction();
        try {
            for (ImgInfo imgInfo : list) {
                if (replace) {
                    IMG_INFO.replace(db, imgInfo);
                } else {
                    IMG_INFO.insertOrIgnore(db, imgInfo);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A stored template with the same id is left untouched; a new one gets its row id.
     */
    public static void insertTemplateOrNot(ImgInfo imgInfo) {
        IMG_INFO.insertOrIgnore(db(), imgInfo);
    }

    /**
     * Stores the server's templates of a theme or story; where a template is stored already, the
     * user's painting state (progress, finished, used subscription, share, vote) is kept.
     */
    public static void insertThemeToTemplate(List<ImgInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (ImgInfo imgInfo : list) {
                // Finds the stored row by id, or by name when the server gave no id.
                ImgInfo stored = imgInfo.id != null ? IMG_INFO.first(db, "id = ?", args(imgInfo.id))
                        : IMG_INFO.first(db, "name = ?", imgInfo.name);
                if (stored != null) {
                    // Taking over the stored id makes replace overwrite that row instead of adding
                    // a second template with the same name.
                    imgInfo.id = stored.id;
                    imgInfo.isPainted = stored.isPainted;
                    imgInfo.paintProgress = stored.paintProgress;
                    imgInfo.isSubscriptionUsed = stored.isSubscriptionUsed;
                    imgInfo.signature = stored.signature;
                    imgInfo.isShare = stored.isShare;
                    imgInfo.isSocialVoteLike = stored.isSocialVoteLike;
                }
                IMG_INFO.replace(db, imgInfo);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The social bonus pictures: stored like a theme's, keeping the painting state. */
    public static void insertUpdateTemplate(List<ImgInfo> list) {
        insertThemeToTemplate(list);
    }

    public static void insertBonusData(List<ImgInfo> list) {
        // Unlike insertUpdateTemplate, overwrites stored rows whole, painting state included.
        insertTemplate(list, true);
    }

    public static void updateTemplate(ImgInfo imgInfo) {
        // Writes every column; with a null id it adds a new row rather than changing one.
        IMG_INFO.replace(db(), imgInfo);
    }

    public static void deleteTemplate(ImgInfo imgInfo) {
        if (imgInfo.id != null) {
            IMG_INFO.delete(db(), imgInfo);
        } else {
            // Without an id, every template of that name is deleted.
            db().delete(IMG_INFO.name, "name = ?", args(imgInfo.name));
        }
    }

    public static List<ImgInfo> queryAllTemplate() {
        return IMG_INFO.query(db(), null, null, null, null);
    }

    public static ImgInfo queryTemplate(String name) {
        // A null name gives null without a query.
        return name == null ? null : IMG_INFO.first(db(), "name = ?", name);
    }

    public static ImgInfo queryTemplate(String name, String typeId) {
        return name == null ? null : IMG_INFO.first(db(), "name = ? AND typeId = ?", name, typeId);
    }

    public static ImgInfo queryTemplateById(long id) {
        return IMG_INFO.first(db(), "id = ?", args(id));
    }

    public static ImgInfo queryStoryTemplateById(long id) {
        // Story templates are those stored with typeId "type_theme".
        return IMG_INFO.first(db(), "id = ? AND typeId = ?", args(id, "type_theme"));
    }

    /** A theme's template, if it is active at the given time ("yyyy-MM-dd HH:mm:ss"). */
    public static ImgInfo queryThemeTemplateById(long id, String time) {
        // activeTime is compared as text, which orders like time because the format is fixed-width
        // with the largest unit first; a null or empty activeTime counts as always active.
        return IMG_INFO.first(db(), "id = ? AND (activeTime IS NULL OR activeTime = '' OR activeTime <= ?)", args(id, time));
    }

    public static List<ImgInfo> queryTemplateByTypeId(String typeId) {
        return IMG_INFO.query(db(), "typeId = ?", args(typeId), "weight DESC", null);
    }

    /** The templates of a topic, named by its type id or its theme id. */
    public static List<ImgInfo> queryHolidayTemplateList(String typeId, String themeId) {
        // A template matches by either id.
        return IMG_INFO.query(db(), "typeId = ? OR themeId = ?", args(typeId, themeId), "weight DESC", null);
    }

    /**
     * One page of the library: with isUpdateCategory, every server template ("type_0"); otherwise
     * those of the category id, by categoryId or the comma list categoriesStr. Newest first.
     */
    public static List<ImgInfo> queryServerImg(int offset, int limit, String category, boolean isUpdateCategory, boolean hideFinishPic) {
        // Only visible server templates, those with typeId "type_0".
        StringBuilder where = new StringBuilder("typeId = ? AND isHide = 0");
        List<String> a = new ArrayList<>();
        a.add("type_0");
        if (!isUpdateCategory) {
            where.append(" AND (categoryId = ? OR ',' || categoriesStr || ',' LIKE ?)");
            a.add(category);
            a.add("%," + category + ",%");
        }
        if (hideFinishPic) {
            where.append(" AND isPainted != 2");
        }
        // Highest weight first, then newest activeTime, then the page window.
        return IMG_INFO.query(db(), where.toString(), a.toArray(new String[0]),
                "weight DESC, activeTime DESC", page(offset, limit));
    }

    public static List<ImgInfo> queryHasProgressTemplateCalendarList(String typeId) {
        // Any template of the type with some progress, unordered.
        return IMG_INFO.query(db(), "typeId = ? AND paintProgress > 0", args(typeId), null, null);
    }

    /** Whether every stored picture of the story is finished. */
    public static boolean checkAllStoryPicFinish(String themeId) {
        long all = DatabaseUtils.queryNumEntries(db(), IMG_INFO.name, "themeId = ?", args(themeId));
        long finished = DatabaseUtils.queryNumEntries(db(), IMG_INFO.name, "themeId = ? AND isPainted = 2", args(themeId));
        // A story with no stored pictures is not finished: 3 finished of 3 gives true, 0 of 0
        // gives false.
        return all > 0 && all == finished;
    }

    public static int queryThemeFinishedTemplateSize(String themeId) {
        return (int) DatabaseUtils.queryNumEntries(db(), IMG_INFO.name, "themeId = ? AND isPainted = 2", args(themeId));
    }

    public static boolean isBonusExist(ImgInfo imgInfo) {
        // Matches by name within the bonus type only.
        return DatabaseUtils.queryNumEntries(db(), IMG_INFO.name, "name = ? AND typeId = ?", args(imgInfo.name, TYPE_BONUS)) > 0;
    }

    public static List<ImgInfo> queryAllBonusImg() {
        return IMG_INFO.query(db(), "typeId = ?", args(TYPE_BONUS), null, null);
    }

    public static List<ImgInfo> queryBonus(int bonusId) {
        return IMG_INFO.query(db(), "bonusId = ?", args(bonusId), null, null);
    }

    /** One page of the unlocked (not hidden) bonus pictures of a type, latest unlocked first. */
    public static List<ImgInfo> queryBonusImg(int offset, int limit, String typeId, boolean hideFinishPic) {
        String where = "typeId = ? AND isHide = 0" + (hideFinishPic ? " AND isPainted != 2" : "");
        // Latest updateTime first, with weight breaking ties.
        return IMG_INFO.query(db(), where, args(typeId), "updateTime DESC, weight DESC", page(offset, limit));
    }

    // ---- works (USER_WORK)

    public static void insertUserWork(UserWork userWork) {
        USER_WORK.replace(db(), userWork);
    }

    public static void deleteUserWork(UserWork userWork) {
        // Without an id, deletes by file name, which matches at most one row since svgFileName is
        // unique.
        if (userWork.id != null) {
            USER_WORK.delete(db(), userWork);
        } else {
            db().delete(USER_WORK.name, "svgFileName = ?", args(userWork.svgFileName));
        }
    }

    public static void updateProducts(List<UserWork> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        // One transaction, as for templates.
        db.beginTransaction();
        try {
            for (UserWork userWork : list) {
                USER_WORK.replace(db, userWork);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** One page of the shown works, finished (1) or not (0), latest painted first. */
    public static List<UserWork> queryUserWork(int offset, int limit, int isFinished) {
        // Hidden works never appear; pages follow paintTime, newest first.
        return USER_WORK.query(db(), "isFinished = ? AND isHide = 0", args(isFinished),
                "paintTime DESC", page(offset, limit));
    }

    public static int queryUserWorkCount(int isFinished) {
        // Counts with the same filter as queryUserWork, for its paging.
        return (int) DatabaseUtils.queryNumEntries(db(), USER_WORK.name,
                "isFinished = ? AND isHide = 0", args(isFinished));
    }

    public static UserWork queryUserWorkByName(String name) {
        return name == null ? null : USER_WORK.first(db(), "svgFileName = ?", name);
    }

    public static UserWork queryUserWorkByTemplateId(long templateId) {
        return USER_WORK.first(db(), "imgInfoId = ?", args(templateId));
    }

    public static UserWork queryProductByImgInfo(ImgInfo imgInfo) {
        // Looks the work up by the template's name, stored as the work's svgFileName.
        return imgInfo == null ? null : queryUserWorkByName(imgInfo.name);
    }

    public static ImgInfo queryImgInfoByProduct(UserWork userWork) {
        if (userWork == null) {
            return null;
        }
        // Prefers the template linked by imgInfoId; falls back to the template named like the file
        // when there is no link or no such row.
        ImgInfo imgInfo = userWork.imgInfoId != null ? queryTemplateById(userWork.imgInfoId) : null;
        return imgInfo != null ? imgInfo : queryTemplate(userWork.svgFileName);
    }

    /** The works still to be sent to the server. */
    public static List<UserWork> queryChangeProduct() {
        return USER_WORK.query(db(), "needSave = 1", null, null, null);
    }

    /** The works whose names are not in the server's list (all of them for an empty list). */
    public static List<UserWork> queryPushServerPicList(List<String> names) {
        // One placeholder per name: for two names the clause is svgFileName NOT IN (?, ?); the
        // list must not be null.
        return USER_WORK.query(db(), names.isEmpty() ? null : "svgFileName NOT IN (" + marks(names.size()) + ")",
                names.isEmpty() ? null : names.toArray(new String[0]), null, null);
    }

    // ---- saved themes (USER_WORK_THEME_BEAN)

    public static void insertUserWorkTheme(UserWorkThemeBean bean) {
        // themeUrl is unique, so a bean with a stored themeUrl replaces that row.
        USER_WORK_THEME.replace(db(), bean);
    }

    public static List<UserWorkThemeBean> queryUserWorkTheme() {
        return USER_WORK_THEME.query(db(), null, null, "time DESC", null);
    }

    public static List<UserWorkThemeBean> queryChangeTheme() {
        return USER_WORK_THEME.query(db(), "needSave = 1", null, null, null);
    }

    public static UserWorkThemeBean queryThemeBeanByFlag(String themeFlag) {
        return USER_WORK_THEME.first(db(), "themeFlag = ?", themeFlag);
    }

    /** The saved themes whose flags are not in the server's list (all of them for an empty list). */
    public static List<UserWorkThemeBean> queryPushServerThemeBean(List<String> flags) {
        // The same NOT IN pattern as queryPushServerPicList, by themeFlag.
        return USER_WORK_THEME.query(db(), flags.isEmpty() ? null : "themeFlag NOT IN (" + marks(flags.size()) + ")",
                flags.isEmpty() ? null : flags.toArray(new String[0]), null, null);
    }

    public static void updateThemeBean(List<UserWorkThemeBean> list) {
        if (list == null) {
            return;
        }
        // No transaction: each replace commits by itself, so a failure leaves the earlier beans
        // written.
        for (UserWorkThemeBean bean : list) {
            USER_WORK_THEME.replace(db(), bean);
        }
    }

    // ---- server works not painted here yet (STASH_PIC)

    public static void insertStashPic(List<StashPic> list) {
        // picName is unique, so a picture already stashed is replaced; the list must not be null.
        for (StashPic stashPic : list) {
            STASH_PIC.replace(db(), stashPic);
        }
    }

    public static List<StashPic> queryStashPic() {
        return STASH_PIC.query(db(), null, null, null, null);
    }

    // ---- the server's categories, languages and relations

    public static void insertCategory(ServerCategory... categories) {
        for (ServerCategory category : categories) {
            CATEGORY.replace(db(), category);
        }
    }

    public static void deleteCategory(ServerCategory category) {
        // Deletes by id only; a category without an id is left in place.
        CATEGORY.delete(db(), category);
    }

    public static List<ServerCategory> queryCategory() {
        return CATEGORY.query(db(), null, null, null, null);
    }

    public static void insertLanguage(ServerLanguage... languages) {
        for (ServerLanguage language : languages) {
            LANGUAGE.replace(db(), language);
        }
    }

    public static void deleteLanguage(ServerLanguage language) {
        LANGUAGE.delete(db(), language);
    }

    public static void insertRelation(ServerRelation... relations) {
        for (ServerRelation relation : relations) {
            RELATION.replace(db(), relation);
        }
    }

    public static void deleteRelation(ServerRelation relation) {
        RELATION.delete(db(), relation);
    }

    // ---- calendar

    /** Stores a month's look in place of the one stored for that month. */
    public static void insertCalendarTheme(CalendarThemeBean bean) {
        // Deletes every row of that month, then inserts; the two steps run as separate statements.
        db().delete(CALENDAR_THEME.name, "year = ? AND month = ?", args(bean.year, bean.month));
        CALENDAR_THEME.replace(db(), bean);
    }

    public static CalendarThemeBean queryCalendarTheme(String year, String month) {
        return CALENDAR_THEME.first(db(), "year = ? AND month = ?", year, month);
    }

    // ---- the one-row beans, read once and written back on update

    public static synchronized PainByNumberInfoBean queryAppInfoBean() {
        if (appInfoBean == null) {
            // The bean is kept in row 1.
            appInfoBean = APP_INFO.first(db(), "id = 1");
            if (appInfoBean == null) {
                appInfoBean = new PainByNumberInfoBean();
                appInfoBean.id = 1L;
                // Stores the default bean at once so the row exists for later updates.
                APP_INFO.replace(db(), appInfoBean);
            }
        }
        // Callers share and change this one object; changes reach the database only through
        // updateAppInfoBean.
        return appInfoBean;
    }

    public static synchronized void updateAppInfoBean() {
        // Writes the cached object back over row 1, loading it first if no query has run yet.
        APP_INFO.replace(db(), queryAppInfoBean());
    }

    public static synchronized UserPropertyBean queryUserPropertyBean() {
        if (userPropertyBean == null) {
            // The same row-1 cache as queryAppInfoBean, saved by updateUserPropertyBean.
            userPropertyBean = USER_PROPERTY.first(db(), "id = 1");
            if (userPropertyBean == null) {
                userPropertyBean = new UserPropertyBean();
                userPropertyBean.id = 1L;
                USER_PROPERTY.replace(db(), userPropertyBean);
            }
        }
        return userPropertyBean;
    }

    public static synchronized void updateUserPropertyBean() {
        // Writes the cached object back over row 1.
        USER_PROPERTY.replace(db(), queryUserPropertyBean());
    }
}
