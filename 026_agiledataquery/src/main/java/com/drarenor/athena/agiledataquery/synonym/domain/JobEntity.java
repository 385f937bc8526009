/*
 * Mutable data holder whose getters, setters, equals, hashCode and toString come from Lombok's
 * @Data, grouping scheduling fields with query and result fields.
 */
package com.drarenor.athena.agiledataquery.synonym.domain;

import lombok.Data;

@Data
public class JobEntity {

    private String productName;
    private String productCode;
    private String currEnv;
    private String jobId;
    private String tenantId;
    private String cronExpression;
    /**
     * These are boxed Booleans, as is executeResult, so each can be null as well as true or false.
     */
    private Boolean status;
    private String jobGroup;

    private String entityType;
    private String properNoun;
    private String synonym;
    private String selectSql;
    private String totalSql;
    private String totalQuerySchema;
    private String selectQuerySchema;
    private String executeType;
    private Boolean executeResult;
    private Integer size;

    private String userEmail;


}
