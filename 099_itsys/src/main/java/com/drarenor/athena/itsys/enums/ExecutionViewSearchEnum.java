/*
 * Execution-view search types, each mapped to a camelCase string through getType, for example
 * CONTACT_CUSTOMER_SERVICE to "contactCustomerService" and RE_PUBLISH_PROJECT to
 * "rePublishProject".
 */
package com.drarenor.athena.itsys.enums;

public enum ExecutionViewSearchEnum {
    SUCCESS ("success"),
    STUCK ("stuck"),
    SOLVING ("solving"),
    TOTAL ("total"),
    CONTACT_CUSTOMER_SERVICE ("contactCustomerService"),
    REEXECUTE ("reExecute"),
    RE_PUBLISH_PROJECT ("rePublishProject"),
    RESTART ("restart");

    private final String type;

    private ExecutionViewSearchEnum(String pType) {
        type = pType;
    }

    public String getType() {
        return type;
    }
}
