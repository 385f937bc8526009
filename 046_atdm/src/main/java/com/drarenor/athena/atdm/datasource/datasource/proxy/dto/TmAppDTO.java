/*
 * Holds a code together with an application code and application name.
 */
package com.drarenor.athena.atdm.datasource.datasource.proxy.dto;

import lombok.Data;

/**
 * 任务/活动所属的应用
 */
@Data
public class TmAppDTO {

    private String code;

    private String appCode;

    private String appName;
}
