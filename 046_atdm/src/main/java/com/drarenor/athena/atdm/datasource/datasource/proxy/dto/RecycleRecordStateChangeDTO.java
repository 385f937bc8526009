/*
 * Groups a tenant id, a list of activity codes, and an account with its password into one Lombok
 * data object.
 */
package com.drarenor.athena.atdm.datasource.datasource.proxy.dto;

import lombok.Data;

import java.util.List;

@Data
public class RecycleRecordStateChangeDTO {

    private String tenantId;

    private List<String> activityCodeList;

    private String account;

    private String password;
}
