/*
 * A Lombok bean that links a performer type and value to an action and to the user column it maps
 * through, scoped by company.
 */
package com.drarenor.athena.agiledataquery.domain.activity;

import com.drarenor.athena.agiledataquery.domain.action.Action;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hashing cover all six fields, so performerValue's own equals decides matches on
 * that field.
 */
@EqualsAndHashCode
@Data
public class UserIdentity {
    /**
     * 对象定义代码
     */
    private String performerType;
    /**
     * 执行对象代码
     */
    private Object performerValue;
    /**
     * 执行的动作
     */
    private Action performerAction;
    /**
     * 关联的用户列
     */
    private String relatedUserField;
    /**
     * 关联的用户编码列类型
     */
    private String relatedUserFieldType;

    /**
     * 公司别
     */
    private String companyId;

}
