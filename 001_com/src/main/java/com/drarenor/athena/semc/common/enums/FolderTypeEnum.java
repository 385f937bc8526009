/*
 * Folder types with one constant whose code, 1, is both the stored column value and the IEnum
 * value.
 */
package com.drarenor.athena.semc.common.enums;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.baomidou.mybatisplus.annotation.IEnum;

/**
 * 文件夹类型
 */
public enum FolderTypeEnum implements IEnum<Integer> {

    FINE_REPORT(1);//帆软直报

    @EnumValue
    private Integer type;

    FolderTypeEnum(Integer type){
        this.type = type;
    }

    @Override
    public Integer getValue() {
        return this.type;
    }
}
