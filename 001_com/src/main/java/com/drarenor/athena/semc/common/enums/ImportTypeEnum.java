/*
 * Import types with one constant whose stored and IEnum value is 2; no constant maps to 0 or 1.
 */
package com.drarenor.athena.semc.common.enums;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.baomidou.mybatisplus.annotation.IEnum;

/**
 * 导入类型
 */
public enum ImportTypeEnum implements IEnum<Integer> {

    USER_LABEL(2);

    @EnumValue
    private Integer type;

    ImportTypeEnum(Integer type){
        this.type = type;
    }

    @Override
    public Integer getValue() {
        return this.type;
    }
}
