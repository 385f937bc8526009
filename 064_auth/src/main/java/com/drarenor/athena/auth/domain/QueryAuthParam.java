/*
 * Chainable input for an authority query by resource id, resource type, user and authority type.
 */
package com.drarenor.athena.auth.domain;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class QueryAuthParam {
    private String resourceId;
    private String resourceType;
    private String userId;
    private String authType;
}
