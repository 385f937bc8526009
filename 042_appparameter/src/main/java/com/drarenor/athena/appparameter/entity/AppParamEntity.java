/*
 * Holds one parameter's id and value, its tenant and eocId, its build and update times, and the
 * ids of the users who created and updated it.
 */
package com.drarenor.athena.appparameter.entity;

import lombok.Data;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * app_parameter 表的一行
 */
@Data
public class AppParamEntity implements Serializable {

    private Long id;

    private String paramId;

    private String paramValue;

    private String tenantId;

    private String eocId;

    private Timestamp buildTime;

    private Timestamp updateTime;

    private String createUserId;

    private String updateUserId;
}
