/*
 * Adds no fields; callSuper makes equals and hashCode include the parent's fields.
 */
package com.drarenor.athena.kg.report.hz.model.userScreen;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class UserScreenConfigDTO extends UserScreenConfig {
}
