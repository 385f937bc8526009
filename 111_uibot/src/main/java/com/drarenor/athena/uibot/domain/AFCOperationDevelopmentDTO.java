/*
 * Adds development-time request fields to AFCOperationDTO. The super builder sets inherited and
 * own fields together, and equality includes the parent's fields.
 */
package com.drarenor.athena.uibot.domain;

import lombok.AllArgsConstructor;
import lombok.experimental.SuperBuilder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class AFCOperationDevelopmentDTO extends AFCOperationDTO {
    private String collectionName;
    private String condition;
    private Object data;
    private String mode;
    private String secretKey;
    private String value;
}
