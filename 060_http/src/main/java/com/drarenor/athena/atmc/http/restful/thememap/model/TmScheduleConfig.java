package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

/**
 * @Description: 主题地图定时任务配置
 */
@Data
public class TmScheduleConfig {

    /**
     * 是否启用
     */
    private Boolean enable;

    /**
     * 刷新卡片类型
     */
    private String refreshCardType;
}
