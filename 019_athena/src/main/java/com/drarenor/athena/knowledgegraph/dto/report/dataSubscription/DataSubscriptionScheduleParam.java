package com.drarenor.athena.knowledgegraph.dto.report.dataSubscription;

import java.util.List;

import lombok.Data;

/**
 * Only the implicit no-arg constructor exists here, so multiDialogue and undeletable start as
 * false; setters can still set them to null, so read them null-safely.
 */
@Data
public class DataSubscriptionScheduleParam {
    //场景code
    private String sceneCode;
    //指标id
    private List<String> metricIdList;
    //对话问句
    private String question;
    //用户id
    private String userId;
    //用户名称
    private String userName;
    //知乎直答标识
    private Boolean multiDialogue = false;
    //见数对话类型
    private String agileDataMessageType;
    //租户id
    private String tenantId;
    //租户名称
    private String tenantName;
    //标记是否可删除
    private Boolean undeletable = false;
    //可删除的asa code
    private String asaCode;
    //数据集id列表
    private List<String> datasetIdList;
    //快照id
    private String snapshotId;
    //显示类型
    private Integer showType;
    //解决方案步骤
    private Object solutionStep;
}
