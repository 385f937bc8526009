/*
 * Describes one rule: the target and field it applies to, the operator and value to test, and how
 * the current-period and prior-period fields, the direction and the condition ranges define the
 * rule's data and its layout.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import lombok.Data;

import java.util.List;

@Data
public class RuleDataDTO { //agile-action中的 * 必填
    /**
     * 规则-规则对象 *
     */
    private String target;
    /**
     * 规则-应用字段 *
     */
    private String applyToField;
    /**
     * 规则-运算符 *
     */
    private String operation;
    /**
     * 规则-规则值 *
     */
    private RuleDataValueDTO ruleValue;
    /**
     * 规则数据-规则名称 *
     */
    private String name;
    /**
     * 规则数据-条件类型 *
     */
    private String type;
    /**
     * 规则数据-本期 *
     */
    private String nowField;
    /**
     * 规则数据-同期 *
     */
    private String previousField;
    /**
     * 规则数据-升降 *
     */
    private String direction;
    /**
     * 规则数据-条件区间 *
     */
    private List<AreaDefineDTO> areaDefine;
    /**
     * 规则数据-规则数据展示方式 *
     */
    private String fieldsLayout;
}
