/*
 * Application linked to a task: code, app code and name.
 */
package com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response;

import lombok.Data;

/**
 * 任务关联的应用
 */
@Data
public class TmAppDTO {
    private String code;
    private String appCode;
    private String appName;
}
