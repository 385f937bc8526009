/*
 * Entity type shared by all tenants, stored in the "systemEntityType" collection.
 */
package com.drarenor.athena.agiledataquery.synonym.domain;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * An entity type every tenant has.
 */
@Data
@Document(collection = "systemEntityType")
public class SystemEntityType {

    @Id
    private String objectId;

    private String entityTypeName;

    private String lang;

    /**
     * Starts as TRUE on every new instance and stays TRUE unless set.
     */
    private Boolean deleteFlag = Boolean.TRUE;
}
