/*
 * Configures a quantity check on tasks: one quantity setting, three activity widgets for handlers
 * of excess, shortfall and manual-review work items, numbered 0, 1 and 2, and a light-detection
 * flag.
 */
package com.drarenor.athena.mechanism.pre.parts;

import com.drarenor.athena.mechanism.pre.MechanismPart;
import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import com.drarenor.athena.mechanism.widgets.check.CheckByQuantity;
import lombok.Data;

@Data
public class CheckTaskByQuantityPart extends MechanismPart {
    /**
     * 检查数量设定
     */
    private CheckByQuantity checkByQuantity;
    /**
     * 超数工作事项处理人 0
     */
    private ActivityWidget activityWidget0;
    /**
     * 数不足工作事件处理人 1
     */
    private ActivityWidget activityWidget1;
    /**
     * 待人工处理工作事件处理人 2
     */
    private ActivityWidget activityWidget2;

    /**
     * 是否需要灯号检测
     */
    private Boolean needLightDetection;
}
