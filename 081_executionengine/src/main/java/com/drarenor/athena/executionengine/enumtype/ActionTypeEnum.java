/*
 * Maps action type codes to a class name and a Chinese description, and resolves an incoming type
 * code to its constant, falling back to UNKNOWN.
 */
package com.drarenor.athena.executionengine.enumtype;

public enum ActionTypeEnum {

    /**
     * A constant's name and its type code can differ, as with TASK for START_PROCESS and FORMULA_C
     * for FORMULAC; lookup uses the code, not the name. Several codes share one class name, such
     * as TaskAction.
     */
    TASK("START_PROCESS","TaskAction","工作流"),
    START_SC("START_SC","TaskAction","服务编排"),
    START_TASK("START_TASK","TaskAction","发起工作流"),
    FORMULA("FORMULA","FormulaAction","计算"),
    FORMULA_C("FORMULAC","FormulaCAction","计算"),
    ESP("ESP","EspAction","服务池"),
    GET_VAR("GET_VAR","MechanismAction","求取机制变量"),
    IAM("IAM","IamAction","IAM"),
    EOC("EOC","EocAction","EOC"),
    ATHENA("ATHENA","AthenaAction","Athena内部"),
    X("TRANS","TransAction","Trans"),
    DATA_EVENT("START_DATAEVENT","DataEventAction","任务引擎"),
    SERVICE_COMPOSER("START_SERVICECOMPOSER","ServiceComposerAction","服务编排"),
    PULL_DATA("PULL_DATA","PullDataAction","pull_data"),

    THIRD_PARTY("THIRD_PARTY","ThirdPartyAction","调用第三方API"),

    BMD_GENERAL_ACTION("BMD_GENERAL","BMDGeneralAction","业务中台通用API"),

    MICRO_TRANS_ACTION("MICRO_TRANS","MicroTransAction","micro_trans"),

    BMD_ACTION("BMD","BMD","临时"),

    SQL_ACTION("SQL","SqlAction","sql_action"),

    BMD_API_ACTION("BMD_API","BmdApiAction","业务中台api"),

    METRIC("METRIC","MetricAction","指标Action"),

    INPUT("INPUT","InputAction","输入action"),

    BIZ_PARAM("BIZ_PARAM","BizParamAction","业务参数action"),

    UNKNOWN("UNKNOWN","","未知类型");

    String type;//action类型
    String desc;
    String className;

    /**
     * Parameters run type, className, desc, unlike the field order, so a new constant must pass
     * the class name second.
     */
    ActionTypeEnum(String type, String className, String desc) {
        this.type = type;
        this.className = className;
        this.desc = desc;
    }


    /**
     * Scans values in declaration order with case-sensitive equals. START_SC returns START_SC,
     * while start_sc or null returns UNKNOWN, because a null argument fails every equals.
     */
    public static ActionTypeEnum getEnumByType(String type) {
        for (ActionTypeEnum itemEnum : ActionTypeEnum.values()) {
            if (itemEnum.getType().equals(type)) {
                return itemEnum;
            }
        }
        return ActionTypeEnum.UNKNOWN;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public String getClassName() {
        return className;
    }
}
