/*
 * Numeric codes for business unit types. UNKNOWN carries null, so getType may return null.
 */
package com.drarenor.athena.agiledataecho.domain;

/*
COMPANY公司, FACTORY工厂
 */
public enum  BizUnitTypeEnum {
    UNKNOWN(null),  //表征未知类型
    COMPANY(1),
    FACTORY(2);
    private Integer type;
    BizUnitTypeEnum(Integer type) {
        this.type = type;
    }

    public Integer getType(){
        return this.type;
    }
}
