/*
 * Hibernate entity mapped to the project_log table, with an identity-generated id and Lombok
 * accessors. LogManipulateService groups it by trace id, app id or serial number and sorts each
 * group by createdTime, newest first.
 */
package com.drarenor.athena.itsys.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;

@Data
@Entity
@Table(name = "project_log")
public class ProjectLog {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String appId;

    private String tenantId;

    private String traceId;

    private String processSerialNumber;

    private String projectId;

    private String projectCode;

    private String projectCardId;

    private String projectNameZhTw;

    private String projectNameZhCn;

    private String projectNameEnUs;

    private String appCode;

    private String appNameZhTw;

    private String appNameZhCn;

    private String appNameEnUs;

    private String personInCharge;

    private String personInChargeName;

    /**
     * Holds source ids in a single String field rather than a collection.
     */
    private String sourceIds;

    private Integer state;

    private Date createdTime;
}
