/*
 * The primitive int counters default to 0 when absent from the input, and expiredTime is kept as
 * raw text rather than parsed.
 */
package com.drarenor.athena.adt.domain.dto.cac;

import lombok.Data;

/**
 * CAC 当前租户的商品授权: paymentType 0/2 为按量计费
 */
@Data
public class CacGoods {

    private String tenantId;

    private String goodsCode;

    private int paymentType;

    private int totalUsage;

    private int remainingUsage;

    private String expiredTime;
}
