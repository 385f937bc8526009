/*
 * Holds a tenant's custom monitor rule as a Lombok @Data bean built on AbstractionEntity. It pairs
 * begin and end string bounds with two integer schedule values.
 */
package com.drarenor.athena.knowledgegraph.domain2.tenant;

import com.drarenor.athena.kg.action.AbstractionEntity;
import lombok.Data;

/**
 * 租戶客製監控規則
 */
@Data
public class TenantSpecialMonitorRule extends AbstractionEntity {
    private String actionId;
    /** 提醒期間 */
    private String beginPeriod;
    /**
     * This pairs with beginPeriod. Both are plain strings, so no format or ordering is checked
     * here.
     */
    private String endPeriod;
    /** 期間範圍 */
    private String beginRange;
    private String endRange;
    /** mondthly類型: 日 */
    private String beginDay;
    private String endDay;
    /** 啟動時間 */
    private String start_time;
    /** 間隔時間，單位月 */
    private Integer monthly;
    /** 指定日期 */
    private Integer bymonthday;
}
