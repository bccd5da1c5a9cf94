/*
 * Counts the user's works by returning the size of the list from GreenDaoUtils.queryUserWork(0,
 * TemplateLayout.defaultCount, 0).
 */
package com.obtetro.coloringbynumber.fragment

import com.obtetro.coloringbynumber.database.GreenDaoUtils
import app.startup.TemplateLayout

/**
 * @Description 功能描述：查询用户作品数量
 */
class ChangeLocationCount {

    suspend operator fun invoke(): Int {
        return GreenDaoUtils.queryUserWork(
            0,
            TemplateLayout.defaultCount,
            0
        ).size
    }

}
