/*
 * Holds the app's persisted game settings as one object, with every property delegated to
 * SPFDelegate's typed helpers under the preferences name this object supplies, and each default
 * given in parentheses. initStoryConfig copies a server StoryPromotionConfig into the story
 * fields, which isShowStoryEditFloatIcon then reads to decide whether to show the float icon.
 * getTip picks a line from the stored tips, and getResIdByName turns a stored background name back
 * into a drawable id.
 */
package com.obtetro.coloringbynumber.tools

import com.calvofen.by.number.paint.ly.pixel.art.cn.R
import com.obtetro.coloringbynumber.database.StoryPromotionConfig
import com.obtetro.coloringbynumber.logIn.SPFDelegate
import java.util.Random

object GameConfig : SPFDelegate() {

    @JvmStatic
    var hideFinishPic by boolean(false)

    @Deprecated("更新版本后,id值会变", ReplaceWith("blockResName"))
    var blockBgRes by int(R.drawable.grayblock)

    // 当前用到的背景图的名称
    @JvmStatic
    var blockResName by string("grayblock")

    // 第一次进入放大图是初始化背景图
    @JvmStatic
    var firstInitBlocBgkRes by boolean(true)

    @JvmStatic
    var longPressColorChange by boolean(true) // 长按颜色处理

    // 随机取一条配置的提示文案，多条之间以 ^ 分隔；未配置时返回 default
    @JvmStatic
    @JvmOverloads
    fun getTip(default: String = "一时涂色一时爽，一直涂色一直爽"): String {
        var result: String = default
        // Reading the delegated property once into a local keeps the null check, the contains test
        // and the split working on one value, and lets the compiler smart-cast it to non-null.
        val tips = tips
        if (!tips.isNullOrEmpty()) {
            if (tips.contains("^")) {
                val list = tips.split("^")
                // A value such as "a^b^c" splits into three parts, and nextInt(3) picks index 0 to
                // 2; a trailing "^" yields an empty last part that can be returned.
                result = list[Random().nextInt(list.size)]
            } else {
                result = tips
            }
        }
        return result
    }

    // 年龄段索引
    @JvmStatic
    var ageIndex by int(-1)

    // 最近选中的颜色的索引
    @JvmStatic
    var longPressSelColorIndex by int()

    @JvmStatic
    var showLongPressToastColorNum by int(5)

    @JvmStatic
    var downLoadDYOmTime by int(480)

    // 用户安装APP时间
    @JvmStatic
    var installMillis by long()

    // 是否显示过加入我们弹窗
    @JvmStatic
    var hasShowJoinUsWindow: Boolean by boolean()

    // 加入我们领取的礼物
    @JvmStatic
    var joinUsGiftOwned by int()

    // 是否展示奖励的fragment
    @JvmStatic
    var showBonusFragment by boolean()

    // 配置文件随机提示文案
    @JvmStatic
    var tips by string()

    // 是否显示关注动态的浮窗
    @JvmStatic
    var storyEditFloatIconEnabled by boolean()

    // 下载动态的地址
    @JvmStatic
    var storyEditFloatIconDownLoadUrl by string()

    // 关注动态浮窗在哪些页面显示
    @JvmStatic
    var storyEditFloatIconLocation by string()

    // 关注动态浮窗图片
    @JvmStatic
    var storyEditFloatIconUrl by string()

    // 首页动态弹窗图片
    @JvmStatic
    var storyHomePopImg by string()

    // 是否显示首页动态弹窗
    @JvmStatic
    var storyHomePopEnabled by boolean()

    // 首页动态弹窗点击下载动态的地址
    @JvmStatic
    var storyHomePopDownLoadUrl by string()

    @JvmStatic
    var storyHomeStoryUrl by string()

    // 是否显示首页提示动态框
    @JvmStatic
    var showStoryPaintToast by boolean(true)

    // 新类目最新数据的时间戳
    @JvmStatic
    var latestTimestamp by long()

    // 新类目第一次初始化服务器资源
    @JvmStatic
    var isFirstInitServerRes by boolean(true)

    // 是否初始化过本地数据
    @JvmStatic
    var isInitLocalData by boolean()

    // 是否初始化过newBiePic
    @JvmStatic
    var isInitNewBiePic by boolean()

    // 是否是新用户
    @JvmStatic
    var isNewUserForNewPicInterface by boolean(false)

    override fun getSharedPreferencesName(): String {
        return "game_config_spf"
    }

    /**
     * Storing a name and resolving it here yields an id that is valid in the running build, unlike
     * the raw id kept by blockBgRes.
     */
    @JvmStatic
    fun getResIdByName(name: String?): Int {
        // A null or unrecognised name falls through to grayblock, which matches the default of
        // blockResName.
        return when (name) {
            "blue" -> R.drawable.blue
            "pink" -> R.drawable.pink
            "green" -> R.drawable.green
            "purple" -> R.drawable.purple
            "gray" -> R.drawable.gray
            "grayblock" -> R.drawable.grayblock
            else -> R.drawable.grayblock
        }
    }

    // 初始化动态配置
    @JvmStatic
    fun initStoryConfig(storyPromotionConfig: StoryPromotionConfig?) {
        // A null config leaves every stored value as it was; a non-null one overwrites all eight
        // story fields, empty ones included.
        storyPromotionConfig?.let {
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

    @JvmStatic
    fun isShowStoryEditFloatIcon(themeId: String): Boolean {
        // The enabled flag and a non-empty location are both required before any themeId can
        // match.
        if (!storyEditFloatIconEnabled) return false // 总开关
        if (storyEditFloatIconLocation.isNullOrEmpty()) return false

        // The comparison ignores case, so a location of "Animal" matches themeId "animal".
        if (themeId.equals(storyEditFloatIconLocation, true)) { // 单一themeId
            return true
        } else
            if (storyEditFloatIconLocation!!.contains(",")) { // 多个themeId
                for (item in storyEditFloatIconLocation!!.split(",")) {
                    if (themeId.equals(item, true)) {
                        return true
                    }
                }
            }

        return false
    }
}
