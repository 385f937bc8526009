/*
 * Hibernate entity mapped to the task_log table, with an identity-generated id and Lombok
 * accessors. It is fetched by serial numbers, filtered in memory by tenant, serial, app and task
 * uid, and its newest row is chosen by createdTime.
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
@Table(name = "task_log")
public class TaskLog {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String appId;

    private String tenantId;

    private String processSerialNumber;

    private String taskId;

    private String taskUid;

    private String taskNameZhTw;

    private String taskNameZhCn;

    private String taskNameEnUs;

    private String sourceIds;

    private Integer state;

    private Date createdTime;
}
