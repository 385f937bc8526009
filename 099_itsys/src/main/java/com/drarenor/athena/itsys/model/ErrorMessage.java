/*
 * Hibernate entity mapped to the error_log table, with an identity-generated id and
 * Lombok-generated accessors. ErrorMessageDaoImpl queries it by tenant, createdTime range,
 * isError, serial number and activity oid; LogManipulateService groups it by trace id, task uid,
 * app id or serial number.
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
@Table(name = "error_log")
public class ErrorMessage {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String appId;

    private String tenantId;

    private String traceId;

    private String processSerialNumber;

    private String processActivityId;

    private String processActivityOid;

    private String taskUid;

    private String errorCode;

    private String apiErrorInfoMetadata;

    private String retryUrl;

    private String actionId;

    private String token;

    /**
     * Marked as a large object so the API error text is not limited to an ordinary string column
     * length.
     */
    @Lob
    private String apiErrorInfo;

    /**
     * A primitive boolean defaults to false when unset, whereas isError below is a wrapper and can
     * stay null.
     */
    private boolean idempotency;

    private Boolean isError;

    private Date createdTime;
}
