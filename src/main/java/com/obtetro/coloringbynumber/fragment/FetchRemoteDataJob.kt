/*
 * Syncs the signed-in user's works for the "my works" page, launched on the page's lifecycle scope
 * on the IO dispatcher. It zeroes the page's synced count, sets the total from PendingCount, and
 * only then runs SyncProgressJob with this job.
 */
package com.obtetro.coloringbynumber.fragment

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * @Description 功能描述：登录后同步数据，"我的作品"页显示进度
 */
class FetchRemoteDataJob(
    val fragment: UserLibraryFragment
) {

    suspend operator fun invoke() {
        fragment.syncedCount = 0
        fragment.totalCount = PendingCount()()
        SyncProgressJob(this)()
    }

    companion object {

        /**
         * Runs the sync after a login while the page lives.
         */
        @JvmStatic
        fun start(fragment: UserLibraryFragment) {
            fragment.lifecycleScope.launch(Dispatchers.IO) { FetchRemoteDataJob(fragment)() }
        }
    }
}
