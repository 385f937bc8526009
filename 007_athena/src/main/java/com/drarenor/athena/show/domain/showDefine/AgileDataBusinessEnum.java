/*
 * Maps business-type strings to integer levels and flags amount-like types. getBusinessType scans
 * the constants for an exact match and returns that level. isAmountType answers true only for the
 * AMOUNT and UNIT_PRICE codes.
 */
package com.drarenor.athena.show.domain.showDefine;

import org.apache.commons.lang.StringUtils;

/**
 * 敏捷数据业务类型信息
 */
public enum AgileDataBusinessEnum {
    AMOUNT("amount",1),
    UNIT_PRICE("unitPrice", 2),
    QUANTITY("Quantity",3),
    DAYS("days",4),
    RATE("Rate",5)
    ;
    private String businessType;
    private Integer level;

    AgileDataBusinessEnum(String businessType, Integer level){
        this.businessType = businessType;
        this.level = level;
    }

    /**
     * 根据业务类型获取优先级
     */
    public static Integer getBusinessType(String businessType) {
        for (AgileDataBusinessEnum agileDataBusinessEnum : AgileDataBusinessEnum.values()) {
            // The match is case-sensitive, so "quantity" finds nothing because QUANTITY stores
            // "Quantity".
            if(businessType.equals(agileDataBusinessEnum.businessType)){
                return agileDataBusinessEnum.level;
            }
        }
        // When no constant matches, the result is null rather than a default level.
        return null;
    }

    /**
     * 判断给定的业务类型是否为AMOUNT 或 UNIT_PRICE
     */
    public static Boolean isAmountType(String businessType){
        // Null and empty input return false before any comparison is made.
        if(StringUtils.isEmpty(businessType)){
            return false;
        }
        if(StringUtils.equals(AMOUNT.businessType,businessType)){
            return true;
        }
        if(StringUtils.equals(UNIT_PRICE.businessType,businessType)){
            return true;
        }
        return false;
    }
}
