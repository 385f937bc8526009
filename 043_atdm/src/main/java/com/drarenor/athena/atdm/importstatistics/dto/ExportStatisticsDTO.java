/*
 * One export record: master, activity, action, user and tenant ids, the file's name, URL and type,
 * an integer state, and create and expire times.
 */
package com.drarenor.athena.atdm.importstatistics.dto;

import lombok.Data;

import java.util.Date;

@Data
public class ExportStatisticsDTO {

    private String masterId;

    private String activityId;

    private String actionId;

    private String userId;

    private String tenantId;

    private String fileName;

    private String fileUrl;

    private String fileType;

    private Integer state;

    private Date createTime;

    private Date expireTime;
}
