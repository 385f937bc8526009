/*
 * Returns an action's id, name and service name; Lombok generates the accessors.
 */
package com.drarenor.athena.dto.action;

import lombok.Data;

@Data
public class ActionTypeInfoResDto {

    private String actionId;
    private String actionName;
    private String serviceName;
}
