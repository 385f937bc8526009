package com.drarenor.athena.ania.dto.im;

import java.io.Serializable;

import lombok.Data;

/** 埋点
 */
@Data
public abstract class BuriedPoints implements Serializable {
    /**
     * 业务CODE:"PLATFORM_TASKS" 平台待办
     */
    private String messageBusinessCode;

    /**
     *  转换为消息埋点数据
     */
    protected abstract Object convertMsgBuriedPoints();
}
