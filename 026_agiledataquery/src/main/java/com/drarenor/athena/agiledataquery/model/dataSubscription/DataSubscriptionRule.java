package com.drarenor.athena.agiledataquery.model.dataSubscription;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 数据订阅规则
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DataSubscriptionRule {
    /*
    租戶ID
     */
    private String tenantId;
    /*
     规则ID
     */
    private String ruleId;
    /*
    动作ID
     */
    private String actionId;
    /*
    启停
     */
    private String enableStatus;
    /*
    调用者
     */
    private String caller;
    /*
    触发器列表
     */
    private List<DataSubscriptionTrigger> triggers;
    /*
    调度参数
     */
    private DataSubscriptionScheduleParam scheduleParam;
    /*
    应用代码
     */
    private String appCode;
}
