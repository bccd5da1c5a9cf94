/*
 * Acts as a flow collector that adds each emitted sync increment to the fragment reached through
 * job.job and shows the running synced/total progress on its sync text view.
 */
package com.obtetro.coloringbynumber.fragment

import com.calvofen.by.number.paint.ly.pixel.art.cn.R
import com.obtetro.coloringbynumber.view.ShadowTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * @Description 功能描述：同步进度收集器
 */
class SyncProgressCollector(
    private val job: SyncProgressJob3
) : FlowCollector<Int> {

    /**
     * The counter is updated on the caller's dispatcher, and only the view update moves to the
     * main thread.
     */
    override suspend fun emit(value: Int) {
        job.job.fragment.syncedCount += value
        withContext(Dispatchers.Main) {
            // When the fragment has no view, the text is skipped but the count still grows; for
            // example, 3 synced, then emit 2 with a total of 10, shows 5/10.
            job.job.fragment.view?.findViewById<ShadowTextView>(R.id.sync_time_tv)
                ?.text =
                String.format(
                    "数据同步中:\n%d/%d",
                    job.job.fragment.syncedCount,
                    job.job.fragment.totalCount
                )
        }
    }

}
