/*
 * Lists the component kinds as bare constants, grouped under the inline layer headings, with no
 * fields or behaviour attached.
 */
package com.drarenor.athena.domain.component;

public enum ComponentTypeEnum {
    //机制与原理层
    MechanismPrinciple,
    MechanismPrincipleDetail,
    DataGroup,
    DataDescription,
    DataState,
    Project,
    Task,
    MonitorRule,
    MechanismVariable,
    MechanismVariableApi,
    BaseDataEntry,
    Report,
    BizReport,


    //语义能力层
    Rule,
    Action,
    ServiceComposition,
    ApplicationParam,
    MechanismParam,
    // 词汇类型
    WordAbility,
    Word,

    //专家知识层
    Guidance,

    //机制计算
    MechanismDecision,
    MechanismControl,
    MechanismLimit,
    MechanismAssign,
    MechanismDrive,
    MechanismDefault,
    /**
     * The lone semicolon ends the constant list; a constant inserted earlier in the list shifts
     * every later ordinal().
     */
    ;
}
