/*
 * Applies a server list of template relations to the local database. On a first sync the whole
 * list is inserted in one call. On a later sync each entry's handle code decides whether it is
 * inserted or deleted.
 */
package com.obtetro.coloringbynumber.repository;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ServerRelation;
import com.obtetro.coloringbynumber.tools.LogUtils;

import org.jetbrains.annotations.Nullable;

import java.util.List;

public class RelationRepo {

    public static void insertRelation(@Nullable List<ServerRelation> serverRelationList, boolean first) {
        if (serverRelationList == null) {
            return;
        }
        LogUtils.Loge("okhttp==insert", serverRelationList.size());
        if (first) {
            GreenDaoUtils.insertRelation(serverRelationList.toArray(new ServerRelation[0]));
        } else {
            for (ServerRelation serverRelation : serverRelationList) {
                // Handles 1 and 2 both go through insertRelation, and 3 deletes the row. Any other
                // code is skipped, so the local row stays as it was.
                switch (serverRelation.getHandle()) {
                    case 1:
                    case 2:
                        GreenDaoUtils.insertRelation(serverRelation);
                        break;
                    case 3:
                        GreenDaoUtils.deleteRelation(serverRelation);
                        break;
                }
            }
        }
    }

}
