/*
 * Stores community feature flags and a one-time experiment group in shared preferences through
 * delegated properties. initSocialConfig copies both switches from a server config and then
 * settles the user type. If resumeAllUser is 1, it forces every user to -1. Otherwise it assigns a
 * group only to users still at 0. Each assignment is also sent as an analytics user property with
 * the same value. A null entity leaves every stored value untouched.
 */
package com.obtetro.coloringbynumber.tools

import com.obtetro.coloringbynumber.database.SocialConfig
import com.obtetro.coloringbynumber.logIn.SPFDelegate
import java.util.Random

object SocialConfigSPF : SPFDelegate() {
    override fun getSharedPreferencesName() = "paint_social_spf"


    /**
     * 存储是否显示社区banner的标识
     */
    @JvmStatic
    var showSocialBanner: Boolean by boolean()

    /**
     * 存储是否显示分享按钮的标识
     */
    @JvmStatic
    var showShareBtn: Boolean by boolean()

    /**
     * 用户类型
     * -1: 留存用户
     * 0: 默认值,未被归类过
     * 1: 实验组
     */
    @JvmStatic
    var userCommunityType: Int by int()

    /**
     * banner 开关, share 开关 与  流量分配必须此同时设置好
     */
    @JvmStatic
    fun initSocialConfig(entity: SocialConfig?) {

        entity?.let {
            showSocialBanner = it.showSocialBanner
            showShareBtn = it.showShareBtn
            val trafficRatio = it.ratio
            val resumeUser = it.resumeAllUser

            // 所有用户恢复为留存用户 -1
            if (resumeUser == 1) {
                EventUtils.recordThinkDataUserProperty(
                    Utils.getApp(),
                    "communityUserType",
                    -1
                )
                userCommunityType = -1
                // Leaves the let block, so no bucketing happens after a forced reset.
                return@let
            }

            if (trafficRatio != 0) {
                // 流量分配, 只对未被归类过(0)的用户进行
                if (userCommunityType == 0) {
                    // nextInt(100) yields 0 to 99, so a ratio of 30 puts the draws 0 to 29 (30%)
                    // in group 1. Any ratio of 100 or above puts everyone in group 1, and a
                    // negative ratio puts everyone in the control group.
                    val ratio = Random().nextInt(100)
                    if (ratio < trafficRatio) { // 实验组
                        EventUtils.recordThinkDataUserProperty(
                            Utils.getApp(),
                            "communityUserType",
                            1
                        )
                        userCommunityType = 1
                    } else { // 对照组
                        EventUtils.recordThinkDataUserProperty(
                            Utils.getApp(),
                            "communityUserType",
                            -1
                        )
                        userCommunityType = -1
                    }
                }
            } else {
                // With ratio 0 nobody joins group 1. Users already classified keep their group,
                // and only unclassified ones become -1.
                if (userCommunityType == 0) {
                    // 对照组
                    EventUtils.recordThinkDataUserProperty(
                        Utils.getApp(),
                        "communityUserType",
                        -1
                    )
                    userCommunityType = -1
                }
            }
        }
    }
}
