/*
 * Totals locally pending data by adding the sizes of three queries: stashed pictures, changed
 * products and changed themes.
 */
package com.obtetro.coloringbynumber.fragment

import com.obtetro.coloringbynumber.database.GreenDaoUtils

/**
 * @Description 功能描述：本地暂存及变更数据数量统计
 */
class PendingCount {

    suspend operator fun invoke(): Int {
        // Any query that returns null counts as zero, so the sum is never null.
        return (GreenDaoUtils.queryStashPic()?.size ?: 0) +
                (GreenDaoUtils.queryChangeProduct()?.size ?: 0) +
                (GreenDaoUtils.queryChangeTheme()?.size ?: 0)
    }

}
