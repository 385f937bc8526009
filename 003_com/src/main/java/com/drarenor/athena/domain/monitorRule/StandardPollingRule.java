package com.drarenor.athena.domain.monitorRule;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString over all fields, so adding a field
 * changes equality. Only the field matching repeat_type is read for that type, for example weekly
 * and byday when it is 1.
 */
@Data
public class StandardPollingRule {
    /**
     * start_time
     * 轮询开始时间
     */
    private String start_time;

    /**
     * repeat_type
     * 重复规则类型
     * 0:每天
     * 1:按周
     * 2:按月
     */
    private Integer repeat_type;


    /**
     * frequency
     * 间隔数(几分钟/天/周/之后开始循环)
     */
    private Integer frequency;

    /**
     * weekly
     * repeat_type 为1时，该字段生效，表示按周情况下的有效期限内每隔多少周轮询一次(1-5,默认1)
     */
    private Integer weekly;

    /**
     * byday
     * repeat_type 为1时，该字段生效，表示按周情况下的有效期限内周几轮询（默认1,1,1,1,1,0,0可选择1-7天）
     */
    private String byday;

    /**
     * monthly
     * repeat_type 为2时，该字段生效，表示按月情况下的有效期限内每隔多少月轮询一次(1-5,默认1)
     */
    private Integer monthly;

    /**
     * bymonthday
     * repeat_type 为2时，该字段生效，表示按月情况下的有效期限内每月第几天轮询(1-28)
     */
    private Integer bymonthday;

    /**
     * byWeeklyday
     * repeat_type 为2时，该字段生效，表示按月情况下的有效期限内每月第几个星期几
     */
    private Integer byWeeklyday;

    /**
     * 起始时间类型 EL_LITERAL  EL_VARIABLE
     */
    private Integer startTimeType;
    /**
     * startVariableCode
     * 变量时:变量编码
     */
    private String startVariableCode;
}
