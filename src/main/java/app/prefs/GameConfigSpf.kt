/*
 * Keeps game settings and promotion flags in a named preferences store, using delegated properties
 * from SPFDelegate. Each property is backed by a private typed delegate that holds its default
 * value, and most of them carry @JvmStatic so Java callers can reach them as static accessors. The
 * background choice is saved as a resource name and turned back into a drawable id by
 * getResIdByName. applyStoryPromotionConfig copies a server config into the story fields in one
 * pass, and isThemeEnabled then reads the stored switch and theme list from those fields.
 */
package app.prefs

import com.calvofen.by.number.paint.ly.pixel.art.cn.R
import com.obtetro.coloringbynumber.database.StoryPromotionConfig
import com.obtetro.coloringbynumber.logIn.SPFDelegate
import java.util.Random

/**
 * 游戏配置SharedPreferences
 * 管理游戏相关的配置信息、临时状标志位等
 */
object GameConfigSpf : SPFDelegate() {
    
    override fun getPreferencesFileName(): String = "game_config_spf"
    
    // ====== 图片相关配置 ======
    // 隐藏已完成图片
    private val hideFinishPicDelegate = booleanPreference(false)
    @JvmStatic
    var hideFinishPic by hideFinishPicDelegate
    
    // 空白区域背景图片资源id
    private val blockBgResDelegate = intPreference(R.drawable.grayblock)
    @Deprecated("更新版本后,id值会变", ReplaceWith("blockResName"))
    var blockBgRes by blockBgResDelegate
    
    // 更新版本后,id值会变,id对资源名
    private val blockResNameDelegate = stringPreference("grayblock")
    @JvmStatic
    var blockResName by blockResNameDelegate
    
    /**
     * 按资源名取背景资源id（资源id在版本更新后会变）
     */
    @JvmStatic
    fun getResIdByName(resName: String?): Int {
        // Names are matched exactly and are case-sensitive. Null, "grayblock" and any unlisted
        // name all land in the else branch, so getResIdByName("red") or getResIdByName(null)
        // returns R.drawable.grayblock.
        return when (resName) {
            "blue" -> R.drawable.blue
            "purple" -> R.drawable.purple
            "gray" -> R.drawable.gray
            "pink" -> R.drawable.pink
            "green" -> R.drawable.green
            else -> R.drawable.grayblock
        }
    }
    
    // 首次初始化空白区域背景图片资源标志位
    private val firstInitBlocBgkResDelegate = booleanPreference(true)
    @JvmStatic
    var firstInitBlocBgkRes by firstInitBlocBgkResDelegate
    
    // 长按颜色索引变换
    private val longPressColorChangeDelegate = booleanPreference(true)
    @JvmStatic
    var longPressColorChange by longPressColorChangeDelegate
    
    // 选年龄后的index
    private val ageIndexDelegate = intPreference(-1)
    @JvmStatic
    var ageIndex by ageIndexDelegate
    
    // 长按选择颜色的index
    private val longPressSelColorIndexDelegate = intPreference()
    @JvmStatic
    var longPressSelColorIndex by longPressSelColorIndexDelegate
    
    // 长按的toast颜色数
    private val showLongPressToastColorNumDelegate = intPreference(5)
    @JvmStatic
    var showLongPressToastColorNum by showLongPressToastColorNumDelegate
    
    // DYOm 下载时间
    private val downLoadDYOmTimeDelegate = intPreference(480)
    @JvmStatic
    var downLoadDYOmTime by downLoadDYOmTimeDelegate
    
    // 安装时间
    private val installMillisDelegate = longPreference()
    @JvmStatic
    var installMillis by installMillisDelegate
    
    // 是否展示过加入我们弹窗
    private val hasShowJoinUsWindowDelegate = booleanPreference()
    @JvmStatic
    var hasShowJoinUsWindow by hasShowJoinUsWindowDelegate
    
    // 加入我们礼包状态
    private val joinUsGiftOwnedDelegate = intPreference()
    @JvmStatic
    var joinUsGiftOwned by joinUsGiftOwnedDelegate
    
    // 是否显示奖励页
    private val showBonusFragmentDelegate = booleanPreference()
    @JvmStatic
    var showBonusFragment by showBonusFragmentDelegate
    
    // 提示语
    private val tipsDelegate = stringPreference()
    @JvmStatic
    var tips by tipsDelegate
    
    /**
     * 从提示语中随机选一句，分隔符 "^"。
     * 提示语为 null 或空时返回默认文案。
     */
    @JvmStatic
    @JvmOverloads
    fun pickTipOrDefault(
        default: String = "一时涂色一时爽，一直涂色一直爽"
    ): String {
        // Reading tips once into a local means the empty check and the split both work on the same
        // stored value.
        val raw = tips
        if (raw.isNullOrEmpty()) return default
        // A string with no "^" is returned whole. With separators, "a^b^c" splits into three
        // entries and a fresh Random picks one index from 0 to 2. A trailing separator, as in
        // "a^", adds an empty entry that can also be picked.
        return if (raw.contains("^")) {
            val tipsArray = raw.split("^")
            tipsArray[Random().nextInt(tipsArray.size)]
        } else {
            raw
        }
    }
    
