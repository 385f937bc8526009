/*
 * Holds scheduling settings as plain values, with Lombok accessors keeping the snake_case names,
 * such as getStart_time and setRepeat_type.
 */
package com.drarenor.athena.adt.domain.dto.agileReport;

import lombok.Data;

@Data
public class SceneCommonDTO {
    // 自动识别的根据类型
    private String type;
    // 按具体间隔时间
    private String value;
    // 定时任务配置的开始时间
    private String start_time;

    /**
     * Boxed Integer, so this and the other numeric fields stay null when unset rather than zero.
     */
    private Integer repeat_type;
    // 定时任务执行间隔
    private Integer frequency;
    private Integer weekly;
    /**
     * Unlike its integer neighbours, byday is kept as text.
     */
    private String byday;
    private Integer monthly;
    private Integer bymonthday;
    private Integer byWeeklyday;
}
