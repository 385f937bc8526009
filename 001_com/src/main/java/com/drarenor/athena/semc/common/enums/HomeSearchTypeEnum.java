package com.drarenor.athena.semc.common.enums;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.baomidou.mybatisplus.annotation.IEnum;

/**
 * 首页搜索中搜索分类状态值
 */
public enum HomeSearchTypeEnum implements IEnum<Integer> {

    ITEM_CARD(0),//卡片
    TASK_CARD(1),//卡片任务
    INITIATES_PROJECTS(2),//发起项目
    BASIC_DATA(3),//基础数据
    REPORT(4),//报表
    APP_LINK(5),//应用链接
    OTHER(6),//其他
    THREE_TODO(7),//三方待办
    THREE_REPORT(8),//三方报表
    NEWS(9),//新闻
    NOTICE(10),//公告
    FINE_REPORT(11),//帆软报表
    KBS_FILE(12);//知识库

    /**
     * These values are persisted and run from 0 to 12 with no gaps; a new type should take the
     * next unused number rather than reuse one.
     */
    @EnumValue
    private Integer type;

    HomeSearchTypeEnum(Integer type){
        this.type = type;

    }

    @Override
    public Integer getValue() {
        return this.type;
    }
}
