/*
 * Maps each scene constant to the camel-case code string it carries and resolves a code back to
 * its constant. Most codes are the constant name in camel case, but MOBILE_PAGE_DESIGN carries an
 * extra kgsys prefix, so lookups must use the code.
 */
package com.drarenor.athena.constant;

/**
 * Scene 代码场景类
 *
 */
public enum SceneCodeEnum {
    MONITORRULE("monitorRule"),
    MONITORRULEPRODUCTCONFIG("monitorRuleProductConfig"),
    BUSINESSRULE("businessRule"),
    DATAMAPPROJECT("datamapProject"),
    KGSYSTASKCONFIGS("kgsysTaskConfigs"),
    DATAMAPTASK("datamapTask"),
    DATAMAPACTIVITY("datamapActivity"),
    KGSYSACTIVITYCONFIGS("kgsysActivityConfigs"),
    APPLICATION("application"),
    MECHANISM("mechanism"),
    MECHANISM_SETTINGS("mechanismSettings"),
    MECHANISM_CAPACITY("mechanismCapacity"),
    PARADIGM("paradigm"),
    PRINCIPLE("principle"),
    PRINCIPLE_DETAIL("principleDetail"),
    MECHANISM_LOGIC("mechanismLogic"),
    COMPONENT_STRUCTURED_LIST("componentStructuredList"),
    VARIABLEDEFINITION("variableDefinition"),
    EXTEND_TABLE("extendTable"),
    EXTEND_DOCUMENT("extendDocument"),
    MOBILE_PAGE_DESIGN("kgsysMobilePageDesign"),
    EXTEND_FIELD("extendField"),
    ;

    public String getValue() {
        return value;
    }

    private String value;

    private SceneCodeEnum(String value) {
        this.value = value;
    }

    /**
     * Scans the constants in declaration order and compares the argument with each code, not the
     * enum name. For example, getName("monitorRule") returns MONITORRULE, while
     * getName("MONITORRULE") returns null; a null or unknown argument also returns null.
     */
    public static SceneCodeEnum getName(String name) {
        for (SceneCodeEnum enums : SceneCodeEnum.values()) {
            if (enums.value.equals(name)) {
                return enums;
            }
        }
        return null;
    }
}
