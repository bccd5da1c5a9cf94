/*
 * Applies a server list of languages to the local database. On a first sync the whole list is
 * inserted in one call. On a later sync each entry's handle code decides whether it is inserted or
 * deleted.
 */
package com.obtetro.coloringbynumber.repository;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ServerLanguage;
import com.obtetro.coloringbynumber.tools.LogUtils;

import org.jetbrains.annotations.Nullable;

import java.util.List;

public class LanguageRepo {

    public static void insertLanguage(@Nullable List<ServerLanguage> serverLanguageList, boolean first) {
        if (serverLanguageList == null) {
            return;
        }
        LogUtils.Loge("okhttp==insert", serverLanguageList.size());
        if (first) {
            GreenDaoUtils.insertLanguage(serverLanguageList.toArray(new ServerLanguage[0]));
        } else {
            for (ServerLanguage serverLanguage : serverLanguageList) {
                // Handles 1 and 2 both go through insertLanguage, and 3 deletes the row. Any other
                // code is skipped, so the local row stays as it was.
                switch (serverLanguage.getHandle()) {
                    case 1:
                    case 2:
                        GreenDaoUtils.insertLanguage(serverLanguage);
                        break;
                    case 3:
                        GreenDaoUtils.deleteLanguage(serverLanguage);
                        break;
                }
            }
        }
    }

}
