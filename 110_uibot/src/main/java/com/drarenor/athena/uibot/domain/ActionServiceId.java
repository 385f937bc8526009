/*
 * Serializable value of eight strings; Lombok adds accessors, equals, hashCode and both
 * constructors, the all-arguments one taking fields in declaration order.
 */
package com.drarenor.athena.uibot.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ActionServiceId implements Serializable {
    private String proxyToken;
    /**
     * The underscore stays in the name, so Lombok generates getTenant_id and setTenant_id.
     */
    private String tenant_id;
    private String prod;
    private String uid;
    private String hostAcct;
    private String name;
    private String serviceUri;
    private String relativeUrl;
}
