/*
 * Lombok-generated data holder pairing a principal, agent and tenant id with a task count.
 */
package com.drarenor.athena.base.infrastructure.meta.bo.principal;

import lombok.Data;

@Data
public class ThePrincipalTaskNum {
    private  String  thePrincipalId;
    private  String  agentId;
    private  String  tenantId;
    private  Long    taskNum;
}
