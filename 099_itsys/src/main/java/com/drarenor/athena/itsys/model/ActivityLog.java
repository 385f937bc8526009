/*
 * Hibernate entity mapped to the activity_log table, with an identity-generated id and
 * Lombok-generated accessors, equals, hashCode and toString. ActivityLogDaoImpl filters on appId,
 * tenantId, processSerialNumber, activityUid, taskUid and taskCardId; LogManipulateService orders
 * these logs by createdTime.
 */
package com.drarenor.athena.itsys.model;

import java.util.Calendar;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;

@Data
@Entity
@Table(name = "activity_log")
public class ActivityLog {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String appId;

    private String tenantId;

    private String processSerialNumber;

    private String activityUid;

    private String taskUid;

    private String taskCardId;

    private String operate;

    private String sourceNo;

    private String agentPerformerId;

    private String agentPerformerName;

    private String performerType;

    private String performerId;

    private String performerName;

    private String traceId;

    private String activityCode;

    private String activityType;

    private String activityNameZhTw;

    private String activityNameZhCn;

    private String activityNameEnUs;

    private Integer state;

    private Integer subState;

    private Date operateTime;

    private Date createdTime;

    private Date completedTime;

    /**
     * These two timestamps are Calendar, while operateTime, createdTime and completedTime are
     * Date, so callers must handle both types.
     */
    private Calendar buildTime;

    private Calendar lastUpdateTime;
}
