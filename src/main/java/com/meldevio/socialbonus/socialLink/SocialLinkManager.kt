/*
 * Turns a VIEW link with host paintbynumber into a popup for the picture named by its bonusId
 * parameter. handleIntent filters the link, then handlePic checks ownership off the main thread
 * and builds an owned or acquire popup on Main. While the socialLinkBasePop field is set, new
 * links are ignored and onKeyDown delegates to the popup.
 */
package com.meldevio.socialbonus.socialLink

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.calvofen.by.number.paint.ly.pixel.art.cn.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class SocialLinkManager(
    var onAcquireClickListener: OnAcquireClickListener?,
    var onAcquireWindowPicLoading: OnAcquireWindowPicLoading?
) {

    /**
     * Posting to the main looper runs the paging and popup display after the current main-thread
     * block, including querySocialBonus, has finished.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    var socialLinkBasePop: SocialLinkBasePop? = null

    /**
     * 资源id
     */
    private var bonusId: Int = 0

    abstract suspend fun checkPicOwned(bonusId: Int): Boolean

    /**
     * 获取图片link的信息
     */
    abstract suspend fun querySocialBonus(context: Context, bonusId: Int)

    /**
     * 处理传进来的图片id，查询是否拥有，查询相关信息
     * @param context 上下文Context对象
     * @param picId 图片id
     * @param mainPager 主界面ViewPager
     * @param picViewPager 图片浏览的ViewPager
     * @param index 图片在adapter中的索引
     */
    private fun handlePic(
        context: Context, viewParent: View, picId: Int, mainPager: ViewPager,
        picViewPager: ViewPager, index: Int
    ) {
        // checkPicOwned runs on the IO dispatcher, and the popup is created on Main because it is
        // a UI object.
        GlobalScope.launch(Dispatchers.IO) {
            val picOwned = checkPicOwned(picId)
            withContext(Dispatchers.Main) {
                socialLinkBasePop = if (picOwned) {
                    SocialOwnedWindow(
                        context,
                        R.layout.pop_social_link_owned
                    )
                } else {
                    SocialAcquireWindow(
                        context, R.layout.pop_social_link_acquire, picId,
                        onAcquireClickListener,
                        onAcquireWindowPicLoading
                    )
                }
                // Bonus details are queried only for pictures that are not owned, since only the
                // acquire window is given the picture id.
                if (!picOwned) {
                    querySocialBonus(context, picId)
                }
                handler.post {
                    //回到第一页
                    mainPager.setCurrentItem(0)
                    //选择当前要显示的图片
                    picViewPager.setCurrentItem(index)
                    //显示弹窗
                    socialLinkBasePop?.showAtLocation(viewParent)
                }
            }
        }
    }

    fun handleIntent(context: Context, viewParent: View, intent: Intent, mainPager: ViewPager,
                                   picViewPager: ViewPager, index: Int) {
        val action = intent.action
        val uri = intent.data

        if (socialLinkBasePop != null) {//如果有弹窗，表示上一次处理没结束
            return
        }

        //处理承接链接跳转
        if (Intent.ACTION_VIEW.equals(action, true) && uri != null) {
            try {
                if (uri.host.equals("paintbynumber", ignoreCase = true)) {
                    val bonusType: String? = uri.getQueryParameter("bonusType")
                    val bonusId = uri.getQueryParameter("bonusId")
                    // A non-numeric value makes toInt throw, and the catch below drops the link
                    // without a message.
                    if (bonusId.isNullOrEmpty() || bonusId.equals("undefined", ignoreCase = true)) {
                        return
                    }
                    val intBonusId = bonusId.toInt()
                    // For example, after bonusId=42 has been handled, a second link with
                    // bonusId=42 does nothing.
                    if (this.bonusId == intBonusId) {//防止触发多次
                        return
                    }
                    // Id 0 is never handled, so the field's starting value never names a real
                    // picture.
                    if (intBonusId != 0) {
                        this.bonusId = intBonusId
                        //处理图片信息
                        handlePic(context, viewParent, intBonusId, mainPager, picViewPager, index)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns false when no popup is shown, so the caller handles the key as usual.
     */
    fun onKeyDown(): Boolean {
        if (socialLinkBasePop != null) {
            return socialLinkBasePop!!.onKeyDown()
        }
        return false
    }
}