    // ====== 故事推广配置 ======
    // 编辑页悬浮图标开关
    private val storyEditFloatIconEnabledDelegate = booleanPreference()
    @JvmStatic
    var storyEditFloatIconEnabled by storyEditFloatIconEnabledDelegate
    
    // 故事下载链接
    private val storyEditFloatIconDownLoadUrlDelegate = stringPreference()
    @JvmStatic
    var storyEditFloatIconDownLoadUrl by storyEditFloatIconDownLoadUrlDelegate
    
    // 悬浮图标展示的主题id（逗号分隔）
    private val storyEditFloatIconLocationDelegate = stringPreference()
    @JvmStatic
    var storyEditFloatIconLocation by storyEditFloatIconLocationDelegate
    
    // 编辑页悬浮图标图片链接
    private val storyEditFloatIconUrlDelegate = stringPreference()
    @JvmStatic
    var storyEditFloatIconUrl by storyEditFloatIconUrlDelegate
    
    // 首页弹窗图地址
    private val storyHomePopImgDelegate = stringPreference()
    @JvmStatic
    var storyHomePopImg by storyHomePopImgDelegate
    
    // 首页弹窗开关
    private val storyHomePopEnabledDelegate = booleanPreference()
    @JvmStatic
    var storyHomePopEnabled by storyHomePopEnabledDelegate
    
    // 首页弹窗下载链接
    private val storyHomePopDownLoadUrlDelegate = stringPreference()
    @JvmStatic
    var storyHomePopDownLoadUrl by storyHomePopDownLoadUrlDelegate
    
    // 故事页链接
    private val storyHomeStoryUrlDelegate = stringPreference()
    @JvmStatic
    var storyHomeStoryUrl by storyHomeStoryUrlDelegate
    
    // 是否显示故事绘画提示
    private val showStoryPaintToastDelegate = booleanPreference(true)
    @JvmStatic
    var showStoryPaintToast by showStoryPaintToastDelegate
    
    // 最新时间戳
    private val latestTimestampDelegate = longPreference()
    @JvmStatic
    var latestTimestamp by latestTimestampDelegate
    
    // 是否首次初始化服务器资源
    private val isFirstInitServerResDelegate = booleanPreference(true)
    @JvmStatic
    var isFirstInitServerRes by isFirstInitServerResDelegate
    
    // 是否已初始化本地数据
    private val isInitLocalDataDelegate = booleanPreference()
    @JvmStatic
    var isInitLocalData by isInitLocalDataDelegate
    
    // 是否已初始化新手图
    private val isInitNewBiePicDelegate = booleanPreference()
    @JvmStatic
    var isInitNewBiePic by isInitNewBiePicDelegate
    
    // 是否为新图接口的新用户
    private val isNewUserForNewPicInterfaceDelegate = booleanPreference(false)
    @JvmStatic
    var isNewUserForNewPicInterface by isNewUserForNewPicInterfaceDelegate
    
    /**
     * 应用故事运营配置到本地
     */
    @JvmStatic
    fun applyStoryPromotionConfig(config: StoryPromotionConfig?) {
        // A null config returns without writing anything. A non-null config overwrites all eight
        // story fields from its values in one pass.
        config?.let {
            storyEditFloatIconDownLoadUrl = it.download_url
            storyEditFloatIconEnabled = it.float_icon_enabled
            storyEditFloatIconLocation = it.float_icon_location
            storyEditFloatIconUrl = it.float_icon_img
            storyHomePopImg = it.home_popup_img
            storyHomePopEnabled = it.home_popup_enabled
            storyHomePopDownLoadUrl = it.home_popup_download_url
            storyHomeStoryUrl = it.story_url
        }
    }
    
    /**
     * 检查指定主题是否展示编辑页悬浮图标
     */
    @JvmStatic
    fun isThemeEnabled(themeId: String): Boolean {
        // The switch is checked first, so a stored location list has no effect while the icon is
        // turned off.
        if (!storyEditFloatIconEnabled) return false
        
        val location = storyEditFloatIconLocation
        if (location.isNullOrEmpty()) return false
        
        // This exact match ignores case and covers a single-id location, so themeId "12" matches
        // location "12".
        if (themeId.equals(location, ignoreCase = true)) return true
        
        // For a list such as "3,12,7", the theme matches if any entry equals themeId, ignoring
        // case. Entries are not trimmed, so "3, 12" does not match "12". A location with no comma
        // that missed the exact check returns false.
        if (location.contains(",")) {
            return location.split(",").any { it.equals(themeId, ignoreCase = true) }
        }
        return false
    }
}
