/*
 * One import record: master, activity, action, user and tenant ids, the activity name and locale,
 * succeeded, processing and failed counts, a URL for the failures, and the creation time.
 */
package com.drarenor.athena.atdm.importstatistics.dto;

import lombok.Data;

import java.util.Date;

@Data
public class ImportStatisticsDTO {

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
