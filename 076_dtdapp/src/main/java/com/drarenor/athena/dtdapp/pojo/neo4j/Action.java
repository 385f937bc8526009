/*
 * Neo4j OGM node entity holding one action's settings, inheriting from DomainEntity; Lombok's
 * @Data generates getters, setters, equals, hashCode and toString over these fields.
 */
package com.drarenor.athena.dtdapp.pojo.neo4j;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.neo4j.ogm.annotation.NodeEntity;

@NodeEntity
@Data
public class Action extends DomainEntity {

    static {
        // Runs once, when the class is first initialized, printing the current thread's context
        // class loader to standard output.
        System.out.println("action classloader:" + Thread.currentThread().getContextClassLoader());
    }

    private String productName;
    private String name;
    private String title;
    private String actionId;
    private String serviceName;
    private String serviceVersion;
    private String actionName;
    private String actionName_tw;
    private String desc;
    private String desc_tw;
    private String url;
    private String method;
    private String nameSpace;
    private String response_object;
    private String request_parameters;
    private String expression;

    private String target;
    private String type;
    @Deprecated
    private Integer emergency = 50;
    private String variableName;
    private String ruleId;
    private Boolean isServiceComposition;
    private String taskId;
    private String processId;
    private String allocateType;
    private String seq;
    /**
     * Holds further Action objects of this same type.
     */
    private List<Action> attachActions;
    private Boolean defaultAction;
    private Boolean dispatchBPM;
    private Boolean terminateProcess;
    private Integer order;
    /**
     * Open-ended parameters keyed by name, with values of any type.
     */
    private Map<String, Object> extendParas;
    private String sourceIdKey;
    private Boolean idempotency;
    private String querySchema;
    private String microTrans;
    private String sceneNodeType;
    private String spName;
    private String invokeType;
    private String tenantId;
}
