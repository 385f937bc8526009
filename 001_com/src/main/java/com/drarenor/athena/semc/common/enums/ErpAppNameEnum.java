/*
 * ERP system names. Each string code equals its constant name; MyBatis-Plus persists it through
 * @EnumValue and returns it through IEnum getValue.
 */
package com.drarenor.athena.semc.common.enums;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.baomidou.mybatisplus.annotation.IEnum;

/**
 * erp系统名称
 */
public enum ErpAppNameEnum implements IEnum<String> {

    WFGP("WFGP"),//WFGP
    E10("E10"),//E10
    T100("T100");//T100

    @EnumValue
    private String type;

    ErpAppNameEnum(String type){
        this.type = type;
    }

    @Override
    public String getValue() {
        return this.type;
    }
}
