/*
 * Business scenes mapped to integer codes 1 and 2. MyBatis-Plus persists the code through
 * @EnumValue and reads it back through IEnum getValue.
 */
package com.drarenor.athena.semc.common.enums;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.baomidou.mybatisplus.annotation.IEnum;

/**
 * 业务场景
 */
public enum BusinessSceneEnum implements IEnum<Integer> {

    BACK_MANAGEMENT(1),//后台管理
    PORTAL(2);//首页及门户

    @EnumValue
    private Integer scene;

    BusinessSceneEnum(Integer scene){
        this.scene = scene;

    }

    @Override
    public Integer getValue() {
        return this.scene;
    }
}
