package com.drarenor.athena.uibot.api.domain;

import com.drarenor.athena.uibot.activity.ExecuteContext;

import lombok.Data;

import java.util.Map;

/**
 * 根据tmAction的id获取layout
 */
@Data
public class ShowLayoutActionIdDTO {
    /**
     * action id
     */
    private String actionId;

    /**
     * 提交action id
     */
    private String submitActionId;

    /**
     * 业务单元资料
     */
    private Map<String,String> businessUnit;

    /**
     * action入参
     */
    private Map<String,Object> parameter;

    /**
     * 执行上下文信息.
     */
    private ExecuteContext executeContext;
}
