/*
 * Request naming a tenant and a list of activity codes, with an account and a password carried as
 * plain strings.
 */
package com.drarenor.athena.atmc.http.restful.atdm.model;

import lombok.Data;

import java.util.List;

/**
 * RecycleRecordStateChangeDTO
 */
@Data
public class RecycleRecordStateChangeDTO {
    private String tenantId;
    private List<String> activityCodeList;
    private String account;
    private String password;
}
