/*
 * Collects ReportUtil.reportFlow() and, for each number emitted, adds it to the fragment's
 * syncedCount and refreshes the sync text view on the main thread, repeating the update logic used
 * by SyncProgressCollector.
 */
package com.obtetro.coloringbynumber.fragment

import com.calvofen.by.number.paint.ly.pixel.art.cn.R
import com.obtetro.coloringbynumber.logIn.ReportUtil
import com.obtetro.coloringbynumber.view.ShadowTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext

/**
 * @Description 功能描述：同步进度
 */
class SyncProgressJob(
    private val job: FetchRemoteDataJob
) {

    /**
     * Suspends until the report flow completes, so the caller resumes only after the last progress
     * update.
     */
    suspend operator fun invoke() {
        ReportUtil.reportFlow().collect { num ->
            job.fragment.syncedCount += num
            // View access has to run on Dispatchers.Main, while the addition before it runs in the
            // collecting context.
            withContext(Dispatchers.Main) {
                // A missing view skips only the text; for example, 4 synced, then num 3 with a
                // total of 20, shows 7/20.
                job.fragment.view?.findViewById<ShadowTextView>(R.id.sync_time_tv)
                    ?.text =
                    String.format(
                        "数据同步中:\n%d/%d",
                        job.fragment.syncedCount,
                        job.fragment.totalCount
                    )
            }
        }
    }

}
