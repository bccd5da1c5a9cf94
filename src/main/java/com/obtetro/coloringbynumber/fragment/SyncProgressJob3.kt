/*
 * Runs ReportUtil's upload flow and hands each emitted batch count to a SyncProgressCollector
 * holding this job.
 */
package com.obtetro.coloringbynumber.fragment

import com.obtetro.coloringbynumber.logIn.ReportUtil

/**
 * @Description 功能描述：同步进度，由SyncProgressCollector显示
 */
class SyncProgressJob3(
    val job: FetchRemoteDataJob
) {

    suspend operator fun invoke() {
        ReportUtil.reportFlow().collect(SyncProgressCollector(this))
    }

}
