/*
 * Applies a server list of categories to the local database. On a first sync the whole list is
 * inserted in one call. On a later sync each entry's handle code decides whether it is inserted or
 * deleted.
 */
package com.obtetro.coloringbynumber.repository;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ServerCategory;
import com.obtetro.coloringbynumber.tools.LogUtils;

import org.jetbrains.annotations.Nullable;

import java.util.List;

public class CategoryRepo {

    public static void insertCategoryList(@Nullable List<ServerCategory> serverCategoryList, boolean first) {
        if (serverCategoryList == null) {
            return;
        }
        LogUtils.Loge("okhttp==insert", serverCategoryList.size());
        if (first) {
            GreenDaoUtils.insertCategory(serverCategoryList.toArray(new ServerCategory[0]));
        } else {
            for (ServerCategory serverCategory : serverCategoryList) {
                // Handles 1 and 2 both go through insertCategory, and 3 deletes the row. Any other
                // code is skipped, so the local row stays as it was.
                switch (serverCategory.getHandle()) {
                    case 1:
                    case 2:
                        GreenDaoUtils.insertCategory(serverCategory);
                        break;
                    case 3:
                        GreenDaoUtils.deleteCategory(serverCategory);
                        break;
                }
            }
        }
    }

}
