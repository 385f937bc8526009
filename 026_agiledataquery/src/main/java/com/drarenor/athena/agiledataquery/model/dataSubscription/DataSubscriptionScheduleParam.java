/*
 * Carries the inputs for a scheduled data-subscription query: scene, metrics, question text, user
 * and tenant identity, internal dataset and snapshot hints, and chart display options. Lombok's
 * @Data generates the accessors, equals, hashCode and toString, so instances are plain mutable
 * holders.
 */
package com.drarenor.athena.agiledataquery.model.dataSubscription;

import java.util.List;

import lombok.Data;

@Data
public class DataSubscriptionScheduleParam {

    /**
     * 场景代号
     */
    private String sceneCode;

    /**
     * 指标集合
     */
    private List<String> metricIdList;

    /**
     * 查询语句
     */
    private String question;

    /**
     * 用户编号
     */
    private String userId;

    /**
     * 用户名称
     */
    private String userName;

    /**
     * 上下文继承 默认否
     */
    private Boolean multiDialogue = Boolean.FALSE;

    /**
     * 返回消息内容类型
     */
    private String agileDataMessageType;

    /**
     * 租户id
     */
    private String tenantId;

    /**
     * 租户名称
     */
    private String tenantName;

    /**
     * 是否可删除，默认可删除
     */
    private Boolean undeletable = Boolean.FALSE;

    /**
     * 内部用户信息
     */
    private String asaCode;

    /**
     * 内部参数,指定数据源id
     */
    private List<String> datasetIdList;

    /**
     * 内部参数,代表请求走快照逻辑及快照id
     */
    private String snapshotId;

    /**
     * 图表类型
     */
    private Integer showType;

    // 方案步骤及筛选条件
    private Object solutionStep;
    /**
     * Starts as null, unlike the two Boolean flags above, so an unset value stays distinct from an
     * explicit false.
     */
    private Boolean filterAnalysis = null;
    private Object stepFilterAnalysis;
    private String chartTitle;

}
