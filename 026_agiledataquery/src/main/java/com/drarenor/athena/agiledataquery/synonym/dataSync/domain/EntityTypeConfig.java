package com.drarenor.athena.agiledataquery.synonym.dataSync.domain;

import lombok.Data;

/**
 * Whether an entity type of an app takes part in the master-data sync.
 */
@Data
public class EntityTypeConfig {

    private String id;

    private String appName;

    private String appType;

    private String entityTypeName;

    /**
     * Boolean, so it may be null as well as true or false.
     */
    private Boolean entitySwitch;
}
