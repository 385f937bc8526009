/*
 * Defines an XXL-JOB handler named testJob that only writes one line to the job's execution log.
 */
package com.drarenor.athena.adt.job;

import com.xxl.job.core.context.XxlJobHelper;
import com.xxl.job.core.handler.annotation.XxlJob;

public class XxlJobTest {

    @XxlJob(value = "testJob")
    public void job1() {
        XxlJobHelper.log("test xxl job log -----");
    }
}
