/*
 * Query input pairing a subscription rule id with a free-form solution step.
 */
package com.drarenor.athena.agiledataquery.model.dataSubscription;

import lombok.Data;

/**
 * 数据订阅触发器查询入参
 */
@Data
public class QuerySubscriptionDTO {

    private String ruleId;
    private Object solutionStep;
}
