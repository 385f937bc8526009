package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * @desc: 根据actionId查询data的查询条件
 */
@Data
public class QueryDataActionIdDTO{

    /**
     * 活动Action Id
     */
    private String actionId;

    /**
     * 业务组织
     */
    private Map<String, String> businessUnit;

    /**
     * 参数
     */
    private Map<String, Object> parameter;

    /**
     * 执行上下文
     */
    private ExecuteContext executeContext;

    /**
     * 分页信息
     */
    private PageInfo pageInfo;

    /**
     * 排序信息
     */
    private List<Map> sortInfo;

    /**
     * 检索条件
     */
    private List<Map> searchInfo;
}
