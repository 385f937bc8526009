package com.drarenor.athena.sccommon.pojo.bo;

import java.util.Map;

import lombok.Data;

/**
 * Context of the running template that goes into an alert message.
 */
@Data
public class ErrorMessageDTO {

    private String tenantId;

    private String appCode;

    private String templateId;

    /**
     * The same type as eocInfo in ErrorMessageBO, so it can be copied across directly.
     */
    private Map<String, Object> eocInfo;
}
