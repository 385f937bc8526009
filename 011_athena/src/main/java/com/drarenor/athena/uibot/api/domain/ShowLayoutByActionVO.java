package com.drarenor.athena.uibot.api.domain;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 根据tmAction获取layout
 */
@Data
public class ShowLayoutByActionVO {
    /**
     * 模板查询action
     */
    private TmQueryAction tmAction;

    /**
     * 关联提交Action
     */
    private List<TmAction> submitActions;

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
