/*
 * Hibernate entity mapped to the monitor_log table, with an identity-generated id and Lombok
 * accessors. It is queried by tenant, trace id and rule code, and grouped in memory by trace id or
 * by appCode, then sorted by createdTime.
 */
package com.drarenor.athena.itsys.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import lombok.Data;

@Data
@Entity
@Table(name = "monitor_log")
public class MonitorLog {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String tenantId;

    private String traceId;

    private String ruleCode;

    private String appCode;

    private String appNameZhTw;

    private String appNameZhCn;

    private String appNameEnUs;

    private String sourceId;

    /**
     * Marked as a large object so the detection payload can exceed ordinary string column sizes.
     */
    @Lob
    private String detectData;

    private Date createdTime;
}
