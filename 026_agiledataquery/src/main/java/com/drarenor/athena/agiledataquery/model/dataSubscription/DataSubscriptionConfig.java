package com.drarenor.athena.agiledataquery.model.dataSubscription;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * 数据订阅配置类
 */
@Data
@AllArgsConstructor
@Builder
public class DataSubscriptionConfig {
    /*
    租戶ID
     */
    private String tenantId;
    /*
    规则列表
     */
    private List<DataSubscriptionRule> ruleList;
}
