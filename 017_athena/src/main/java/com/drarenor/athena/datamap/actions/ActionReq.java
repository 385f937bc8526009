/*
 * Request holding a single action id, with Lombok-generated accessors.
 */
package com.drarenor.athena.datamap.actions;

import lombok.Data;

@Data
public class ActionReq {

    private String actionId;
}
