package com.drarenor.athena.atmc.http.restful.iam.model;

import lombok.Data;

/**
 * Metadata
 */
@Data
public class Metadata {
    private String key;
    private String value;
    /**
     * Each key/value pair carries its own tenantId.
     */
    private String tenantId;
}
