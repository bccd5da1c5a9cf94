package com.obtetro.coloringbynumber.fragment.templateMainFragment;

import com.obtetro.coloringbynumber.database.ServerCategory;

import java.util.List;

/**
 * Receives the categories read from the local database.
 */
public interface ServerDataCallBack {

    void onSuccess(List<ServerCategory> categories);
}
