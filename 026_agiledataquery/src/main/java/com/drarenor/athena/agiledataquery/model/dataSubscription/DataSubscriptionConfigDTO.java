package com.drarenor.athena.agiledataquery.model.dataSubscription;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * 数据订阅配置检查参数类
 */
@Data
@AllArgsConstructor
@Builder
public class DataSubscriptionConfigDTO {
    /*
    租戶ID
     */
    private String tenantId;
    /*
     规则ID
     */
    private String ruleId;
}
