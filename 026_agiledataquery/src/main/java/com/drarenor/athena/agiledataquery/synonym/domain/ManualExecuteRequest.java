/*
 * Request body naming an app, its type and an entity type.
 */
package com.drarenor.athena.agiledataquery.synonym.domain;

import lombok.Data;

@Data
public class ManualExecuteRequest {

    private String appName;

    private String appType;

    private String entityType;
}
