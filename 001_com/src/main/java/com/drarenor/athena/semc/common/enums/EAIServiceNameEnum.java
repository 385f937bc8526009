/*
 * Each constant holds one dotted service name read through getServiceName; the two names differ,
 * so the constants are not interchangeable.
 */
package com.drarenor.athena.semc.common.enums;

/**
 * ESP service names called by the portal.
 */
public enum EAIServiceNameEnum {

    TODOLIST("todo.list.get"),
    TO_DO_LIST_QUERY("to.do.list.query");

    private final String serviceName;

    EAIServiceNameEnum(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
