/*
 * Mutable pair of business and activity ids with Lombok getters and setters.
 */
package com.drarenor.athena.atmc.http.domain.action;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BusinessConfig {
    private String businessId;
    private String activityId;
}
