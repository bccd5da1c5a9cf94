package com.obtetro.coloringbynumber.fragment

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

}
