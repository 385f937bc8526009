/*
 * Record of one import run: the master, activity and action ids, the user, tenant and locale, the
 * succeeded, processing and failed counts, a failedUrl string and the creation time.
 */
package com.drarenor.athena.atdm.importstatistics.entity;

import lombok.Data;

import java.util.Date;

/**
 * 导入记录
 */
@Data
public class ImportStatistics {

    private String masterId;

    private String activityId;

    private String activityName;

    private String actionId;

    private String userId;

    private String tenantId;

    private String locale;

    private Integer succeededNum;

    private Integer processingNum;

    private Integer failedNum;

    private String failedUrl;

    private Date createTime;
}
