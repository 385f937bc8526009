/*
 * Holds a tenant-scoped warning decision: the task code that raised it, the target, the field it
 * applies to and a suggested action.
 */
package com.drarenor.athena.mechanism.entity;

import com.drarenor.athena.domain.common.TenantObject;
import lombok.Getter;
import lombok.Setter;

/**
 * Lombok generates getters and setters; suggestAction is typed Object, so any value may be stored.
 */
@Getter
@Setter
public class OpenWindowDecision extends TenantObject {

    /**
     * 警示的taskCode
     */
    private String taskCode;

    /**
     * 告警标的
     */
    private String target;

    /**
     * 应用字段
     */
    private String applyToField;


    /**
     * 建议执行事项
     */
    private Object suggestAction;

}
