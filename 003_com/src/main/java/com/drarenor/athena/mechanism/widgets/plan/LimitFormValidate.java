/*
 * Holds one form-validation limit: the field path, validation kind, message, date-limit bound,
 * script and related path, with Lombok-made accessors and equality that ignores the inherited
 * limit fields.
 */
package com.drarenor.athena.mechanism.widgets.plan;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class LimitFormValidate extends LimitPlan{

    /**
     * These names match the values documented for validateType, which is stored as a String rather
     * than as this enum.
     */
    public static enum ValidateTypeEnum{
        unEditAble,dateLimit;
    }

    @Getter
    private String path;

    /**
     *  unEditAble 不可编辑
     *  dateLimit 自动单据日期限制
     */
    @Getter
    private String validateType;

    @Getter
    private String msg;

    /**
     * [值]
     * 0 下限
     * 1 上限
     */
    @Getter
    private Integer dateLimitType=0;

    @Getter
    private Integer dateLimit=0;

    //脚本

    @Getter
    private String script;

    @Getter
    private String relationPath;

}
